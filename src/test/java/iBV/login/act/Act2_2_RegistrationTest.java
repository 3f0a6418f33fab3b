/*
 * Opens Registration from Login's link and drives it with fill(), which sets all four inputs at
 * once, and toastAfterRegister(). That helper clears the toast record, presses Register and waits
 * up to ten seconds for a new toast. Success is shown by the toast, the birthday page opening, the
 * account in Host.cloud and C.currentUserName. Refusals are shown by the toast text while the user
 * stays on Registration. The terms test opens the disclaimer page and checks that going back keeps
 * every typed value.
 */
package iBV.login.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import andon.common.C;
import andon.common.R;
import andon.host.Host;

/** Registering, with its input checks, the e-mail in use (201) and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class Act2_2_RegistrationTest {

	private final Host host = new Host();

	private Act2_2_Registration registrationScreen() {
		host.start();
		host.waitForScreen(Act2_1_Login.class, 10000).findViewById(R.id.tx_login_register).performClick();
		host.pump();
		return host.waitForScreen(Act2_2_Registration.class, 5000);
	}

	private static void fill(Activity a, String email, String pwd, String again, boolean terms) {
		((EditText) a.findViewById(R.id.edt_registration_inputUserName)).setText(email);
		((EditText) a.findViewById(R.id.edt_registration_inputPassword)).setText(pwd);
		((EditText) a.findViewById(R.id.edt_registration_confirmPassword)).setText(again);
		((CheckBox) a.findViewById(R.id.cb_registration_agreeTerm)).setChecked(terms);
	}

	private String toastAfterRegister(Activity a) {
		// Resetting first means the count rises only for a toast shown by this press, not for an
		// earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.btn_registration_register).performClick();
		host.waitFor("a toast", 10000, () -> ShadowToast.shownToastCount() > 0);
		// Only the latest toast is returned; if one press showed two toasts, the first is not
		// seen.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerCreatesTheAccountThenAsksForTheBirthday() {
		Act2_2_Registration reg = registrationScreen();
		fill(reg, "reg.ok@example.com", "secret1", "secret1", true);
		assertEquals(reg.getString(R.string.register_success), toastAfterRegister(reg));
		host.waitForScreen(Act2_2_1_RegistrationInfo.class, 10000);
		assertTrue(Host.cloud.hasAccount("reg.ok@example.com"));
		assertEquals("reg.ok@example.com", C.currentUserName);
	}

	@Test
	public void eachInputCheckStopsTheRequestWithItsMessage() {
		Act2_2_Registration reg = registrationScreen();
		// Each fill corrects the earlier faults and brings in exactly one new one, so each message
		// can only come from the check it names.
		fill(reg, "", "secret1", "secret1", true);
		assertEquals(reg.getString(R.string.userName_not_nul), toastAfterRegister(reg));
		// An address with no dot after the @ is refused as a wrong user name.
		fill(reg, "reg.checks@example", "secret1", "secret1", true);
		assertEquals(reg.getString(R.string.user_name_wrong), toastAfterRegister(reg));
		fill(reg, "reg.checks@example.com", "", "", true);
		assertEquals(reg.getString(R.string.pwd_not_null), toastAfterRegister(reg));
		// Five characters are refused as too short, while the seven of secret1 pass.
		fill(reg, "reg.checks@example.com", "12345", "12345", true);
		assertEquals(reg.getString(R.string.pwd_length_error), toastAfterRegister(reg));
		fill(reg, "reg.checks@example.com", "secret1", "secret2", true);
		assertEquals(reg.getString(R.string.both_pwd_not_match), toastAfterRegister(reg));
		fill(reg, "reg.checks@example.com", "secret1", "secret1", false);
		assertEquals(reg.getString(R.string.not_accept_terms), toastAfterRegister(reg));
		// None of the six presses created the account.
		assertFalse(Host.cloud.hasAccount("reg.checks@example.com"));
		assertTrue(host.current() instanceof Act2_2_Registration);
	}

	@Test
	public void emailInUseIsToldAndTheUserStays() {
		Host.cloud.addAccount("reg.taken@example.com", "other11");
		Act2_2_Registration reg = registrationScreen();
		fill(reg, "reg.taken@example.com", "secret1", "secret1", true);
		String toast = toastAfterRegister(reg);
		// The toast may have text before the message, so only its end is compared.
		assertTrue(toast, toast.endsWith(reg.getString(R.string.Email_already_in_use)));
		assertTrue(host.current() instanceof Act2_2_Registration);
	}

	@Test
	public void termsPageShowsTheDisclaimerAndBackKeepsWhatWasTyped() {
		Act2_2_Registration reg = registrationScreen();
		// Mismatched passwords and unchecked terms are left in, to show that the page keeps even
		// values that would be refused.
		fill(reg, "reg.terms@example.com", "secret1", "secret2", false);
		reg.findViewById(R.id.tx_registration_checkTerm).performClick();
		host.pump();
		Act2_2_2_RegistrationState terms = host.waitForScreen(Act2_2_2_RegistrationState.class, 5000);
		String text = ((TextView) terms.findViewById(R.id.content_registration_state)).getText().toString();
		assertTrue(text, text.startsWith("Disclaimer"));
		terms.findViewById(R.id.btn_title_back_registration_state).performClick();
		host.pump();
		Act2_2_Registration back = host.waitForScreen(Act2_2_Registration.class, 5000);
		assertEquals("reg.terms@example.com",
				((EditText) back.findViewById(R.id.edt_registration_inputUserName)).getText().toString());
		assertEquals("secret1", ((EditText) back.findViewById(R.id.edt_registration_inputPassword)).getText().toString());
		assertEquals("secret2", ((EditText) back.findViewById(R.id.edt_registration_confirmPassword)).getText().toString());
	}
}
