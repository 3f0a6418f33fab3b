/*
 * Shared fixture for the settings tests. Each instance registers a new owner account and one
 * camera under unique names, logs in through Synopsis and Home to Setting, and offers helpers to
 * open screens, answer dialogs and wait for toasts. A test builds it, calls openSettings() or
 * openSettingsAs() before any open(), and calls stop() afterwards.
 */
package iBV.setting.act;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import andon.common.C;
import andon.common.R;
import andon.common.TimerClass;
import andon.host.Host;
import iBV.camera.act.Act3_1_Synopsis;
import iBV.camera.act.Act4_1_Homepage;
import iBV.camera.model.CameraConnectControl;
import standin.CameraStandIn;

/**
 * The settings tests' common part: a user owning one camera (on the cloud stand-in, and when
 * asked also as a running camera stand-in), reached from the start through login, Home and
 * Home's sidebar.
 */
class SettingsHost {

	/**
	 * Seeded from the clock's low 32 bits so that runs differ, and incremented for every owner and
	 * user so that names never repeat within a run.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() & 0xFFFFFFFFL);

	final Host host = new Host();
	final String email;
	final String mac;
	/** The running camera, or null when the camera is only known to the cloud. */
	final CameraStandIn camera;

	SettingsHost(String name, String model, boolean cameraRunning) {
		long n = NEXT.incrementAndGet();
		email = name + n + "@example.com";
		mac = String.format("B0%010X", n);
		Host.cloud.addAccount(email, "secret1");
		if (cameraRunning) {
			// Runs a camera for this account; otherwise the camera exists only as a cloud record
			// with firmware 1.0.0.5.
			camera = Host.camera(email, mac, "Nursery", model);
		} else {
			camera = null;
			Host.cloud.addCamera(email, mac, "Nursery", model, "K" + mac + "012", "UID" + mac, "1.0.0.5");
		}
	}

	/** Another registered user (password secret1), with whom the camera may be shared. */
	static String user(String name) {
		String e = name + NEXT.incrementAndGet() + "@example.com";
		Host.cloud.addAccount(e, "secret1");
		return e;
	}

	/** Ends the app's camera link as the app does when leaving (Setting's logout), then the camera. */
	void stop() {
		if (camera != null) {
			// The app side disconnects and cancels before the camera stops. The C flags are
			// static, so if isConnectSuccess were still true, a next test would pass its
			// connection wait before connecting.
			C.iCameraOperator.disconnectCamera();
			TimerClass.getTimerInstance().closeAllMonitor();
			CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
			C.isReconnectCamera = false;
			C.isReceiveData = false;
			C.isConnectSuccess = false;
			camera.stop();
		}
	}

	/**
	 * From the start as this user: log in, Synopsis's Start using, Home (connected to the camera
	 * when it runs), then the sidebar's Setting.
	 */
	Act6_1_Setting openSettings() {
		return openSettingsAs(email);
	}

	Act6_1_Setting openSettingsAs(String user) {
		host.logIn(user, "secret1");
		host.waitFor("Synopsis or Home", 10000,
				() -> host.current() instanceof Act3_1_Synopsis || host.current() instanceof Act4_1_Homepage);
		// Synopsis comes up when login leads there instead of straight to Home; its Start using is
		// pressed only once the camera list holds this mac.
		if (host.current() instanceof Act3_1_Synopsis) {
			Activity synopsis = host.current();
			host.waitFor("the camera list", 10000, () -> C.cameraInfoList != null && C.cameraInfoList.containsKey(mac));
			synopsis.findViewById(R.id.btn_synopsis_startUsing).performClick();
		}
		Act4_1_Homepage home = host.waitForScreen(Act4_1_Homepage.class, 10000);
		if (C.isShowAppAbout) {
			// A first login shows Home's three guide masks; the camera is looked for after them.
			host.passGuide();
		}
		host.waitFor("the current camera", 40000, () -> mac.equals(C.currentCameraMac));
		if (camera != null) {
			host.waitFor("the camera connected", 30000, () -> C.isConnectSuccess);
		}
		home.findViewById(R.id.btn_menu_toggle).performClick();
		home.findViewById(R.id.btn_homepage_sidebar_setting).performClick();
		return host.waitForScreen(Act6_1_Setting.class, 10000);
	}

	/** Clicks a settings row and waits for the screen it opens. */
	<T extends Activity> T open(int button, Class<T> screen) {
		host.current().findViewById(button).performClick();
		return host.waitForScreen(screen, 10000);
	}

	/** Presses a button of the dialog on top. */
	void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		host.pump();
	}

	static String dialogMessage() {
		// String.valueOf turns a missing message into the text null rather than throwing.
		return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Waits for a toast whose text contains this text. */
	void waitForToast(String text) {
		// Matches any toast containing the text; callers put ':' before a message to match it
		// where it follows a colon.
		host.waitFor("toast " + text, 15000,
				() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}

	static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
