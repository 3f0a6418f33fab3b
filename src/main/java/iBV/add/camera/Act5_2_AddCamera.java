/*
 * Screen for adding a camera. It combines a fly-in menu, a sidebar list of known cameras, buttons
 * for the sleep list and settings, and a picker for the M2 or M3S model. While it is open and no
 * camera is attached, a daemon timer polls for the USB accessory every 2 s, and a find jumps
 * straight to Act5_2_1_Prepare with the detected model. Otherwise the user picks a model and
 * presses done to reach the same screen. The handler restarts polling when USBConnectCamera
 * reports an unplug (message 504).
 */
package iBV.add.camera;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;
import andon.usb.USBConnectCamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import iBV.camera.act.Act4_1_Homepage;
import iBV.camera.model.MyListView;
import iBV.database.CameraInfo;
import iBV.record.act.Act5_3_SleepList;
import iBV.setting.act.Act6_1_Setting;
import iBV.util.FlyInMenu;
import iBV.util.MyCameraListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 添加摄像头
 *
 */
public class Act5_2_AddCamera extends ControlActivity {
	private final String TAG = "Act5_2_AddCamera  ";
	private Button btn_add_camera_sidebar_sleep;
	private Button btn_add_camera_sidebar_setting;
	private Button btn_add_camera_sidebar_add;
	private MyListView lv_add_camera_sidebar_camera;
	
	private View add_camera_menu_top;
	private Button btn_add_camera_list_menu;
	private ImageButton ibtn_add_camera_m2;
	private ImageButton ibtn_add_camera_m3s;
	private Button btn_title_add_camera_done;
	
	/**
	 * Both are null whenever polling is stopped; cancelTimer relies on that.
	 */
	private Timer timer = null;
	private TimerTask checkUsbTask = null;
	/**
	 * Model picked with the M2 or M3S buttons. It stays null until one is pressed, and done does
	 * nothing further while it is null or empty.
	 */
	private String type = null;
	/**
	 * Set by the timer thread on detection, so later runs only cancel. An unplug message clears
	 * it, as does onDestroy.
	 */
	private boolean isFoundUSB = false;
	
