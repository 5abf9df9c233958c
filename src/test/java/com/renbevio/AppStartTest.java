/*
 * Checks a cold start: launching SCMMainActivity through a launcher intent must show the
 * active-service text and ask for RenbeVioService. Robolectric only records that request, so the
 * test builds the service from the recorded intent and expects its start to post two
 * notifications.
 */
package com.renbevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.renbevio.views.SCMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensActiveScreenAndServicePostsBothNotifications() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SCMMainActivity activity = Robolectric.buildActivity(SCMMainActivity.class, launch).setup().get();
		assertEquals(activity.getString(R.string.service_active),
				((TextView) activity.findViewById(R.id.service_status_text)).getText().toString());

		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RenbeVioService.class.getName(), asked.getComponent().getClassName());
		// Flags 0 and start id 1 match a first start as the system would deliver it.
		Robolectric.buildService(RenbeVioService.class, asked).create().startCommand(0, 1);

		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(manager).size());
		// The notification with id 2 is the one expected to carry the app name as its title.
		assertEquals(activity.getString(R.string.app_name),
				shadowOf(shadowOf(manager).getNotification(2)).getContentTitle().toString());
	}
}
