package com.renbevio.core.listeners;

/**
 * Interface for anyone who want to listen to Change in App process status
 */
public interface OnProcessChangeListener {
	
	/**
	 * Called with true when switching may resume and false when a monitored app is in the
	 * foreground.
	 */
	public void  onProcessChanged(boolean switchOn);
	
	

}
