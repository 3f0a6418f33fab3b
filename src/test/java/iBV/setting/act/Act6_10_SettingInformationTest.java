/*
 * Opens the information page from settings, checks its text and checks that the title's left
 * button returns to Act6_1_Setting.
 */
package iBV.setting.act;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import andon.common.R;

/** The information page. */
@RunWith(RobolectricTestRunner.class)
public class Act6_10_SettingInformationTest {

	@Test
	public void theInformationIsShownAndBackReturnsToSettings() {
		SettingsHost s = new SettingsHost("info", "M3S", false);
		s.openSettings();
		s.open(R.id.btn_setting_infermation, Act6_10_SettingInformation.class);
		String shown = s.host.screen();
		// The title is followed directly by the company line, so the check also covers their
		// order.
		assertTrue(shown, shown.contains("\n  Information\n  Based in Sampletown, Exampleland, Example Devices, Inc."));
		s.open(R.id.btn_title_settin_information_left, Act6_1_Setting.class);
	}
}
