/*
 * Screen shown before a camera of the chosen model is installed. It lays out that model's
 * instructions and watches the USB link until a camera appears. The model arrives as the
 * "cameraModel" intent extra and picks one of two layouts. A daemon timer polls for the USB
 * accessory every 2 s on a background thread; results that need the UI go to the main-thread
 * handler, which also restarts polling when the unplug message 504 arrives. Each way out cancels
 * the timer and unregisters the unplug handler before starting the next screen and finishing.
 */
package iBV.add.camera;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;
import andon.usb.USBConnectCamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iBV.camera.act.Act4_1_Homepage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安装前准备界面
 */
public class Act5_2_1_Prepare extends ControlActivity { 
	private final String TAG = "Act5_2_1_Prepare ";
	/**
	 * Screen size in pixels, read in onCreate. The instruction labels are placed as percentages of
	 * it, so it must be set before either init method runs.
	 */
	private float width,height;
	/**
	 * Model chosen on the previous screen. It is compared with
	 * USBConnectCamera.currentCameraModel, ignoring case, to detect a mismatch.
	 */
	private String chooseedCameraModel="";
	
	private TextView tv_prepare_m2_power;
	private TextView tv_prepare_m2_usb;
	private TextView tv_prepare_m2_press;
	
	private TextView tv_prepare_m3s_power;
	private TextView tv_prepare_m3s_usb;
	
	/**
	 * Polling timer and its task. Both are null whenever polling is stopped, which cancelTimer
	 * relies on.
	 */
	private Timer timer = null;
	private TimerTask checkUsbTask = null;
	
	private Button btn_title_back;
	private Button btn_set_up;
	
