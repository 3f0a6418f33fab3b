/*
 * Drives Login through Host. The helpers open the screen, type into its fields and press the
 * button, then pump the main thread so the click's work runs. The tests seed Host.cloud accounts,
 * birthdays and profiles, and sometimes the local user database. They then check which screen the
 * app lands on (Synopsis, Home, Registration or still Login) and what it stored in C and through
 * DataBaseOperator. Toasts and ShadowDialog show whether input was refused before any request was
 * made.
 */
package iBV.login.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import andon.common.C;
import andon.common.R;
import andon.common.Security;
import andon.host.Host;
import iBV.camera.act.Act3_1_Synopsis;
import iBV.camera.act.Act4_1_Homepage;
import iBV.database.DB_UserInfo;
import iBV.database.DataBaseClass;
import iBV.database.DataBaseOperator;

/** Logging in, automatic login of a remembered user, the show-password switch. */
@RunWith(RobolectricTestRunner.class)
public class Act2_1_LoginTest {

	private final Host host = new Host();

	private Act2_1_Login loginScreen() {
		host.start();
		return host.waitForScreen(Act2_1_Login.class, 10000);
	}

	private void logIn(Activity a, String email, String pwd) {
		((EditText) a.findViewById(R.id.edt_login_userName)).setText(email);
		((EditText) a.findViewById(R.id.edt_login_password)).setText(pwd);
		a.findViewById(R.id.btn_longin_logIn).performClick();
		// Pumping after the click lets the main-thread work the click posted run before the caller
		// checks the screen or the toasts.
		host.pump();
	}

