/*
 * Robolectric tests of the Display screen against a running camera. On opening, the screen reads
 * brightness, contrast and resolution from the camera, and each slide or resolution click sends a
 * new value. slide() fakes a touch drag on a seek bar. waitForCamera() holds the next step until
 * the camera holds the value and the loading dialog has closed, so each change is finished before
 * the next one starts.
 */
package iBV.setting.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import andon.common.R;

/** Display (brightness, contrast, resolution) read from the camera (403) and set (401). */
@RunWith(RobolectricTestRunner.class)
public class Act6_6_SettingDisplayTest {

	private SettingsHost s;

	@After
	public void stopCamera() {
		if (s != null) {
			s.stop();
		}
	}

	/** Drags a seek bar's thumb to the given progress and lets go. */
	private void slide(SeekBar bar, int progress) {
		// Maps progress to a point on the track between the paddings: with width 120, paddings of
		// 10 and max 10, progress 8 gives x = 10 + 100 * 8 / 10 = 90.
		float x = bar.getPaddingLeft()
				+ (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// Down, move and up at one point, 100 ms apart, make a full press-and-release on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		s.host.pump();
	}

	/** Waits until the camera has the change and the screen has taken its answer (loading dialog gone). */
	private void waitForCamera(String what, BooleanSupplier changed) {
		s.host.waitFor(what, 15000, () -> changed.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
	}

	private int background(Act6_6_SettingDisplay d) {
		// Identifies the resolution background by the drawable resource it was made from, which is
		// how the screen shows the chosen resolution.
		return shadowOf(d.findViewById(R.id.rl_setting_display_resolution_bg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void brightnessContrastAndResolutionAreReadAndSet() {
		s = new SettingsHost("display", "M3S", true);
		s.openSettings();
		Act6_6_SettingDisplay d = s.open(R.id.btn_setting_display, Act6_6_SettingDisplay.class);
		SeekBar brightness = (SeekBar) d.findViewById(R.id.sb_setting_display_brightness);
		SeekBar contrast = (SeekBar) d.findViewById(R.id.sb_setting_display_contrast);
		s.host.waitFor("the display read", 15000, () -> brightness.getProgress() == 4);
		assertEquals(4, contrast.getProgress());
		assertEquals(R.drawable.setting_display_resolution_mid, background(d));

		slide(brightness, 8);
		// The camera holds progress plus one: progress 8 becomes 9 here, contrast 1 becomes 2, and
		// brightness 0 becomes 1 below.
		waitForCamera("brightness 9", () -> s.camera.getDisplay()[1] == 9);
		slide(contrast, 1);
		waitForCamera("contrast 2", () -> s.camera.getDisplay()[2] == 2);
		d.findViewById(R.id.btn_setting_display_low).performClick();
		waitForCamera("low resolution", () -> s.camera.getDisplay()[3] == 3);
		assertEquals(R.drawable.setting_display_resolution_low, background(d));
		slide(brightness, 0);
		waitForCamera("brightness 1", () -> s.camera.getDisplay()[1] == 1);
		assertEquals(3, s.camera.getDisplay()[3]);
	}

	@Test
	public void aCameraThatDoesNotAnswerTimesOut() {
		s = new SettingsHost("displayhung", "M3S", true);
		s.openSettings();
		s.camera.setHung(true);
		Act6_6_SettingDisplay d = s.open(R.id.btn_setting_display, Act6_6_SettingDisplay.class);
		// Cleared so the awaited toast can only come from this opening's timeout.
		ShadowToast.reset();
		s.waitForToast(d.getString(R.string.setting_display_timed_out));
		// After the timeout, the screen keeps its defaults: the low resolution background and
		// brightness 0.
		assertEquals(R.drawable.setting_display_resolution_low, background(d));
		assertEquals(0, ((SeekBar) d.findViewById(R.id.sb_setting_display_brightness)).getProgress());
	}
}
