/*
 * Drives a settings screen for the camera selected by C.currentCameraMac in the map
 * C.cameraInfoList. The push and repeat switches go to a server through model classes, which post
 * their results to the shared handler. The connection-failure and low-battery switches are stored
 * in the local database through DataBaseOperator. The three LED switches talk to the camera
 * through C.iCameraOperator, and each request gets its own reply handler. A fly-in side menu lists
 * the cameras, and a short-period timer waits until the camera map holds the current camera.
 * Deleting the camera and logging out both tear down the connection and reset the same global
 * flags.
 */
package iBV.setting.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.MonitorControl;
import andon.common.R;
import andon.common.TimerClass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iBV.add.camera.Act5_2_AddCamera;
import iBV.camera.model.AudioDataProcess;
import iBV.camera.model.CameraConnectControl;
import iBV.camera.model.MyListView;
import iBV.camera.model.SpeakDataProcess;
import iBV.common.model.IbabyCommonModel;
import iBV.database.CameraInfo;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DB_UserInfo;
import iBV.database.DataBaseOperator;
import iBV.login.act.Act2_1_Login;
import iBV.record.act.Act5_3_SleepList;
import iBV.record.act.Act6_7_SettingViewingRecords;
import iBV.setting.model.Act6_1_SettingDeleteCameraModel;
import iBV.setting.model.Act6_1_SettingPushRepeatModel;
import iBV.util.FlyInMenu;
import iBV.util.MyCameraListAdapter;
import iBV.util.MySlipSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each navigation action starts its target screen and then finishes this activity, so the screen
 * is rebuilt from the global state in C every time it opens.
 */
public class Act6_1_Setting extends ControlActivity {
	
	//Data
	private MySlipSwitch msb_setting_push,msb_setting_repeat,msb_setting_connectFalled,msb_setting_lowBattery,msb_setting_powerLight,
						 msb_setting_networkLED,msb_setting_nightLED;
	/**
	 * The sidebar buttons come from the activity root, and all the other buttons come from the
	 * content panel setting_menu_top.
	 */
	private Button btn_setting_menu,btn_setting_editInfo,btn_setting_addFriend,btn_setting_myFamily,btn_setting_cameraName,btn_setting_display,
				   btn_setting_viewingRecords,btn_setting_deleteCamera,btn_setting_FAQ,btn_setting_feedback,btn_setting_version,btn_setting_infermation,
				   btn_setting_logout,btn_setting_sidebar_add,btn_setting_sidebar_setting,btn_setting_sidebar_sleep;
	/**
	 * These labels turn gray whenever the matching switch is hidden or unusable.
	 */
	private TextView tv_setting_push,tv_setting_repeat,tv_setting_powerLight,tv_setting_networkLED,tv_setting_nightLED;
	/**
	 * proDia is shared: getPowerLightState opens it and only the night-light reply closes it.
	 * proDia_push covers push/repeat requests and proDia_delete covers camera deletion.
	 */
	private ProgressDialog proDia,proDia_push,proDia_delete;
	/**
	 * The timer posts this message code to handler once the camera map contains the current
	 * camera. It is distinct from the 40215 and 40123 result codes that the same handler checks.
	 */
	private final int GET_CAMERA_LIST_PRO = 100;
	
	/**
	 * Reads and writes the local alarm preferences, the friend-photo records and the user record
	 * changed on logout.
	 */
	private DataBaseOperator	operator;
	/**
	 * Entry of the current camera, or null when there is none or after a successful delete. The
	 * push/repeat result handler writes the confirmed values back into it.
	 */
	private CameraInfo			setting_camInfo;
	/**
	 * cmid and enr are copied from setting_camInfo and sent with push/repeat and delete requests.
	 * They stay null when no camera is selected, and the switches that would send them are hidden
	 * then.
	 */
	private String				cmid,enr,camType,TAG = "Act6_1_Setting";
	private MyListView			lv_setting_sidebar_camera;
	private FlyInMenu 			menu_setting_group;
	private MyCameraListAdapter adapter;
	/**
	 * Rows for the sidebar adapter, each a map with the keys "cmid", "camtype" and "cname". The
	 * delete handler looks a row up by its "cmid".
	 */
	private List<Map<String, Object>> camerList;
	/**
	 * Used only as the row being filled inside arrangeCameraList.
	 */
	private Map<String, Object> map;
	private View 				setting_menu_top;
	/**
	 * Polls every 10 ms until the current camera appears in the map. It is stopped either by its
	 * own task or by onDestroy.
	 */
	private Timer 				sleepBtnTimer;
	/**
	 * The power-light and network-LED row layouts are looked up in eventRespond, where the
	 * power-light row may be removed for one camera type.
	 */
	private RelativeLayout		msb_setting_powerLight_rel,msb_setting_networkLED_rel,rl_setting_deleteCamera_bg;//rl_setting_deleteCamera_bg为隐藏分享人删除摄像头按钮背景layout
	
