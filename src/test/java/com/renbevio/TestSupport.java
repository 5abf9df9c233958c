package com.renbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.renbevio.config.AppConfig;
import com.renbevio.core.status.AirplaneStatus;
import com.renbevio.core.storage.SettingsTable;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Static state outlives a test in Robolectric's sandbox: this puts it back, and waits for the
 * app's timer threads.
 */
public class TestSupport {

	/**
	 * Call this before anything reads these fields; a value left by an earlier test in the same
	 * sandbox would change its outcome.
	 */
	public static void resetStatics() throws Exception {
		AppConfig.appModeEnabled = false;
		AppConfig.chargerReceiverEnabled = false;
		setAirplaneStatic("lastAirplaneState", false);
		setAirplaneStatic("lastChangeTime", 0L);
	}

	/**
	 * The null target works only for a static field. The value is unboxed to the field's type, so
	 * its wrapper must fit that type.
	 */
	private static void setAirplaneStatic(String name, Object value) throws Exception {
		Field field = AirplaneStatus.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static SettingsTable settings() {
		return ((RenbeVioApplication) RuntimeEnvironment.getApplication()).getSettingsDatabase().getSettingsTable();
	}

	/** AIRPLANE_MODE_ON in Settings.Global, where Android keeps it since 4.2. */
	public static int airplane() {
		// A missing setting reads as 0, which is off.
		return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0);
	}

	/** Idles the main looper, where broadcasts arrive, until the condition holds or time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The do-while checks the condition at least once, even when millis is 0.
		long end = System.currentTimeMillis() + millis;
		do {
			// Runs what is queued on the main looper, so broadcasts sent from timer threads get
			// delivered before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			// Gives the app's own threads time to move on between checks.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Makes the given package's activity the one in front. */
	public static void inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		// Replaces the whole task list, so this package is the only one seen.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setTasks(Collections.singletonList(task));
	}
}
