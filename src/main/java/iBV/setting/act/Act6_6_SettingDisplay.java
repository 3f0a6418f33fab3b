/*
 * Shows and changes a camera's picture settings: brightness, contrast and a three-step resolution.
 * onCreate calls getDisplayState, which asks C.iCameraOperator for the current values and, on
 * reply 1, stores the returned map in display_map and moves the sliders and resolution background
 * to match. Releasing a slider or pressing a resolution button sends all seven values through
 * setDisplayState, changing one and copying the rest from display_map, so nothing can be sent
 * until that map is loaded; before then a toast appears instead. The reply map holds a result per
 * field: 1 commits the new value into display_map, and other values put the widget back to the
 * stored value.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.Map;

/**
 * 画质设置
 */
public class Act6_6_SettingDisplay extends ControlActivity {
	private String TAG = "Act6_6_SettingDisplay";

	private Button btn_title_settin_display_left;// 左
	private RelativeLayout rl_setting_display_resolution_bg; // 分辨率背景

	private Button btn_setting_display_low;// 省流畅
	private Button btn_setting_display_mid;// 标清
	private Button btn_setting_display_high;// 高清
	/**
	 * Resolution chosen by the pending button press; the setDisplayState reply uses it to decide
	 * which code to commit, then clears it.
	 */
	private String dpi = "";// 当前选择的分辨率