	private static boolean hidden(Activity a, int id) {
		// A field counts as hidden only while its transformation method is a
		// PasswordTransformationMethod; any other method, or none, counts as shown.
		return ((EditText) a.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
	}

	@Test
	public void logInFetchesProfileAndBirthdayThenShowsSynopsis() {
		Host.cloud.addAccount("login.ok@example.com", "secret1");
		Host.cloud.setBirthday("login.ok@example.com", 1400000000L);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8 by 8 JPEG gives the account a real head picture to fetch and save.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Host.cloud.setProfile("login.ok@example.com", "Mia & Co", jpeg.toByteArray());
		Act2_1_Login login = loginScreen();
		logIn(login, "login.ok@example.com", "secret1");
		host.waitForScreen(Act3_1_Synopsis.class, 10000);
		assertEquals(1400000000L, C.birthday);
		DB_UserInfo saved = new DataBaseOperator(login).getCurrentUserInfo("login.ok@example.com");
		// The saved password is the MD5 form produced by Security, not the typed text.
		assertEquals(Security.EncodeMD5("secret1"), saved.getUserPwd());
		// The birthday is stored as its seconds value written as text.
		assertEquals("1400000000", saved.getBabyBirthday());
		assertEquals("Mia & Co", saved.getUserNickName());
		// The expected path is the image directory, followed by the name C derives from the user
		// name, followed by .png.
		File photo = new File(C.image_Path + C.getImageNameByUserName("login.ok@example.com") + ".png");
		assertEquals(photo.getPath(), saved.getUserPhoto());
		// The file is polled for up to ten seconds instead of being checked once, so a write that
		// finishes after Synopsis opens still passes.
		host.waitFor("the head picture saved", 10000, photo::exists);
		assertEquals(1, saved.getIsAutoLogin());
	}

	@Test
	public void anAccountWithoutPictureDoesNotTakeTheLoggedOutUsersPhoto() {
		Host.cloud.addAccount("login.second@example.com", "secret1");
		Host.cloud.setBirthday("login.second@example.com", 1400000000L);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The database is created here because rows are written before the app has started.
		new DataBaseClass(app).dbCreate();
		DataBaseOperator db = new DataBaseOperator(app);
		// The first user is remembered and current, with a photo path, but is not set to log in
		// automatically, so the Login screen opens for the second user to type in.
		DB_UserInfo first = new DB_UserInfo(); // logged out, as Settings leaves a remembered user
		first.setUserName("login.first@example.com");
		first.setUserPwd(Security.EncodeMD5("secret1"));
		first.setUserXXTPwd(Security.EncodeXXTEA("secret1"));
		first.setIsRememberPwd(1);
		first.setUserPhoto(C.image_Path + C.getImageNameByUserName("login.first@example.com") + ".png");
		db.setCurrentUserInfo(first);
		db.setCurrentUserName("login.first@example.com");
		Act2_1_Login login = loginScreen();
		logIn(login, "login.second@example.com", "secret1");
		host.waitForScreen(Act3_1_Synopsis.class, 10000);
		// An empty photo path shows that the second account did not take over the first user's
		// picture.
		assertEquals("", new DataBaseOperator(login).getCurrentUserInfo("login.second@example.com").getUserPhoto());
	}

	@Test
	public void badEmailOrPasswordIsRefusedBeforeAnyRequest() {
		Act2_1_Login login = loginScreen();
		// Each refusal is read straight after the pump, without waiting, so the toast comes from
		// the click itself.
		logIn(login, "not-an-email", "secret1");
		assertEquals(login.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
		logIn(login, "checks@example.com", "123");
		assertEquals(login.getString(R.string.check_email_and_pwd), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof Act2_1_Login);
		assertNull("no login request was started", ShadowDialog.getLatestDialog());
	}

	@Test
	public void unknownUserIsSentToRegistrationWithWhatWasTyped() {
		Act2_1_Login login = loginScreen();
		logIn(login, "login.new@example.com", "secret1");
		Act2_2_Registration reg = host.waitForScreen(Act2_2_Registration.class, 10000);
		assertEquals("login.new@example.com",
				((EditText) reg.findViewById(R.id.edt_registration_inputUserName)).getText().toString());
		assertEquals("secret1", ((EditText) reg.findViewById(R.id.edt_registration_inputPassword)).getText().toString());
		assertEquals("secret1", ((EditText) reg.findViewById(R.id.edt_registration_confirmPassword)).getText().toString());
		// The typed values are carried over into Registration, but no account exists until the
		// user registers there.
		assertFalse(Host.cloud.hasAccount("login.new@example.com"));
	}

	@Test
	public void rememberedUserWithoutBirthdayLogsInByItselfToHome() {
		Host.cloud.addAccount("login.auto@example.com", "secret1");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		new DataBaseClass(app).dbCreate();
		DataBaseOperator db = new DataBaseOperator(app);
		DB_UserInfo u = new DB_UserInfo();
		u.setUserName("login.auto@example.com");
		u.setUserPwd(Security.EncodeMD5("secret1"));
		u.setUserXXTPwd(Security.EncodeXXTEA("secret1"));
		u.setIsRememberPwd(1);
		u.setIsAutoLogin(1);
		// With auto-login on and the prompt off, start() goes past Login to Home with no input.
		u.setIsShowPrompt(0);
		db.setCurrentUserInfo(u);
		db.setCurrentUserName("login.auto@example.com");
		// A nonzero birthday is set beforehand, so the later check for 0 shows that login
		// overwrote it for an account that has none.
		C.birthday = 1;
		host.start();
		host.waitForScreen(Act4_1_Homepage.class, 15000);
		assertEquals("login.auto@example.com", C.currentUserName);
		assertEquals(0L, C.birthday);
	}

	@Test
	public void passwordSwitchShowsAndHidesThePasswordOnLoginAndRegistration() {
		Act2_1_Login login = loginScreen();
		View lock = login.findViewById(R.id.mbtn_login_password_lock);
		assertTrue(hidden(login, R.id.edt_login_password));
		lock.performClick();
		assertFalse(hidden(login, R.id.edt_login_password));
		lock.performClick();
		assertTrue(hidden(login, R.id.edt_login_password));

		login.findViewById(R.id.tx_login_register).performClick();
		host.pump();
		Act2_2_Registration reg = host.waitForScreen(Act2_2_Registration.class, 5000);
		reg.findViewById(R.id.mbtn_registration_password_lock).performClick();
		assertFalse(hidden(reg, R.id.edt_registration_inputPassword));
		assertFalse(hidden(reg, R.id.edt_registration_confirmPassword));
		reg.findViewById(R.id.mbtn_registration_password_lock).performClick();
		assertTrue(hidden(reg, R.id.edt_registration_inputPassword));
		assertTrue(hidden(reg, R.id.edt_registration_confirmPassword));
	}
}
