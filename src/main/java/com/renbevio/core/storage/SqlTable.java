/*
 * Base for table helpers: subclasses supply create, insert and drop SQL. setDatabase must be
 * called before the other methods, and prepareStatement compiles the insert into the shared
 * statement that subclasses bind for inserts.
 */
package com.renbevio.core.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class SqlTable {

	protected SQLiteStatement statement;
	protected SQLiteDatabase database;
	
	

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}


	/**
	 * Must run again after setDatabase switches databases, since the compiled statement belongs to
	 * the database it was compiled on.
	 */
	public void prepareStatement() {
		statement = database.compileStatement(insertSql());
	}

	
	public void createTable() {
		database.execSQL(createSql());
	}	

	
	public void dropTable() {
		database.execSQL(dropSql());
	}	

	protected abstract String dropSql();
	protected abstract String insertSql();
	protected abstract String createSql();
}
