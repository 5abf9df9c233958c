/*
 * Stores each application's wifi flag and profile in the SQLite applications table, keyed by
 * bundle id. saveEntry tries an update first and inserts through the precompiled statement only
 * when no row matched, then notifies the listener. findEntry and findEntriesByWifi read rows back
 * by column position. The flag is kept as the text "true" or "false", so the wifi query matches
 * that exact text. setDatabase and prepareStatement from SqlTable must run before any of these
 * calls.
 */
package com.renbevio.core.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.renbevio.tools.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ApplicationTable extends SqlTable {

	private static final String logTag = ApplicationTable.class.getName();

	private String tableName = "applications";

	private String insertSql = "insert into " + tableName + "(bundle_id, connection_onoff, profile) values (?, ?, ?)";

	private String createSql = "CREATE TABLE " + tableName
			+ "(bundle_id  nchar(30) PRIMARY KEY, connection_onoff nchar(30),  profile nchar(30))";

	private String dropSql = "DROP TABLE " + tableName;

	private AppSettingListener listener = null;

	public void setListener(AppSettingListener listener) {
		this.listener = listener;
	}

	public ApplicationTable() {
	}

	/**
	 * Reuses the statement compiled by prepareStatement; the bind indexes follow the column order
	 * written in insertSql.
	 */
	private long insertEntry(ApplicationSettingRecord entry) {
		AppLogger.logDebug(logTag, "add settings entry:" + entry.toString());

		statement.bindString(1, entry.getBundleId());
		statement.bindString(2, Boolean.toString(entry.isWifiOn()));
		statement.bindString(3, entry.getProfile());

		return statement.executeInsert();
	}

	/**
	 * Returns the number of rows changed, 0 when the bundle id has no row yet, which is what
	 * triggers the insert.
	 */
	private int updateEntry(ApplicationSettingRecord entry) {
		ContentValues values = new ContentValues();

		values.put("bundle_id", entry.getBundleId());
		values.put("connection_onoff", Boolean.toString(entry.isWifiOn()));
		values.put("profile", entry.getProfile());

		return database.update(tableName, // table
				values, // value keys
				"bundle_id" + "=?", // where condition
				new String[] { String.valueOf(entry.getBundleId()) });
	}

	/**
	 * Synchronized so two saves cannot both see zero updated rows and both insert, and so the
	 * shared statement is not bound concurrently. Failures are logged rather than thrown, and the
	 * listener is then not called.
	 */
	public synchronized void saveEntry(String bundleId, boolean isWifiOn, String profile) {
		ApplicationSettingRecord entry = new ApplicationSettingRecord();
		entry.setBundleId(bundleId);
		entry.setWifiOn(isWifiOn);
		entry.setProfile(profile);
		try {
			AppLogger.logDebug(logTag, "set entry:" + entry.toString());

			if (updateEntry(entry) == 0) {
				insertEntry(entry);
			}
			if (this.listener != null) {
				listener.onAppSettingChanged(entry.getBundleId(), entry.isWifiOn());
			}
		} catch (Exception ex) {
			AppLogger.logErrorWithException(logTag, "Exception on updating settings:" + entry, ex);
		}
	}

	public ApplicationSetting findEntry(String key) {

		String sqlQuery = "select * from " + tableName + " where bundle_id = ?";
		ApplicationSetting setting = null;
		Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(key) });

		if ((cursor != null) && (cursor.moveToFirst())) {
			setting = new ApplicationSetting();

			// Column indexes 0 to 2 rely on select * returning bundle_id, connection_onoff and
			// profile in create order.
			setting.setBundleId(cursor.getString(0));
			// parseBoolean gives true only for the text "true" ignoring case; anything else,
			// including null, reads as false.
			setting.setWifiOn(Boolean.parseBoolean(cursor.getString(1)));
			setting.setProfile(cursor.getString(2));
			AppLogger.logDebug(logTag, "get :" + setting.toString());
			cursor.close();
			cursor = null;
		} else if (cursor != null) {
			cursor.close();
		}

		return setting;
	}

	/**
	 * Returns an empty list when no row matches; the raw List holds ApplicationSettingRecord
	 * elements.
	 */
	public List findEntriesByWifi(boolean isWifiOn) {
		List<ApplicationSettingRecord> list = new ArrayList<ApplicationSettingRecord>();
		Cursor cursor = null;
		String sqlQuery = "select * from " + tableName + " where connection_onoff = ?";

		cursor = database.rawQuery(sqlQuery, new String[] { Boolean.toString(isWifiOn) });

		if (cursor.moveToFirst()) {
			do {
				ApplicationSettingRecord entry = new ApplicationSettingRecord();
				entry.setBundleId(cursor.getString(0));
				entry.setProfile(cursor.getString(2));
				entry.setWifiOn(Boolean.parseBoolean(cursor.getString(1)));

				list.add(entry);
				AppLogger.logDebug(logTag, "get entry:" + entry.toString());
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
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

}
