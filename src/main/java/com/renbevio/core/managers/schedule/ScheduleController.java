package com.renbevio.core.managers.schedule;

import com.renbevio.core.listeners.Listener;

/**
 * Interface intended for Schedule Monitor  to be used by different subclasses
 */
public interface ScheduleController {

	/**
	 * Start the Schedule manager and monitor
	 * <p>
	 * @param idleTime idle period in milliseconds
	 * @param activeTime active period in milliseconds
	 */
	void start(long idleTime, long activeTime);

	/**
	 * Stop the Schedule manager and monitor
	 */
	void stop();
	
	/**
	 * Set the Listener connecting the Monitor to the target Observer object 
	 * <p>
	 * @param listener the Listener to set
	 */
	 void setListener(Listener listener);
	 

}
