package andon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import andon.host.Host;
import iBV.camera.act.Act4_1_Homepage;
import standin.CameraStandIn;

/**
 * The phone's battery, network and call events reach the app through
 * RuntimeEnvironmentService while the user watches a connected camera.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeEnvironmentServiceTest {

	/**
	 * Each test gets a new Host, whose constructor resets the app's shared statics and binds
	 * ProgramService.
	 */
	private final Host host = new Host();
	private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
	private final AtomicLong played = new AtomicLong();
	/**
	 * played sums the bytes written to any AudioTrack; it is the test's only measure of sound
	 * reaching the speaker.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> played.addAndGet(data.length);
	private CameraStandIn camera;

	@After
	public void leave() {
		ShadowAudioTrack.removeAudioDataListener(sound);
		// The third test never connects a camera, so closing is skipped when no operator was made.
		if (C.iCameraOperator != null) {
			Act4_1_Homepage.closeCameraConnect();
		}
		if (camera != null) {
			camera.stop();
		}
	}

	@Test
	public void lowBatteryAlertNetworkStateAndACallWhileListening() {
		Act4_1_Homepage home = connected("phone.events@example.com", "0A1B2C3D4E85");

		battery(50); // the first reading after login: enough
		// Dropping from 50 to 20 raises the alert; its message is the resource string followed by
		// " 20%".
		battery(20);
		host.waitFor("the low-battery alert", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.android_device_pow_low_msg) + " 20%", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Pumps after the tap so the dismissal runs before the network changes.
		host.pump();

		host.setWifi("HomeNet", true);
		// Wi-Fi joined gives state 1; mobile data only gives state 2.
		assertEquals(1, C.currentNetworkStates);
		host.setWifi(null, false);
		assertEquals(2, C.currentNetworkStates);

		home.findViewById(R.id.btn_homepage_audio).performClick();
		host.waitFor("listening", 10000, () -> played.get() > 0);
		call(TelephonyManager.CALL_STATE_RINGING);
		// The 300 ms settle lets audio already in flight drain before the baseline is read.
		host.settle(300);
		long before = played.get();
		host.settle(1000);
		assertEquals("nothing played during the call", before, played.get());
		call(TelephonyManager.CALL_STATE_IDLE);
		// Back to idle, playback must resume and push the count past the baseline.
		host.waitFor("listening again", 10000, () -> played.get() > before);
	}

	@Test
	public void aCallStopsTalking() {
		Act4_1_Homepage home = connected("phone.talk@example.com", "0A1B2C3D4E86");
		home.findViewById(R.id.btn_homepage_intercom).performClick();
		host.waitFor("talking", 10000, () -> camera.isTalking());

		call(TelephonyManager.CALL_STATE_OFFHOOK);
		host.waitFor("talk stopped", 10000, () -> !camera.isTalking());
		assertFalse(C.speakStat);
		host.settle(300);
		// Baseline taken after the call has had 300 ms to stop talk; over the next second it may
		// grow by at most 1.
		long talked = camera.getTalkReceived()[0];
		host.settle(1000);
		assertEquals(talked, camera.getTalkReceived()[0], 1);
	}

	/** The system destroys the service, as it may before it recreates it: what onCreate took is let go. */
	@Test
	public void aDestroyedServiceLetsGoOfThePhoneItsTimerAndProgramService() {
		// Counted before create, so the comparison ignores receivers registered by the app's other
		// code.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		ServiceController<RuntimeEnvironmentService> controller = Robolectric.buildService(RuntimeEnvironmentService.class).create();
		RuntimeEnvironmentService service = controller.get();
		controller.destroy();
		host.pump();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
		// The service's conn must be among the unbound connections, i.e. onDestroy called
		// unbindService with it.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.conn));
		shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse("no call state from the destroyed service", C.msgQueue.hasMessages(704));
		// java.util.Timer rejects schedule with IllegalStateException once cancelled, so this
		// proves onDestroy cancelled the timer.
		assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	/** A new user of this phone logs in, passes Home's guide and watches the camera live. */
	private Act4_1_Homepage connected(String email, String mac) {
		Host.cloud.addAccount(email, "secret1");
		camera = Host.camera(email, mac, "Nursery", "M2");
		// Cleared so the live-video wait sees this test's connection, not a previous test's, since
		// C's statics outlive a test.
		C.cameraInfoList = null;
		C.isConnectSuccess = false;
		ShadowAudioTrack.addAudioDataListener(sound);
		Act4_1_Homepage home = host.home(email);
		host.passGuide();
		host.waitFor("live video", 20000, () -> C.isConnectSuccess && C.lastBitmap != null);
		// Reset so later waits for an alert see only dialogs shown after connecting.
		ShadowAlertDialog.reset();
		return home;
	}

	private void battery(int percent) {
		// With scale 100 the level is the percentage, e.g. level 20 reads as 20%.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", percent).putExtra("scale", 100)
				.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		host.pump();
	}

	private void call(int state) {
		// setCallState notifies the registered phone-state listeners; the pump then runs what they
		// posted to the main looper.
		shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(state,
				"5550100");
		host.pump();
	}
}
