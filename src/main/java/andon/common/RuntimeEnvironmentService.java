/*
 * Watches device conditions and turns each change into a Message posted to the shared C.msgQueue,
 * which onCreate creates before it registers anything that posts to it. Battery broadcasts,
 * connectivity broadcasts, call-state changes and a once-a-minute free-storage check each use
 * their own what code, with the value in arg1. onCreate also binds ProgramService and stores its
 * binder in C.iCameraOperator. onDestroy releases the timer, the call listener, both receivers and
 * the binding taken in onCreate.
 */
package andon.common;

import andon.http.HttpModel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

public class RuntimeEnvironmentService extends Service{
	
	private String TAG = "RuntimeEnvironmentService ";
	
	/**
	 * Converts the battery broadcast's level and scale extras into a percentage and posts it as
	 * what 701.
	 */
	private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver(){
	@Override
	public void onReceive(Context context, Intent intent) {
	    int rawlevel = intent.getIntExtra("level", -1);
	    int scale = intent.getIntExtra("scale", -1);
	    int status = intent.getIntExtra("status", 0);
	    int level = -1;
	    // Level stays -1 when either extra is missing or scale is zero; for example rawlevel 45
	    // and scale 50 give 4500 / 50 = 90.
	    if (rawlevel >= 0 && scale > 0) {
	        level = (rawlevel * 100) / scale;
	    }
	   // Posts only while the status is not charging; a level of -1 still passes the upper bound,
	   // so arg1 can be -1.
	   if(status!=BatteryManager.BATTERY_STATUS_CHARGING&&level<=100){
		   Message msg = new Message();
   	   	   msg.what =701;
   	      msg.arg1 =level;
   	      C.msgQueue.sendMessage(msg);
	   }
	   
	}
};
	
	
	Myreceiver mNetworkStateReceiver; 
	ServiceConnection conn;
	Timer timer;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The queue must exist before the receivers, the listener and the timer below are set up,
		// because each of them posts to it.
		C.msgQueue = new MsgQueue(getApplicationContext());
		PlayAlertSound.getPlayAlertSountInstance(getApplicationContext());
		PlayAlertSound.getPlayAlertSountInstance(getApplicationContext()).stop();
		TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener field is initialised when the service object is constructed, so it is
		// already set here.
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		
		mNetworkStateReceiver = new Myreceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		
		IntentFilter batteryChangedReceiverFilter = new IntentFilter();
		batteryChangedReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryChangedReceiverFilter);
		
		startTimerTask();
		
		startAppService();
		super.onCreate();
		Log.d(TAG+"onCreate", "end!");
	}

	private void startAppService(){
		// On disconnect every pending HTTP request is cancelled; on connect the binder is cast to
		// ICameraOperator, so ProgramService must return a binder that implements it.
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG+"startAppService", "Service unbound");
				HttpModel.getHttpModelInstance().cancelAllRequest();
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				C.iCameraOperator =  (ICameraOperator) service;
				Log.i(TAG+"startAppService", "Service bound success========>");
			}
		};
			
		Intent serIntent = new Intent(this,ProgramService.class);
		// BIND_AUTO_CREATE creates ProgramService if it is not running; the binding lasts until
		// unbindService in onDestroy.
		bindService(serIntent, conn, BIND_AUTO_CREATE);
		
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG+"onStart","end!");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Lets go of all that onCreate took, so a recreated service does not add to them.
		timer.cancel();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mNetworkStateReceiver);
		unregisterReceiver(batteryLevelReceiver);
		unbindService(conn);
		Log.d(TAG+"onDestroy","end!");
		super.onDestroy();
	}

	
	/**
	 * Maps the current connectivity to what 702: arg1 is 0 with no active network, 1 when wifi is
	 * connected and available, 2 when mobile is connected and 3 when it is not.
	 */
	class Myreceiver extends BroadcastReceiver {
		String TAG = "NetworkMonitorBroadcastReciver ";
		@Override
		public void onReceive(Context context, Intent intent) {
			try { 
				boolean netSataus = false; 
				// The active network is queried again on each check rather than stored, so the
				// result reflects the state at the time of each call.
				ConnectivityManager conManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);	
				if(conManager.getActiveNetworkInfo() != null) 
					netSataus = conManager.getActiveNetworkInfo().isAvailable();
				if(conManager.getActiveNetworkInfo() == null){
					Log.d(TAG+"onReceive"," \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					Message msg = new Message();
					msg.what = 702;
					msg.arg1 = 0;
					C.msgQueue.sendMessage(msg);
					return;
				}
				NetworkInfo.State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//获取wifi联接状态 
				if (NetworkInfo.State.CONNECTED==wifi && netSataus) {  
					Log.d(TAG+"onReceive"," WIFI2 true");
					Message msg = new Message();
					msg.what = 702;
					msg.arg1 = 1;
					C.msgQueue.sendMessage(msg);
					
					// The extra broadcast with C.wifiAction is sent only when wifi is up and
					// C.isSendWifiBroadcast is set.
					if(C.isSendWifiBroadcast){
						Intent wifiintent = new Intent();
						wifiintent.setAction(C.wifiAction);
						sendBroadcast(wifiintent);
					}
				}
				else if(conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=null){
					NetworkInfo.State gprs = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();//获取gprs联接状态
					if (NetworkInfo.State.CONNECTED==gprs) 
					{ 	
						Log.d(TAG+"onReceive"," GPRS1 true");
						Message msg = new Message();
						msg.what = 702;
						msg.arg1 = 2;
						C.msgQueue.sendMessage(msg);
					}
					else
					{ 
						Log.d(TAG+"onReceive"," GPRS1 false");
						Message msg = new Message();
						msg.what = 702;
						msg.arg1 = 3;
						C.msgQueue.sendMessage(msg);
					}
				}else{
					Log.d(TAG+"onReceive"," \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd1");
					Message msg = new Message();
					msg.what = 702;
					msg.arg1 = 0;
					C.msgQueue.sendMessage(msg);
				}
			} 
			catch(Exception e){
				e.printStackTrace();Log.d(TAG, "exception ----"+e.toString());}
		}



	}

	
	/**
	 * Maps call state to what 704: arg1 0 for ringing with the incoming number in obj, 1 for
	 * off-hook and 2 for idle.
	 */
	PhoneStateListener listener= new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
			 case TelephonyManager.CALL_STATE_RINGING:
				 	Message msg2 = new Message();
		   	   	   	msg2.what =704;
		   	   	 	msg2.arg1 =0;
		   		    msg2.obj = incomingNumber;
		   		     C.msgQueue.sendMessage(msg2);
		   		     Log.d(TAG+"onCallStateChanged", "CALL_STATE_RINGING:\ufffd\ufffd\ufffd\ufffd:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+incomingNumber);
		   		   break;
		     case TelephonyManager.CALL_STATE_OFFHOOK:
		    	 Message msg1 = new Message();
	   	   	   	msg1.what =704;
	   	   	 	msg1.arg1 =1;
	   	   	 	C.msgQueue.sendMessage(msg1);
		    	 Log.d(TAG+"onCallStateChanged", "CALL_STATE_OFFHOOK:\ufffd\ufffd\ufffd\ufffd");
		    	 break;
		     case TelephonyManager.CALL_STATE_IDLE:
		    	 Message msg = new Message();
		   	   	 msg.what =704;
		   	   	 msg.arg1 =2;
		   	   	 C.msgQueue.sendMessage(msg);
		    	 Log.d(TAG+"onCallStateChanged", "CALL_STATE_IDLE:\ufffd\u04b6\ufffd");
		    	 break;
			}
		} 
	};


	/**
	 * The task first runs 60 seconds after scheduling and then every 60 seconds on the Timer's own
	 * thread.
	 */
	public void startTimerTask(){
		timer = new Timer();
        TimerTask timerTask = new TimerTask(){
            	@Override
				public void run() {
            		timerTaskWork();
				}
            };
        timer.schedule(timerTask, 60*1000, 60*1000);
	}
	
	private void timerTaskWork(){
		long storage = getStorageVolume();
		// Posts what 703 only below 20 MB free; for example 15 MB free gives arg1 15.
		if(20>storage){
			Message msg = new Message();
  	   	  	 msg.what =703;
  	   	  	 msg.arg1 =(int)storage;
  	   	  	C.msgQueue.sendMessage(msg);
		}
	}
	// Available space in MB on external storage if mounted, otherwise on the data partition
	private long getStorageVolume(){
		String path;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	           path=Environment.getExternalStorageDirectory().getPath();
	        }else{
	           path=Environment.getDataDirectory().getPath();
	        }
        StatFs  statFs=new StatFs(path);

        // Both int results are stored as long, so their product is computed in long and does not
        // overflow int.
        long blockSize=statFs.getBlockSize();
        long availableBlocks=statFs.getAvailableBlocks();
	
        // Integer division truncates; for example 1000 blocks of 4096 bytes give 4,096,000 bytes,
        // which is 3 MB.
        return (availableBlocks*blockSize)/(1024*1024);
	}
	
}
