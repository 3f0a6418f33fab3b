/*
 * Robolectric tests that drive Act4_1_Homepage through Host: each test registers an account in
 * Host.cloud, creates CameraStandIn objects owned by it, opens Home and polls with host.waitFor
 * until a condition holds before asserting. The connection state lives in static fields of C, so
 * it is cleared before each test and the connection is closed after it. The helpers build on each
 * other: connected calls home, then passGuide, then waitForVideo, which relies on showsVideo
 * comparing the shown bitmap with C.lastBitmap. Cameras made through camera are kept in a list so
 * that leave can stop every one of them.
 */
package iBV.camera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import andon.common.C;
import andon.common.PlayAlertSound;
import andon.common.R;
import andon.host.Host;
import iBV.add.camera.Act5_2_AddCamera;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;
import iBV.util.MySlipSwitch;
import standin.CameraStandIn;

/**
 * Home loads the cameras and connects to one (LAN or TUTK), shows live video, and
 * offers listen, talk, snapshot, night mode, alerts, pan-tilt, camera switching and reconnecting.
 * Each test starts from the launcher as a new user of this phone (Synopsis, then Home with the
 * first-run guide) and works on one connected session.
 */
@RunWith(RobolectricTestRunner.class)
public class Act4_1_HomepageTest {

	private final Host host = new Host();
	private final List<CameraStandIn> cameras = new ArrayList<>();

	/**
	 * These fields are static, so values left by an earlier test in the same JVM would otherwise
	 * make Home skip loading or think it is already connected.
	 */
	@Before
	public void freshProcess() {
		// A new process: no camera list, no connection.
		C.cameraInfoList = null;
		C.isConnectSuccess = false;
	}

	@After
	public void leave() {
		// Only tests that reached a connection have an operator; the no-camera test skips the
		// close.
		if (C.iCameraOperator != null) {
			Act4_1_Homepage.closeCameraConnect();
		}
		// Cameras are stopped after the app has closed its connection, so the app does not see
		// them drop while it is still connected.
		for (CameraStandIn c : cameras) {
			c.stop();
		}
	}

	private CameraStandIn camera(String owner, String mac, String name, String model) {
		// Registering the camera here is what lets leave stop it later.
		CameraStandIn c = Host.camera(owner, mac, name, model);
		cameras.add(c);
		return c;
	}

	/** Starts the app, logs in as a new user of this phone and opens Home from Synopsis. */
	private Act4_1_Homepage home(String email) {
		return host.home(email);
	}

	private PopupWindow popup() {
		// Returns the most recent popup the application shadow recorded, which may already be
		// dismissed; inPopup checks for that.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private View inPopup(int id) {
		PopupWindow p = popup();
		// Yields null instead of throwing when no popup is up, so waitFor conditions can test the
		// result directly.
		return p != null && p.isShowing() ? p.getContentView().findViewById(id) : null;
	}

	private static boolean showsVideo(Act4_1_Homepage home) {
		Drawable d = home.lv_browse.getDrawable();
		// All four must hold: connected, C.homePage is this activity (a camera switch hands Home
		// to a new activity), and the image view shows a BitmapDrawable whose bitmap is the same
		// object as C.lastBitmap, compared by reference rather than by content.
		return C.isConnectSuccess && C.homePage == home && d instanceof BitmapDrawable
				&& ((BitmapDrawable) d).getBitmap() == C.lastBitmap;
	}

