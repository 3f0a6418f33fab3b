/*
 * Robolectric tests of the Camera name screen. rename() types a name and presses the title's save
 * button. The tests then check the toast, the screen shown, and the name kept by Host.cloud and by
 * C.cameraInfoList. The first test renames as the owner. The second runs as a shared user and hits
 * the length check and then a refusal.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import andon.common.C;
import andon.common.R;
import andon.host.Host;

/** The camera's name (changecamname.htm). */
@RunWith(RobolectricTestRunner.class)
public class Act6_5_SettingCameraNameTest {

	private SettingsHost s;

	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	private void rename(Act6_5_SettingCameraName screen, String name) {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edt_setting_camera_name)).setText(name);
		screen.findViewById(R.id.btn_title_setting_camera_name_right).performClick();
		s.host.pump();
	}

	@Test
	public void theCameraIsRenamed() {
		s = new SettingsHost("name", "M3S", false);
		s.openSettings();
		Act6_5_SettingCameraName screen = s.open(R.id.btn_setting_cameraName, Act6_5_SettingCameraName.class);
		// Nursery is the name SettingsHost gives every camera.
		assertEquals("Nursery", ((EditText) screen.findViewById(R.id.edt_setting_camera_name)).getText().toString());
		rename(screen, "Playroom");
		// A successful rename returns to Setting; the cloud and the app's camera list then both
		// hold the new name.
		s.host.waitForScreen(Act6_1_Setting.class, 10000);
		assertEquals("Playroom", Host.cloud.cameraName(s.mac));
		assertEquals("Playroom", C.cameraInfoList.get(s.mac).getCamname());
	}

	@Test
	public void theNameMustHave1To50CharactersAndBeAllowed() {
		s = new SettingsHost("namechecks", "M3S", false);
		String me = SettingsHost.user("sharedname");
		Host.cloud.share(s.mac, me);
		s.openSettingsAs(me);
		Act6_5_SettingCameraName screen = s.open(R.id.btn_setting_cameraName, Act6_5_SettingCameraName.class);
		// Both ends of the length rule, 0 and 51 characters, are each refused with the same toast,
		// read without waiting.
		for (String name : new String[] { "", "n".repeat(51) }) {
			rename(screen, name);
			assertEquals(screen.getString(R.string.camera_name_length_error), ShadowToast.getTextOfLatestToast());
		}
		// 50 characters, the longest allowed, passes the length check, so the toast awaited below
		// arrives only after a wait, unlike the length toasts.
		rename(screen, "n".repeat(50)); // a shared user: 218
		s.waitForToast("218");
		assertTrue(s.host.current() instanceof Act6_5_SettingCameraName);
		assertEquals("Nursery", Host.cloud.cameraName(s.mac));
	}
}
