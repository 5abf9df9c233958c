/*
 * Timer task that the filter schedules after a dynamic enable; once the owner's delay passes, it
 * switches the radio back on.
 */
package com.renbevio.core.status;

import java.util.TimerTask;

import com.renbevio.tools.AppLogger;

class DynamicReturnTask extends TimerTask {

	final StatusData owner;

	public DynamicReturnTask(StatusData data) {
		super();
		owner = data;
		AppLogger.logDebug(StatusData.returnTag + owner.dataType, "Start DelayComeBackDynamicTask()");
		AppLogger.logDebug(StatusData.returnTag	+ owner.dataType, "End DelayComeBackDynamicTask()");
	}

	@Override
	public void run() {
		AppLogger.logDebug(StatusData.returnTag + owner.dataType, "Start run()");
		// The switch is not forced: the listener is not told, and pending filter and return tasks
		// are cancelled.
		owner.switchOn(false);
		AppLogger.logDebug(StatusData.returnTag	+ owner.dataType, "End run()");
	}

}
