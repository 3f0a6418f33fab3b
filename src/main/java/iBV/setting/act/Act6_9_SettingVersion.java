/*
 * Shows the app version and the current camera's firmware version on a settings screen, and lets
 * the user check for an app update. onCreate reads the two label prefixes and then initView builds
 * both labels and wires the buttons. initView also sends a login request with the stored
 * credentials, whose reply goes to autoUpdateVersionHandler and can relabel the update button.
 * Tapping that button shows a progress dialog and sends the same login request, whose reply goes
 * to updateVersionHandler. The title button and the back key both return to Act6_1_Setting.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import iBV.database.DB_UserInfo;
import iBV.login.model.Act2_1LoginModel;
import iBV.setting.model.Act6_9_SettingVersionModel;

public class Act6_9_SettingVersion extends ControlActivity {
	private final String TAG = "Act6_9_SettingVersion:==>";
	
	private Button btn_title_settin_version_left;
	private Button btn_setting_version_app;
	private TextView tv_setting_version_appInfo;
	private TextView tv_setting_version_fimwareInfo;
	private String packageName = "andon.common";
	private String appVersion = "";
	private String hardWareVersion = "";
	private Act6_9_SettingVersionModel act6_9_SettingVersionModel = new Act6_9_SettingVersionModel();
	/**
	 * Created only when the update button is tapped, and dismissed by updateVersionHandler, so
	 * that handler relies on every reply it gets coming from a tap.
	 */
	private ProgressDialog progressDialog;
	private Act2_1LoginModel act2_1LoginModel = new Act2_1LoginModel();

	/**
	 * Becomes true only in autoUpdateVersionHandler, when the background reply has what 20040 and
	 * arg2 101; otherwise it stays false.
	 */
	private boolean hasNewVersion = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_version);
		
		// The prefixes must be read before initView, because initView joins them into the label
		// text.
		appVersion = getResources().getString(R.string.setting_version_appInfo);
		hardWareVersion = getResources().getString(R.string.setting_version_fimwareInfo);
		
		Log.d("appVersion============>>", appVersion);
		Log.d("hardWareVersion===============>>", hardWareVersion);
		putAndRemove(this);
		initView();
	}
	
	private void initView(){
		Log.d(TAG + "initVIew", "============3333==================");
		btn_title_settin_version_left = (Button) findViewById(R.id.btn_title_settin_version_left);
		btn_title_settin_version_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		// Joins the prefix, app name and app version with single spaces: a prefix "Version:", name
		// "App" and version "1.0" give "Version: App 1.0".
		String appVersionText = new StringBuilder(String.valueOf(appVersion)).append(" ").append(getResources().getString(R.string.app_name)).append(" ").append(getResources().getString(R.string.app_version)).toString();
		tv_setting_version_appInfo = (TextView) findViewById(R.id.tv_setting_version_appInfo);
		tv_setting_version_appInfo.setText(appVersionText);
		
		// When no camera is selected, findHardWareVersion returns "", so the label is just the
		// prefix followed by a space.
		String hardWareVer = new StringBuilder(String.valueOf(hardWareVersion)).append(" ").append(this.findHardWareVersion()).toString();
		tv_setting_version_fimwareInfo = (TextView) findViewById(R.id.tv_setting_version_fimwareInfo);
		tv_setting_version_fimwareInfo.setText(hardWareVer);
		
		btn_setting_version_app = (Button) findViewById(R.id.btn_setting_version_app);
		btn_setting_version_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request is sent, so that updateVersionHandler has
				// something to dismiss when the reply arrives.
				progressDialog = ProgressDialog.show(Act6_9_SettingVersion.this, null, getResources().getString(R.string.version_updating));
				// Builds a login request from the cached current user name and password; the reply
				// goes to updateVersionHandler.
				DB_UserInfo currentUser = new DB_UserInfo();
				currentUser.setUserName(C.currentUserName);
				currentUser.setUserPwd(C.currentUserPWD);
				act2_1LoginModel.loginReqest(Act6_9_SettingVersion.this, currentUser, updateVersionHandler);
			}
		});
		
		// A background check that runs each time the screen opens; it shows no dialog and its
		// reply goes to autoUpdateVersionHandler.
		DB_UserInfo currentUser = new DB_UserInfo();
		currentUser.setUserName(C.currentUserName);
		currentUser.setUserPwd(C.currentUserPWD);
		act2_1LoginModel.loginReqest(Act6_9_SettingVersion.this, currentUser, autoUpdateVersionHandler);
	}
	
	Handler autoUpdateVersionHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply whose what is not 20040, or whose arg2 is not 101, leaves the screen
			// unchanged.
			if(msg != null){
				if(msg.what == 20040){
					if(msg.arg2 == 101){
						hasNewVersion = true;
						btn_setting_version_app.setText(".");
					}
				}
			}
		}
	};
	
	Handler updateVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				// The dialog is dismissed for every non-null reply, before its what is checked.
				progressDialog.dismiss();
				if(msg.what == 20040){
					// arg1 1 with arg2 100 shows the up-to-date dialog. arg1 1 with arg2 101, or
					// arg1 4 with arg2 501, goes to appUpdateSelect. Any other arg1 shows msg.obj
					// as a String toast. arg1 1 or 4 with any other arg2 does nothing.
					switch (msg.arg1) {
					case 1:
						if(msg.arg2 == 100){
								AlertDialog.Builder builder = new AlertDialog.Builder(Act6_9_SettingVersion.this);
						        builder.setMessage(R.string.version_uptodate);
						        builder.setTitle(R.string.version_dialog_title);
						        // The listener is empty; an AlertDialog button closes the dialog
						        // on its own.
						        builder.setPositiveButton(R.string.version_dialog_btn_ok, new DialogInterface.OnClickListener() {
						            @Override
									public void onClick(DialogInterface dialog, int which) {
						            }
						        });
						        builder.create().show();
						}else if(msg.arg2 == 101){
							act6_9_SettingVersionModel.appUpdateSelect(Act6_9_SettingVersion.this, msg.arg2, 1);
						}
						break;
					case 4:
						if(msg.arg2 == 501){
							act6_9_SettingVersionModel.appUpdateSelect(Act6_9_SettingVersion.this, msg.arg2, 1);
						}
						break;
					default:
						String errorMsg = (String)msg.obj;
						Toast.makeText(Act6_9_SettingVersion.this, errorMsg, Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
		};
	};
	
	//版本号
	private String getAppVersionName(){
	        // Reads versionName from the PackageManager entry for packageName; it returns "" when
	        // versionName is empty or when the lookup throws.
	        String versionName="";  
	        try {    
	            // ---get the package info---  
	            PackageManager pm = this.getPackageManager();   
	            PackageInfo pi = pm.getPackageInfo(packageName, 0);  
	            versionName = pi.versionName;  
	            Log.d("versionName====>>", versionName);
	            if (TextUtils.isEmpty(versionName)) {  
	            	versionName = "";
	                return versionName;  
	            }  
	        } catch (Exception e) {   
	            e.printStackTrace();  
	        }
	        return versionName;  
	}

	
	/**
	 * Opens Act6_1_Setting with request code 6 and a slide-right animation, then finishes this
	 * screen.
	 */
	public void goBack() {
		Intent intent = new Intent(this, Act6_1_Setting.class);
		this.startActivityForResult(intent, 6);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then still opens the settings screen through
		// goBack.
		super.onBackPressed();
		goBack();
	}
	
	/**
	 * Looks up C.cameraInfoList by C.currentCameraMac. It returns "" when that MAC fails
	 * C.isStrNotNull, or when the list is null or empty.
	 */
	public String findHardWareVersion(){
		String hardWareVersion = "";
		String cmid = C.currentCameraMac;
		if(C.isStrNotNull(cmid)){
			if(C.cameraInfoList != null && !C.cameraInfoList.isEmpty()){
				hardWareVersion = C.cameraInfoList.get(cmid).getCurrentHardWareVerson();
			}
		}
		return hardWareVersion;
	}
	
}
