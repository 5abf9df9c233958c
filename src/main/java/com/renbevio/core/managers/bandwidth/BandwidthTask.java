package com.renbevio.core.managers.bandwidth;

import com.renbevio.core.status.Switchable;
import com.renbevio.tools.AppLogger;

import java.util.TimerTask;

/**
 * Bandwidth Calculator task for scheduling
 */
class BandwidthTask extends TimerTask {	

		/**
		 * Read on the timer thread, so it shares listener, threshold and rates with the monitor
		 * without locking.
		 */
		final BandwidthMonitor monitor;
		
		BandwidthTask(BandwidthMonitor monitor) {
			this.monitor = monitor;
		}
		
		
		/**
		 * Run periodic task to update data
		 */
		@Override
		public void run() {
			
			AppLogger.logDebug(BandwidthMonitor.TAG, "BandwidthCalculator start()");
			
			// With no listener set, the rates are not updated, so the next measured interval also
			// covers the skipped ticks. Read once, as setListener may change it meanwhile.
			Switchable listener = this.monitor.listener;
			if ( listener != null ) {
				
				// Must run before the rates are read, since it replaces both rates and the
				// baseline.
				monitor.updateBandwidth();

				AppLogger.logDebug(BandwidthMonitor.TAG, "  mThreshold:" + monitor.threshold );
				// Notify when no threshold is set or both rates are below it
				if (monitor.threshold == 0 || (monitor.getRxRate() < monitor.threshold && monitor.getTxRate() < monitor.threshold) ) {
					// A zero threshold means every tick calls switchOff.
					listener.switchOff(false); 
				}
				
					
			}

			AppLogger.logDebug(BandwidthMonitor.TAG, "BandwidthCalculator end()");

		}
		
}
