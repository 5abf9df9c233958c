package com.renbevio.core.managers.bandwidth;

import android.net.TrafficStats;

import com.renbevio.core.status.Switchable;
import com.renbevio.tools.AppLogger;

import java.util.Timer;

/**
 * Bandwidth monitor that notifies its listener when traffic stays below the threshold
 */
public class BandwidthMonitor implements BandwidthController {

	final static String      TAG  = BandwidthMonitor.class.getName();
	
	/**
	 * Read on the timer thread; null stops notifications while the task keeps running.
	 */
	Switchable listener;
	/**
	 * Timer that will be used to schedule the checks 
	 */
	private Timer              timer;
	private BandwidthTask      task;

	/**
	 * Baseline time for the next rate calculation; init and every update reset it.
	 */
	private long startTime	= 0;	

	/**
	 * Threshold in KB/s
	 */
	long   threshold;
	
	
	/**
	 * Byte counters at the last sample; a rate is the difference from these over the elapsed time.
	 */
	private long lastRxBytes = 0;
	private long lastTxBytes = 0;

	
	private long rxRate = 0;
	private long txRate = 0;
	
	
	/**
	 * Constructor for this object 
	 */
	public BandwidthMonitor() {

		// Sets the baseline even when init is never called.
		startTime = System.currentTimeMillis();
		
		listener  = null;
		timer     = null;
		task      = null;
		threshold = 0;

	}
	
	
	/**
	 * Set the Object to be acted upon based on the periodic data check
	 * 
	 * @param listener A Switchable Object
	 */
	@Override
	public void setListener(Switchable listener) {
		this.listener = listener;
		
	}
		
	/**
	 * Set acceptable Threshold for data in KB/s
	 * 
	 * @param th threshold
	 */
	@Override
	public void setThreshold(long th) {
		threshold = th;
	}
	

	/**
	 * Inits the start time and traffic stats
	 */
	@Override
	public void init() {

		AppLogger.logDebug(TAG, "Start init()");
		
		rxRate = 0;
		txRate = 0;
		
		// Takes the current totals as the baseline, so the first rate covers only traffic after
		// init.
		lastRxBytes = TrafficStats.getTotalRxBytes();
		lastTxBytes = TrafficStats.getTotalTxBytes();		

		startTime = System.currentTimeMillis();

		AppLogger.logDebug(TAG, "End init()");
	}
	
	/**
	 * Start monitoring bandwidth
	 */
	@Override
	public void start() {

		AppLogger.logDebug(TAG, "Start start()");

		// Cancels the old task, so calling start twice never runs two tasks on one timer.
		if (task != null)
			task.cancel();

		task =  new BandwidthTask(this);

		if (timer == null) {
			// A daemon timer, so it does not keep the JVM alive; stop leaves it in place for
			// reuse.
			timer = new Timer(true);
		}

		// wait for 5 seconds for first run and run repeatedly every 5 seconds
		timer.scheduleAtFixedRate(task, 
				5000L, 
				5000L);

		AppLogger.logDebug(TAG, "End start()");
	}

	
	

	/**
	 * Stop monitoring bandwidth
	 */
	@Override
	public void stop() {

		AppLogger.logDebug(TAG, "Start stop()");

		// Only the task is cancelled; the timer thread is kept for a later start.
		if (task != null) {
			task.cancel(); 
			task=null;
		}

		AppLogger.logDebug(TAG, "End stop()");
	}
	
	
	/**
	 * Update bandwith data
	 */
	 long updateBandwidth() {
		long curTime = System.currentTimeMillis();
		// Whole seconds, truncated. A task runs every 5 s, so this is normally 5.
		long timeDiff = (curTime - this.startTime) / 1000;		//In seconds
		// A catch-up tick within the same second keeps the last rates and baseline.
		if (timeDiff == 0)
			return this.txRate;

		long curRx = TrafficStats.getTotalRxBytes();
		long curTx = TrafficStats.getTotalTxBytes();
		// Bytes per second divided by 1024 gives KB/s. For example, 5 242 880 bytes in 5 s gives 1
		// 048 576 B/s, which is 1024 KB/s.
		this.rxRate = ((curRx - this.lastRxBytes ) / timeDiff ) / 1024; 
		this.txRate = ((curTx - this.lastTxBytes ) / timeDiff ) / 1024; 

		
		AppLogger.logDebug(TAG, " mBandWidthRxData:" + this.rxRate);
		AppLogger.logDebug(TAG, " mBandWidthTxData:" + this.txRate);
				
		// Moves the baseline forward so each call measures only the interval since the previous
		// call.
		this.startTime  = curTime;
		this.lastRxBytes = curRx;
		this.lastTxBytes = curTx;
		

		// Returns only the transmit rate; the receive rate is read through getRxRate.
		return this.txRate;
	}
	
	
	/**
	 * Querys for Rx rate
	 * 
	 * @return long
	 */
	 long getRxRate() {
		AppLogger.logDebug(TAG, " mBandWidthRxData:" + this.rxRate);
		return this.rxRate;
	}
	
	/**
	 * Querys for Tx rate
	 * 
	 * @return long
	 */
	 long getTxRate() {
		AppLogger.logDebug(TAG, " mBandWidthRxData:" + this.txRate);
		return this.txRate;
	}
	
}
