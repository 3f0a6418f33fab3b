/*
 * Sends a push payload through GCMRegistrar.deliver after login, with the app in the background,
 * then checks the notification the app posts: the app name as title and the payload's alert text
 * as content.
 */
package andon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import andon.host.Host;
import com.google.android.gcm.GCMRegistrar;
import iBV.login.act.Act2_1_Login;

/** A push message reaches the app's receiving service and, in the background, a notification. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void pushWhileInTheBackgroundShowsANotification() {
		Host host = new Host();
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000);
		// Marks the process as cached rather than in the foreground, which is the case under test.
		host.toBackground();
		assertTrue("registered for pushes", GCMRegistrar.deliver(app, "{\"aps\":{\"alert\":\"Motion detected\"}}"));
		// Delivery reaches the app asynchronously, so the test waits until a notification is
		// posted.
		host.waitFor("the notification", 5000, () -> notifications.size() > 0);
		android.app.Notification n = notifications.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals("Motion detected", shadowOf(n).getContentText().toString());
	}
}
