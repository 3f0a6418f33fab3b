/*
 * Shows the start page, sets up process-wide state and opens the login screen after a two-second
 * delay. onCreate resets and configures logging and derives C.camConnectUserName from the Wi-Fi
 * MAC address. It then creates the database and MsgQueue, loads the current user's name, password
 * value and camera id from the database into C, and loads the camera codes. Finally it schedules
 * the Timer, starts the runtime and notification services, and registers the USB accessory
 * receiver. onDestroy cancels the timer, unregisters that receiver, deletes the cached
 * head-picture files and resets profile fields in C.
 */
package iBV.start.act;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.MsgQueue;
import andon.common.Notification;
import andon.common.PlayAlertSound;
import andon.common.R;
import andon.common.RuntimeEnvironment;
import andon.usb.USBConnectCamera;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import iBV.database.DataBaseClass;
import iBV.database.DataBaseOperator;
import iBV.login.act.Act2_1_Login;

import java.io.File;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 启动页面
 * */
public class Act1_1_Welcome extends ControlActivity{
	private final String TAG = "Act1_1_Welcome ";
	/**
	 * Kept as a field so that onDestroy can cancel the pending start of the login screen.
	 */
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, which is why it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		
		Log.cleanLog();
		Log.getInstance(this.getApplication());
		Log.setUserInfo("iBabyView 1.3.1");
		Log.d("当前时区===",""+TimeZone.getTimeZone("GMT"));
		putAndRemove(this);
		
		C.isFristLoginAccess_Power = false;
		PlayAlertSound.getPlayAlertSountInstance(this);
		// The sound-player singleton is obtained with this context and then stopped, so any alert
		// it is playing ends.
		PlayAlertSound.getPlayAlertSountInstance(this).stop();
//---记录mac地址,后4个字节作为CAMERA_SERVICE_PASSWORD---
		WifiManager my_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);// 获得一个WifiManager的实例
		// After the colons are removed, the ASCII bytes of the last four characters are turned
		// into an int by ByteOperator.byteArray4intL, and that int is stored in
		// C.camConnectUserName.
		String macStr = my_wifiManager.getConnectionInfo().getMacAddress().replace(":","");
		byte[] macStrByte = macStr.getBytes();
		byte[] mac4Byte = new byte[4];
		System.arraycopy(macStrByte, macStr.length()-4, mac4Byte, 0, 4);
		int textLength = ByteOperator.byteArray4intL(mac4Byte);
		Log.d("Act1_1_Welcome onCreate", "=====CONNECT_CAMERA_PASSWORD=======> set");
		C.camConnectUserName = textLength;
//-----------------------------------
		//---创建数据库---
		DataBaseClass dbc = new  DataBaseClass(getApplicationContext());
		dbc.dbCreate();
		//---创建数据队列---
		C.msgQueue = new MsgQueue(getApplicationContext());
//===========================恢复current user================================//
		DataBaseOperator dbopr = new DataBaseOperator(this);
		C.currentUserName = dbopr.getCurrentUserName();
		C.currentUserPWD = dbopr.getCurrentUserMD5PWD();
		C.currentCameraMac = dbopr.getCurrentUserCmid();
////====================================获取Camera所支持的配置===================================================///	
		C.getCodeArray(this);
		/***********************************************************************************************************/
		//---延迟2s，进入app---
		timer = new Timer();
		// The task runs on the Timer's own background thread after 2000 ms; it clears
		// C.isShowAppAbout and then starts Act2_1_Login.
		TimerTask timerTask = new TimerTask(){

			@Override
			public void run() {
				C.isShowAppAbout = false;
				Intent intent = new Intent();
				intent.setClass(Act1_1_Welcome.this, Act2_1_Login.class);
				startActivity(intent);
			}
			
		};
		timer.schedule(timerTask, 2000);
		
		//---启动runtime服务---
		RuntimeEnvironment.startEvnSer(getApplicationContext());
		
		//---启动GCM服务---
		Notification nof = new Notification(getApplicationContext());
		nof.startGCMServer();

		//创建接收广播
		USBConnectCamera.getUsbConnectCameraInstance().createUsbAccessoryModle(this.getApplicationContext());
		USBConnectCamera.getUsbConnectCameraInstance().registerUsbAccessoryBroadcast();
	}
	
	@Override
	protected void onDestroy() {
		
		Log.d(TAG+"onDestroy", "Act1_1_Welcome destory");
		// cancel stops the login screen from starting if the task has not run yet.
		if (timer != null) {
			timer.cancel();
		}
		//----反注册广播接收---
		USBConnectCamera.getUsbConnectCameraInstance().unRegisterUsbAccessoryBroadcast();
		 // 删除缓存对象
        String tempHeadPicName = "temp_head_pic.png";
		// Each cached picture file is deleted only if it exists, and the profile fields in C are
		// then reset to empty, -1 or false.
		File file = new File(C.cache_Path + tempHeadPicName);
		if (file.exists()) {
			file.delete();
		}
        String cropHeadPicName = "crop_head_pic.png";
		File cropFile = new File(C.cache_Path + cropHeadPicName);
		if (cropFile.exists()) {
			cropFile.delete();
		} 
        C.setting_profile_babyBirthday = "";
        C.setting_profile_isModifyBirthday = -1;
        C.setting_profile_isTakePhoto = false;
        C.setting_profile_userName = "";
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed, so the start page cannot be left during the delay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
