package com.renbevio.core.managers.bandwidth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * A connection is let go only while its traffic stays under the threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class BandwidthTaskTest {

	/**
	 * JUnit makes a new instance for each test method, so this count starts at 0 each time.
	 */
	private int switchOffs = 0;

	@Test
	public void switchesOffOnlyBelowTheThresholdOrWithoutOne() throws Exception {
		BandwidthMonitor monitor = new BandwidthMonitor();
		monitor.setListener(forced -> switchOffs++);
		monitor.setThreshold(100);
		monitor.init();
		BandwidthTask task = new BandwidthTask(monitor);

		// The wait of over a second gives the task a full interval. With no traffic the rate is 0,
		// under 100.
		Thread.sleep(1100);
		task.run();
		assertEquals(1, switchOffs);

		// 1 MB received in about a second: over 100 KB/s
		ShadowTrafficStats.setTotalRxBytes(1 << 20);
		Thread.sleep(1100);
		task.run();
		assertEquals(1, switchOffs);

		monitor.setThreshold(0);
		// That is 1 MB more since the last tick, still heavy traffic, yet a threshold of 0 lets it
		// go.
		ShadowTrafficStats.setTotalRxBytes(2 << 20);
		Thread.sleep(1100);
		task.run();
		assertEquals(2, switchOffs);

		// a catch-up tick in the same second, as a fixed-rate timer runs after sleep
		task.run();
		assertEquals(3, switchOffs);
	}
}
