/*
 * Robolectric tests of the Version screen. The screen shows the app and firmware versions and
 * checks the app version with the cloud: once silently on opening, and again on each press of the
 * app button. Each test sets Host.cloud's offered version, and stop() resets it. check() presses
 * the button and waits for the progress dialog to give way to the answer dialog, whose message the
 * tests compare.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import andon.common.R;
import andon.host.Host;
import andon.http.HttpModel;

/** The app version check (verify.htm) and the versions shown. */
@RunWith(RobolectricTestRunner.class)
public class Act6_9_SettingVersionTest {

	private SettingsHost s;

	@After
	public void stop() {
		// Host.cloud is shared by all tests, so a newer version left set here would change later
		// version checks.
		Host.cloud.setAppVersion(null, false);
		if (s != null) {
			s.stop();
		}
	}

	/** Opens Version and waits for its silent check on opening (login request id 4) to end. */
	private Act6_9_SettingVersion open() {
		s.openSettings();
		Act6_9_SettingVersion version = s.open(R.id.btn_setting_version, Act6_9_SettingVersion.class);
		s.host.waitFor("the silent check", 10000,
				() -> HttpModel.getHttpModelInstance().getMessageFromMemoryCache("4") == null);
		return version;
	}

	private void check(Act6_9_SettingVersion version) {
		version.findViewById(R.id.btn_setting_version_app).performClick();
		s.host.waitFor("the check", 10000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	@Test
	public void versionsShownAndTheAppIsUpToDate() {
		s = new SettingsHost("version", "M3S", false);
		Act6_9_SettingVersion version = open();
		assertEquals(version.getString(R.string.setting_version_appInfo) + " " + version.getString(R.string.app_name) + " "
				+ version.getString(R.string.app_version),
				((TextView) version.findViewById(R.id.tv_setting_version_appInfo)).getText().toString());
		assertEquals(version.getString(R.string.setting_version_fimwareInfo) + " 1.0.0.5",
				((TextView) version.findViewById(R.id.tv_setting_version_fimwareInfo)).getText().toString());
		check(version);
		assertEquals(version.getString(R.string.version_uptodate), SettingsHost.dialogMessage());
	}

	@Test
	public void aNewerAppIsOfferedAndAMandatoryOneForced() {
		s = new SettingsHost("newapp", "M3S", false);
		s.openSettings();
		// Set after Settings opens but before Version, so the silent check on opening already sees
		// 9.0.0.
		Host.cloud.setAppVersion("9.0.0", false);
		Act6_9_SettingVersion version = s.open(R.id.btn_setting_version, Act6_9_SettingVersion.class);
		Button button = (Button) version.findViewById(R.id.btn_setting_version_app);
		s.host.waitFor("the silent check's mark", 10000, () -> button.getText().toString().equals("."));
		check(version);
		assertEquals(version.getString(R.string.version_new_version), SettingsHost.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(SettingsHost.YES).performClick();
		// Runs the posted work so that the store activity has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=andon.common", store.getDataString());

		// The same version is now marked mandatory: the answer is the force-update message and the
		// screen stays on Version.
		Host.cloud.setAppVersion("9.0.0", true);
		check(version);
		assertEquals(version.getString(R.string.version_dialog_forceUpdate), SettingsHost.dialogMessage());
		assertTrue(s.host.current() instanceof Act6_9_SettingVersion);
	}
}
