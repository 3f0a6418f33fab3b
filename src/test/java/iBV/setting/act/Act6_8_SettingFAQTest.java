/*
 * One Robolectric test: opening FAQ from Settings loads CameraCloudProtocolUrl.FAQ_PAGE into its
 * WebView, and the title's left button leads back to Setting.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;
import andon.common.R;
import iBV.protocol.clould.CameraCloudProtocolUrl;

/** The FAQ page, a WebView. */
@RunWith(RobolectricTestRunner.class)
public class Act6_8_SettingFAQTest {

	@Test
	public void theFaqPageIsLoadedAndBackReturnsToSettings() {
		SettingsHost s = new SettingsHost("faq", "M3S", false);
		s.openSettings();
		Act6_8_SettingFAQ faq = s.open(R.id.btn_setting_FAQ, Act6_8_SettingFAQ.class);
		assertEquals(CameraCloudProtocolUrl.FAQ_PAGE,
				shadowOf((WebView) faq.findViewById(R.id.myWebView)).getLastLoadedUrl());
		// open() fails unless Setting becomes the current screen within 10 s.
		s.open(R.id.btn_title_settin_faq_left, Act6_1_Setting.class);
	}
}
