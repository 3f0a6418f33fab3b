/*
 * Tests the settings page with a SettingsHost, which sets up the user, a camera model and whether
 * a camera is connected. Cloud switches, push and repeat, are checked on Host.cloud and in
 * C.cameraInfoList, while the connect-failed and low-battery switches are checked in the local
 * database. LED switches are checked against the camera's light states. Deleting, feedback and
 * logout are driven through their dialogs and intents, and stop() after each test shuts down the
 * connected camera.
 */
package iBV.setting.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import andon.common.C;
import andon.common.Log;
import andon.common.R;
import andon.host.Host;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.login.act.Act2_1_Login;
import iBV.util.MySlipSwitch;

/** The settings page: its switches, deleting the camera, the feedback mail and logging out. */
@RunWith(RobolectricTestRunner.class)
public class Act6_1_SettingTest {

	private SettingsHost s;

	/**
	 * Runs after each test, passed or failed.
	 */
	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	/**
	 * Every switch on the page is a MySlipSwitch looked up by id.
	 */
	private static MySlipSwitch slip(Act6_1_Setting a, int id) {
		return (MySlipSwitch) a.findViewById(id);
	}

	@Test
	public void pushRepeatGoToTheCloudAndConnectFailedLowBatteryStayOnThePhone() throws Exception {
		s = new SettingsHost("push", "M2", false);
		// An M2 with no connected camera: LED and display controls depend on a connection, and the
		// power light row on the model.
		Act6_1_Setting settings = s.openSettings();
		// not connected: no LED switches and no Display; an M2 has no power-light row
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.msb_setting_networkLED).getVisibility());
		assertFalse(settings.findViewById(R.id.btn_setting_display).isEnabled());
		assertEquals(View.GONE, settings.findViewById(R.id.tv_setting_powerLight_rel).getVisibility());
		// Push starts on and repeat off, so each click below turns one of them over.
		MySlipSwitch push = slip(settings, R.id.msb_setting_push), repeat = slip(settings, R.id.msb_setting_repeat);
		assertTrue(push.getSwitchState());
		assertFalse(repeat.getSwitchState());

		// Both the cloud value and the cached value must reach 2 before the repeat click; the push
		// switch off and the value 2 go together.
		push.performClick();
		// The app takes the reply before the next change: it sends no second pushset while one is open.
		s.host.waitFor("pushset", 10000, () -> Host.cloud.pushSetting(s.mac, s.email)[0] == 2
				&& C.cameraInfoList.get(s.mac).getPush() == 2);
		repeat.performClick();
		s.host.waitFor("pushset", 10000, () -> Host.cloud.pushSetting(s.mac, s.email)[1] == 1);
		s.host.waitFor("the reply", 10000, () -> C.cameraInfoList.get(s.mac).getRepeat() == 1);
		assertFalse(push.getSwitchState());
		assertTrue(repeat.getSwitchState());
		assertEquals(2, C.cameraInfoList.get(s.mac).getPush());

		// These two switches change only local settings, both stored as 2 when off.
		slip(settings, R.id.msb_setting_connectFalled).performClick();
		slip(settings, R.id.msb_setting_lowBattery).performClick();
		DataBaseOperator db = new DataBaseOperator(settings);
		assertEquals(2, db.getSettingFailure());
		assertEquals(2, db.getSettingBattery());
		// Reopening the page shows that all three off states are read back from storage and not
		// kept by the old screen.
		Act6_1_Setting again = s.open(R.id.btn_setting_sidebar_setting, Act6_1_Setting.class);
		assertFalse(slip(again, R.id.msb_setting_push).getSwitchState());
		assertFalse(slip(again, R.id.msb_setting_connectFalled).getSwitchState());
		assertFalse(slip(again, R.id.msb_setting_lowBattery).getSwitchState());

		// no network: the push switch goes back to the stored setting and the user is told
		int port = Host.cloud.port();
		Host.cloud.stop();
		try {
			ShadowToast.reset();
			slip(again, R.id.msb_setting_push).performClick();
			s.host.waitFor("the failure", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			Host.cloud.start(port);
		}
		// After the failure the switch is back off and the cached push value is unchanged at 2.
		assertFalse(slip(again, R.id.msb_setting_push).getSwitchState());
		assertEquals(2, C.cameraInfoList.get(s.mac).getPush());
	}

	@Test
	public void ledStatesAreReadFromTheCameraAndSet() {
		s = new SettingsHost("leds", "M3S", true);
		Act6_1_Setting settings = s.openSettings();
		// The switches are used only after the camera has received at least one 180, so the first
		// states have been read.
		s.host.waitFor("the LED states", 10000, () -> s.camera.getReceivedCount(180) > 0);
		slip(settings, R.id.msb_setting_powerLight).performClick();
		// In getLights, index 1 is the power light, 0 the network light and 2 the night light,
		// with 2 for off and 1 for on.
		s.host.waitFor("power light off", 10000, () -> s.camera.getLights()[1] == 2);
		slip(settings, R.id.msb_setting_networkLED).performClick();
		s.host.waitFor("network light off", 10000, () -> s.camera.getLights()[0] == 2);
		slip(settings, R.id.msb_setting_nightLED).performClick();
		s.host.waitFor("night light off", 10000, () -> s.camera.getLights()[2] == 2);
		slip(settings, R.id.msb_setting_nightLED).performClick();
		s.host.waitFor("night light on", 10000, () -> s.camera.getLights()[2] == 1);

		// The new page reads power and network off from the camera and the night light, turned
		// back on, as on.
		Act6_1_Setting again = s.open(R.id.btn_setting_sidebar_setting, Act6_1_Setting.class);
		s.host.waitFor("the LED states", 10000, () -> !slip(again, R.id.msb_setting_powerLight).getSwitchState()
				&& !slip(again, R.id.msb_setting_networkLED).getSwitchState());
		assertTrue(slip(again, R.id.msb_setting_nightLED).getSwitchState());
	}

	@Test
	public void anLedTheCameraDoesNotSetSwitchesBack() {
		s = new SettingsHost("ledfail", "M3S", true);
		Act6_1_Setting settings = s.openSettings();
		s.host.waitFor("the LED states", 10000, () -> s.camera.getReceivedCount(180) > 0);
		// From here the camera stops answering, so the night light change cannot be confirmed.
		s.camera.setHung(true);
		ShadowToast.reset();
		MySlipSwitch night = slip(settings, R.id.msb_setting_nightLED);
		// The switch turns off at once on the click, before any reply.
		night.performClick();
		assertFalse(night.getSwitchState());
		s.waitForToast(settings.getString(R.string.setting_LED_status_failed));
		// After the failure toast the switch is back on, in its state before the click.
		assertTrue(night.getSwitchState());
	}

	@Test
	public void deleteCameraAfterConfirming() {
		s = new SettingsHost("delete", "M3S", false);
		Act6_1_Setting settings = s.openSettings();
		settings.findViewById(R.id.btn_setting_deleteCamera).performClick();
		// The delete button first asks for confirmation, and No leaves the cloud owner as it was.
		assertEquals(settings.getString(R.string.setting_dialog_delete_camera), SettingsHost.dialogMessage());
		s.answer(SettingsHost.NO);
		assertEquals(s.email, Host.cloud.owner(s.mac));

		settings.findViewById(R.id.btn_setting_deleteCamera).performClick();
		s.answer(SettingsHost.YES);
		// On Yes the camera leaves the cache and the cloud, and the current camera is cleared both
		// in C and in the database.
		s.host.waitFor("the camera deleted", 10000, () -> !C.cameraInfoList.containsKey(s.mac));
		assertEquals(null, Host.cloud.owner(s.mac));
		assertEquals("", C.currentCameraMac);
		assertEquals("", new DataBaseOperator(settings).getCurrentUserCmid());
		// With no camera selected, add friend is disabled and the push switch hidden.
		assertFalse(settings.findViewById(R.id.btn_setting_addFriend).isEnabled());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.msb_setting_push).getVisibility());
	}

	@Test
	public void deleteRefusedByTheCloudKeepsTheCamera() {
		s = new SettingsHost("deleteno", "M3S", false);
		Act6_1_Setting settings = s.openSettings();
		// meanwhile the camera was reset and registered to another account
		Host.cloud.addCamera(SettingsHost.user("newowner"), s.mac, "Theirs", "M3S", "K", "U", "1.0.0.5");
		// The cloud now refuses the delete because the camera is owned by another account.
		ShadowToast.reset();
		settings.findViewById(R.id.btn_setting_deleteCamera).performClick();
		s.answer(SettingsHost.YES);
		// The refusal is shown as a toast with 218, and the camera stays cached and current.
		s.waitForToast("218");
		assertTrue(C.cameraInfoList.containsKey(s.mac));
		assertEquals(s.mac, C.currentCameraMac);
	}

	@Test
	public void feedbackSendsAMailWithTheLogAttached() {
		s = new SettingsHost("feedback", "M3S", false);
		Act6_1_Setting settings = s.openSettings();
		settings.findViewById(R.id.btn_setting_feedback).performClick();
		// Feedback starts a chooser that wraps the mail intent, so the mail is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@company.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(settings.getString(R.string.app_name) + settings.getString(R.string.app_version),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Camera Model:M3S"));
		// The attachment is the log file being written now.
		assertEquals(Uri.fromFile(Log.getCurrentFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Inserts a minimal saved-photo row for the user, so logout has photos to ask about.
	 */
	private static void savePhoto(DataBaseOperator db, String user, String id) {
		DB_FriendPhotoInfo p = new DB_FriendPhotoInfo();
		p.setPhotoID(id);
		p.setUsreName(user);
		p.setCreatTS(1L);
		p.setDescriptionTS(1L);
		db.insertFriendPhotoInfoList(p);
	}

	@Test
	public void logoutDeletingThePhotosReturnsToLogin() {
		s = new SettingsHost("logout", "M3S", false);
		Act6_1_Setting settings = s.openSettings();
		DataBaseOperator db = new DataBaseOperator(settings);
		savePhoto(db, s.email, "p-" + s.mac);
		// Logout asks in turn: log out, then save the photos.
		settings.findViewById(R.id.btn_setting_logout).performClick();
		assertEquals(settings.getString(R.string.dialog_setting_logout_message), SettingsHost.dialogMessage());
		s.answer(SettingsHost.YES);
		assertEquals(settings.getString(R.string.dialog_setting_savephoto_message), SettingsHost.dialogMessage());
		s.answer(SettingsHost.NO);
		assertEquals(settings.getString(R.string.dialog_setting_photolose_message), SettingsHost.dialogMessage());
		// Declining the warning that photos will be lost goes back to the save question.
		s.answer(SettingsHost.NO);
		assertEquals(settings.getString(R.string.dialog_setting_savephoto_message), SettingsHost.dialogMessage());
		s.answer(SettingsHost.NO);
		// Declining to save again and then accepting the loss deletes the photos and logs out.
		s.answer(SettingsHost.YES);
		s.host.waitForScreen(Act2_1_Login.class, 10000);
		// Once the photos are deleted, the query returns null rather than an empty list.
		assertEquals(null, db.selectFriendPhotoInfoByUserName(s.email));
		DB_UserInfo user = db.getCurrentUserInfo(s.email);
		assertEquals(0, user.getIsAutoLogin());
		assertEquals(1, user.getIsShowPrompt());
		assertEquals("", C.currentCameraMac);
		// After logout auto-login is off, the prompt is shown again, and no camera is current or
		// cached.
		assertTrue(C.cameraInfoList.isEmpty());
	}

	@Test
	public void logoutKeepingThePhotos() {
		s = new SettingsHost("logoutkeep", "M3S", false);
		Act6_1_Setting settings = s.openSettings();
		DataBaseOperator db = new DataBaseOperator(settings);
		savePhoto(db, s.email, "k-" + s.mac);
		settings.findViewById(R.id.btn_setting_logout).performClick();
		// Yes to logout, then Yes to saving, keeps the photo row.
		s.answer(SettingsHost.YES);
		s.answer(SettingsHost.YES);
		s.host.waitForScreen(Act2_1_Login.class, 10000);
		List<DB_FriendPhotoInfo> kept = db.selectFriendPhotoInfoByUserName(s.email);
		assertEquals(1, kept.size());
	}
}
