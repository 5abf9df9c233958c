package com.renbevio.core.listeners;

/**
 * Listener notified when a state changes
 */
public interface OnStateChangeListener {

	/**
	 * Called with the new on or off value each time the watched state changes.
	 */
	public void  onStateChanged(boolean switchOn);	
	
}
