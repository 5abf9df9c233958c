package com.renbevio.core.managers.bandwidth;

import com.renbevio.core.status.Switchable;

/**
 * Control interface for bandwidth monitors
 */
public interface BandwidthController {

	/**
	 * Initialize the monitor
	 *
	 * Resets the rates and takes the current traffic counters as baseline
	 */
	 void init();

	/**
	 * Start the monitor
	 *
	 * Start monitoring in set repeat intervals
	 */
	 void start();

	/**
	 * Stop the monitor
	 *
	 * Stops periodic monitoring 
	 */
	 void stop();
	

	/**
	 * Set listener for this monitor
	 * <p>
	 * @param listener the <code>Switchable</code> Object that needs to be acted upon
	 */
	 void setListener(Switchable listener);

		
	/**
	 * Set Threshold values for monitor
	 * <p>
	 * @param mTh threshold in KB/s
	 */
	 void setThreshold(long mTh);
	 
	 
	 
}