	/**
	 * The order matters: the layout must exist before init looks up views, init must run before
	 * any branch below touches a switch, and operator must exist before eventRespond reads
	 * preferences. There are three cases: no camera, a camera that is not connected, and a
	 * connected camera.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content;
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.setting_main);
		
		putAndRemove(this);
		// init also builds the sidebar list, so it can only run after the layout is set. When the
		// camera map is still empty at this point, the timer rebuilds the list later.
		init();
		
		// The timer task runs on a background thread, so it only posts a message. handler was
		// created on the main thread and does the view work there, after onCreate has returned.
		sleepBtnTimer = new Timer();
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// The task waits for three things: a non-null map, a non-empty map, and an entry
				// for the current key. Once all hold, it posts once, cancels itself and clears the
				// field so onDestroy skips a second cancel.
				if (C.cameraInfoList != null && C.cameraInfoList.size() > 0 && C.cameraInfoList.get(C.currentCameraMac) != null) {
					handler.sendEmptyMessage(GET_CAMERA_LIST_PRO);
					sleepBtnTimer.cancel();
					sleepBtnTimer = null;
				}
			}
		};
		// The first check runs after 10 ms, and later checks run every 10 ms after that.
		sleepBtnTimer.schedule(timertask, 10, 10);

		operator = new DataBaseOperator(this);
		// With no cameras, eventRespond(true) attaches the listeners but skips reading push/repeat
		// from setting_camInfo, which is null here.
		if (C.cameraInfoList == null || C.cameraInfoList.isEmpty() || C.cameraInfoList.size() == 0) {
			btn_setting_sidebar_sleep.setEnabled(false);
			setUnavailable();
			eventRespond(true);
		} else {
			// This lookup gives null when currentCameraMac is not a key, for example "" after a
			// deletion or logout. That case takes the same unavailable path as an empty map.
			setting_camInfo	= C.cameraInfoList.get(C.currentCameraMac);
			if(setting_camInfo == null || setting_camInfo.equals(null) || setting_camInfo.equals("")) {
				btn_setting_sidebar_sleep.setEnabled(false);
				setUnavailable();
				eventRespond(true);
			} else {
				cmid	= setting_camInfo.getCmid();
				enr		= setting_camInfo.getEnr();
				// When the camera is not connected, the LED switches are hidden because their
				// state cannot be read. Push and repeat stay visible because they go through the
				// server rather than the camera.
				if (!C.isConnectSuccess) {
					msb_setting_powerLight.setVisibility(View.INVISIBLE);//隐藏电源灯开关
					msb_setting_networkLED.setVisibility(View.INVISIBLE);//隐藏网络灯开关
					msb_setting_nightLED.setVisibility(View.INVISIBLE);//隐藏夜视灯开关

					tv_setting_networkLED.setTextColor(Color.GRAY);
					tv_setting_nightLED.setTextColor(Color.GRAY);
					tv_setting_powerLight.setTextColor(Color.GRAY);
					btn_setting_display.setEnabled(false);
					
					// For role "2" the delete row is removed, and the viewing-records row takes
					// the bottom-item background because it becomes the last row of its group.
					if (setting_camInfo.getRole().equals("2")) {
						rl_setting_deleteCamera_bg.setVisibility(View.GONE);//隐藏删除摄像头按钮
						btn_setting_viewingRecords.setBackgroundResource(R.drawable.setting_item_bottom);
					}
					eventRespond(false);
				} else {
					if (setting_camInfo.getRole().equals("2")) {
						rl_setting_deleteCamera_bg.setVisibility(View.GONE);
						btn_setting_viewingRecords.setBackgroundResource(R.drawable.setting_item_bottom);
					}
					
					btn_setting_sidebar_sleep.setEnabled(true);//当有摄像头列表时，sleepBtn才可用
					
					// Three requests are issued back to back, and they share the one proDia opened
					// by getPowerLightState. The dialog closes when the night-light reply arrives,
					// in whatever order the three replies come.
					getPowerLightState();
					getNetworkLEDState();
					getNightLEDState();
					eventRespond(false);
				}
			}
		}
	}
	
	/**
	 * Handles three message kinds on the main thread: 100 from the timer, 40215 from the delete
	 * model and 40123 from the push/repeat model. For 40215 and 40123, arg1 of 1 means success,
	 * and any other value is a failure whose obj must be the String to show.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				// The list is rebuilt because init may have run while the camera map was still
				// empty.
				if (msg.what == GET_CAMERA_LIST_PRO) {
					btn_setting_sidebar_sleep.setEnabled(true);//当有摄像头列表时，sleepBtn才可用
					arrangeCameraList();
				}
				//删除摄像头结果
				if (msg.what == 40215) {
					switch (msg.arg1) {
					case 1:
						// On success the camera leaves the global map first. Its sidebar row is
						// then found by matching "cmid" against C.currentCameraMac; break stops
						// after the first match, so removing while indexing does not skip rows,
						// and nothing is removed when no row matches.
						C.cameraInfoList.remove(C.currentCameraMac);
						for (int i = 0; i < camerList.size(); i++) {
							if (camerList.get(i).get("cmid").equals(C.currentCameraMac)) {
								camerList.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						// Clearing setting_camInfo makes restorePushRepeatSwitches do nothing
						// until another camera is chosen. setUnavailable hides every
						// camera-specific control.
						setting_camInfo = null;
						setUnavailable();
						
						C.iCameraOperator.disconnectCamera();
						TimerClass.getTimerInstance().closeAllMonitor();
						
						menu_setting_group.animateToggle();
						proDia_delete.dismiss();
						
					    // This teardown matches setUserLogout. It cancels the connection, clears
					    // the reconnect, receive and connected flags, and stops the audio and
					    // speak processes only if their flags are set.
					    C.iCameraOperator.disconnectCamera();
						TimerClass.getTimerInstance().closeAllMonitor();
				        CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
				        
				        C.isReconnectCamera = false;
						C.isReceiveData = false;
						C.isConnectSuccess = false;
						    
				        if(C.audioStat){
				        	AudioDataProcess.getAudioDataProcessInstance().stop();
				            C.audioStat = false;
				        }
				        if(C.speakStat){
				        	SpeakDataProcess.getSpeakDataProcessInstance().stop();
				            C.speakStat = false;
				        }
						C.lastBitmap = null;
						// These sleeps run on the main thread, so the UI blocks for about 400 ms
						// while the two extra disconnect calls are made.
						SystemClock.sleep(200);
						C.iCameraOperator.disconnectCamera();
						SystemClock.sleep(200);
						C.iCameraOperator.disconnectCamera();
						
						// Clearing the current key, and the cmid stored for the user, leaves later
						// screens with no selected camera.
						C.currentCameraMac = "";
						C.currentCameraConnectState = 0;
						DataBaseOperator db = new DataBaseOperator(Act6_1_Setting.this);
						db.setCurrentUserCmid("");
						db.close();
						
						Log.c(TAG,"摄像头删除成功");
						break;
					// arg1 102 and every other failure both close the dialog and toast msg.obj.
					// Only 102 is also logged.
					case 102:
						proDia_delete.dismiss();
						Log.d(TAG, msg.what + "=====" +msg.arg1);
						Toast.makeText(Act6_1_Setting.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					default:
						proDia_delete.dismiss();
						Toast.makeText(Act6_1_Setting.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				} else if (msg.what == 40123) {//推送/重复报警设置结果
					Log.w(TAG, "msg.arg1------------"+msg.arg1);
					switch (msg.arg1) {
					case 1:
						proDia_push.dismiss();
						CameraInfo camPushSetInfo = (CameraInfo) msg.obj;
						if (camPushSetInfo.getPush() == 1) {//1为打开
							msb_setting_push.updateSwitchState(true);
							setting_camInfo.setPush(1);
						} else {
							msb_setting_push.updateSwitchState(false);
							setting_camInfo.setPush(2);
						}
						
						if (camPushSetInfo.getRepeat() == 1) {
							msb_setting_repeat.updateSwitchState(true);
							setting_camInfo.setRepeat(1);
						} else {
							msb_setting_repeat.updateSwitchState(false);
							setting_camInfo.setRepeat(2);
						}
						break;
					// By the time a failure arrives the user has already flipped the switch, so
					// both switches are put back from setting_camInfo.
					case 102:
						proDia_push.dismiss();
						Log.d(TAG, msg.what + "=====" + msg.arg1);
						restorePushRepeatSwitches();
						Toast.makeText(Act6_1_Setting.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					default:
						proDia_push.dismiss();
						restorePushRepeatSwitches();
						Toast.makeText(Act6_1_Setting.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
			// Returning false lets Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * Puts the push and repeat switches back to the stored setting. 2 means off.
	 */
	private void restorePushRepeatSwitches() {
		// Any stored value other than 2, including 0, shows the switch as on. With no current
		// camera the switches keep whatever state the user left.
		if (setting_camInfo != null) {
			msb_setting_push.updateSwitchState(setting_camInfo.getPush() != 2);
			msb_setting_repeat.updateSwitchState(setting_camInfo.getRepeat() != 2);
		}
	}
	
