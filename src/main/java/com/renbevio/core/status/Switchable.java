/*
 * Single-method callback that StatusData implements and registers with its bandwidth monitor.
 */
package com.renbevio.core.status;

public interface Switchable {
	public void switchOff(boolean forced);
}
