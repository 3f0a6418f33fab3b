/*
 * Shared setup for the record screen tests: each instance logs in a fresh user with one camera and
 * gives the touch gestures the list needs. The constructor must finish before open is called,
 * because the screens read the user and camera from C and the database. close finishes every
 * screen above the login screen, and the gesture helpers pump the host so that their effects are
 * seen.
 */
package iBV.record.act;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import andon.common.C;
import andon.common.R;
import andon.common.Security;
import andon.host.Host;
import iBV.database.DataBaseOperator;
import iBV.login.act.Act2_1_Login;
import iBV.record.model.DragListView;

/** The record screens' tests' common part: a user logged in with one camera, and the list gestures. */
class RecordsHost {

	/**
	 * Seeded from the low 32 bits of the clock and raised once per instance, so accounts and
	 * cameras from this run and earlier runs do not collide.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() & 0xFFFFFFFFL);

	final Host host = new Host();
	final String email;
	final String mac;

	/**
	 * Starts the app to the login screen, registers a user owning one camera on the cloud stand-in
	 * and sets the state login leaves (C user and password, DB current user, the camera list fetched
	 * by the app's own camlist request, the current camera).
	 */
	RecordsHost(String name) {
		long n = NEXT.incrementAndGet();
		email = name + n + "@example.com";
		// The camera MAC is "A0" and the counter as ten hex digits, e.g. n = 0x1234 gives
		// "A00000001234".
		mac = String.format("A0%010X", n);
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000);
		// The camera list can only be fetched once the login screen has set C.iCameraOperator.
		host.waitFor("the camera service", 5000, () -> C.iCameraOperator != null);
		Host.cloud.addAccount(email, "secret1");
		Host.cloud.addCamera(email, mac, "Nursery", "M3S", "0123456789abcdef", "UID" + n, "1.0.0.1");
		C.currentUserName = email;
		C.currentUserPWD = Security.EncodeMD5("secret1");
		DataBaseOperator db = new DataBaseOperator(RuntimeEnvironment.getApplication());
		db.setCurrentUserName(email);
		db.setCurrentUserMD5PWD(C.currentUserPWD);
		// Clearing the list first makes the wait below see the fresh fetch and not an earlier one.
		C.cameraInfoList = null;
		C.iCameraOperator.getCameraInfoList();
		host.waitFor("the camera list", 5000, () -> C.cameraInfoList != null && C.cameraInfoList.containsKey(mac));
		C.currentCameraMac = mac;
		db.setCurrentUserCmid(mac);
		db.close();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Class<T> screen) {
		// a user who touches the screen puts the window in touch mode
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// Touch mode is set before launch, so the screen starts as it would after the user touched
		// it.
		return (T) host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Closes the screens opened since login, so that what they keep in static fields is let go as on leaving them. */
	void close() {
		Activity a;
		// Screens are finished from the top one down, one pump each, until the login screen, or no
		// screen, is the current one.
		while ((a = host.current()) != null && !(a instanceof Act2_1_Login)) {
			a.finish();
			host.pump();
		}
	}

	/** Pulls the list down from its top by 300 px and lets go. */
	void pull(DragListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 310, then up: the list is dragged 300 px within 100 ms and
		// released.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		MotionEvent mv = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 310, 0);
		list.dispatchTouchEvent(mv);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 310, 0));
		host.pump();
	}

	/** Taps the list's footer and waits until its progress stops. */
	void loadMore(DragListView list) {
		// The footer's progress bar shows while loading, so its hiding marks the end of one load
		// more.
		list.findViewById(R.id.pagination_footer_content).performClick();
		host.waitFor("load more", 10000,
				() -> list.findViewById(R.id.pagination_footer_progressbar).getVisibility() != View.VISIBLE);
	}

	/** Waits until the list holds this many rows (its header and footer left out). */
	void waitForCount(DragListView list, int rows) {
		// The adapter count includes the header and the footer, so 12 items means 10 rows.
		host.waitFor(rows + " rows", 10000, () -> list.getAdapter().getCount() - 2 == rows);
	}

}
