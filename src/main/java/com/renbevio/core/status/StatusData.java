package com.renbevio.core.status;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.renbevio.core.managers.bandwidth.BandwidthController;
import com.renbevio.core.managers.bandwidth.BandwidthMonitor;
import com.renbevio.tools.AppLogger;

/**
 * Shared state machine for one switchable radio; events arrive as string constants and dynamic
 * events are delayed by a filter of the change wait time (5000 ms until set) before acting.
 */
public abstract class StatusData extends JSONObject implements Switchable {
	private static final String TAG = StatusData.class.getName();

	protected String dataType;
	protected Context context;
	String status;
	boolean dynamicStarted;
	long statusTimestamp;
	Timer timer;
	// tasks
	private TimerTask filterTask;
	TimerTask delayTask;
	BandwidthController manager;
	// event suppression
	private String lastEvent;
	private boolean turnedOn;
	private long changeWaitTime = 5000L;
	/**
	 * Log tags used by the timer tasks, built from their class names.
	 */
	static final String filterTag = EventFilterTask.class.getName();
	static final String returnTag = DynamicReturnTask.class.getName();

	public StatusData(Context appContext, String dataType) {
		AppLogger.logDebug(TAG+dataType, "Start StatusData()");

		this.status = "STATUS_INIT";
		this.dynamicStarted = false;
		this.context = appContext;
		this.dataType = dataType;
		this.statusTimestamp = 0;
		this.timer = new Timer();
		this.filterTask = null;
		this.delayTask = null;
		this.lastEvent = "EVENT_NO__EVENT";
		// The bandwidth controller calls back through Switchable.switchOff while a dynamic
		// disable is in progress.
		this.manager = new BandwidthMonitor();
		this.manager.setListener(this);
		this.turnedOn = false;

		AppLogger.logDebug(TAG+dataType, "End StatusData()");
	}

	@Override
	public String toString() {
		// Fields are copied into the JSON object on each call, so the output always reflects
		// current state.
		try {
			put("STATUS", status);
			put("DYN_STARTED", dynamicStarted);
			put("LAST_EVENT_UNHANDLED", lastEvent);
			put("TURNON", turnedOn);
			put("TIME", statusTimestamp);
		} catch (JSONException e) {
			AppLogger.logErrorWithException(TAG, "Exception while storing data", e);
		}
		return super.toString();
	}

	protected abstract void enable();

	protected abstract void disable();

	protected abstract void notifyEnabled();

	protected abstract void notifyDisabled();

	protected abstract long getDelay();

	public void setThreshold(long delayMillisecond) {
		manager.setThreshold(delayMillisecond);
	}

	public void processEvent(String event) {

		long now = System.currentTimeMillis();
		AppLogger.logDebug(TAG+dataType, "Start processEvent(" + event + "," + dataType + "," + status
				+ "," + dynamicStarted + "," + (now - statusTimestamp) + ")");

		AppLogger.logDebug(TAG+dataType, "  mDataType:        " + dataType);
		AppLogger.logDebug(TAG+dataType, "  mStatus:          " + status);
		AppLogger.logDebug(TAG+dataType, "  mDynamicStarted:  " + dynamicStarted);
		AppLogger.logDebug(TAG+dataType, "  delta time:       " + (now - statusTimestamp));

		try {

			// if the back is on then the event are caught but stored to be recalled to switch off
			// operation
			if (turnedOn) {
				lastEvent = event;
			}
			checkEventAllowed(event); // will throw otherwise

			// event switch
			if (status == "STATUS_INPROGRESS" && event.equals("EVENT_APP_ENABLE")) {
				// must finish before process all others events
			} else if (event.equals("EVENT_APP_ENABLE")) {
				// FORCED ON EVENT
				switchOn(false);
			} else if (event.equals("EVENT_APP_DISABLE")) {
				// FORCED OFF EVENT
				switchOff(false);
			} else if (event.equals("EVENT_EXT_ENABLE")) {
				// SYSTEM EVENT
				if (dynamicStarted == false) {
					switchOn(true);
				} else {
					AppLogger.logDebug(TAG+dataType, "  EVENT DROPPED!!!");
				}
			} else if (event.equals("EVENT_EXT_DISABLE")) {
				// SYSTEM EVENT
				if (dynamicStarted == false) {
					switchOff(true);
				} else {
					AppLogger.logDebug(TAG+dataType, "  EVENT DROPPED!!!");
				}
			} else if (event.equals("EVENT_DYN_ENABLE")) {
				scheduleFilter(event);
			} else if (event.equals("EVENT_DYN_DISABLE")) {
				// Marked in progress at once so an app enable cannot interrupt the pending dynamic
				// disable.
				status = "STATUS_INPROGRESS";
				scheduleFilter(event);
			}

		} catch (UnpermittedEventException e) {
			AppLogger.logError(TAG, "Discarded event");
		} catch (Throwable e) {
			AppLogger.logErrorWithException(TAG, "Unhandled exception:", e);
		}
		AppLogger.logDebug(TAG+dataType, "End processEvent(" + status + ")");
	}

