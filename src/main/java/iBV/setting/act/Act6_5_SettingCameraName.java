/*
 * Lets the user rename the currently selected camera. onCreate looks up the camera keyed by
 * C.currentCameraMac in C.cameraInfoList, keeps its enr and prefills the text box with its current
 * name. The right title button checks the typed name, shows a saving dialog and passes name, cmid,
 * enr and the handler to the model's changecamnameRequest. The handler reacts only to message
 * 40090: arg1 1 stores the new name in the shared camera map and leaves, and any other value shows
 * message.obj as a toast.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import iBV.database.CameraInfo;
import iBV.setting.model.Act6_5_SettingCameraNameModel;

/**
 * 摄像机名称设置
 */
public class Act6_5_SettingCameraName extends ControlActivity {
	private final String TAG = "Act6_5_SettingCameraName:";

	private Button btn_title_settin_camera_name_left;// 顶部取消
	private Button btn_title_setting_camera_name_right;// 顶部完成
	private EditText edt_setting_camera_name;// 名称框

	private ProgressDialog progressDialog; // 转圈
	
	/**
	 * Holds the name last submitted; the handler reads it after the reply, so the name stored
	 * locally is the one that was sent.
	 */
	private String cameraName = "";// 名称
	/**
	 * Stays empty when no camera is selected, and enr then stays empty too.
	 */
	private String cmid = "";// 当前摄像机cmid
	private String enr = "";// enr
	private String oldCameName;
	private CameraInfo camChangeCamNameInfo;
	private Act6_5_SettingCameraNameModel act6_5_SettingCameraNameModel = new Act6_5_SettingCameraNameModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_camera_name);
		putAndRemove(this);
		initView();
		cmid = C.currentCameraMac;
		// The lookups below expect C.cameraInfoList to hold an entry for the selected cmid.
		if (C.isStrNotNull(cmid)) {
			this.enr = C.cameraInfoList.get(cmid).getEnr();
			oldCameName = C.cameraInfoList.get(cmid).getCamname();
			if (oldCameName != null && !"".equals(oldCameName)) {
				edt_setting_camera_name.setText(oldCameName);
			}
		}
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		btn_title_settin_camera_name_left = (Button) findViewById(R.id.btn_title_settin_camera_name_left);
		btn_title_settin_camera_name_left.setOnClickListener(new View.OnClickListener() {// 返回设置列表界面
					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		btn_title_setting_camera_name_right = (Button) findViewById(R.id.btn_title_setting_camera_name_right);

		btn_title_setting_camera_name_right.setOnClickListener(new View.OnClickListener() {// 保存名称

					@SuppressWarnings("static-access")
					@Override
					public void onClick(View v) {
						cameraName = edt_setting_camera_name.getText()
								.toString();
						// Empty text fails here, so the length test below in effect only enforces
						// the upper bound: 50 characters are sent, 51 get the same length error
						// toast.
						if (cameraName != null && !"".equals(cameraName)) {
							if (cameraName.length() >= 1
									&& cameraName.length() <= 50) {
								progressDialog = ProgressDialog.show(
										Act6_5_SettingCameraName.this,
										"",
										getResources().getString(
												R.string.saving));
								act6_5_SettingCameraNameModel
										.changecamnameRequest(
												Act6_5_SettingCameraName.this,
												handler, cameraName, cmid, enr);
							} else {
								Toast.makeText(
										Act6_5_SettingCameraName.this,
										R.string.camera_name_length_error,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Act6_5_SettingCameraName.this,
									R.string.camera_name_length_error,
									Toast.LENGTH_LONG).show();
						}

					}
				});

		// The click listener reads this field only when clicked, so looking it up after the
		// listeners are registered still works.
		edt_setting_camera_name = (EditText) findViewById(R.id.edt_setting_camera_name);

	}

	/**
	 * 跳回设置首界面
	 */
	public void goBack() {
		Intent intent = new Intent(Act6_5_SettingCameraName.this,
				Act6_1_Setting.class);
		// Every exit path returns to the settings list through here with request code 6 and then
		// finishes this screen.
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		this.finish();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Messages with any other what value are ignored, so the dialog stays up unless this
			// tag arrives.
			if (message != null && message.what == 40090) {
				switch (message.arg1) {
				case 1:// 成功

					// Updates the shared in-memory camera entry so other screens reading
					// C.cameraInfoList see the new name without reloading it.
					camChangeCamNameInfo = C.cameraInfoList.get(cmid);
					camChangeCamNameInfo.setCamname(cameraName);
					C.cameraInfoList.put(cmid, camChangeCamNameInfo);

					progressDialog.dismiss();
					goBack();
					break;

				default:
					// For failures the model is expected to put a String in obj; it is cast
					// directly.
					Toast.makeText(Act6_5_SettingCameraName.this,
							(String) message.obj, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					break;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
}
