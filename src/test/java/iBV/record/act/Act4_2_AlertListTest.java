/*
 * Drives the alert list screen end to end against Host.cloud, using a RecordsHost for the
 * logged-in user and camera. The first test seeds alarms, waits for rows, checks the text and the
 * database cache, opens a thumbnail in the popup viewer, saves an image, refreshes and sorts. The
 * second pages through 45 alarms and shows that the display and the cache grow at different rates.
 * The third calls Act4_2_AlertListModel directly and collects the Messages it posts to a
 * main-looper Handler. Each test stores its RecordsHost in r so that close() can finish its
 * screens.
 */
package iBV.record.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import andon.common.C;
import andon.common.R;
import andon.host.Host;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolUrl;
import iBV.record.model.Act4_2_AlertListModel;
import iBV.record.model.DragListView;

@RunWith(RobolectricTestRunner.class)
public class Act4_2_AlertListTest {

	/**
	 * Formats epoch seconds as the local HH:mm that rows show, e.g. 1700000000 becomes the local
	 * clock time of that second.
	 */
	private static String hhmm(long seconds) {
		return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * Returns the popup most recently shown in the application, which is how the viewer and sort
	 * popups are reached after a click.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private RecordsHost r;

	/**
	 * Runs even when a test fails, so static state held by open screens does not leak into the
	 * next test.
	 */
	@After
	public void close() {
		if (r != null) {
			r.close();
		}
	}

	@Test
	public void alertsLoadCachedRefreshSortAndSaveTheShownPhoto() throws Exception {
		r = new RecordsHost("alerts");
		long now = System.currentTimeMillis() / 1000;
		// addAlarm returns the image URL, which the list uses as the thumbnail view's tag; the
		// alarm with no image returns nothing that is used.
		String motionUrl = Host.cloud.addAlarm(r.mac, now - 120, 1, Host.jpeg(64, 48));
		Host.cloud.addAlarm(r.mac, now - 60, 2, Host.jpeg(32, 24));
		// Forty days back, 3,456,000 seconds, is far enough to fall outside "Today" and be shown
		// with a full date.
		long old = now - 40 * 86400;
		Host.cloud.addAlarm(r.mac, old, 2, null);

		Act4_2_AlertList screen = r.open(Act4_2_AlertList.class);
		DragListView list = (DragListView) screen.findViewById(R.id.lv_alert_list_detail);
		r.waitForCount(list, 3);
		String shown = r.host.screen();
		// Rows come newest first under one day heading: Sound, from now-60, is shown above Motion,
		// from now-120, so type 2 shows as Sound and type 1 as Motion.
		assertTrue(shown, shown.contains("Today\n  Sound\n  " + hhmm(now - 60) + "\n  Motion\n  " + hhmm(now - 120)));
		assertTrue(shown, shown.contains(new SimpleDateFormat("MMM dd,yyyy").format(new Date(old * 1000))));
		DataBaseOperator db = new DataBaseOperator(screen);
		// All three alarms are cached in the local database, the old one included.
		assertEquals(3, db.selectAlarmRecordInfoList(r.email, r.mac).size());

		// thumbnail loaded over HTTPS; tapping it opens the viewer, which is swiped to the next page
		r.host.waitFor("the thumbnail", 10000,
				() -> list.findViewWithTag(motionUrl).getBackground() instanceof BitmapDrawable);
		ImageView thumb = (ImageView) list.findViewWithTag(motionUrl);
		// Width 64 proves that the bitmap decoded from the 64x48 JPEG was bound to the right row.
		assertEquals(64, ((BitmapDrawable) thumb.getBackground()).getBitmap().getWidth());
		thumb.performClick();
		PopupWindow viewer = popup();
		assertTrue(viewer.isShowing());
		ViewPager pager = (ViewPager) viewer.getContentView().findViewById(R.id.vp_popup_alert_check);
		// Moving to page 1 makes the save button act on that page's image and not on the tapped
		// one.
		pager.setCurrentItem(1);
		r.host.pump();
		viewer.getContentView().findViewById(R.id.btn_title_save_alert_check).performClick();
		assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
		List<DB_FriendPhotoInfo> saved = db.selectFriendPhotoInfo(r.email, r.mac);
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getLocalFilePath(), new File(saved.get(0).getLocalFilePath()).isFile());
		// The saved file must be as wide as the bitmap on page 1, which ties the save to the page
		// being shown.
		int shownWidth = ((BitmapDrawable) ((ImageView) pager.findViewById(1)).getDrawable()).getBitmap().getWidth();
		assertEquals(shownWidth, ImageIO.read(new File(saved.get(0).getLocalFilePath())).getWidth());
		viewer.dismiss();

		// pull to refresh brings a new alarm from the server
		Host.cloud.addAlarm(r.mac, now - 30, 1, null);
		// Only the new alarm is added, so a fourth row appears under Today as Motion at now-30.
		r.pull(list);
		r.waitForCount(list, 4);
		assertTrue(r.host.screen(), r.host.screen().contains("Today\n  Motion\n  " + hhmm(now - 30)));

		// sort: Sound keeps the sound alarms only (alarmtypetoalarm.htm)
		screen.findViewById(R.id.btn_title_sort_alert_list).performClick();
		popup().getContentView()
				.findViewById(R.id.ibtn_popup_alert_sort_sound).performClick();
		// Two of the four alarms are of type 2, the one at now-60 and the old one, so the Sound
		// sort leaves two rows.
		r.waitForCount(list, 2);
		shown = r.host.screen();
		assertTrue(shown, shown.contains("Sound\n  " + hhmm(now - 60)));
		assertFalse(shown, shown.contains("Motion"));
	}

