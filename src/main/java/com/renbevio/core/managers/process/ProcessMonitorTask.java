package com.renbevio.core.managers.process;

import android.content.Intent;

import com.renbevio.tools.AppLogger;

import java.util.TimerTask;

class ProcessMonitorTask extends TimerTask {

	final ProcessMonitor monitor;

	ProcessMonitorTask(ProcessMonitor monitor) {
		this.monitor = monitor;
	}


	/**
	 * Run the task
	 */
	@Override
		public void run() {

			AppLogger.logDebug(ProcessMonitor.TAG, "ProcessMonitorTask start()");

			String packageName = monitor.getTopActivity().getPackageName();

			AppLogger.logDebug(ProcessMonitor.TAG, " package name:"+ packageName );

			Intent intent = new Intent("com.renbevio.action.process.changed");

			// Each tick with a monitored app on top broadcasts enabled=false again, not just the
			// first one.
			if( monitor.containsApp(packageName)) {
				intent.putExtra("enabled", false);
				// Lets the next tick that finds no monitored app send enabled=true once.
				monitor.foregroundFlag= true;	// Keep foreground flag remembered for the next iteration
			} else { 
				intent.putExtra("enabled", true);

				/**
				 * Only broadcast the re-enable once a monitored app has left the foreground
				 */
				if(!monitor.foregroundFlag)
				{
					// Dropping the intent skips the broadcast when the app on top was not
					// monitored at the last check either.
					intent = null;

				}

				/**
				 * Reset the flag until a monitored app is in the foreground again
				 */
				monitor.foregroundFlag= false;

			}

			/**
			 * Send the broadcast
			 */
			if (intent != null) {
				monitor.context.sendBroadcast(intent);
			}

			AppLogger.logDebug(ProcessMonitor.TAG, "ProcessMonitorTask end()");
		}
}
