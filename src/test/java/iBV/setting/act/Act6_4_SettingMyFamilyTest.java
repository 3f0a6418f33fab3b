/*
 * Robolectric tests of the My family screen. The owner can delete a shared member but not itself.
 * A shared user sees no Delete camera row and has member deletions refused. Each test shares users
 * on Host.cloud first and then opens Settings. open() must be called from the Setting screen and
 * waits for the expected row count. delete() clicks edit, then the mark, then Delete on a row
 * found by its name.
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

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import andon.common.R;
import andon.host.Host;

/** My family, deleting a member (delshareuser.htm); a shared user's refusals. */
@RunWith(RobolectricTestRunner.class)
public class Act6_4_SettingMyFamilyTest {

	private SettingsHost s;

	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	private Act6_4_SettingMyFamily open(int members) {
		Act6_4_SettingMyFamily family = s.open(R.id.btn_setting_myFamily, Act6_4_SettingMyFamily.class);
		ListView list = (ListView) family.findViewById(R.id.lv_setting_my_family_member);
		// Counts the list's child views, so the expected number must match the rows shown, e.g. 2
		// for the owner plus one shared user.
		s.host.waitFor(members + " members", 10000, () -> list.getChildCount() == members);
		return family;
	}

	/** Edit, then the member's mark, then its Delete. */
	private void delete(Act6_4_SettingMyFamily family, String member) {
		ShadowToast.reset();
		family.findViewById(R.id.btn_title_setting_add_friend_right).performClick();
		s.host.pump();
		View row = row(family, member);
		row.findViewById(R.id.iv_member_list_item_mark).performClick();
		row.findViewById(R.id.tv_family_del).performClick();
		s.host.pump();
	}

	private static View row(Act6_4_SettingMyFamily family, String member) {
		ListView list = (ListView) family.findViewById(R.id.lv_setting_my_family_member);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (member.equals(((TextView) row.findViewById(R.id.tv_member_list_item_name)).getText().toString())) {
				return row;
			}
		}
		// Fails the test when no shown row carries exactly that name text.
		throw new AssertionError(member + " not listed");
	}

	@Test
	public void aMemberIsDeletedButNotYourself() {
		s = new SettingsHost("family", "M3S", false);
		String friend = SettingsHost.user("member");
		Host.cloud.share(s.mac, friend);
		s.openSettings();
		Act6_4_SettingMyFamily family = open(2);
		delete(family, s.email);
		// Compared at once after the pump, so deleting oneself is refused on the phone.
		assertEquals(family.getString(R.string.not_deleting_self), ShadowToast.getTextOfLatestToast());

		delete(family, friend);
		ListView list = (ListView) family.findViewById(R.id.lv_setting_my_family_member);
		s.host.waitFor("the member removed", 10000, () -> list.getChildCount() == 1);
		// After the delete, the owner's share list is empty and only the owner's row remains.
		assertEquals(Collections.emptyList(), Host.cloud.sharedWith(s.mac));
		assertTrue(s.host.screen().contains(s.email));
	}

	@Test
	public void aSharedUserMayNotDeleteMembersNorTheCamera() {
		s = new SettingsHost("owner", "M3S", false);
		String me = SettingsHost.user("shared"), other = SettingsHost.user("other");
		Host.cloud.share(s.mac, me);
		Host.cloud.share(s.mac, other);
		Act6_1_Setting settings = s.openSettingsAs(me);
		assertEquals(View.GONE, settings.findViewById(R.id.rl_setting_deleteCamera_bg).getVisibility());

		// 3 rows: the owner and the two shared users.
		Act6_4_SettingMyFamily family = open(3);
		delete(family, other);
		s.waitForToast(":" + family.getString(R.string.have_no_permission)); // 218
		// Nothing was removed, and the list keeps the order in which the two users were shared.
		assertEquals(Arrays.asList(me, other), Host.cloud.sharedWith(s.mac));
	}
}
