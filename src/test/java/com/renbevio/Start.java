package com.renbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.renbevio.views.SCMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on Robolectric, its host here: opens the settings screen as the launcher does,
 * starts the service it asked for, and prints what both show. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// The same action and category a launcher sends, so the activity starts as it would from
		// the home screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume, so its request to start the
		// service has been made by the next line.
		SCMMainActivity activity = Robolectric.buildActivity(SCMMainActivity.class, launch).setup().get();
		System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.service_status_text)).getText());

		// Robolectric records the started service's intent instead of running it. This is null if
		// nothing was asked for, and then the next line throws.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("Service asked for: " + service.getComponent().getClassName());
		// The service is built by hand from the recorded intent, with flags 0 and start id 1.
		Robolectric.buildService(RenbeVioService.class, service).create().startCommand(0, 1);

		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
