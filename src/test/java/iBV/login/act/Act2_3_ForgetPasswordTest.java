/*
 * Covers the forgotten-password path. Three wrong passwords for an existing account each produce a
 * toast ending with the incorrect-password message. After the third, Login shows the forgot icon
 * in place of the password switch and changes the password hint. The icon opens
 * Act2_3_ForgetPassword with the address filled in; sending records the address in
 * Host.cloud.forgotten() and shows a confirmation whose OK returns to Login. The second test opens
 * the screen by Intent to check a malformed address and an unknown one.
 */
package iBV.login.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import andon.common.R;
import andon.host.Host;

/** Forgot password, reached by the icon that three wrong passwords (204) show on Login. */
@RunWith(RobolectricTestRunner.class)
public class Act2_3_ForgetPasswordTest {

	private final Host host = new Host();

	@Test
	public void threeWrongPasswordsShowTheForgotIconWhichSendsTheMailThenConfirmationLeadsBackToLogin() {
		Host.cloud.addAccount("forgot.ok@example.com", "secret1");
		host.start();
		Act2_1_Login login = host.waitForScreen(Act2_1_Login.class, 10000);
		View icon = login.findViewById(R.id.ibtn_login_forget_password);
		for (int i = 1; i <= 3; i++) {
			// The icon must still be hidden before the third attempt, so it appears on the third
			// failure and not earlier.
			assertEquals(View.GONE, icon.getVisibility());
			((EditText) login.findViewById(R.id.edt_login_userName)).setText("forgot.ok@example.com");
			((EditText) login.findViewById(R.id.edt_login_password)).setText("wrong" + i + "x");
			ShadowToast.reset();
			login.findViewById(R.id.btn_longin_logIn).performClick();
			// Each failure is awaited as a new toast, since the count was reset just before the
			// press.
			host.waitFor("wrong password " + i, 10000, () -> ShadowToast.shownToastCount() > 0);
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.endsWith(login.getString(R.string.email_or_pwd_incorrect)));
		}
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.mbtn_login_password_lock).getVisibility());
		assertEquals(login.getString(R.string.login_forgetPassword),
				((EditText) login.findViewById(R.id.edt_login_password)).getHint().toString());
		icon.performClick();
		host.pump();
		Act2_3_ForgetPassword forget = host.waitForScreen(Act2_3_ForgetPassword.class, 5000);
		assertEquals("forgot.ok@example.com",
				((EditText) forget.findViewById(R.id.edt_forget_password_inputEmail)).getText().toString());
		forget.findViewById(R.id.btn_title_send_forgetPassword).performClick();
		// The wait passes only when the latest dialog carries the sent message, for up to ten
		// seconds.
		host.waitFor("the confirmation", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& forget.getString(R.string.email_send_success).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(Host.cloud.forgotten().contains("forgot.ok@example.com"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		host.waitForScreen(Act2_1_Login.class, 5000);
	}

	@Test
	public void badEmailIsRefusedAndUnknownUserIsTold() {
		host.start();
		Act2_1_Login login = host.waitForScreen(Act2_1_Login.class, 10000);
		// Launching by Intent reaches the screen without the three failed logins.
		Act2_3_ForgetPassword forget = (Act2_3_ForgetPassword) host
				.launch(new Intent(login.getApplicationContext(), Act2_3_ForgetPassword.class));
		EditText email = (EditText) forget.findViewById(R.id.edt_forget_password_inputEmail);
		email.setText("forgot.bad@");
		forget.findViewById(R.id.btn_title_send_forgetPassword).performClick();
		// The malformed address is refused at once, with no wait, by the toast from the click
		// itself.
		assertEquals(forget.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		email.setText("forgot.nobody@example.com");
		forget.findViewById(R.id.btn_title_send_forgetPassword).performClick();
		host.waitFor("a toast", 10000, () -> ShadowToast.shownToastCount() > 0);
		// An unknown address gets a toast whose text ends in 208, and the screen stays open.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("208"));
		assertTrue(host.current() instanceof Act2_3_ForgetPassword);
		// The unknown address is not recorded as sent.
		assertFalse(Host.cloud.forgotten().contains("forgot.nobody@example.com"));
	}
}
