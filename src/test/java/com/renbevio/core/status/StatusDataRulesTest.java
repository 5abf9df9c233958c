/*
 * Drives an AirplaneStatus through its string events and reads getStatus after each one. Each test
 * builds a fresh status after resetting the statics that survive between tests.
 */
package com.renbevio.core.status;

import static com.renbevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbevio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event rules that every connection's status shares.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDataRulesTest {

	private AirplaneStatus status;

	@Before
	public void setUp() throws Exception {
		// The airplane state, its change time and the AppConfig flags are static, so they must be
		// reset before the status is built.
		TestSupport.resetStatics();
		status = new AirplaneStatus(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void unknownEventsAreRefused() {
		// A rejected event leaves the status at STATUS_INIT, the value a new status starts with.
		status.processEvent("EVENT_SWITCH_ON");
		assertEquals("STATUS_INIT", status.getStatus());
	}

	@Test
	public void appEnableIsHeldOffWhileADynamicDisableIsInProgress() {
		status.processEvent("EVENT_DYN_DISABLE");
		status.processEvent("EVENT_APP_ENABLE");
		// The app enable is held, so the dynamic disable still shows as in progress.
		assertEquals("STATUS_INPROGRESS", status.getStatus());
		status.processEvent("EVENT_APP_DISABLE");
		assertEquals("STATUS_DISABLED", status.getStatus());
	}

	@Test
	public void outsideEventsAreDroppedWhileADynamicSequenceRuns() throws Exception {
		// A zero wait lets the dynamic sequence start at once; waitFor idles the main looper until
		// dynamicStarted is set, or fails after two seconds.
		status.setChangeWaitTime(0);
		status.processEvent("EVENT_DYN_DISABLE");
		assertTrue(waitFor(() -> status.dynamicStarted, 2000));
		status.processEvent("EVENT_EXT_ENABLE");
		assertEquals("STATUS_INPROGRESS", status.getStatus());
		// an app event still acts, and stops the bandwidth checks
		status.processEvent("EVENT_APP_DISABLE");
		assertEquals("STATUS_DISABLED", status.getStatus());
	}

	@Test
	public void turnOnHoldsEventsAndTurnOffReplaysTheLastOne() {
		status.turnOn();
		assertEquals("STATUS_ENABLED", status.getStatus());
		status.processEvent("EVENT_APP_DISABLE");
		status.processEvent("EVENT_APP_ENABLE");
		assertEquals("STATUS_ENABLED", status.getStatus());
		status.turnOff();
		// turnOff replays the held app enable, so the status stays enabled until a new event
		// arrives.
		assertEquals("STATUS_ENABLED", status.getStatus());
		status.processEvent("EVENT_APP_DISABLE");
		assertEquals("STATUS_DISABLED", status.getStatus());
	}
}