	private void checkEventAllowed(String event) throws UnpermittedEventException {
		if (turnedOn) {
			throw new UnpermittedEventException(event);
		}
		// may be caught with string comparison
		if (event != "EVENT_APP_DISABLE"
				&& event != "EVENT_APP_ENABLE"
				&& event != "EVENT_EXT_DISABLE"
				&& event != "EVENT_EXT_ENABLE"
				&& event != "EVENT_DYN_DISABLE"
				&& event != "EVENT_DYN_ENABLE") {
			throw new UnpermittedEventException(event);
		}
	}

	/**
	 * Restarts the change wait filter; a new dynamic event replaces any pending filter and return
	 * task, so only the latest survives.
	 */
	private void scheduleFilter(String event) {
		if (filterTask != null) {
			filterTask.cancel();
		}
		manager.stop();
		manager.init();
		if (delayTask != null) {
			delayTask.cancel();
		}
		filterTask = new EventFilterTask(this, event);
		timer.schedule(filterTask, changeWaitTime);
	}

	public void setChangeWaitTime(long changeWaitTime) {
		this.changeWaitTime = changeWaitTime;
	}

	public void switchOn(boolean forced) {
		AppLogger.logDebug(TAG+dataType, "Start switchOn("+forced+")");
		AppLogger.logDebug(TAG, "  status enable");
		status = "STATUS_ENABLED";
		// forced switch does nt suppress the return switch off event
		if (forced) {
			notifyEnabled();
		} else {
			if (filterTask != null) {
				filterTask.cancel();
			}
			if (delayTask != null) {
				delayTask.cancel();
			}
		}
		// The radio is switched after the status is set, and the bandwidth monitor is stopped in
		// all cases.
		enable();
		manager.stop();
		AppLogger.logDebug(TAG+dataType, "End switchOn()");
	}

	@Override
	public void switchOff(boolean forced) {
		AppLogger.logDebug(TAG+dataType, "Start switchOff("+forced+")");
		status = "STATUS_DISABLED";
		AppLogger.logDebug(TAG+dataType, "  status disable");
		// forced switch does nt suppress the return switch on event
		if (forced) {
			notifyDisabled();
		} else {
			if (filterTask != null) {
				filterTask.cancel();
			}
			if (delayTask != null) {
				delayTask.cancel();
			}
		}
		disable();
		manager.stop();
		AppLogger.logDebug(TAG+dataType, "End switchOff()");
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Forces the radio on and from here on holds back events until turnOff().
	 */
	public void turnOn() {
		AppLogger.logDebug(TAG+dataType, "Start turnOn("+status+","+dynamicStarted+")");

		turnedOn = true;
		lastEvent = "EVENT_NO__EVENT";
		// Not switched on while a dynamic shut-down sequence is already running.
		if (dynamicStarted == false) {
			// if there is not a sequence of events aimed at shut down already in
			// progress
			switchOn(false);
		}
		AppLogger.logDebug(TAG+dataType, "End turnOn()");
	}

	public void turnOff() {
		AppLogger.logDebug(TAG+dataType, "Start turnOff("+status+","+dynamicStarted+")");
		turnedOn = false;
		if (dynamicStarted == false) {
			switchOff(false);
		}
		// Replays the event held back while turned on, now that events are allowed again.
		if (lastEvent.equals("EVENT_NO__EVENT") == false) {
			processEvent(lastEvent);
		}
		AppLogger.logDebug(TAG+dataType, "End turnOff()");
	}

}
