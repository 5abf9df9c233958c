package com.renbevio.core.listeners;

/**
 * Listener notified when a schedule changes
 */
public interface OnScheduleChangeListener {
	
	/**
	 * Called with the new on or off value when a schedule fires.
	 */
	public void  onScheduleChanged(boolean switchOn);
	
	

}