	@Test
	public void loadMoreShowsCachedRowsTenAtATimeWhileFetchingTheNextPages() {
		r = new RecordsHost("paging");
		long newest = System.currentTimeMillis() / 1000 - 60;
		// Alarms are 37 minutes apart and alternate types 1 and 2, so the oldest is 44 × 37 = 1628
		// minutes before the newest.
		for (int i = 0; i < 45; i++) {
			Host.cloud.addAlarm(r.mac, newest - i * 37 * 60, 1 + i % 2, null);
		}
		Act4_2_AlertList screen = r.open(Act4_2_AlertList.class);
		DragListView list = (DragListView) screen.findViewById(R.id.lv_alert_list_detail);
		DataBaseOperator db = new DataBaseOperator(screen);
		r.waitForCount(list, 10);
		// The first load shows 10 rows while 30 alarms are cached.
		assertEquals(30, db.selectAlarmRecordInfoList(r.email, r.mac).size());
		// each load more shows the next ten cached rows and fetches page count/10+1 into the cache
		int[] cached = { 40, 45, 45, 45 };
		// Trace: after each tap the rows go 20, 30, 40, 45 and the cache 40, 45, 45, 45, so from
		// the third tap on, rows come only from the cache.
		for (int i = 0; i < cached.length; i++) {
			r.loadMore(list);
			r.waitForCount(list, Math.min(45, 20 + 10 * i));
			int c = cached[i];
			r.host.waitFor(c + " cached", 10000, () -> db.selectAlarmRecordInfoList(r.email, r.mac).size() == c);
		}
		r.loadMore(list);
		r.waitForCount(list, 45);
		// Scrolling to the last row lets the screen text include the oldest alarm.
		list.setSelection(list.getAdapter().getCount() - 1);
		r.host.pump();
		assertTrue(r.host.screen(), r.host.screen().contains(hhmm(newest - 44 * 37 * 60)));
	}

	@Test
	public void timeoutsAreReportedOnTheThirdTryOfEachRequest() {
		r = new RecordsHost("retry");
		// A real AlarmLog request body for the seeded camera, sent to the alarm log URL so that it
		// gets a reply.
		Map<String, String> answered = new CameraCloudProtocol(RuntimeEnvironment.getApplication(), C.currentUserName,
				C.currentUserPWD).AlarmLog(r.mac, "", 0, 1, "1", "30", 1);
		Map<String, String> unanswered = Collections.singletonMap("content", "{}");
		// Port 1 on the loopback address takes no connection, so requests to it end in the timeout
		// report.
		String nowhere = "https://127.0.0.1:1/appsapi/alarmlog.htm";
		List<Message> replies = new ArrayList<Message>();
		// Each message is copied because the looper recycles a Message once it is handled.
		Handler screen = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));
		Act4_2_AlertListModel model = new Act4_2_AlertListModel(RuntimeEnvironment.getApplication());

		// Waiting for exactly one more reply after each call shows that each request gives one
		// message, whether it timed out or was answered.
		model.requestAlarmRecord(50242, screen, 18, nowhere, unanswered);
		r.host.waitFor("the first timeout report", 10000, () -> replies.size() == 1);
		model.requestAlarmRecord(50242, screen, 18, CameraCloudProtocolUrl.alarmLog, answered);
		r.host.waitFor("the reply", 10000, () -> replies.size() == 2);
		model.requestAlarmRecord(50242, screen, 18, nowhere, unanswered);
		r.host.waitFor("the second timeout report", 10000, () -> replies.size() == 3);
		// A timeout is reported in arg1 and an answer in arg2, and a timeout after an answered
		// request is still reported the same way.
		assertEquals(102, replies.get(0).arg1);
		assertEquals(228, replies.get(1).arg2);
		assertEquals(102, replies.get(2).arg1);
	}
}
