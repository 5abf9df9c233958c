/*
 * Opens the writable settings database and hands it to the settings and applications table
 * objects, which callers reach through the two getters.
 */
package com.renbevio.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDatabase {

	private Context context = null;
	private SQLiteDatabase database;

	SettingsTable settingsTable;
	ApplicationTable applicationTable;

	public SettingsDatabase(Context context) {
		this.context = context;
		settingsTable = new SettingsTable();
		applicationTable = new ApplicationTable();
		// Both table fields are assigned before this, because getWritableDatabase may call the
		// helper's onCreate or onUpgrade, which reach into them through owner.
		SettingsDatabaseHelper dbHelper = new SettingsDatabaseHelper(this, this.context);

		database = dbHelper.getWritableDatabase();

		settingsTable.setDatabase(database);
		settingsTable.prepareStatement();

		applicationTable.setDatabase(database);
		applicationTable.prepareStatement();
	}

	public SettingsTable getSettingsTable() {
		return settingsTable;
	}

	public ApplicationTable getApplicationTable() {
		return applicationTable;
	}

}
