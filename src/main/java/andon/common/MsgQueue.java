/*
 * Handles app-wide events on an Android Handler, each picked by msg.what: phone battery, network
 * and call-state reports, camera link events, heartbeat ticks, night-mode and alert reports, and
 * push messages. Most branches read and write shared static state in C, such as connection flags,
 * the current camera MAC, the speak and audio flags and the home page. They then either call into
 * the camera, TCP or TUTK singletons or forward a code to C.homePage.handler. Camera commands go
 * over TCP when C.currentCameraConnectState is 0 and otherwise over TUTK, using the current
 * camera's connect info. The heartbeat branch reschedules itself through TimerClass, and the
 * power, wifi and speak branches turn numeric levels into dialogs or icons.
 */
package andon.common;

import andon.http.HttpModel;
import andon.http.HttpModelCallBack;
import andon.tcp.TCPModel;
import andon.tutk.TUTKModel;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import iBV.camera.model.AudioDataProcess;
import iBV.camera.model.CameraConnectControl;
import iBV.camera.model.SpeakDataProcess;
import iBV.database.CameraInfo;
import iBV.database.DataBaseOperator;
import iBV.login.act.Act2_1_Login;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.local.CameraLocalProtocol;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MsgQueue extends Handler
{
	public final String TAG = "MsgQueue ";
	private Context context ;
	public  static final int DISPLAY_IMAGE = 40001;//界面显示图片
	public  static final int SEND_KEEP_ALIVE_DATA = 40002 ;//心跳包发送的消息。
	
	public  static final int MONITOR_CONTROL_CHANNEL_DICONNECT = 40003;//处理摄像机断线
	public  static final int MONITOR_VIDEO_CHANNEL_DICONNECT = 40004;  //视频通道断线。
	public  static final int MONITOR_AUDIO_CHANNEL_DICONNECT = 40005; //音频通道断线。
	
	public static final int MONITOR_CONTROL_NIGHT_RESPONSE = 40006;//夜间模式消息
	public static final int MONTIOR_ALERT_NOTICATION = 40007;//报警通知
	public  static final int CAMERA_CONNECT_SUCCESS = 40008 ;  //连接摄像机成功。
	public  static final int CAMERA_CONNECT_FAILED = 40009 ; //连接摄像机失败。
	public  static final int CAMERA_RECONNECT_MSG = 40010  ; //重新连接摄像机。
	
	public  static final int CAMERA_WIFI_SINGNAL_LEVEL_MSG = 40011 ; //摄像机WiFi信号强度等级。
	public  static final int CAMERA_SPEAK_LEV = 40012 ; //对讲等级。
	
	
	/**
	 * The EVN codes deliver their value in msg.arg1. For EVN_PHONE_STAT the values 0, 1 and 2
	 * select the three call branches in handleMessage.
	 */
	public  static final int  EVN_POWER_VALUE = 701 ; //手机电量强度
	public  static final int  EVN_NETWORK_STAT = 702 ; //手机网络状态
	public  static final int  EVN_STORE_VALUE = 703 ; //手机内存
	public  static final int  EVN_PHONE_STAT = 704 ; //接听电话
	
	public static final int       GCM_PUST_MSG = 801 ;
	
	/**
	 * Holds the most recent low-battery dialog so its OK button can dismiss it; each new call to
	 * androidDevicePowerLow replaces it.
	 */
	AlertDialog alertDia ;
	
	
	public MsgQueue(Context context)
	{
		// The no-argument Handler constructor binds to the calling thread's looper. The
		// PlayAlertSound singleton is created with this context here, so later calls already find
		// it.
		super() ;
		this.context = context ;
		PlayAlertSound.getPlayAlertSountInstance(this.context) ;
	}
	
	public MsgQueue(Looper L)
	{
		// Binds to the given looper and leaves context unset.
		super(L);
	}

	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		
			case EVN_POWER_VALUE:
				int powLevel = msg.arg1;
				Log.d("MsgQueue getPowerLevel","===chanage batteryLevel===>level:"+powLevel) ;
				// On the first battery report after login, the dialog shows for any level at or
				// below 20, but only if the stored battery setting is 1. The level is recorded
				// either way, so the repeat check below compares against it.
				if(C.isFristLoginAccess_Power)
				{
					if(powLevel <= 20)
					{
					    DataBaseOperator db = new DataBaseOperator(context); 
					    int isSettingBattery = db.getSettingBattery();
					    db.close();
					    if(isSettingBattery == 1)
					    {
							//弹窗提示
							androidDevicePowerLow(powLevel) ;
					    }
					}
					C.powerAlertDialogVal=powLevel;
					C.isFristLoginAccess_Power = false;
					
				}
				// Past the first report, only the exact levels 20 and 10 can alert. Example: the
				// first report is 20, so the dialog shows and powerAlertDialogVal becomes 20; the
				// check below then sees 20 equal to it and skips a second dialog. A later report
				// of 10 differs, so it alerts and stores 10. A level of 15 never alerts here.
				if(powLevel ==20 || powLevel ==10)
				{
					boolean isForeground = C.isRunningForeground(context);
					DataBaseOperator db = new DataBaseOperator(context); 
					int isSettingBattery = db.getSettingBattery();
					db.close();
					Log.d("MsgQueue getPowerLevel","===chanage batteryLevel===>level:"+powLevel
							+" C.isConnectSuccess:"+C.isConnectSuccess+" isForeground:"+isForeground
							+" isSettingBattery:"+isSettingBattery+" C.powerAlertDialogVal:"+C.powerAlertDialogVal);
					
					if(C.isConnectSuccess && isForeground && isSettingBattery == 1 && powLevel !=C.powerAlertDialogVal)
					{
						C.powerAlertDialogVal=powLevel;
						//弹窗提示
						androidDevicePowerLow(powLevel) ;
					}
					
				}
				break ;
				
			case EVN_NETWORK_STAT:
				int networkStatus = msg.arg1 ;
				Log.d("MsgQueue handleMessage","network"+networkStatus);
				// Only the stored value matters to other code; the inner switch just logs it, and
				// values outside 0 to 3 are stored without a log.
				C.currentNetworkStates = networkStatus;
				switch(networkStatus)
				{
					case 0:
					   	Log.d("MsgQueue handleMessage","no network");
					   	break;
					
					case 1:
					   	Log.d("MsgQueue handleMessage","wifi");
					   	break;
					
					case 2:
					   	Log.d("MsgQueue handleMessage","GPRS");
					   	break;
					
					case 3:
					   	Log.d("MsgQueue handleMessage","other");
					   	break;
				}
				break ;
			
			case EVN_STORE_VALUE:
				Log.d("MsgQueue handleMessage","sub:"+msg.arg1+"M low val20M");
				
				break ;
				
				
			case EVN_PHONE_STAT:
				
				int phoneStatus = msg.arg1 ;
				switch(phoneStatus)
				{
					// Branches 0 and 1 both pause audio playback if it is on. All three branches
					// end any active talk session and stop the alert sound, and only branch 2
					// leaves C.isHungup true.
					case 0:
						Log.d("MsgQueue handleMessage","call phone"+msg.obj);
						if(C.audioStat)
						{
							AudioDataProcess.getAudioDataProcessInstance().stop() ;
						}
							
						if(C.speakStat)
						{
							// The callback consumes nothing, so the camera's reply to
							// stopCameraSpeak is not acted on. The local speak flag and speak
							// processor are cleared straight away instead.
							Handler handler = new Handler( new Callback()
							{
		
									@Override
									public boolean handleMessage(Message arg0)
									{
		
									  return false ;
									}
							
							}
							);
							
							C.iCameraOperator.stopCameraSpeak(handler);
							C.speakStat = false ;
							SpeakDataProcess.getSpeakDataProcessInstance().stop() ;
						}
						C.isHungup = false;
						PlayAlertSound.getPlayAlertSountInstance(context).stop() ;
						break ;
					
					case 1:
						Log.d("MsgQueue handleMessage","answer");
						if(C.audioStat)
						{
							AudioDataProcess.getAudioDataProcessInstance().stop() ;
						}
							
						if(C.speakStat)
						{
							Handler handler = new Handler( new Callback()
							{
		
									@Override
									public boolean handleMessage(Message arg0)
									{
		
									  return false ;
									}
							
							}
							);
							
							C.iCameraOperator.stopCameraSpeak(handler);
							C.speakStat = false ;
							SpeakDataProcess.getSpeakDataProcessInstance().stop() ;
						}
						C.isHungup = false;
						PlayAlertSound.getPlayAlertSountInstance(context).stop() ;
						break ;
						
					case 2:
						Log.d("MsgQueue handleMessage","hungup");
						if(C.audioStat)
						{
							// Once the call ends, audio playback resumes if it was on. Talk is not
							// resumed: speakStat is cleared just as in the other branches.
							AudioDataProcess.getAudioDataProcessInstance().start() ;
						}
							
						if(C.speakStat)
						{
							Handler handler = new Handler( new Callback()
							{
		
									@Override
									public boolean handleMessage(Message arg0)
									{
		
									  return false ;
									}
							
							}
							);
							
							C.iCameraOperator.stopCameraSpeak(handler);
							C.speakStat = false ;
							SpeakDataProcess.getSpeakDataProcessInstance().stop() ;
						}
						C.isHungup = true;
						PlayAlertSound.getPlayAlertSountInstance(context).stop() ;
						break ;
				}
				
				break ;
				
			case DISPLAY_IMAGE:
				// Draws the last received frame only while connected and only when the home page,
				// its handler and its image view exist. A null lastBitmap leaves the previous
				// image in place.
				if(C.isConnectSuccess && C.homePage!=null)
				{
					if(C.homePage.handler!=null)
					{
						if(C.homePage.lv_browse!=null)
						{
							if(C.lastBitmap!=null)
							{
								// A fully transparent background lets the frame show through.
								C.homePage.iv_browse_bg.setBackgroundColor(Color.parseColor("#00000000"));
								C.homePage.lv_browse.setImageBitmap(C.lastBitmap);
								C.homePage.lv_browse.setImageDrawable(new BitmapDrawable(C.lastBitmap));
							}
						}
					}
				}

				
			    break;
				
				
				
			case SEND_KEEP_ALIVE_DATA:
				//发送心跳数据命令。
				Log.e("MsgQueue SEND_KEEP_ALIVE_DATA","开始发送心跳数据！。。。。。。。。。。。。。。。。");
				CameraLocalProtocol localProtocol = new CameraLocalProtocol();
				// A fresh command 156 packet is built on every tick.
				byte[] data = localProtocol.m156_keepCameraAlive(1234, 1, 1);
				if(C.currentCameraConnectState == 0)
				{
					//局域网发送心跳数据。
					Log.i("MsgQueue SEND_KEEP_ALIVE_DATA","send command 156 data:"+ByteOperator.byteArrayToHexString(data));
					// The TCP socket key is the connect index times ten plus the control socket
					// id; for example, index 2 and id 1 give key 21.
					Log.i("MsgQueue SEND_KEEP_ALIVE_DATA","sendData 156 contorl status:"+TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX * 10 + C.CONTROL_SOCKET_ID, data));
				}
				else
				{
					// Over TUTK, the heartbeat is sent only when the current camera has an entry
					// in cameraInfoList. Its connect info serves as the uid, and the channel is
					// one below the control socket id.
					if(null!=C.cameraInfoList&& null!=(C.cameraInfoList.get(C.currentCameraMac)))
					{
						if(null == C.cameraInfoList)
						{
							Log.d("MsgQueue ===>","cameraInfoList is null");
						}
						
						if(null == C.currentCameraMac)
						{
							Log.d("MsgQueue ===>","currentCameraMac is null");
						}
						
						if(null == C.cameraInfoList.get(C.currentCameraMac))
						{
							Log.d("MsgQueue ===>","C.cameraInfoList.get(C.currentCameraMac) is null");
						}
						
						String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
						Log.i("MsgQueue SEND_KEEP_ALIVE_DATA","send command 156 data:"+ByteOperator.byteArrayToHexString(data));
						Log.i("MsgQueue SEND_KEEP_ALIVE_DATA","sendData 156 status:"+TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID-1, data));
					}
				}
				// The next heartbeat is scheduled on every path, whether or not this send happened
				// or succeeded, so the ticks continue until the timer is stopped elsewhere.
				TimerClass.getTimerInstance().startSendKeepAlive();
				break ;
				
			case MONITOR_CONTROL_CHANNEL_DICONNECT:
				Log.d("MsgQueue MONITOR_CONTROL_CHANNEL_DICONNECT","control channel disconnect!");
				// The flags are set before camConnect so the reconnect runs with data reception
				// marked off and the reconnect state marked on.
				C.isReceiveData = false;
				C.isReconnectCamera = true;
				CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
				break ;
				
			case MONITOR_AUDIO_CHANNEL_DICONNECT:
				// Audio and video drops trigger a reconnect only while MonitorControl reports that
				// channel as monitored; a control-channel drop always reconnects.
				if(MonitorControl.getMonitorControlInstance().isMonitorAudio())
				{
					Log.d("MsgQueue MONITOR_AUDIO_CHANNEL_DICONNECT","AUDIO channel disconnect!");
					C.isReceiveData = false;
					C.isReconnectCamera = true;
					CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
				}
				break ;
				
			case MONITOR_VIDEO_CHANNEL_DICONNECT:
				if(MonitorControl.getMonitorControlInstance().isMonitorVideo())
				{
					Log.d("MsgQueue MONITOR_VIDEO_CHANNEL_DICONNECT","VIDEO channel disconnect!");
					C.isReceiveData = false;
					C.isReconnectCamera = true;
					CameraConnectControl.getCameraConnectControlInstance().camConnect(C.currentCameraMac);
				}
				break ;
				
			case MONITOR_CONTROL_NIGHT_RESPONSE:
				Log.i("MsgQueue MONITOR_CONTROL_NIGHT_RESPONSE", "接收到夜间模式消息：model:" + msg.arg1 + "status:" + msg.arg2
						+ "TS:" + msg.obj);
				int model = msg.arg1;
				boolean isEnter;
				if(msg.arg2 == 1) 
				{
					isEnter = true;
				}
				else
				{
					isEnter = false;
				}

				// msg.obj must print as a whole number; otherwise parseLong throws out of
				// handleMessage.
				Long ts = Long.parseLong(msg.obj.toString());
				C.enterNight = isEnter;
				C.nightMode =  model;
				C.nightModeTS = ts;
				
				C.isEnter =isEnter;
				
				// With a home page, it handles the night change itself. Without one, this handler
				// switches the camera's talk and audio streams directly.
				if(null!= C.homePage)
				{
					C.homePage.nightProcess(model, ts, isEnter);
					Log.i("MsgQueue MONITOR_CONTROL_NIGHT_RESPONSE", "处理的夜间模式消息：model:" + msg.arg1 + "status:" + msg.arg2
							+ "TS:" + msg.obj);
				}
				else
				{
					if(isEnter == true)
					{
						enterNight();
					}
					else
					{
						quitNight();
					}
					
				}
				break ;
			case MONTIOR_ALERT_NOTICATION:
					// Only arg2 equal to 1 is acted on. The sound plays only when the app is in
					// the foreground and the home page exists, and arg1 is passed through to
					// choose the alert.
					if(msg.arg2 == 1)
					{
						Log.d("MsgQueue  接收到报警通知：", msg.arg1 == 1 ? " 移动报警" : "声音报警");
						if(C.isRunningForeground(context))
						{
							if(null!= C.homePage)
							{
								C.homePage.playAlertMusice(msg.arg1);
							}
						}
						else
						{
							Log.d("MsgQueue  接收到报警通知：", "程序在后台不弹提示框，不出声音！");
						}
					}
					break ;
					
				case CAMERA_CONNECT_SUCCESS:
					// When the connected camera differs from the one stored for the user, or this
					// is the first connection since login, a visit is uploaded. The current MAC is
					// then saved, so reconnecting to the same camera uploads nothing.
					if(!C.currentCameraMac.equals(""))
					{
					    DataBaseOperator db = new DataBaseOperator(context);
					    String oldCmid=db.getCurrentUserCmid();
					    if(!C.currentCameraMac.equals(oldCmid) 
					    || C.isFristLoginAccess_Visit)
						{
					    	C.isFristLoginAccess_Visit=false;
					    	uploadCameraVisit(C.currentCameraMac);
						}
					    db.setCurrentUserCmid(C.currentCameraMac);
					    db.close();
					    
					}
					
					byte[] startAudioData ;
					// The arguments to request 306 differ by mode: with talk on they are (2, 1),
					// otherwise (1, 2). The second, otherwise form is the one the log marks as
					// opening audio.
					if(C.speakStat)
					{
						
						Log.e("MsgQueue speakStat","打开speak!");
						startAudioData  = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 2, 1);
					}
					else
					{
						Log.e("MsgQueue speakStat","打开aduio!");
						startAudioData  =  CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
					}
					Log.i("MsgQueue Audio", "send 306 data:"+ByteOperator.byteArrayToHexString(startAudioData));
					if(C.currentCameraConnectState == 0)
					{
						TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX * 10 + C.CONTROL_SOCKET_ID, startAudioData);
					}
					else
					{
						// Returning here also skips the notice to the home page below.
						if(C.cameraInfoList==null || C.cameraInfoList.size()==0) return ;
						CameraInfo camInfo = C.cameraInfoList.get(C.currentCameraMac);
						if(camInfo!=null)
						{
							String uid = camInfo.getConnectInfo();
							TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID-1, startAudioData);
						}
					}
					
					if(C.homePage!=null)
					{
						// Connect success, failure and reconnect each forward a different code to
						// the home page handler, which decides what to show.
						C.homePage.handler.sendEmptyMessage(205);
					}
					
					break ;
				case CAMERA_CONNECT_FAILED:
					
					if(C.homePage != null)
					{
						C.homePage.handler.sendEmptyMessage(206);
					}
					
					break ;
					
				case CAMERA_RECONNECT_MSG:
					
					if(C.homePage != null && C.homePage.handler != null)
					{
						C.homePage.handler.sendEmptyMessage(207);
					}
					
					break ;
					
				case CAMERA_WIFI_SINGNAL_LEVEL_MSG:
					int singnalLev = msg.arg1 ;
					C.wifiLastSignalLev = singnalLev ;
					displayCameraWifiSingnal(singnalLev) ;
					break ;
					
				case CAMERA_SPEAK_LEV:
					int speakLev = msg.arg1 ;
					displaySpeakLevel(speakLev) ;
					break;
					
				case GCM_PUST_MSG:
					Log.d("MsgQueue handleMessage","push msg:"+(String)msg.obj);
					boolean isRunning = C.isRunningForeground(context) ;
					Log.d("MsgQueue handleMessage","push msg:"+(String)msg.obj+"  isRunning:"+isRunning);
					// A system notification is posted only when the app is not in the foreground;
					// a foreground app gets no notice from this branch.
					if(!isRunning)
					{
						//创建notification
				        generateNotification(context,(String)msg.obj) ;
					}
					
					
					break ;
		}
		
	}
	
	
	/**
	 * Parses the push text as JSON, reads "aps" as text and parses that again to read "alert". Any
	 * parse error, missing key or empty alert makes it return "".
	 */
	public String analysisPushMessage(String msg)
	{
		String isMotionAlert = "" ;
		try
		{
			JSONTokener jsToObj = new JSONTokener(msg) ;
			JSONObject jsToData = (JSONObject)jsToObj.nextValue() ;
			String aps = jsToData.getString("aps") ;
			
			JSONTokener jsToObj1 = new JSONTokener(aps) ;
			JSONObject jsToData1 = (JSONObject)jsToObj1.nextValue() ;
			String alert = jsToData1.getString("alert") ;
			
			if(!"".equals(alert))
			{
				isMotionAlert = alert ;
			}
				
		}
		catch(Exception e)
		{
			
		}
		
		return isMotionAlert ;
	}
	
	
	
	private static void generateNotification(Context context, String message) 
	{
		// Keeps a per-camera counter in shared preferences, keyed by the current MAC. A missing or
		// empty value starts it at "1", "3" becomes "4", and a non-numeric value is left as it
		// was.
		if(null!=C.currentCameraMac && !C.currentCameraMac.equals(""))
		{
			DataBaseOperator db = new DataBaseOperator(context);
			String val = db.getSharepreference(C.currentCameraMac);
			if(null==val || val.equals(""))
			{
				
				db.setSharepreference(C.currentCameraMac,"1");
			}
			else
			{
				try
				{
					int valI = Integer.parseInt(val)+1;
					db.setSharepreference(C.currentCameraMac,valI+"");
				}
				catch(Exception es)
				{
					es.printStackTrace();
				}
			}
			db.close();
		}
		
	    int icon = R.drawable.app_icon;
	    long when = System.currentTimeMillis();
	    NotificationManager notificationManager = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    // This first Notification exists only to carry DEFAULT_ALL into the builder below, which
	    // replaces it.
	    Notification notification = new Notification(icon, message, when);
	    String title = context.getResources().getString(R.string.app_name);
	    notification.defaults=Notification.DEFAULT_ALL;
	    // Tapping the notification opens the login activity. CLEAR_TOP with SINGLE_TOP reuses an
	    // existing instance at the top instead of stacking a new one.
	    Intent notificationIntent = new Intent(context, Act2_1_Login.class);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	    		Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent intent = PendingIntent.getActivity(context, 0,
	    		notificationIntent, 0);
	    // The channel id and name are both the app name, so the builder below must use the same
	    // string to post to this channel.
	    notificationManager.createNotificationChannel(new NotificationChannel(title, title, NotificationManager.IMPORTANCE_DEFAULT));
	    notification = new Notification.Builder(context, title).setSmallIcon(icon).setTicker(message).setWhen(when).setDefaults(notification.defaults).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后消失
	    // The fixed id 0 makes each new push replace the previous notification instead of adding
	    // another.
	    notificationManager.notify(0, notification);
	}
	
	public void displayCameraWifiSingnal(int lev)
	{
		
		Drawable drawable = null;
		// No icon is set while disconnected. Above that, -71 picks signal1, -70 through -61 pick
		// signal2, and -60 or higher picks signal3.
		if(!C.isConnectSuccess) return ;
		//设置Wifi信号图标。
		if(lev<-70){
			drawable = context.getResources().getDrawable(R.drawable.homepage_signal1);
		}
		else if(lev>=-70 &&lev<-60){
			drawable = context.getResources().getDrawable(R.drawable.homepage_signal2);
		}
		else if(lev>=-60){
			drawable = context.getResources().getDrawable(R.drawable.homepage_signal3);
		}
		
	    if(null!= C.homePage && null!=C.homePage.iv_homeage_signalIntensity && drawable != null){
			
	    	C.homePage.iv_homeage_signalIntensity.setVisibility(View.VISIBLE);
			
	    	C.homePage.iv_homeage_signalIntensity.setBackgroundDrawable(drawable);
	    	
		}
	}
	
	
	public void displaySpeakLevel(int lev)
	{
		int drawable = 0;
		// The level bands are below 20, 20 to 34, 35 to 49, and 50 or more; for example, 34 shows
		// sound_one and 35 shows sound_two.
		if(lev<20){
			drawable = R.drawable.homepage_sound_zero;
		}
		else if(lev>=20 &&lev<35){
			drawable = R.drawable.homepage_sound_one;
		}
		else if(lev>=35 &&lev<50){
			drawable = R.drawable.homepage_sound_two;
		}
		else{
			drawable = R.drawable.homepage_sound_three;
		}
		
	    if(null!= C.homePage && null!=C.homePage.iv_homepage_voiceMark ){
			
	    	C.homePage.iv_homepage_voiceMark.setBackgroundResource(drawable);
	    	
		}
	    
	}
	
	
	public void androidDevicePowerLow(int powLevel)
	{
		
		String msgStr = context.getResources().getString(R.string.android_device_pow_low_msg);
		// The level is appended as a percentage, so 20 gives the resource text followed by " 20%".
		msgStr += " "+powLevel+"%";
		alertDia = new AlertDialog.Builder(context)
		.setMessage(msgStr)
		.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					// Returning true consumes every key, so the dialog closes only through back,
					// home, cancel or OK. Each of these closing paths stops the alert sound.
					if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_HOME)
					{
						PlayAlertSound.getPlayAlertSountInstance(context.getApplicationContext()).stop() ;
						dialog.dismiss();
					}
					return true;
				}
		
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				PlayAlertSound.getPlayAlertSountInstance(context.getApplicationContext()).stop() ;
			}
		})
		.setNegativeButton(context.getString(R.string.OK),	
				new DialogInterface.OnClickListener()
				{

			           @Override
					   public void onClick(DialogInterface dialog, int which)
			           {
						   if(alertDia!=null && alertDia.isShowing())  
						   {
							   alertDia.dismiss();
					       }
						   PlayAlertSound.getPlayAlertSountInstance(context.getApplicationContext()).stop() ;
					   }
				}
			   ).create();
		
		// An overlay window type lets the dialog show from a non-activity context. Android requires the
		// system alert window permission for this.
		alertDia.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);  
		// The alert sound starts only after the dialog is shown, so each dialog is paired with one
		// playback that its closing paths stop.
		alertDia.show();
		PlayAlertSound.getPlayAlertSountInstance(context).play() ;
		Log.i("MsgQueue androidDevicePowerLow","播放完底电报警音乐，弹出提示框~");
		
	}
	
	
	//上传摄像机访问记录。
	public void uploadCameraVisit(String cmid){
		// Returns quietly when the camera id is empty, the camera list is missing or empty, the
		// camera has no entry, or its enr is empty.
		if(cmid.equals("") || C.cameraInfoList==null 
				|| C.cameraInfoList.size()==0 || C.cameraInfoList.get(cmid)==null
				) return;
		String enr = C.cameraInfoList.get(cmid).getEnr();
		if(enr==null || enr.equals("")) return;
		CameraCloudProtocol cloudPro = new CameraCloudProtocol(context.getApplicationContext(),C.currentUserName,C.currentUserPWD);
		HttpModelCallBack callback = new HttpModelCallBack()
		{
			@Override
			public void returnMsg(android.os.Message msg)
			{
				if(msg.what==101)
				{
					Log.d("MsgQueue loginCam", "http request LoginCam OK!");
				}
				if(msg.what==102)
				{
					Log.d("MsgQueue loginCam", "http request LoginCam FAILED!");
				}
			}
		};
		// The body is built from C.currentCameraMac and the camera's enr, and request 26 posts it.
		// A false return is logged as a repeated request, and the callback only logs codes 101 and
		// 102.
		boolean isOK = HttpModel.getHttpModelInstance().httpPostRequest(26, iBV.protocol.clould.CameraCloudProtocolUrl.loginCam, cloudPro.LoginCam(C.currentCameraMac,enr), callback);
		if(!isOK){
			Log.d("MsgQueue getCameraList", "http request repeat!");
		}
	}
	private void enterNight() {
		Log.d("MsgQueue ", "打开声音关闭speak");
		// On entering night mode, talk is stopped if active and audio is started if off. In each
		// callback, what 1 updates the local processor, and what 2 with arg1 1 or another value
		// logs failure or timeout.
		if(C.speakStat)
		{
			Handler handler = new Handler( new Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					if(msg.what ==1)
					{
						SpeakDataProcess.getSpeakDataProcessInstance().stop() ;
					}
					else if(msg.what ==2)
					{
						if(msg.arg1 == 1)
						{
							Log.e("MsgQueue :nightProcess","关闭speak失败") ;
						}
						else
						{
							Log.e("MsgQueue :nightProcess","关闭speak超时") ;
						}
					}
					return false;
					
					
				}
			
			}
			);
			
			C.iCameraOperator.stopCameraSpeak(handler);
		}
		
		// The C speak and audio flags are not changed here; only the camera streams and the local
		// processors are.
		if(C.audioStat == false)
		{
			Handler handler = new Handler( new Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					if(msg.what ==1)
					{
						AudioDataProcess.getAudioDataProcessInstance().start() ;
					}
					else if(msg.what ==2)
					{
						if(msg.arg1 == 1)
						{
							Log.e("MsgQueue :nightProcess","打开audio失败") ;
						}
						else
						{
							Log.e("MsgQueue :nightProcess","打开audio超时") ;
						}
					}
					return false;
					
					
				}
			
			}
			);
			
			C.iCameraOperator.startCameraAudio(handler);
			
		}
	}

	private void quitNight() {
		// Reverses enterNight: talk restarts if the flag says it was on, and when the audio flag
		// is off, the audio stream that night mode opened is closed again.
		if(C.speakStat)
		{
			Handler handler = new Handler( new Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					if(msg.what ==1)
					{
						SpeakDataProcess.getSpeakDataProcessInstance().start() ;
					}
					else if(msg.what ==2)
					{
						if(msg.arg1 == 1)
						{
							Log.e("MsgQueue :nightProcess","打开speak失败") ;
						}
						else
						{
							Log.e("MsgQueue :nightProcess","打开speak超时") ;
						}
					}
					return false;
					
					
				}
			
			}
			);
			
			C.iCameraOperator.startCameraSpeak(handler);
		}
		
		if(C.audioStat == false)
		{
			Handler handler = new Handler( new Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					if(msg.what ==1)
					{
						AudioDataProcess.getAudioDataProcessInstance().stop() ;
					}
					else if(msg.what ==2)
					{
						if(msg.arg1 == 1)
						{
							Log.e("MsgQueue :nightProcess","关闭audio失败") ;
						}
						else
						{
							Log.e("MsgQueue :nightProcess","关闭audio超时") ;
						}
					}
					return false;
					
					
				}
			
			}
			);
			
			C.iCameraOperator.stopCameraAudio(handler);
			
		}
	}
}
