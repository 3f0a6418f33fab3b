/*
 * Tests the viewing records screen, which lists who logged in to the camera and when. visit logs
 * in to the camera as a given user through the app's message queue, waiting until Host.cloud has
 * counted the visit, and then puts the logged-in user back. The test checks the owner's row, then
 * shares the camera with a second account that visits, and expects that visit first after a pull.
 */
package iBV.record.act;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import andon.common.C;
import andon.common.R;
import andon.common.Security;
import andon.host.Host;
import iBV.record.model.DragListView;
import iBV.setting.act.Act6_1_Setting;

@RunWith(RobolectricTestRunner.class)
public class Act6_7_SettingViewingRecordsTest {

	private RecordsHost r;

	@After
	public void close() {
		if (r != null) {
			r.close();
		}
	}

	/** Logs in to the camera as the app does when it connects (logincam.htm), as the given user. */
	private void visit(String email) {
		// The current credentials are saved because uploadCameraVisit reads the user from C, and
		// later steps must run as the owner again.
		String user = C.currentUserName, pwd = C.currentUserPWD;
		C.currentUserName = email;
		C.currentUserPWD = Security.EncodeMD5("secret1");
		int before = Host.cloud.visits(r.mac).size();
		C.msgQueue.uploadCameraVisit(r.mac);
		// Waiting for one more visit than before keeps the visit count exact when the test makes
		// several visits.
		r.host.waitFor("the visit", 10000, () -> Host.cloud.visits(r.mac).size() == before + 1);
		C.currentUserName = user;
		C.currentUserPWD = pwd;
	}

	@Test
	public void viewingRecordsListWhoWatchedAndWhenAndRefresh() {
		r = new RecordsHost("owner");
		visit(r.email);
		Act6_1_Setting setting = r.open(Act6_1_Setting.class);
		setting.findViewById(R.id.btn_setting_viewingRecords).performClick();
		Act6_7_SettingViewingRecords screen = r.host.waitForScreen(Act6_7_SettingViewingRecords.class, 5000);
		DragListView list = (DragListView) screen.findViewById(R.id.lv_setting_viewing_records);
		r.waitForCount(list, 1);
		SimpleDateFormat shown = new SimpleDateFormat("M/dd hh:mmaa");
		// Rows show the account name up to the '@', then the visit time as M/dd hh:mmaa.
		String owner = r.email.substring(0, r.email.indexOf('@'));
		String first = shown.format(new Date(Host.cloud.visits(r.mac).get(0).time() * 1000));
		assertTrue(r.host.screen(), r.host.screen().contains(owner + "\n  " + first));

		// The second account must exist and share the camera before its visit counts for this
		// camera.
		Host.cloud.addAccount("grandma" + r.mac + "@example.com", "secret1");
		Host.cloud.share(r.mac, "grandma" + r.mac + "@example.com");
		visit("grandma" + r.mac + "@example.com");
		r.pull(list);
		r.waitForCount(list, 2);
		String second = shown.format(new Date(Host.cloud.visits(r.mac).get(1).time() * 1000));
		// The newer visit, visits index 1, is listed above the owner's, so rows are newest first.
		assertTrue(r.host.screen(), r.host.screen().contains("grandma" + r.mac + "\n  " + second + "\n  " + owner));
	}
}