	/**
	 * Called when there is no camera and after a deletion. The connection-failure and low-battery
	 * switches stay usable because they are app-local, and edit info, FAQ, version, information
	 * and logout stay enabled.
	 */
	private void setUnavailable() {
		msb_setting_push.setVisibility(View.INVISIBLE);
		msb_setting_repeat.setVisibility(View.INVISIBLE);
		msb_setting_powerLight.setVisibility(View.INVISIBLE);//隐藏电源灯开关
		msb_setting_networkLED.setVisibility(View.INVISIBLE);//隐藏网络灯开关
		msb_setting_nightLED.setVisibility(View.INVISIBLE);//隐藏夜视灯开关   
		btn_setting_addFriend.setEnabled(false);
		btn_setting_myFamily.setEnabled(false);
		btn_setting_cameraName.setEnabled(false);
		btn_setting_display.setEnabled(false);
		btn_setting_viewingRecords.setEnabled(false);
		rl_setting_deleteCamera_bg.setVisibility(View.GONE);
		btn_setting_viewingRecords.setBackgroundResource(R.drawable.setting_item_bottom);
		
		tv_setting_push.setTextColor(Color.GRAY);
		tv_setting_repeat.setTextColor(Color.GRAY);
		tv_setting_networkLED.setTextColor(Color.GRAY);
		tv_setting_nightLED.setTextColor(Color.GRAY);
		tv_setting_powerLight.setTextColor(Color.GRAY);
	}
	
