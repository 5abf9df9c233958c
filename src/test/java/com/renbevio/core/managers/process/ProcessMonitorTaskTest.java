/*
 * Checks the Wi-Fi requests that ProcessMonitorTask broadcasts as the foreground app changes
 * between a listed and an unlisted package. TestSupport.inFront swaps the top task before each
 * run, and the test compares the broadcasts' "enabled" extras in order.
 */
package com.renbevio.core.managers.process;

import static com.renbevio.TestSupport.inFront;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The monitor asks to hold Wi-Fi on each look at a listed app, and lets it go once after.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessMonitorTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<Boolean> sent() {
		List<Boolean> sent = new ArrayList<Boolean>();
		// Every broadcast the app sent so far, in send order; an intent without the extra counts
		// as false.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			sent.add(intent.getBooleanExtra("enabled", false));
		return sent;
	}

	@Test
	public void reEnableIsSentOnceAfterAListedAppLeaves() {
		ProcessMonitor monitor = new ProcessMonitor(app);
		monitor.addApp("com.example.game");
		ProcessMonitorTask task = new ProcessMonitorTask(monitor);

		inFront("com.example.other");
		task.run();
		inFront("com.example.game");
		task.run();
		task.run();
		inFront("com.example.other");
		task.run();
		task.run();
		// Five runs give three broadcasts: nothing while the unlisted app leads, false on each of
		// the two runs with the game in front, then one true on the first run after it leaves and
		// nothing on the next.
		assertEquals(java.util.Arrays.asList(false, false, true), sent());
	}
}