	private SeekBar sb_setting_display_brightness;// 亮度滑动条
	private SeekBar sb_setting_display_contrast;// 对比度滑动条
	/**
	 * Last confirmed camera state keyed by field name; its values are one-based while slider
	 * progress is zero-based.
	 */
	private Map<String, Integer> display_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_display);
		putAndRemove(this);
		initView();
		getDisplayState();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {

		btn_title_settin_display_left = (Button) findViewById(R.id.btn_title_settin_display_left);
		btn_title_settin_display_left.setOnClickListener(new View.OnClickListener() {// 回退到基础设置页面

			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(Act6_6_SettingDisplay.this,
						Act6_1_Setting.class), 6);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

				Act6_6_SettingDisplay.this.finish();
			}
		});

		sb_setting_display_brightness = (SeekBar) findViewById(R.id.sb_setting_display_brightness);
		sb_setting_display_contrast = (SeekBar) findViewById(R.id.sb_setting_display_contrast);
		rl_setting_display_resolution_bg = (RelativeLayout) findViewById(R.id.rl_setting_display_resolution_bg);
		btn_setting_display_low = (Button) findViewById(R.id.btn_setting_display_low);
		btn_setting_display_mid = (Button) findViewById(R.id.btn_setting_display_mid);
		btn_setting_display_high = (Button) findViewById(R.id.btn_setting_display_high);

		sb_setting_display_brightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Progress is zero-based and the camera value one-based: progress 0 sends
						// brightness 1, progress 9 sends 10.
						Log.i(TAG, "seekBar--brightness---"
								+ (seekBar.getProgress() + 1));
						if (display_map != null) {
							setDisplayState(display_map.get("fps"),
									seekBar.getProgress() + 1,
									display_map.get("contrast"),
									display_map.get("resolution"),
									display_map.get("horizontalRotation"),
									display_map.get("verticalRotation"),
									display_map.get("sampling"));
						} else {
							Toast.makeText(
									Act6_6_SettingDisplay.this,
									R.string.setting_display_brightness_failed,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		sb_setting_display_contrast
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Log.i(TAG, "seekBar--contrast---"
								+ (seekBar.getProgress() + 1));
						if (display_map != null) {
							setDisplayState(display_map.get("fps"),
									display_map.get("brightness"),
									seekBar.getProgress() + 1,
									display_map.get("resolution"),
									display_map.get("horizontalRotation"),
									display_map.get("verticalRotation"),
									display_map.get("sampling"));
						} else {
							Toast.makeText(
									Act6_6_SettingDisplay.this,
									R.string.setting_display_contrast_failed,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		btn_setting_display_low.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background changes before the camera answers; the reply handler puts it back
				// from display_map if the change is not accepted.
				rl_setting_display_resolution_bg
						.setBackgroundResource(R.drawable.setting_display_resolution_low);
				dpi = "low";
				if (display_map != null) {
					// Resolution codes follow resolutionTobackground: 1 high, 2 mid, 3 low.
					setDisplayState(display_map.get("fps"),
							display_map.get("brightness"),
							display_map.get("contrast"), 3,
							display_map.get("horizontalRotation"),
							display_map.get("verticalRotation"),
							display_map.get("sampling"));
				} else {
					Toast.makeText(Act6_6_SettingDisplay.this,
							R.string.setting_display_resolution_failed,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn_setting_display_mid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_setting_display_resolution_bg
						.setBackgroundResource(R.drawable.setting_display_resolution_mid);
				dpi = "mid";
				if (display_map != null) {
					setDisplayState(display_map.get("fps"),
							display_map.get("brightness"),
							display_map.get("contrast"), 2,
							display_map.get("horizontalRotation"),
							display_map.get("verticalRotation"),
							display_map.get("sampling"));
				} else {
					Toast.makeText(Act6_6_SettingDisplay.this,
							R.string.setting_display_resolution_failed,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn_setting_display_high.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_setting_display_resolution_bg
						.setBackgroundResource(R.drawable.setting_display_resolution_high);
				dpi = "high";
				if (display_map != null) {
					setDisplayState(display_map.get("fps"),
							display_map.get("brightness"),
							display_map.get("contrast"), 1,
							display_map.get("horizontalRotation"),
							display_map.get("verticalRotation"),
							display_map.get("sampling"));
				} else {
					Toast.makeText(Act6_6_SettingDisplay.this,
							R.string.setting_display_resolution_failed,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void getDisplayState() {
		// 转圈
		final ProgressDialog proDia = ProgressDialog.show(
				Act6_6_SettingDisplay.this, null,
				getResources().getString(R.string.loading));
		// Created here on the thread running onCreate, so the callback can touch the views
		// directly.
		Handler handler = new Handler(new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// Reply 1 carries the state map in obj; reply 2 is treated as a timeout.
				if (msg.what == 1) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					display_map = (Map<String, Integer>) msg.obj;
					// Subtracting 1 turns the stored one-based value back into slider progress,
					// e.g. brightness 5 becomes progress 4.
					sb_setting_display_brightness.setProgress(display_map
							.get("brightness") - 1);

					sb_setting_display_contrast.setProgress(display_map
							.get("contrast") - 1);

					resolutionTobackground();

				}
				if (msg.what == 2) {
					proDia.dismiss();
					Log.i(TAG, "获取失败");
					Toast.makeText(Act6_6_SettingDisplay.this,
							R.string.setting_display_timed_out,
							Toast.LENGTH_SHORT).show();
					// On timeout the widgets show the lowest position while display_map stays
					// null, so later changes are refused with a toast.
					sb_setting_display_brightness.setProgress(0);
					sb_setting_display_contrast.setProgress(0);
					rl_setting_display_resolution_bg
							.setBackgroundResource(R.drawable.setting_display_resolution_low);
				}
				return false;
			}
		});
		C.iCameraOperator.getCameraDisplayState(handler);
	}

	private void setDisplayState(int fps, int brightness, int contrast,
			int resolution, int horizontalRotation, int verticalRotation,
			int sampling) {
		// 转圈
		final ProgressDialog proDia = ProgressDialog.show(
				Act6_6_SettingDisplay.this, null,
				getResources().getString(R.string.loading));

		// Each request gets its own dialog and handler, so each reply dismisses only the dialog of
		// its own request.
		Handler handler = new Handler(new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					if (proDia != null && proDia.isShowing())
						proDia.dismiss();
					Map<String, Integer> map = (Map<String, Integer>) msg.obj;
					Log.w("ww",
							"map.get(brightness)------"
									+ String.valueOf(map.get("brightness")));
					// Result 1 means accepted, so the slider's current position becomes the
					// confirmed value; 2 shows a failure toast and any other code rolls back
					// silently, both restoring the slider from display_map.
					if (map.get("brightness") == 1) {
						display_map.put("brightness",
								sb_setting_display_brightness.getProgress() + 1);
					} else if (map.get("brightness") == 2) {
						Log.i(TAG, "获取失败");
						Toast.makeText(Act6_6_SettingDisplay.this,
								R.string.setting_display_brightness_failed,
								Toast.LENGTH_SHORT).show();
						sb_setting_display_brightness.setProgress(display_map
								.get("brightness") - 1);

					} else {
						sb_setting_display_brightness.setProgress(display_map
								.get("brightness") - 1);
					}

					Log.w("ww",
							"map.get(contrast)------"
									+ String.valueOf(map.get("contrast")));
					if (map.get("contrast") == 1) {
						display_map.put("contrast",
								sb_setting_display_contrast.getProgress() + 1);
					} else if (map.get("contrast") == 2) {
						Log.i(TAG, "获取失败");
						Toast.makeText(Act6_6_SettingDisplay.this,
								R.string.setting_display_contrast_failed,
								Toast.LENGTH_SHORT).show();

						sb_setting_display_contrast.setProgress(display_map
								.get("contrast") - 1);

					} else {
						sb_setting_display_contrast.setProgress(display_map
								.get("contrast") - 1);
					}

					// The resolution result cannot tell which button was pressed, so dpi supplies
					// the code; after a slider change dpi is empty and nothing is written, leaving
					// the stored resolution as it was.
					if (map.get("resolution") == 1) {

						if (dpi.equals("high")) {
							display_map.put("resolution", 1);
						} else if (dpi.equals("mid")) {
							display_map.put("resolution", 2);
						} else if (dpi.equals("low")) {
							display_map.put("resolution", 3);
						}
					} else if (map.get("resolution") == 2) {
						Log.i(TAG, "获取失败");
						Toast.makeText(Act6_6_SettingDisplay.this,
								R.string.setting_display_resolution_failed,
								Toast.LENGTH_SHORT).show();
						resolutionTobackground();
					} else {
						resolutionTobackground();
					}
					// Cleared so a later slider-triggered reply does not commit a stale resolution
					// choice.
					dpi = "";

				}
				if (msg.what == 2) {
					proDia.dismiss();
					Log.i(TAG, "获取失败");
					Toast.makeText(Act6_6_SettingDisplay.this,
							R.string.setting_display_timed_out,
							Toast.LENGTH_SHORT).show();
					// On timeout all three widgets return to the last confirmed values in
					// display_map.
					sb_setting_display_brightness.setProgress(display_map
							.get("brightness") - 1);
					sb_setting_display_contrast.setProgress(display_map
							.get("contrast") - 1);
					resolutionTobackground();
					dpi = "";

				}
				return false;
			}
		});
		C.iCameraOperator.setCameraDisplayState(handler, fps, brightness,
				contrast, resolution, horizontalRotation, verticalRotation,
				sampling);
	}

	/**
	 * Maps the stored resolution code to its background; any code other than 1, 2 or 3 is drawn as
	 * low.
	 */
	private void resolutionTobackground() {

		switch (display_map.get("resolution")) {
		case 1:

			rl_setting_display_resolution_bg
					.setBackgroundResource(R.drawable.setting_display_resolution_high);
			break;
		case 2:

			rl_setting_display_resolution_bg
					.setBackgroundResource(R.drawable.setting_display_resolution_mid);
			break;
		case 3:

			rl_setting_display_resolution_bg
					.setBackgroundResource(R.drawable.setting_display_resolution_low);
			break;

		default:
			rl_setting_display_resolution_bg
					.setBackgroundResource(R.drawable.setting_display_resolution_low);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns with plain startActivity, while the title button uses
		// startActivityForResult with code 6.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(Act6_6_SettingDisplay.this,
					Act6_1_Setting.class));
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			Act6_6_SettingDisplay.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
