/*
 * Stores typed settings as text in the two-column settings table and reads them back with per-type
 * fallbacks. Each put tries an update by key, falls back to the precompiled insert, then tells the
 * listener; errors are logged and swallowed. getBoolean and getInteger start from the default for
 * the key, throwing if none exists, and replace it with the stored text when a row is found. The
 * database must be set and the statement prepared through SqlTable before any call.
 */
package com.renbevio.core.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.renbevio.tools.AppLogger;

import java.util.Hashtable;

public class SettingsTable extends SqlTable {

	private static final String logTag = SettingsTable.class.getName();

	private static final Hashtable booleanDefaults = new BooleanDefaults();
	private static final Hashtable integerDefaults = new IntegerDefaults();

	private String tableName = "settings";

	private String insertSql = "insert into " + tableName + "(key, value) values (?, ?)";

	private String createSql = "CREATE TABLE " + tableName + "(key  nchar(30) PRIMARY KEY, value nchar(30))";

	private String dropSql;

	private SettingListener listener = null;

	public void setListener(SettingListener listener) {
		this.listener = listener;
	}

	public SettingsTable() {
	}

	private long insertEntry(KeyValueRecord entry) {
		AppLogger.logDebug(logTag, "add settings entry:" + entry.toString());

		statement.bindString(1, entry.getKey());
		statement.bindString(2, entry.getValue());

		return statement.executeInsert();
	}

	/**
	 * Changes only the value column and returns the number of rows changed, 0 when the key has no
	 * row yet.
	 */
	private int updateEntry(KeyValueRecord entry) {
		ContentValues values = new ContentValues();

		values.put("value", entry.getValue());

		return database.update(tableName, // table
				values, // value keys
				"key" + "=?", // where condition
				new String[] { String.valueOf(entry.getKey()) });
	}

	/**
	 * Synchronized so the update-then-insert pair and the shared statement are not interleaved
	 * between writers. A null value throws NullPointerException when unboxed for Boolean.toString,
	 * before the try. Example: put("hide_icon", true) stores the text "true".
	 */
	public synchronized void put(String key, Boolean value) {
		AppLogger.logDebug(logTag, "Start setBoolean(" + key + "," + value + ")");

		KeyValueRecord entry = new KeyValueRecord();
		entry.setKey(key);
		entry.setValue(Boolean.toString(value));
		try {
			AppLogger.logDebug(logTag, "set entry:" + entry.toString());

			if (updateEntry(entry) == 0) {

				insertEntry(entry);
			}
			if (this.listener != null) {
				listener.onSettingChanged(key, Boolean.toString(value));
			}
		} catch (Exception ex) {
			AppLogger.logErrorWithException(logTag, "Exception on updating settings:" + entry, ex);
		}
		AppLogger.logDebug(logTag, "End setBoolean()");
	}

	public Boolean getBoolean(String key) {
		AppLogger.logDebug(logTag, "Start getBoolean(" + key + ")");

		String sqlQuery = "select * from " + tableName + " where key = ?";
		Boolean returnVal = null;
		// The query runs before the default check, so the throwing branch below has to close the
		// cursor itself.
		Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(key) });

		// Start from the default value
		if (booleanDefaults.containsKey(key)) {
			returnVal = (Boolean) booleanDefaults.get(key);

		} else {
			cursor.close();
			// sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
			// checked Exception leaves undeclared.
			throw SettingsTable.<RuntimeException>sneakyThrow(new Exception("No default value:" + key));
		}

		if ((cursor != null) && (cursor.moveToFirst())) {
			AppLogger.logDebug(logTag, "get string:" + cursor.getString(1));

			// Stored text other than "true", ignoring case, reads as false rather than falling
			// back to the default.
			returnVal = Boolean.parseBoolean(cursor.getString(1));
			cursor.close();
			cursor = null;
			AppLogger.logDebug(logTag, "get key:" + key + " value:" + returnVal);
		} else {
			// No row: the default stands, e.g. wifi_on_off with nothing stored returns true.
			if (cursor != null)
				cursor.close();
			AppLogger.logDebug(logTag, "error while getting boolean");
		}

		AppLogger.logDebug(logTag, "End getBoolean(" + returnVal + ")");

		return returnVal;
	}

	/**
	 * Integer.toString unboxes the argument, so a null value throws NullPointerException before
	 * the try.
	 */
	public synchronized void put(String key, Integer value) {
		AppLogger.logDebug(logTag, "Start setInteger(" + key + "," + value + ")");

		KeyValueRecord entry = new KeyValueRecord();
		entry.setKey(key);
		entry.setValue(Integer.toString(value));
		try {
			AppLogger.logDebug(logTag, "set entry:" + entry.toString());

			if (updateEntry(entry) == 0) {

				insertEntry(entry);
			}

			if (this.listener != null) {
				listener.onSettingChanged(key, value.toString());
			}

		} catch (Exception ex) {
			AppLogger.logErrorWithException(logTag, "Exception on updating settings:" + entry, ex);
		}
		AppLogger.logDebug(logTag, "End setInteger()");
	}

	/**
	 * Same lookup as getBoolean but against IntegerDefaults.
	 */
	public Integer getInteger(String key) {
		AppLogger.logDebug(logTag, "Start getInteger(" + key + ")");

		String sqlQuery = "select * from " + tableName + " where key = ?";
		Integer returnVal = null;
		Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(key) });

		// Start from the default value
		if (integerDefaults.containsKey(key)) {
			// Example: nightlymode_end with no stored row returns 7 * 60 = 420.
			returnVal = (Integer) integerDefaults.get(key);

		} else {
			cursor.close();
			throw SettingsTable.<RuntimeException>sneakyThrow(new Exception("No default value:" + key));
		}

		if ((cursor != null) && (cursor.moveToFirst())) {
			AppLogger.logDebug(logTag, "get string:" + cursor.getString(1));

			// Stored text that is not a whole number throws NumberFormatException out of this
			// method, after the cursor is closed.
			try {
				returnVal = Integer.parseInt(cursor.getString(1));
			} finally {
				cursor.close();
			}
			cursor = null;
			AppLogger.logDebug(logTag, "get key:" + key + " value:" + returnVal);
		} else if (cursor != null) {
			cursor.close();
		}

		AppLogger.logDebug(logTag, "End getInteger(" + returnVal + ")");

		return returnVal;
	}

	@Override
	protected String dropSql() {
		return this.dropSql;
	}

	@Override
	protected String insertSql() {
		return this.insertSql;
	}

	@Override
	protected String createSql() {
		return this.createSql;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked at runtime, so the original exception is thrown
		// unchanged and callers need no throws clause.
		throw (T) thrown;
	}

}
