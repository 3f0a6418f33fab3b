/*
 * Tests editing the profile: nickname, head photo and birthday, saved to Host.cloud. open waits
 * for the loading dialog to close before the fields are used, turn drags a WheelView by whole
 * rows, and save taps the title's right button and waits to return to settings. The photo tests
 * answer the picture requests with a JPEG from Host.jpeg, and the nickname test checks the length
 * limit.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import andon.common.C;
import andon.common.R;
import andon.host.Host;
import iBV.wheelView.WheelView;

/** Editing the profile (nickname, head photo picked or taken and cropped, birthday added or changed). */
@RunWith(RobolectricTestRunner.class)
public class Act6_2_SettingEditInfoTest {

	private SettingsHost s;

	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	/** Settings → Edit info, loaded from the cloud (information.htm, babydownload.htm). */
	private Act6_2_SettingEditInfo open() {
		s.openSettings();
		Act6_2_SettingEditInfo edit = s.open(R.id.btn_setting_editInfo, Act6_2_SettingEditInfo.class);
		// The profile comes from the cloud behind a dialog, and the fields are filled only once it
		// closes.
		s.host.waitFor("the profile loaded", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		return edit;
	}

	private static EditText field(Act6_2_SettingEditInfo a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Drags a wheel by whole rows, slowly: positive rows bring later items up. */
	private void turn(WheelView wheel, int rows) {
		// A row is a fifth of the wheel's height, e.g. 250 px gives 50 px rows.
		int row = wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moving up by rows × row over a second drags the wheel slowly; with 50 px rows, -3 moves
		// 150 px down and brings earlier years up.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
		s.host.pump();
	}

	private static long secondsOf(LocalDate d) {
		// Birthdays are compared as epoch seconds at 00:00:01 local time on the date.
		return d.atTime(0, 0, 1).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String shown(LocalDate d) {
		// Matches the field's text, e.g. 10 March 2020 becomes "Mar 10, 2020".
		return d.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH));
	}

	/**
	 * Reaching Act6_1_Setting shows the save was accepted, since a rejected name keeps the edit
	 * screen open.
	 */
	private void save(Act6_2_SettingEditInfo edit) {
		edit.findViewById(R.id.btn_title_setting_edit_info_right).performClick();
		s.host.waitForScreen(Act6_1_Setting.class, 10000);
	}

	@Test
	public void nicknameAndAFirstBirthdayAreSaved() {
		s = new SettingsHost("profile", "M3S", false);
		Act6_2_SettingEditInfo edit = open();
		field(edit, R.id.et_setting_edit_info_name).setText("Mia");
		EditText birthday = field(edit, R.id.et_setting_edit_info_birthday);
		birthday.requestFocus();
		// Focusing the birthday field shows the wheels and fills today's date in when no birthday
		// is set.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_wheelview).getVisibility());
		LocalDate today = LocalDate.now();
		assertEquals(shown(today), birthday.getText().toString());
		// Turning the year wheel 3 rows back changes only the year.
		turn((WheelView) edit.findViewById(R.id.wv_registration_info_year), -3);
		assertEquals(shown(today.minusYears(3)), birthday.getText().toString());

		save(edit);
		assertEquals("Mia", Host.cloud.profile(s.email).get("name"));
		// The cloud stores the chosen date as seconds at 00:00:01 local time.
		assertEquals(Long.valueOf(secondsOf(today.minusYears(3))), Host.cloud.birthday(s.email));
	}

	@Test
	public void aBirthdayIsChanged() {
		s = new SettingsHost("birthday", "M3S", false);
		LocalDate born = LocalDate.of(2020, 3, 10);
		// A stored birthday and name are loaded into the fields when the screen opens.
		Host.cloud.setBirthday(s.email, secondsOf(born));
		Host.cloud.setProfile(s.email, "Mia", null);
		Act6_2_SettingEditInfo edit = open();
		EditText birthday = field(edit, R.id.et_setting_edit_info_birthday);
		assertEquals("Mia", field(edit, R.id.et_setting_edit_info_name).getText().toString());
		assertEquals(shown(born), birthday.getText().toString());
		birthday.requestFocus();
		// One row on the day wheel moves 10 March to 11 March.
		turn((WheelView) edit.findViewById(R.id.wv_registration_info_day), 1);
		assertEquals(shown(born.plusDays(1)), birthday.getText().toString());

		save(edit);
		assertEquals(Long.valueOf(secondsOf(born.plusDays(1))), Host.cloud.birthday(s.email));
		// Saving updates the cloud and also C.birthday.
		assertEquals(secondsOf(born.plusDays(1)), C.birthday);
	}

	private PopupWindow tapHead(Act6_2_SettingEditInfo edit) {
		// Tapping the head shows a popup with the choose and take-photo buttons.
		edit.findViewById(R.id.iv_setting_edit_info_head).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aHeadPhotoPickedFromTheGalleryAndCroppedIsUploaded() {
		s = new SettingsHost("pick", "M3S", false);
		Host.cloud.setProfile(s.email, "Mia", null);
		Act6_2_SettingEditInfo edit = open();
		PopupWindow popup = tapHead(edit);
		popup.getContentView().findViewById(R.id.btn_popup_friends_revise_choose).performClick();
		assertFalse(popup.isShowing());
		// Choosing closes the popup; two picture requests follow and are answered with the JPEG,
		// which takes the image through to the crop.
		assertEquals(2, s.host.answerPictures(Host.jpeg(300, 200)));

		save(edit);
		// The saved profile names the uploaded picture, and that file on the cloud is not empty.
		String pic = Host.cloud.profile(s.email).get("pic");
		assertFalse(pic.isEmpty());
		assertTrue(Host.cloud.file(pic).length > 0);
	}

	@Test
	public void aHeadPhotoTakenWithTheCameraAndCroppedIsUploaded() {
		s = new SettingsHost("take", "M3S", false);
		Host.cloud.setProfile(s.email, "Mia", null);
		Act6_2_SettingEditInfo edit = open();
		tapHead(edit).getContentView().findViewById(R.id.btn_popup_friends_revise_takePhoto).performClick();
		// The typed nickname is kept in C.setting_profile_userName once the camera is chosen, so
		// it is not lost while the screen is away.
		assertEquals("Mia", C.setting_profile_userName);
		assertEquals(2, s.host.answerPictures(Host.jpeg(640, 480)));
		// C.setting_profile_isTakePhoto stays true until the save, and the save clears it.
		assertTrue(C.setting_profile_isTakePhoto);

		save(edit);
		assertFalse(Host.cloud.profile(s.email).get("pic").isEmpty());
		assertFalse(C.setting_profile_isTakePhoto);
	}

	@Test
	public void theNicknameMustBeGivenAndShorterThan500() {
		s = new SettingsHost("nick", "M3S", false);
		Act6_2_SettingEditInfo edit = open();
		String wrong = edit.getString(R.string.nickNameWrong);
		// An empty name and a 500-character name are both refused with the same toast, and the
		// screen stays open.
		for (String name : new String[] { "", "x".repeat(500) }) {
			ShadowToast.reset();
			field(edit, R.id.et_setting_edit_info_name).setText(name);
			edit.findViewById(R.id.btn_title_setting_edit_info_right).performClick();
			s.host.pump();
			assertEquals(wrong, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(s.host.current() instanceof Act6_2_SettingEditInfo);
		// Neither attempt reached the cloud, so the name there is still empty.
		assertEquals("", Host.cloud.profile(s.email).get("name"));
		// 499 characters is the longest name accepted, so valid lengths run from 1 to 499.
		field(edit, R.id.et_setting_edit_info_name).setText("x".repeat(499));
		save(edit);
		assertEquals("x".repeat(499), Host.cloud.profile(s.email).get("name"));
	}
}
