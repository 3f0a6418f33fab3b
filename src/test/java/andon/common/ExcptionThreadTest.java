/*
 * Drives the app's uncaught-exception handler end to end under Robolectric. After the app reaches
 * the login screen, a worker thread throws, and the test checks the crash dialog's message and
 * window type. It then taps the dialog's negative button and waits until an alarm is scheduled and
 * exit has been asked for twice. A security manager turns each System.exit into a counted
 * SecurityException, so the JVM survives. Finally the test fires the alarm's pending intent and
 * expects the welcome screen.
 */
package andon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import andon.host.Host;
import iBV.login.act.Act2_1_Login;
import iBV.start.act.Act1_1_Welcome;

/** A crash shows the dialog; Restart ends the process and the alarm starts the app again. */
@RunWith(RobolectricTestRunner.class)
public class ExcptionThreadTest {

	@Test
	@SuppressWarnings("removal")
	public void crashShowsTheDialogAndRestartsAtWelcome() throws Exception {
		Host host = new Host();
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000);
		// The Host constructor clears the default handler, so the test installs the application
		// object, which must be an ExcptionThread or this cast fails.
		Thread.setDefaultUncaughtExceptionHandler((ExcptionThread) app); // as the app's onCreate set it
		// isFirstIn is static, which is why set is called with a null target here and in the
		// finally block.
		java.lang.reflect.Field first = ExcptionThread.class.getDeclaredField("isFirstIn");
		first.setAccessible(true);
		first.set(null, true); // a fresh process: no crash yet
		AtomicInteger exits = new AtomicInteger();
		// checkPermission is left empty so only exit is refused; every other permission check
		// passes.
		System.setSecurityManager(new SecurityManager() { // System.exit would end the test JVM
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exits.incrementAndGet();
				// Throwing from checkExit is what stops System.exit; the counter lets the restart
				// wait see both exits.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.reset();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crash");
			});
			crashing.start();
			// The default handler runs on the crashing thread itself, so the join waits for the
			// handler's work on that thread.
			crashing.join();
			host.waitFor("the crash dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The string resource is compared with the dialog's message, not its title.
			assertEquals(app.getString(R.string.onCrashDialogTitle), shadowOf(dialog).getMessage().toString());
			assertEquals("the only overlay type Android 8+ allows an app", WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					dialog.getWindow().getAttributes().type);

			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// Restart schedules the alarm and ends the process; the handler's own thread ends too.
			host.waitFor("the restart alarm", 5000, () -> alarms.peekNextScheduledAlarm() != null && exits.get() >= 2);
		} finally {
			// Cleared in finally, so a failed assertion does not leave exit blocked for later
			// tests in this JVM.
			System.setSecurityManager(null);
			first.set(null, true); // the restarted process
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Intent welcome = shadowOf(restart.operation).getSavedIntent();
		assertNotNull("the restart intent names an activity of the app",
				app.getPackageManager().resolveActivity(welcome, 0));
		// Sending the pending intent plays the alarm firing; waitForScreen pumps the Host, which
		// launches the started activity.
		restart.operation.send();
		host.waitForScreen(Act1_1_Welcome.class, 5000);
	}
}