	/**
	 * Most views come from setting_menu_top, the content panel inside the fly-in menu. The sidebar
	 * buttons, the camera list and the labels come from the activity root.
	 */
	private void init() {
		menu_setting_group = (FlyInMenu) findViewById(R.id.menu_setting_group);
		
		setting_menu_top = (View) findViewById(R.id.menu_top);
		lv_setting_sidebar_camera = (MyListView) findViewById(R.id.lv_setting_sidebar_camera);
		arrangeCameraList();
		//侧滑页按钮添加设备
		btn_setting_sidebar_add = (Button) findViewById(R.id.btn_setting_sidebar_add);
		btn_setting_sidebar_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each sidebar button detaches the content panel, drops the menu reference, starts
				// its target and finishes this activity.
				menu_setting_group.removeView(setting_menu_top);
				menu_setting_group = null;
				startActivity(new Intent(Act6_1_Setting.this, Act5_2_AddCamera.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//侧滑页中设置按钮
		btn_setting_sidebar_setting = (Button) findViewById(R.id.btn_setting_sidebar_setting);
		btn_setting_sidebar_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu_setting_group.removeView(setting_menu_top);
				menu_setting_group = null;
				// Restarts this same screen, which re-reads C, for example after another camera
				// was picked in the sidebar list.
				startActivity(new Intent(Act6_1_Setting.this, Act6_1_Setting.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//侧滑页睡眠按钮
		btn_setting_sidebar_sleep = (Button) findViewById(R.id.btn_setting_sidebar_sleep);
		btn_setting_sidebar_sleep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu_setting_group.removeView(setting_menu_top);
				menu_setting_group = null;
				startActivity(new Intent(Act6_1_Setting.this, Act5_3_SleepList.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		btn_setting_menu = (Button) setting_menu_top.findViewById(R.id.btn_menu_toggle);
		btn_setting_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-enables the sleep button whenever cameras exist before opening or closing the
				// side menu, because the sleep button starts disabled until a camera is available.
				if(C.cameraInfoList != null && C.cameraInfoList.size() > 0){
					btn_setting_sidebar_sleep.setEnabled(true);//当有摄像头列表时，sleepBtn才可用
				}
				menu_setting_group.animateToggle();
			}
		});
		
		//Push
		msb_setting_push = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_push);
		msb_setting_push.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		// These defaults hold only until eventRespond applies the stored values or the camera
		// replies.
		msb_setting_push.setSwitchState(true);//推送功能默认是打开的
		//Repeat
		msb_setting_repeat= (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_repeat);
		msb_setting_repeat.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_repeat.setSwitchState(true);//重复报警功能默认是打开的
		//Connect Falled
		msb_setting_connectFalled = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_connectFalled);
		msb_setting_connectFalled.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_connectFalled.setSwitchState(true);//连接失败功能默认是打开的
		//LowBattery
		msb_setting_lowBattery = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_lowBattery);
		msb_setting_lowBattery.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_lowBattery.setSwitchState(true);//摄像头电量低功能默认是打开的
		//PowerLight
		msb_setting_powerLight = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_powerLight);
		msb_setting_powerLight.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_powerLight.setSwitchState(true);
		//Network LED
		msb_setting_networkLED = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_networkLED);
		msb_setting_networkLED.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_networkLED.setSwitchState(true);
		//Night LED
		msb_setting_nightLED = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_nightLED);
		msb_setting_nightLED.setImageResource(R.drawable.setting_all_bluetooth_btn_bg_on, R.drawable.setting_all_bluetooth_btn_bg_off, R.drawable.setting_all_bluetooth_btn);
		msb_setting_nightLED.setSwitchState(true);
				
		btn_setting_editInfo = (Button) setting_menu_top.findViewById(R.id.btn_setting_editInfo);
		btn_setting_addFriend = (Button) setting_menu_top.findViewById(R.id.btn_setting_addFriend);
		btn_setting_myFamily = (Button) setting_menu_top.findViewById(R.id.btn_setting_myFamily);
		btn_setting_cameraName = (Button) setting_menu_top.findViewById(R.id.btn_setting_cameraName);
		btn_setting_display = (Button) setting_menu_top.findViewById(R.id.btn_setting_display);
		btn_setting_viewingRecords = (Button) setting_menu_top.findViewById(R.id.btn_setting_viewingRecords);
		btn_setting_deleteCamera = (Button) setting_menu_top.findViewById(R.id.btn_setting_deleteCamera);
		rl_setting_deleteCamera_bg = (RelativeLayout) setting_menu_top.findViewById(R.id.rl_setting_deleteCamera_bg);
		btn_setting_FAQ = (Button) setting_menu_top.findViewById(R.id.btn_setting_FAQ);
		btn_setting_version = (Button) setting_menu_top.findViewById(R.id.btn_setting_version);
		btn_setting_infermation = (Button) setting_menu_top.findViewById(R.id.btn_setting_infermation);
		btn_setting_logout = (Button) setting_menu_top.findViewById(R.id.btn_setting_logout);
		
		// The labels are looked up on the activity root, unlike the switches above.
		tv_setting_push			= (TextView) findViewById(R.id.tv_setting_push);
		tv_setting_repeat		= (TextView) findViewById(R.id.tv_setting_repeat);
		tv_setting_powerLight	= (TextView) findViewById(R.id.tv_setting_powerLight);
		tv_setting_networkLED	= (TextView) findViewById(R.id.tv_setting_networkLED);
		tv_setting_nightLED		= (TextView) findViewById(R.id.tv_setting_nightLED);
		
	}
	
	/**
	 * isNull true means there is no current camera. Push and repeat are always sent together: each
	 * of their listeners reads both switches, so toggling one resends the other's current state as
	 * well.
	 */
	private void eventRespond(final boolean isNull) {
		// Stored value 2 means off, and any other value, including 0, shows the switch as on.
		if (!isNull) {
			//Push setting button status
			int setting_push = setting_camInfo.getPush();
			Log.i(TAG, "setting_push----"+setting_push);
			if (setting_push == 2) {
				msb_setting_push.setSwitchState(false);
			} else {
				msb_setting_push.setSwitchState(true);
			}
			
			//Repeat setting button status
			int setting_repeat = setting_camInfo.getRepeat();
			Log.i(TAG, "setting_repeat----"+setting_repeat);
			if(setting_repeat == 2) {
				msb_setting_repeat.setSwitchState(false);
			} else {
				msb_setting_repeat.setSwitchState(true);
			}
		}
			
		msb_setting_push.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				proDia_push = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
				// proDia_push is replaced on every toggle. The model posts message 40123 to
				// handler, which dismisses the latest dialog.
				new Act6_1_SettingPushRepeatModel().setPushRepeat(Act6_1_Setting.this, handler, cmid, enr, msb_setting_push.getSwitchState(), msb_setting_repeat.getSwitchState());
			}
		});
		msb_setting_repeat.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				proDia_push = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
				new Act6_1_SettingPushRepeatModel().setPushRepeat(Act6_1_Setting.this, handler, cmid, enr, msb_setting_push.getSwitchState(), msb_setting_repeat.getSwitchState());
			}
		});
		
		//Connect falled setting button status
		int setting_failure = operator.getSettingFailure();
		Log.i(TAG, "setting_failure----"+setting_failure);
		if (setting_failure == 2) {
			msb_setting_connectFalled.setSwitchState(false);
		} else {
			msb_setting_connectFalled.setSwitchState(true);
		}
		
		msb_setting_connectFalled.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				Log.w(TAG, "connectFalled---isSwitchOn----"+isSwitchOn);
				if (isSwitchOn) {
					boolean isOK = operator.setSettingFailure(1);
					Log.w(TAG, "connectFalled---isSwitchOn----operator.setSettingFailure(1):"+isOK);
				} else {
					boolean isOK = operator.setSettingFailure(2);
					Log.w(TAG, "connectFalled---isSwitchOn----operator.setSettingFailure(2);"+isOK);
				}
			}
		});
		
		//LOW BATTERY setting button status
		int setting_battery = operator.getSettingBattery();
		Log.i(TAG, "setting_battery----"+setting_battery);
		if (setting_battery == 2) {
			msb_setting_lowBattery.setSwitchState(false);
		} else {
			msb_setting_lowBattery.setSwitchState(true);
		}
		
		msb_setting_lowBattery.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				Log.w(TAG, "lowBattery---isSwitchOn----"+isSwitchOn);
				if (isSwitchOn) {
					operator.setSettingBattery(1);//1 是打开
				} else {
					operator.setSettingBattery(2);//2 是关闭
				}
			}
		});
		
		// msb_setting_powerLight is assigned again here to the same view id init already used.
		msb_setting_powerLight_rel = (RelativeLayout) setting_menu_top.findViewById(R.id.tv_setting_powerLight_rel);
		msb_setting_networkLED_rel = (RelativeLayout) setting_menu_top.findViewById(R.id.tv_setting_networkLED_rel);
		msb_setting_powerLight     = (MySlipSwitch) setting_menu_top.findViewById(R.id.msb_setting_powerLight);
		
		// The checks run in order so that getCamtype is reached only when a current key exists and
		// is present in the map. For camera type "m2" (any case), the power-light row is removed
		// and the network row becomes the top item.
		if(!C.currentCameraMac.equals("") && C.cameraInfoList != null && C.cameraInfoList.size() > 0 && C.cameraInfoList.get(C.currentCameraMac)!=null && 
				C.cameraInfoList.get(C.currentCameraMac).getCamtype().toLowerCase().equals("m2")){
			//隐藏电源灯
			msb_setting_powerLight_rel.setVisibility(View.GONE);
			msb_setting_networkLED_rel.setBackgroundResource(R.drawable.setting_item_top);
		}
		
		msb_setting_powerLight.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				Log.d(TAG+"msb_setting_powerLight onSwitched", "============begin=========C.isConnectSuccess==>>"+C.isConnectSuccess);
				// When not connected, the switch is flipped back: turning it on calls
				// updateSwitchState(false). When connected, on maps to state 1 and off to state 2.
				if(C.isConnectSuccess){//当可以获取摄像头信息时才操作开关
					if (isSwitchOn) 
						setPowerLightState(1);
					else 
						setPowerLightState(2);
				}else{
					msb_setting_powerLight.updateSwitchState(isSwitchOn ? false : true);
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		msb_setting_networkLED.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				Log.d(TAG+"msb_setting_networkLED onSwitched", "============begin=========C.isConnectSuccess==>>"+C.isConnectSuccess);
				if(C.isConnectSuccess){//当可以获取摄像头信息时才操作开关
					if (isSwitchOn) 
						setNetworkLEDState(1);
					else 
						setNetworkLEDState(2);
				}else{
					msb_setting_networkLED.updateSwitchState(isSwitchOn ? false : true);
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		msb_setting_nightLED.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				Log.d(TAG+"msb_setting_nightLED onSwitched", "============begin=========C.isConnectSuccess==>>"+C.isConnectSuccess);
				if(C.isConnectSuccess){//当可以获取摄像头信息时才操作开关
					if (isSwitchOn) 
						setNightLEDState(1);
					else 
						setNightLEDState(2);	
				}else{
					msb_setting_nightLED.updateSwitchState(isSwitchOn ? false : true);
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	
		//EDIT INFO
		btn_setting_editInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every item below starts its screen with request code 6 and then finishes this
				// activity.
				startActivityForResult(new Intent(getApplicationContext(), Act6_2_SettingEditInfo.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//ADD FRENDS
		btn_setting_addFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_3_SettingAddFriend.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//MY FRIENDS
		btn_setting_myFamily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_4_SettingMyFamily.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//CAMERA NAME
		btn_setting_cameraName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_5_SettingCameraName.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		// SETTING DISPLAY
		btn_setting_display.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_6_SettingDisplay.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		// SETTING VIEWING RECORDS
		btn_setting_viewingRecords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no current camera the click does nothing.
				if(C.currentCameraMac != null && !C.currentCameraMac.equals("")){
					
					startActivityForResult(new Intent(getApplicationContext(), Act6_7_SettingViewingRecords.class),6);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}
		});
		
		// deleteCamera
		btn_setting_deleteCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Yes button opens proDia_delete and passes cmid and enr to the delete model,
				// whose 40215 reply is handled above. No just closes the dialog.
				new AlertDialog.Builder(Act6_1_Setting.this)
				.setMessage(getResources().getString(R.string.setting_dialog_delete_camera))
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						proDia_delete = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));
						new Act6_1_SettingDeleteCameraModel().deleteCamera(Act6_1_Setting.this, handler, cmid, enr);
					}
				})
				.setNegativeButton(getResources().getString(R.string.dialog_no), null)//参数为null，点击后仅关闭对话框
				.create().show();
			}
		});
		
		//FAQ
		btn_setting_FAQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_8_SettingFAQ.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//FEEDBACK
		btn_setting_feedback = (Button) setting_menu_top.findViewById(R.id.btn_setting_feedback);
		btn_setting_feedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("btn_setting_feedback on click", "begin");
				// Any exception from sendMail is only printed; the user sees nothing.
				try {
					sendMail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//VERSION
		btn_setting_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_9_SettingVersion.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		//INFERMATION
		btn_setting_infermation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), Act6_10_SettingInformation.class),6);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		
		// LOGOUT
		btn_setting_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Act6_1_Setting.this)
				.setMessage(R.string.dialog_setting_logout_message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "logout begin");
						// The connection is closed and the monitors stop here, before the photo
						// check, so both follow-up paths start disconnected.
						C.iCameraOperator.disconnectCamera();
						TimerClass.getTimerInstance().closeAllMonitor();
						
						List<DB_FriendPhotoInfo> setting_photoInfo =  operator.selectFriendPhotoInfoByUserName(C.currentUserName);
						Log.w(TAG, "setting_photoInfo-------"+setting_photoInfo);
						// Saved friend photos for this user lead to the keep-or-lose dialogs;
						// otherwise logout happens at once.
						if(setting_photoInfo != null && setting_photoInfo.size() != 0) {
							logout_Dialog2();
						} else {
							setUserLogout();
						}
					}
				})
				.setNegativeButton(R.string.dialog_no, null)
				.create().show();
			}
		});
	}

	/**
	 * Yes logs out and keeps the photos; No moves on to the data-loss warning in logout_Dialog3.
	 */
	private void logout_Dialog2() {
		new AlertDialog.Builder(Act6_1_Setting.this)
		.setMessage(R.string.dialog_setting_savephoto_message)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setUserLogout();
			}
		})
		.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout_Dialog3();
			}
		})
		.create().show();
	}
	
	/**
	 * Continue deletes the user's friend photos and logs out. Cancel goes back to logout_Dialog2,
	 * so the two dialogs alternate until the user picks a logout path.
	 */
	private void logout_Dialog3() {
		new AlertDialog.Builder(Act6_1_Setting.this)
		.setMessage(R.string.dialog_setting_photolose_message)
		.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Boolean isDeleteFriendPhotoInfoList = operator.deleteFriendPhotoInfoListByUserName(C.currentUserName);
				Log.w(TAG, "isDeleteFriendPhotoInfoList-------"+isDeleteFriendPhotoInfoList);
				// A failed photo delete is logged, but logout still proceeds.
				if(isDeleteFriendPhotoInfoList) {
					setUserLogout();
				} else {
					Log.c(TAG,"相片删除失败");
					setUserLogout();
				}
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout_Dialog2();
			}
		})
		.create().show();
	}
	
	/**
	 * Builds one row per map entry, in the map's iteration order. A null or empty map leaves the
	 * previous list and adapter unchanged.
	 */
	private void arrangeCameraList() {
		if (C.cameraInfoList != null && C.cameraInfoList.size() > 0) {
			camerList = new ArrayList<Map<String, Object>>();
			Iterator<Map.Entry<String, CameraInfo>> iterator = C.cameraInfoList.entrySet().iterator();
			while (iterator.hasNext()) {
				map = new HashMap<String, Object>();
				Map.Entry<String, CameraInfo> entry = iterator.next();
				map.put("cmid", C.cameraInfoList.get(entry.getKey()).getCmid());
				map.put("camtype", C.cameraInfoList.get(entry.getKey()).getCamtype());
				map.put("cname", C.cameraInfoList.get(entry.getKey()).getCamname());
				camerList.add(map);
			}
			// The adapter also receives the content panel and the menu.
			adapter = new MyCameraListAdapter(this, camerList, setting_menu_top,menu_setting_group);
			lv_setting_sidebar_camera.setAdapter(adapter);
		}
	}
	
	/**
	 * Saves the user's flags, tears down the camera connection and global state, then opens the
	 * login screen and finishes.
	 */
	private void setUserLogout() {
		DB_UserInfo userInfo = operator.getCurrentUserInfo(C.currentUserName);
		// Auto-login is set to 0 and the prompt flag to 1 before saving. A failed save is only
		// logged and does not stop the logout.
		userInfo.setIsAutoLogin(0);
		userInfo.setIsShowPrompt(1);
		Boolean isSetCurrentUserInfo = operator.setCurrentUserInfo(userInfo);
		Log.w(TAG, "isSetCurrentUserInfo-------"+isSetCurrentUserInfo);
		if(!isSetCurrentUserInfo){
			Log.c(TAG, "登出时保存信息失败");
		}
		// This is the same teardown as the delete-success branch, including the two 200 ms
		// main-thread sleeps between disconnect calls.
		C.iCameraOperator.disconnectCamera();
		TimerClass.getTimerInstance().closeAllMonitor();
		CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
		C.isReconnectCamera = false;//停止重连
		C.isReceiveData = false;//设置是否在接收数据为false，停止掉监听断开和重连callback。
		C.isConnectSuccess = false;//回到登录页面
		if(C.audioStat){
        	AudioDataProcess.getAudioDataProcessInstance().stop();
            C.audioStat = false;
        }
        if(C.speakStat){
        	SpeakDataProcess.getSpeakDataProcessInstance().stop();
            C.speakStat = false;
        }	
		SystemClock.sleep(200);
		C.iCameraOperator.disconnectCamera();
		SystemClock.sleep(200);
		C.iCameraOperator.disconnectCamera();
		C.lastBitmap = null;
		C.currentCameraMac = "";
		C.currentCameraConnectState = 0;
	    // Unlike a deletion, logout empties the whole camera map and also resets
	    // isFristLoginAccess_Power and the monitor control.
	    if (C.cameraInfoList != null && !C.cameraInfoList.isEmpty()) {
			C.cameraInfoList.clear();
		}
		C.isFristLoginAccess_Power = false;
		DataBaseOperator db = new DataBaseOperator(Act6_1_Setting.this);
		db.setCurrentUserCmid("");
		db.close();
		MonitorControl.getMonitorControlInstance().reSet();
		startActivity(new Intent(Act6_1_Setting.this, Act2_1_Login.class));
		finish();
	}
	
	/**
	 * 获取摄像头电源灯开关状态
	 */
	private void getPowerLightState() {
		// Reply codes: 0 means off, 1 means on, and 2 means the read failed, which shows a toast
		// and leaves the switch on. This callback never dismisses proDia; the night-light callback
		// closes it.
		proDia = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
		Handler powerLightHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG,"powerLight------"+msg.what);//0是关闭
				if (msg.what == 0) {
					msb_setting_powerLight.updateSwitchState(false);
				}
				if(msg.what == 1) {
					msb_setting_powerLight.updateSwitchState(true);
				}
				if(msg.what == 2) {
					Log.w(TAG,"获取失败");
					handler.sendEmptyMessage(1000);
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, 5000).show();
					msb_setting_powerLight.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.getCameraPowerLightState(powerLightHandler);
	}
	
	/**
	 * 获取摄像头网络灯开关状态
	 * 
	 */
	private void getNetworkLEDState() {
		// The local handler hides the field of the same name. It uses the same 0/1/2 reply codes,
		// and a failed read leaves the switch on.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG,"networkLED------"+msg.what);
				if(msg.what == 0) {
					msb_setting_networkLED.updateSwitchState(false);
				}
				if(msg.what == 1) {
					msb_setting_networkLED.updateSwitchState(true);
				}
				if(msg.what == 2) {
					Log.w(TAG,"获取失败");
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
					msb_setting_networkLED.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.getCameraNetworkLightState(handler);
	}
	
	/**
	 * 获取摄像头夜视灯开关状态
	 * 
	 */
	private void getNightLEDState() {
		// Dismisses the shared proDia for each of the three reply codes, after checking that it
		// exists and is still showing.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.i(TAG,"nightLED------"+msg.what);//0是关闭
				if(msg.what == 0) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					msb_setting_nightLED.updateSwitchState(false);
				}
				if (msg.what == 1) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					msb_setting_nightLED.updateSwitchState(true);
				}
				if(msg.what == 2) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					Log.w(TAG,"获取失败");
					Toast.makeText(Act6_1_Setting.this, getResources().getString(R.string.setting_LED_status_failed), Toast.LENGTH_SHORT).show();
					msb_setting_nightLED.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.getCameraNightLightState(handler);
	}
	
	/**
	 * 设置摄像头电源灯开关状态
	 * 
	 * @param state //1打开，2关闭
	 */
	private void setPowerLightState(final int state) {
		// The local final proDia hides the field. Reply 1 means the camera accepted the request,
		// and the switch is set to match state; reply 2 shows a toast and sets the switch to the
		// opposite. For example, state 2 (off) failing shows the switch as on again.
		final ProgressDialog proDia = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.d("setPowerLightState设置电源灯返回", "msg.what=========>>"+msg.what);
				if(msg.what == 1){
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					if(state == 1) 
						msb_setting_powerLight.updateSwitchState(true);
					else 
						msb_setting_powerLight.updateSwitchState(false);
				}
				if (msg.what == 2) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
					if(state == 1) 
						msb_setting_powerLight.updateSwitchState(false);
					else 
						msb_setting_powerLight.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.setCameraPowerLightState(handler, state);
	}
	
	/**
	 * 设置摄像头网络灯开关状态
	 * 
	 * @param state //1打开，2关闭
	 */
	private void setNetworkLEDState(final int state) {
		// Follows the same request and reply rules as setPowerLightState, applied to the
		// network-LED switch.
		final ProgressDialog proDia = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.d("setNetworkLEDState设置网络灯返回", "msg.what=========>>"+msg.what);
				if (msg.what == 1) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					if(state == 1) 
						msb_setting_networkLED.updateSwitchState(true);
					else 
						msb_setting_networkLED.updateSwitchState(false);
				}
				if (msg.what == 2) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
					if(state == 1) 
						msb_setting_networkLED.updateSwitchState(false);
					else 
						msb_setting_networkLED.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.setCameraNetworkLightState(handler, state);
	}
	
	/**
	 * 设置摄像头夜视灯开关状态
	 * 
	 * @param state //1打开，2关闭
	 */
	private void setNightLEDState(final int state) {
		// Follows the same request and reply rules as setPowerLightState, applied to the
		// night-light switch.
		final ProgressDialog proDia = ProgressDialog.show(Act6_1_Setting.this, null, getResources().getString(R.string.loading));//开启一个进度条
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.d("setNetworkLEDState设置夜视灯返回", "msg.what=========>>"+msg.what);
				if (msg.what == 1) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					if(state == 1) 
						msb_setting_nightLED.updateSwitchState(true);
					else 
						msb_setting_nightLED.updateSwitchState(false);
				}
				if (msg.what == 2) {
					if (proDia != null && proDia.isShowing()) {
						proDia.dismiss();
					}
					Toast.makeText(Act6_1_Setting.this, R.string.setting_LED_status_failed, Toast.LENGTH_SHORT).show();
					if(state == 1) 
						msb_setting_nightLED.updateSwitchState(false);
					else 
						msb_setting_nightLED.updateSwitchState(true);
				}
				return false;
			}
		});
		C.iCameraOperator.setCameraNightLightState(handler, state);
	}

	/**
	 * Back opens or closes the side menu instead of leaving the screen; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			menu_setting_group.animateToggle();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * 反馈错误信息 发送邮件
	 */
	protected void sendMail() throws Exception {
		// Builds an ACTION_SEND mail to the feedback address, with the current log file attached
		// as the stream, and shows it through a chooser.
		String[] reciver = { IbabyCommonModel.FEEDBACK_MAIL_ADDRESS };
		// The subject is the app name and version joined with no separator.
		String sbuject	= getResources().getString(R.string.app_name) + getResources().getString(R.string.app_version);
		String cameraModel = findCameraModel();//读取当前摄像头的camera model
		StringBuilder body = new StringBuilder();
		body.append("App Name: Android iBabyView \n- Camera Model:").append(cameraModel).append("\n- App Version Number:");
		body.append(getResources().getString(R.string.app_version)).append("\n");
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		Log.i("send crash mail", "initialization finished");
		mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		mailIntent.setType("plain/text");
		mailIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, sbuject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
		mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Log.getCurrentFile()));
		startActivity(Intent.createChooser(mailIntent, "APPS INFO").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Log.i("send crash mail", "Activity started");
	}
	
	/**
     *反馈错误信息查找cameramodel 
     */
	private String findCameraModel() {
		// Returns "" when there is no camera map or the current key fails C.isStrNotNull.
		String cameraModel = "";
		if (C.cameraInfoList != null && C.cameraInfoList.size() > 0 && C.isStrNotNull(C.currentCameraMac)) {
			cameraModel = C.cameraInfoList.get(C.currentCameraMac).getCamtype();
		}
		return cameraModel;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer if it is still polling, so no message is posted after the activity is
		// gone.
		if (sleepBtnTimer != null) {
			sleepBtnTimer.cancel();
		}
		super.onDestroy();
	}
	
}
