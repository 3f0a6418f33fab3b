/*
 * Robolectric tests of the Add friend screen. Each test builds an owner and camera with
 * SettingsHost, opens Settings and then Add friend, types an address and presses the title's add
 * button. It then checks the list, the toasts and Host.cloud's share list. open() needs s to be
 * built first, and share() acts on the screen that open() returned.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;
import andon.common.R;
import andon.host.Host;

/** Adding a friend to the camera (camrelationship.htm, sharecam.htm). */
@RunWith(RobolectricTestRunner.class)
public class Act6_3_SettingAddFriendTest {

	private SettingsHost s;

	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	private Act6_3_SettingAddFriend open() {
		s.openSettings();
		Act6_3_SettingAddFriend add = s.open(R.id.btn_setting_addFriend, Act6_3_SettingAddFriend.class);
		ListView list = (ListView) add.findViewById(R.id.lv_setting_add_userlist);
		s.host.waitFor("the current users", 10000, () -> list.getAdapter().getCount() > 0);
		return add;
	}

	private void share(Act6_3_SettingAddFriend add, String user) {
		// Cleared first so that the latest toast afterward belongs to this attempt only.
		ShadowToast.reset();
		((EditText) add.findViewById(R.id.edt_setting_add_friend)).setText(user);
		add.findViewById(R.id.btn_title_add_friend_right).performClick();
		s.host.pump();
	}

	@Test
	public void aFriendIsSharedTheCameraAndListedFirst() {
		s = new SettingsHost("share", "M3S", false);
		String friend = SettingsHost.user("friend");
		Act6_3_SettingAddFriend add = open();
		assertTrue(s.host.screen(), s.host.screen().contains(s.email));
		share(add, friend);
		ListView list = (ListView) add.findViewById(R.id.lv_setting_add_userlist);
		// The owner plus the friend make 2 rows; the friend is expected at index 0, above the
		// owner.
		s.host.waitFor("the new user listed", 10000, () -> list.getAdapter().getCount() == 2);
		assertEquals(friend, list.getAdapter().getItem(0));
		// The owner is not in sharedWith, which holds only the users the camera is shared with.
		assertEquals(Collections.singletonList(friend), Host.cloud.sharedWith(s.mac));
		assertTrue(s.host.screen().contains(friend));
	}

	@Test
	public void theFriendMustBeAValidUnsharedUser() {
		s = new SettingsHost("sharechecks", "M3S", false);
		String friend = SettingsHost.user("already");
		Host.cloud.share(s.mac, friend);
		Act6_3_SettingAddFriend add = open();
		String incorrect = add.getString(R.string.Incorrect_username);
		share(add, "not-an-email");
		// Read right after share()'s pump with no wait, so a malformed address is refused on the
		// phone before any request is sent.
		assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
		share(add, "nobody" + s.mac + "@example.com"); // 208
		s.waitForToast(":" + incorrect);
		share(add, friend); // 209
		s.waitForToast(":" + add.getString(R.string.user_already_in));
		// After three refusals, the share list still holds only the user shared before the screen
		// opened.
		assertEquals(Arrays.asList(friend), Host.cloud.sharedWith(s.mac));
	}
}
