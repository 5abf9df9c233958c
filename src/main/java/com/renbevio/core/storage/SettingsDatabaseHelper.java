/*
 * Lets SQLiteOpenHelper choose between creating and upgrading, and does both by driving the
 * owner's table objects.
 */
package com.renbevio.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens renbevio.db and creates or migrates the settings and applications tables.
 */
class SettingsDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "renbevio.db";
	private static final int DATABASE_VERSION = 2;
	final SettingsDatabase owner;

	SettingsDatabaseHelper(SettingsDatabase owner, Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each table is pointed at the database being created first, since the owner's own
		// setDatabase runs only after getWritableDatabase returns.
		owner.settingsTable.setDatabase(database);
		owner.settingsTable.createTable();
		owner.settingsTable.prepareStatement();

		owner.applicationTable.setDatabase(database);
		owner.applicationTable.createTable();
		owner.applicationTable.prepareStatement();
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only a version 1 database is migrated: the applications table is rebuilt empty, losing
		// its rows, while settings rows are kept.
		if (oldVersion == 1 && newVersion > 1) {
			owner.applicationTable.setDatabase(database);
			try {
				// A failing drop is ignored so createTable still runs, for example when the table
				// does not exist.
				owner.applicationTable.dropTable();
			} catch (Exception ex) {
			}
			owner.applicationTable.createTable();
			owner.applicationTable.prepareStatement();
		}
	}
}
