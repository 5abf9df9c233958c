package com.renbevio.core.status;

import java.util.TimerTask;

import com.renbevio.tools.AppLogger;

/**
 * Runs the change wait time after a dynamic event; a newer event cancels it first, so only a stable event
 * reaches here.
 */
class EventFilterTask extends TimerTask {

	private String event;
	final StatusData owner;

	public EventFilterTask(StatusData data, String event) {
		super();
		owner = data;

		AppLogger.logDebug(StatusData.filterTag, "Start EventFilterTask()");
		this.event = event;
		AppLogger.logDebug(StatusData.filterTag, "End EventFilterTask()");
	}


	@Override
	public void run() {
		AppLogger.logDebug(StatusData.filterTag + owner.dataType, "Start run()");
		AppLogger.logDebug(StatusData.filterTag + owner.dataType, "  mDataType:" + owner.dataType);
		AppLogger.logDebug(StatusData.filterTag + owner.dataType, "  mStatus: " + owner.status);
		if (event.equals("EVENT_DYN_ENABLE")) {
			// arm the timer for delay
			owner.manager.stop();
			// Clears the dynamic flag before arming the return, so external events are handled
			// again during the delay.
			owner.dynamicStarted = false;
			if(owner.delayTask != null) {
				owner.delayTask.cancel();
			}
			owner.delayTask = new DynamicReturnTask(owner);
			owner.timer.schedule(owner.delayTask, owner.getDelay());
		} else if (event.equals("EVENT_DYN_DISABLE")) {
			// The timestamp marks the start of the dynamic disable and is shown in the status
			// JSON.
			owner.dynamicStarted = true;
			owner.statusTimestamp = System.currentTimeMillis();
			owner.manager.start();
		}
		AppLogger.logDebug(StatusData.filterTag + owner.dataType, "End run()");
	}
}
