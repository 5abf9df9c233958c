/*
 * Adds nothing to KeyValuePair; SettingsTable builds these for the rows it writes.
 */
package com.renbevio.core.storage;

public class KeyValueRecord extends KeyValuePair {

	public KeyValueRecord() {
		super();
	}

}
