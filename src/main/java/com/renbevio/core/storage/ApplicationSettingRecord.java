/*
 * Adds no state; since equals compares classes, a record never equals a plain ApplicationSetting.
 */
package com.renbevio.core.storage;

public class ApplicationSettingRecord extends ApplicationSetting {

	public ApplicationSettingRecord() {
		super();
	}

}