	private FlyInMenu menu_add_camera_group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate===========begin===============");
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		putAndRemove(this);
		setContentView(R.layout.add_camera_main);
		// Closes the camera connection held by the homepage before this screen starts watching
		// USB.
		Act4_1_Homepage.closeCameraConnect();
		initUI();
		// Registered before polling starts, so an unplug arrives as message 504.
		USBConnectCamera.getUsbConnectCameraInstance().registerUnPlugUsb(handler);
		// If a camera is already attached, no polling starts and the user must pick the model by
		// hand.
		if(USBConnectCamera.isCameraFound==false){
			checkUSB();
		}
		onClickEvent();
	} 
	
	/**
	 * 循环检测是否连接到摄像头
	 */
	private void checkUSB(){
		if(timer!=null){
			timer = null;
		}
		timer = new Timer(true		);
		checkUsbTask = new TimerTask() {
			@Override
			public void run() {
				if(isFoundUSB==false){
					boolean isUsbFound = USBConnectCamera.getUsbConnectCameraInstance().searchUSBAccessory();
					Log.d(TAG, "定时器执行了一次,"+"结果为：  "+isUsbFound);
					if(isUsbFound){
						//若监测到摄像头不为空，则跳转到准备界面
						cancelTimer();
						isFoundUSB = true;
						Log.d(TAG, "监测到摄像头");
						USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
						Intent intent5_2_1 = new Intent();
						intent5_2_1.setClass(Act5_2_AddCamera.this, Act5_2_1_Prepare.class);
						// The model comes from the detected camera rather than from the picker.
						intent5_2_1.putExtra("cameraModel", USBConnectCamera.currentCameraModel);
						// This path starts the prepare screen without finishing this activity,
						// unlike the button paths.
						startActivity(intent5_2_1);
					}
				}else {
					Log.d("Act5_2_AddCamera   checkUsbTask", "has camera,cancel timer ");
					cancelTimer();
				}
			}
		};
		// Daemon timer: the first check runs at once, then every 2000 ms on the timer thread.
		timer.schedule(checkUsbTask, 0, 2000);
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread. Only 504 is
	 * handled: it resets the found flag and starts a fresh timer.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			//拔掉USB线
			if (msg.what == 504) {
				Log.d(TAG, "USB拔出");
				isFoundUSB = false;
				checkUSB();
			}
		}
	};
	/**
	 * 初始化界面
	 */
	private void initUI() {
		//添加摄像头主页面
		btn_add_camera_sidebar_sleep = (Button) findViewById(R.id.btn_add_camera_sidebar_sleep);
		btn_add_camera_sidebar_setting = (Button) findViewById(R.id.btn_add_camera_sidebar_setting);
		btn_add_camera_sidebar_add = (Button) findViewById(R.id.btn_add_camera_sidebar_add);
		menu_add_camera_group = (FlyInMenu) findViewById(R.id.menu_add_camera_group);
		add_camera_menu_top = (View) findViewById(R.id.menu_top);
		btn_add_camera_list_menu = (Button) add_camera_menu_top.findViewById(R.id.btn_menu_toggle);
		lv_add_camera_sidebar_camera = (MyListView) findViewById(R.id.lv_add_camera_sidebar_camera);
		// The sidebar list is filled only when the shared camera map is non-null and non-empty;
		// otherwise the list gets no adapter.
		if (null != C.cameraInfoList && C.cameraInfoList.size() > 0) {
			List<Map<String, Object>> camerList = new ArrayList<Map<String, Object>>();
			for (Iterator<Map.Entry<String, CameraInfo>> it = C.cameraInfoList
					.entrySet().iterator(); it.hasNext();) {
				// Each row is a map with keys cmid, camtype and cname, passed to
				// MyCameraListAdapter in the map's iteration order.
				Map<String, Object> map = new HashMap<String, Object>();
				Map.Entry<String, CameraInfo> entry = (Map.Entry<String, CameraInfo>) it
						.next();
				map.put("cmid", C.cameraInfoList.get(entry.getKey()).getCmid());
				map.put("camtype", C.cameraInfoList.get(entry.getKey()).getCamtype());
				map.put("cname", C.cameraInfoList.get(entry.getKey()).getCamname());
				camerList.add(map);
			}
			MyCameraListAdapter adapter = new MyCameraListAdapter(
					Act5_2_AddCamera.this, camerList, add_camera_menu_top,
					menu_add_camera_group);
			lv_add_camera_sidebar_camera.setAdapter(adapter);
		}
		//添加摄像头页面
		ibtn_add_camera_m2 = (ImageButton) add_camera_menu_top.findViewById(R.id.ibtn_add_camera_m2);
		ibtn_add_camera_m3s = (ImageButton) add_camera_menu_top.findViewById(R.id.ibtn_add_camera_m3s);
		btn_title_add_camera_done = (Button) add_camera_menu_top.findViewById(R.id.btn_title_add_camera_done);
	}
	
	private void onClickEvent(){
		//添加摄像头主页面
		btn_add_camera_list_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				menu_add_camera_group.animateToggle();
			}
		});
		btn_add_camera_sidebar_sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				// Detaches the top view from the fly-in menu and drops the menu reference before
				// leaving for the sleep list. The timer is cancelled after finish is requested,
				// still within this same call.
				menu_add_camera_group.removeView(add_camera_menu_top);
				menu_add_camera_group = null;
				USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
				Intent mainIntent = new Intent(Act5_2_AddCamera.this, Act5_3_SleepList.class);
                startActivity(mainIntent);
                Act5_2_AddCamera.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                Act5_2_AddCamera.this.finish();
                cancelTimer();
			}
		});
		btn_add_camera_sidebar_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				 // Same exit as the sleep button, but towards Act6_1_Setting.
				 menu_add_camera_group.removeView(add_camera_menu_top);
				 menu_add_camera_group = null;
				 USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
				 Intent mainIntent = new Intent(Act5_2_AddCamera.this, Act6_1_Setting.class);
                 startActivity(mainIntent);
                 Act5_2_AddCamera.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                 Act5_2_AddCamera.this.finish();
                 cancelTimer();
			} 
		});
		// Add opens or closes the menu, just like the toggle in the top bar.
		btn_add_camera_sidebar_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				menu_add_camera_group.animateToggle();
			}
		});
		//添加摄像头子界面
		ibtn_add_camera_m2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				// Picking a model only records it and updates the highlight. The screen does not
				// change until done is pressed.
				type = USBConnectCamera.M2;
				selectedSign(type);
			}
		});
		ibtn_add_camera_m3s.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				type = USBConnectCamera.M3S;
				selectedSign(type);
			}
		});
		btn_title_add_camera_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)  {
				Log.d(TAG, "btn_title_add_camera_done onclick");
				// Polling stops even when no model has been picked. In that case the screen stays
				// open without polling until an unplug message restarts it.
				cancelTimer();
				if(type!=null && !type.equals("")){
					Log.d(TAG, "type==>>"+type);
					USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
					Intent intent = new Intent(Act5_2_AddCamera.this,Act5_2_1_Prepare.class);
					intent.putExtra("cameraModel", type);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		            finish();
				}
			}
		});
	}
	
	/**
	 * Shows the focused drawable for the chosen model and the pressed drawable for the other. Any
	 * other string leaves both unchanged.
	 */
	private void selectedSign(String type) {
		if(type.equalsIgnoreCase(USBConnectCamera.M2)){
			ibtn_add_camera_m2.setBackgroundResource(R.drawable.add_camera_m2_focused);
			ibtn_add_camera_m3s.setBackgroundResource(R.drawable.add_camera_m3s_pressed);
		}else if(type.equalsIgnoreCase(USBConnectCamera.M3S)){
			ibtn_add_camera_m2.setBackgroundResource(R.drawable.add_camera_m2_pressed);
			ibtn_add_camera_m3s.setBackgroundResource(R.drawable.add_camera_m3s_focused);
		}
	}
	
	/**
	 *  当Activity页面销毁时
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "==onDestory==");
		// Stops polling and clears the flag before the handler is unregistered.
		cancelTimer();
		isFoundUSB = false;
		// Left by the back key, the handler would restart polling from this gone screen on unplug.
		USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb(handler);
		super.onDestroy();
	}
	
	/**
	 * 取消定时器
	 */
	private void cancelTimer(){
		// Cancels whatever task and timer exist and clears both fields, so repeated calls only
		// log.
		Log.d("Act5_2_AddCamera  cancelTimer", "begin==");
		if(checkUsbTask!=null){
			checkUsbTask.cancel();
		}
		if(timer!=null){
			timer.cancel();
		}
		checkUsbTask = null;
		timer = null;
		Log.d("Act5_2_AddCamera  cancelTimer", "end==");
	}
	
}