	private void waitForVideo(Act4_1_Homepage home) {
		// Live video also needs the signal icon visible and the loading overlay gone, so a frame
		// shown while the overlay is still up does not count.
		host.waitFor("live video", 20000, () -> showsVideo(home)
				&& home.iv_homeage_signalIntensity.getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.rl_homepage_loading).getVisibility() == View.GONE);
	}

	/** Logs in as a new user owning the cameras, passes the guide and waits for live video. */
	private Act4_1_Homepage connected(String email) {
		// The guide is passed before waiting for video, in the same order the first test follows
		// step by step.
		Act4_1_Homepage home = home(email);
		host.passGuide();
		waitForVideo(home);
		return home;
	}

	private static int resId(Drawable d) {
		// A null drawable gives 0, so comparing with a drawable id fails the assertion instead of
		// throwing.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private static void tap(Activity a, int id) {
		// performClick calls the click listener directly, without any touch events.
		a.findViewById(id).performClick();
	}

	@Test
	public void firstVisitListsTheCameraShowsTheGuideAndConnectsToLiveVideo() {
		Host.cloud.addAccount("home.first@example.com", "secret1");
		CameraStandIn camera = camera("home.first@example.com", "0A1B2C3D4E60", "Nursery", "M2");
		Act4_1_Homepage home = home("home.first@example.com");

		host.passGuide();
		// Loading text must appear after the guide and before the video, which shows that
		// connecting happens after the guide.
		host.waitFor("loading", 2000, () -> host.screen().contains(home.getString(R.string.loading)));
		waitForVideo(home);

		assertEquals("Nursery", ((TextView) home.findViewById(R.id.tv_homepage_name)).getHint().toString());
		assertEquals(R.drawable.homepage_signal3, resId(home.iv_homeage_signalIntensity.getBackground()));
		assertEquals(320, ((BitmapDrawable) home.lv_browse.getDrawable()).getBitmap().getWidth());
		// Exactly one channel of each kind must be open, so a duplicate open of control, video or
		// audio fails here.
		assertEquals(1, camera.getOpenChannels(CameraStandIn.CONTROL));
		assertEquals(1, camera.getOpenChannels(CameraStandIn.VIDEO));
		assertEquals(1, camera.getOpenChannels(CameraStandIn.AUDIO));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The sidebar lists the camera, marked as the current one.
		tap(home, R.id.btn_menu_toggle);
		ListView sidebar = (ListView) home.findViewById(R.id.lv_homepage_sidebar_camera);
		host.waitFor("the sidebar", 2000, () -> sidebar.getChildCount() == 1
				&& sidebar.getChildAt(0).findViewById(R.id.btn_sidebar_camera).isSelected());
		// The screen text must show the camera name, then a newline and two spaces, then the
		// add-name string.
		assertTrue(host.screen(), host.screen().contains("Nursery\n  " + home.getString(R.string.sidebar_add_name)));
	}

	@Test
	public void withoutCamerasHomeShowsTheAddPage() {
		Host.cloud.addAccount("home.none@example.com", "secret1");
		Act4_1_Homepage home = home("home.none@example.com");
		// With no camera the preview is hidden, and the guide mask popup must not appear.
		host.waitFor("the empty page", 10000, () -> home.lv_browse.getVisibility() == View.GONE);
		assertEquals(View.GONE, home.iv_browse_bg.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.rl_homepage_loading).getVisibility());
		assertTrue(inPopup(R.id.view_homeage_masks1) == null);

		tap(home, R.id.btn_homepage_nocam_add);
		host.waitForScreen(Act5_2_AddCamera.class, 5000);
	}

	@Test
	public void listenTalkAndSnapshot() {
		Host.cloud.addAccount("home.listen@example.com", "secret1");
		CameraStandIn camera = camera("home.listen@example.com", "0A1B2C3D4E61", "Nursery", "M2");
		AtomicLong played = new AtomicLong();
		// Buffers made only of zero bytes are skipped; the return after the first non-zero byte
		// counts each buffer's full length once.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (byte b : data) {
				if (b != 0) {
					played.addAndGet(data.length);
					return;
				}
			}
		});
		Act4_1_Homepage home = connected("home.listen@example.com");

		// Listen: the camera's sound is decoded and played once about a second has buffered.
		tap(home, R.id.btn_homepage_audio);
		// Waits for 6400 bytes of non-silent audio.
		host.waitFor("sound played", 10000, () -> played.get() >= 640 * 10);
		assertEquals(R.drawable.homepage_audio_yes_selector, resId(home.findViewById(R.id.btn_homepage_audio).getBackground()));

		// Talk: the microphone goes to the camera as 305 packets of 160 ADPCM bytes; listening stops.
		tap(home, R.id.btn_homepage_intercom);
		host.waitFor("talk received", 10000, () -> camera.isTalking() && camera.getTalkReceived()[0] >= 5);
		long[] talk = camera.getTalkReceived();
		// Index 0 counts packets and index 1 counts bytes, so every packet must be exactly 160
		// bytes; for example, 5 packets must total 800 bytes.
		assertEquals(160 * talk[0], talk[1]);
		assertEquals(View.VISIBLE, home.iv_homepage_voiceMark.getVisibility());
		assertEquals(R.drawable.homepage_audio_no_selector, resId(home.findViewById(R.id.btn_homepage_audio).getBackground()));
		tap(home, R.id.btn_homepage_intercom);
		host.waitFor("talk stopped", 10000, () -> !camera.isTalking() && !C.speakStat);
		assertEquals(View.INVISIBLE, home.iv_homepage_voiceMark.getVisibility());
		// After waiting 300 ms the packet count is sampled, then checked again 400 ms later, so a
		// talk thread that keeps sending after the stop would fail.
		host.settle(300);
		long talked = camera.getTalkReceived()[0];
		host.settle(400);
		assertEquals(talked, camera.getTalkReceived()[0]);

		// Snapshot: the live picture goes to the album (a file and a photo row).
		tap(home, R.id.btn_homepage_screenshot);
		// pump lets the queued snapshot work finish before the database is read.
		host.pump();
		DataBaseOperator db = new DataBaseOperator(home);
		List<DB_FriendPhotoInfo> photos = db.selectFriendPhotoInfoByUserName("home.listen@example.com");
		db.close();
		assertEquals(1, photos.size());
		assertEquals("0A1B2C3D4E61", photos.get(0).getCameraID());
		assertTrue(new File(photos.get(0).getLocalFilePath()).length() > 0);
		// After a snapshot the album button shows a bitmap instead of its resource drawable.
		assertTrue(home.findViewById(R.id.ibtn_homepage_album).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void nightModeOnAndOffAndStartedByTheCamera() {
		Host.cloud.addAccount("home.night@example.com", "secret1");
		CameraStandIn camera = camera("home.night@example.com", "0A1B2C3D4E62", "Nursery", "M2");
		Act4_1_Homepage home = connected("home.night@example.com");

		tap(home, R.id.btn_homepage_nightMode);
		host.waitFor("night popup", 10000, () -> inPopup(R.id.tv_night_mode_time) != null && camera.isNightMode());
		// Starting night mode also turns listening on, and ending it turns listening off.
		assertTrue(C.audioStat);
		inPopup(R.id.btn_night_mode_end).performClick();
		host.waitFor("night over", 10000, () -> !camera.isNightMode() && !popup().isShowing());
		// Under 45 s: no sleep record.
		assertEquals(0, Host.cloud.sleepRecords("0A1B2C3D4E62").size());
		assertFalse(C.audioStat);

		// The camera went into night mode ten minutes ago by itself.
		camera.pushNightMode(true, 600);
		host.waitFor("night popup", 10000, () -> inPopup(R.id.tv_night_mode_time) != null
				&& ((TextView) inPopup(R.id.tv_night_mode_time)).getText().toString().startsWith("00:10:"));
		inPopup(R.id.btn_night_mode_end).performClick();
		host.waitFor("sleep uploaded", 10000, () -> Host.cloud.sleepRecords("0A1B2C3D4E62").size() == 1);
		long[] sleep = Host.cloud.sleepRecords("0A1B2C3D4E62").get(0);
		// A sleep record holds start and end, and their difference must be 600 within 5.
		assertEquals(600, sleep[1] - sleep[0], 5);
		host.waitFor("night over", 5000, () -> !popup().isShowing());
		assertFalse(camera.isNightMode());
	}

	@Test
	public void alertsAlarmPanTiltThenTalkOnATutkCameraSwitchedToAndReconnect() {
		Host.cloud.addAccount("home.m3s@example.com", "secret1");
		CameraStandIn nursery = camera("home.m3s@example.com", "0A1B2C3D4E63", "Nursery", "M3S");
		CameraStandIn kitchen = camera("home.m3s@example.com", "0A1B2C3D4E64", "Kitchen", "M2");
		kitchen.setLanVisible(false);
		Act4_1_Homepage home = connected("home.m3s@example.com");
		// Nursery, the first camera made, is the one Home connects to.
		assertEquals("0A1B2C3D4E63", C.currentCameraMac);

		// Alert switches: read from the camera, each toggle sent back.
		tap(home, R.id.btn_homepage_warning);
		host.waitFor("alert panel", 10000, () -> home.findViewById(R.id.rl_homepage_slide).getVisibility() == View.VISIBLE);
		MySlipSwitch motion = (MySlipSwitch) home.findViewById(R.id.msb_homepage_motion);
		MySlipSwitch sound = (MySlipSwitch) home.findViewById(R.id.msb_homepage_sound);
		assertFalse(motion.getSwitchState());
		motion.performClick();
		// The motion switch is checked through byte 4 of the alert block and the sound switch
		// through byte 22.
		host.waitFor("motion alert on", 10000, () -> nursery.getAlertBlock()[4] == 1);
		sound.performClick();
		host.waitFor("sound alert on", 10000, () -> nursery.getAlertBlock()[22] == 1);
		// Turning sound on must not reset the motion byte that was sent earlier.
		assertEquals(1, nursery.getAlertBlock()[4]);
		assertTrue(motion.getSwitchState() && sound.getSwitchState());
		tap(home, R.id.btn_homepage_warning);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_homepage_slide).getVisibility());

		// An alarm pushed by the camera: dialog, sound, unread counter.
		assertTrue(nursery.pushAlarm(2));
		host.waitFor("alarm dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.sound_alert), shadowOf(alarm).getMessage().toString());
		assertTrue(PlayAlertSound.getPlayAlertSountInstance(home).mPlayer.isPlaying());
		assertEquals(R.drawable.homepage_alerlist_new, resId(home.findViewById(R.id.ibtn_homepage_alert).getBackground()));
		DataBaseOperator db = new DataBaseOperator(home);
		// The unread alarm count is stored under the camera MAC and becomes "1" after one alarm.
		assertEquals("1", db.getSharepreference("0A1B2C3D4E63"));
		db.close();
		alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		// Confirming the dialog must stop the alert sound.
		assertFalse(PlayAlertSound.getPlayAlertSountInstance(home).mPlayer.isPlaying());

		// Pan-tilt: a drag to the right and up on the picture turns the M3S.
		drag(home.lv_browse, 0.2f, 0.6f, 0.7f, 0.4f);
		host.waitFor("camera turned", 5000, () -> nursery.getPanTilt()[0] > 0);
		assertTrue(nursery.getPanTilt()[1] < 0);

		// Talking to the nursery when the user switches to the kitchen camera from the sidebar;
		// the kitchen camera is not on the LAN, so it is reached over TUTK.
		tap(home, R.id.btn_homepage_intercom);
		host.waitFor("talk to the nursery", 10000, () -> nursery.getTalkReceived()[0] >= 3);
		// The switch creates a new Home activity, and the old one must no longer be used.
		Act4_1_Homepage kitchenHome = host.switchCamera(home, "Kitchen", 2);
		assertTrue(kitchenHome != home);
		waitForVideo(kitchenHome);
		assertEquals("0A1B2C3D4E64", C.currentCameraMac);
		assertEquals(1, C.currentCameraConnectState);
		assertEquals("Kitchen", ((TextView) kitchenHome.findViewById(R.id.tv_homepage_name)).getHint().toString());
		// Switching closes the nursery video channel and opens exactly one channel on the kitchen
		// camera.
		assertEquals(0, nursery.getOpenChannels(CameraStandIn.VIDEO));
		assertEquals(1, kitchen.getOpenChannels(CameraStandIn.VIDEO));

		// Talk now goes to the kitchen camera.
		assertEquals(View.INVISIBLE, kitchenHome.iv_homepage_voiceMark.getVisibility());
		tap(kitchenHome, R.id.btn_homepage_intercom);
		host.waitFor("talk to the kitchen", 10000, () -> kitchen.isTalking() && kitchen.getTalkReceived()[0] >= 3);
		tap(kitchenHome, R.id.btn_homepage_intercom);
		host.waitFor("talk stopped", 10000, () -> !kitchen.isTalking() && !C.speakStat);

		// The kitchen camera stops streaming: the watchdog fires and the app reconnects.
		int before = kitchen.getReceivedCount(140);
		kitchen.setStreams(false, false);
		host.waitFor("reconnect", 20000, () -> kitchen.getReceivedCount(140) > before);
		kitchen.setStreams(true, true);
		// More than two new frames after streams resume are needed, so one stale frame is not
		// enough.
		int sentBefore = kitchen.getVideoFramesSent();
		host.waitFor("live video again", 20000,
				() -> showsVideo(kitchenHome) && kitchen.getVideoFramesSent() > sentBefore + 2);
		// Reconnecting must leave a single video channel, not an extra one.
		assertEquals(1, kitchen.getOpenChannels(CameraStandIn.VIDEO));
	}

	private void drag(View v, float x0, float y0, float x1, float y1) {
		// Coordinates are fractions of the view size, so the drag does not depend on layout
		// pixels.
		int w = v.getWidth(), h = v.getHeight();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * x0, h * y0, 0);
		// Only DOWN and UP are sent, 200 ms apart with no MOVE events; the gesture is judged from
		// the two end points.
		MotionEvent up = MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * x1, h * y1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		// pump runs the work queued by the touch handling before the caller polls the camera.
		host.pump();
	}
}