	/**
	 * Message code the polling thread sends to the handler, so the mismatch dialog is built on the
	 * main thread rather than the timer thread.
	 */
	private int USB_TYPE_ERROR = 400;
	/**
	 * Set by the timer thread once the accessory is found, after which later runs only cancel the
	 * timer. The unplug message clears it.
	 */
	private boolean isFoundUSB = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		putAndRemove(this);
		// The display size is read before setContentView, because the init methods position labels
		// from width and height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		//关闭摄像头连接
		Act4_1_Homepage.closeCameraConnect();
		chooseedCameraModel = getIntent().getStringExtra("cameraModel");
		// Only M2 and M3S are matched, ignoring case. Each loads its own layout and looks up that
		// layout's views.
		if(C.isStrNotNull(chooseedCameraModel)){
			Log.d(TAG, "chooseedCameraModel===>>"+chooseedCameraModel);
			if(chooseedCameraModel.equalsIgnoreCase(USBConnectCamera.M2)){
				setContentView(R.layout.add_prepare_m2);
				M2initUI();
			}else if(chooseedCameraModel.equalsIgnoreCase(USBConnectCamera.M3S)){
				setContentView(R.layout.add_prepare_m3s);
				M3SinitUI();
			}
		}
		// Registered before polling starts, so an unplug reported by USBConnectCamera reaches the
		// handler as message 504.
		USBConnectCamera.getUsbConnectCameraInstance().registerUnPlugUsb(handler);
		Log.d(TAG, "USBConnectCamera.isCameraFound===>>"+USBConnectCamera.isCameraFound);
		// If a camera is already attached, the model is checked at once on the main thread.
		// Otherwise the check happens in the timer task once the accessory is found.
		if(USBConnectCamera.isCameraFound==false){
			checkUSB();
		}else {
			if(chooseedCameraModel.equalsIgnoreCase(USBConnectCamera.currentCameraModel)){
				Log.d("Act5_2_1_Prepare  onCreate", "型号相符");
			}else {
				Log.d("Act5_2_1_Prepare  onCreate", "型号不符");
				showTypeErrorDialog();
			}
		}
		// Runs after the init method, so the back and setup buttons have already been looked up.
		onClickEvent();
	}
	 
	
	/**
	 * 
	 * 循环检测是否连接到摄像头
	 */
	private void checkUSB(){
		if(timer!=null){
			timer = null;
		}
		// Daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true		);
		checkUsbTask = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG,"isFoundUSB==>>"+isFoundUSB);
				if(isFoundUSB==false){
					// Runs on the timer thread, not the UI thread.
					boolean isUsbFound = USBConnectCamera.getUsbConnectCameraInstance().searchUSBAccessory();
					if(isUsbFound){
						// The flag is set and the timer cancelled before the model check, so no
						// further polls run even when the model is wrong.
						isFoundUSB = true;
						cancelTimer();
						Log.d("Act5_2_1_Prepare  checkUSB", "监测到摄像头");
						if(chooseedCameraModel.equalsIgnoreCase(USBConnectCamera.currentCameraModel)){
							Log.d("Act5_2_1_Prepare  checkUSB", "型号相符");
						}else {
							Log.d("Act5_2_1_Prepare  checkUSB", "型号不符");
							// The dialog cannot be shown from this thread, so the mismatch is
							// forwarded to the handler as USB_TYPE_ERROR.
							Message message = new Message();
							message.what = USB_TYPE_ERROR;
							handler.sendMessage(message);
						}
					}
					Log.d(TAG, "定时器执行了一次,"+"结果为：  "+isUsbFound);
				}else {
					Log.d("Act5_2_1_Prepare  checkUsbTask", "has camera,cancel timer");
					cancelTimer();
				}
			}
		};
		// The first check runs immediately, then again every 2000 ms.
		timer.schedule(checkUsbTask, 0, 2000);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there. Message 504 resets the found flag and starts a new polling timer; USB_TYPE_ERROR
	 * shows the mismatch dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 504: USB拔出
			if (msg.what == 504) {
				Log.d(TAG, "USB拔出");
				isFoundUSB = false;
				checkUSB();
			}else if(msg.what == USB_TYPE_ERROR){
				showTypeErrorDialog();
			}
		}
	};
	 
	/**
	 * 初始化M2界面
	 */
	private void M2initUI() {
		tv_prepare_m2_power = (TextView) findViewById(R.id.tv_prepare_m2_power);
		// Margins are percentages of the screen. On a 1080 x 1920 display this label lands at left
		// 237 (1080*22/100 = 237.6, truncated) and top 115 (1920*6/100 = 115.2).
		setLayout(tv_prepare_m2_power,  width*22.0f/100,  height*6.0f/100);
		
		tv_prepare_m2_usb = (TextView) findViewById(R.id.tv_prepare_m2_usb);
		setLayout(tv_prepare_m2_usb,  width*60.0f/100,  height*18.0f/100);
		
		tv_prepare_m2_press = (TextView) findViewById(R.id.tv_prepare_m2_press);
		setLayout(tv_prepare_m2_press,  width*50.0f/100,  height*42.0f/100);
		
		// The back and setup buttons have model-specific ids, so each init method fills the same
		// two fields.
		btn_title_back = (Button) findViewById(R.id.btn_title_back_prepare_m2);
		btn_set_up = (Button) findViewById(R.id.btn_prepare_m2_setup);
	}
	
	
	/**
	 * 初始化M3S界面
	 */
	private void M3SinitUI() {
		tv_prepare_m3s_power = (TextView) findViewById(R.id.tv_prepare_m3s_power);
		setLayout(tv_prepare_m3s_power,  width*24.0f/100,  height*5.0f/100);
		
		tv_prepare_m3s_usb = (TextView) findViewById(R.id.tv_prepare_m3s_usb);
		setLayout(tv_prepare_m3s_usb,  width*42.0f/100,  height*48.0f/100);
		
		btn_title_back = (Button) findViewById(R.id.btn_title_back_prepare_m3s);
		btn_set_up = (Button) findViewById(R.id.btn_prepare_m3s_setup);
	}
	
	/**
	 * 监听事件
	 */
	private void onClickEvent() {
		Log.d("Act5_2_1_Prepare onClickEvent", "onClickEvent start");
		// The back button, the hardware back key and the mismatch dialog's OK all do the same
		// thing: stop polling, unregister the unplug handler, return to Act5_2_AddCamera with
		// typeError "1", and finish.
		btn_title_back.setOnClickListener(new View. OnClickListener() {
					 
					@Override
					public void onClick(View v) {
						Log.d(TAG, "=======返回键按下============");
						cancelTimer();
						USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
						Intent intent5_2 = new Intent(Act5_2_1_Prepare.this, Act5_2_AddCamera.class);
						intent5_2.putExtra("typeError", "1");
						startActivity(intent5_2);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						finish();
					}
				});
		btn_set_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Act5_2_1_Prepare btn_set_up", "onClickEvent begin");
				cancelTimer();
				USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
				// Setup passes the chosen model on to the installation screen under the same
				// "cameraModel" key.
				Intent intent = new Intent(Act5_2_1_Prepare.this, Act5_2_2_Installation.class);
				intent.putExtra("cameraModel", chooseedCameraModel);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		Log.d("Act5_2_1_Prepare onClickEvent", "onClickEvent end");
	}
	
	/**
	 * Casts the view's layout params to RelativeLayout.LayoutParams, so the view must sit in a
	 * RelativeLayout. The int cast truncates the double margins toward zero.
	 */
	private void setLayout(View view, double l, double t) {
		RelativeLayout.LayoutParams param;
		param = (RelativeLayout.LayoutParams) view.getLayoutParams();
		param.leftMargin = (int) l;
		param.topMargin = (int) t;
		view.setLayoutParams(param);
	}
	
	
	/**
	 * 显示类型不符对话框
	 */
	private void showTypeErrorDialog() {
		// Built with the activity as context, so it must run on the main thread; the timer task
		// reaches it through the handler for that reason.
		AlertDialog.Builder builder = new AlertDialog.Builder(Act5_2_1_Prepare.this);
		builder.setMessage(R.string.typeError);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelTimer();
				USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
				Intent intent5_2 = new Intent();
				intent5_2.setClass(Act5_2_1_Prepare.this, Act5_2_AddCamera.class);
				intent5_2.putExtra("typeError", "1");
				startActivity(intent5_2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		builder.show();
	}
	/**
	 *  当Activity页面销毁时
	 */
	@Override
	protected void onDestroy() {
		// Stops polling so the timer thread does not keep calling searchUSBAccessory after the
		// screen is gone.
		cancelTimer();
		Log.d(TAG, "===========onDestory==============");
		super.onDestroy();
	}
	
	/**
	 * 当按返回键时
	 */
	@Override  
	public void onBackPressed() {
		Log.d(TAG, "=======返回键按下============");
		cancelTimer();
		USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
		Intent intent5_2 = new Intent(Act5_2_1_Prepare.this, Act5_2_AddCamera.class);
		intent5_2.putExtra("typeError", "1");
		startActivity(intent5_2);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
    }
	
	
	/**
	 * 取消定时器
	 */
	private void cancelTimer(){
		// Cancels the task and timer if present and clears both fields, so calling it again, or
		// before polling ever started, only logs.
		Log.d("Act5_2_1_Prepare cancelTimer", "begin==");
		if(checkUsbTask!=null){
			checkUsbTask.cancel();
		}
		if(timer!=null){
			timer.cancel();
		}
		timer = null;
		checkUsbTask = null;
		Log.d("Act5_2_1_Prepare cancelTimer", "end==");
	}
}
