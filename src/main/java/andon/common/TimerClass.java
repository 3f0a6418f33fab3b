/*
 * A lazily created singleton whose single Timer ticks every second and advances several
 * independent countdowns. Each countdown runs only while its flag is set by a start method. A
 * running countdown counts once per tick, and when it reaches its limit it posts an empty message
 * with its own code to C.msgQueue and restarts from zero. Because the start methods also reset the
 * count, calling one again before the limit postpones the message, so the countdown works as a
 * watchdog. The camera-connect countdown posts nothing and switches itself off when it reaches its
 * limit.
 */
package andon.common;

import java.util.Timer;
import java.util.TimerTask;

public class TimerClass {
	private String TAG = "TimerClass ";
	public static TimerClass timerClass;
	
	private boolean ConnectCameraMonitor=false;
	private int  ConnectCameraMonitor_num = 0;
	private final int ConnectCameraMonitor_Count = 10;
	
	private boolean mStartSendKeepAlive=false;
	private int  mStartSendKeepAlive_Num = 0;
	private final int mStartSendKeepAlive_Count =30;
	
	private boolean mStartAliveMonitor=false;
	private int  mStartAliveMonitor_Num = 0;
	private final int mStartAliveMonitor_Count = 120;
	
	private boolean mVideoMonitor=false;
	private int  mVideoMonitor_Num = 0;
	private final int mVideoMonitor_Count = 10;
	
	private boolean mAudioMonitor=false;
	private int  mAudioMonitor_Num = 0;
	private final int mAudioMonitor_Count = 10;
	
	Timer timer;
	TimerTask timerTask;
	
	/**
	 * The first call creates the instance, and with it the Timer that starts ticking.
	 */
	public static TimerClass getTimerInstance(){
		if(null==timerClass){
			timerClass = new TimerClass();
		}
		return timerClass;
	}
	
	private TimerClass() {
		timer = new Timer();
        timerTask = new TimerTask(){
            	@Override
				public void run() {
            		if(ConnectCameraMonitor){
            			if(ConnectCameraMonitor_num<ConnectCameraMonitor_Count){
            				ConnectCameraMonitor_num++;
            			}else{
            				ConnectCameraMonitor_num=0;
            				ConnectCameraMonitor=false;
            			}
            		}
            		if(mStartSendKeepAlive){
            			// With a limit of 30 the count goes from 0 to 30 over 30 ticks, and the
            			// 31st tick posts 40002, so the message repeats about every 31 seconds
            			// while the countdown runs.
            			if(mStartSendKeepAlive_Num<mStartSendKeepAlive_Count){
            				mStartSendKeepAlive_Num++;
            			}else{
            				mStartSendKeepAlive_Num=0;
            				C.msgQueue.sendEmptyMessage(40002);
            			}
            		}
            		if(mStartAliveMonitor){
            			if(mStartAliveMonitor_Num<mStartAliveMonitor_Count){
            				mStartAliveMonitor_Num++;
            			}else{
            				mStartAliveMonitor_Num=0;
            				C.msgQueue.sendEmptyMessage(40003);
            			}
            		}
            		if(mVideoMonitor){
            			if(mVideoMonitor_Num<mVideoMonitor_Count){
            				mVideoMonitor_Num++;
            			}else{
            				mVideoMonitor_Num=0;
            				C.msgQueue.sendEmptyMessage(40004);
            				
            				
            			}
            		}
            		if(mAudioMonitor)
            		{
            			if(mAudioMonitor_Num<mAudioMonitor_Count)
            				mAudioMonitor_Num++;
            			else
            			{
            				mAudioMonitor_Num=0;
            				C.msgQueue.sendEmptyMessage(40005); 		
            			}
            		}
				}
            };
            
        // The first tick comes 1 ms after construction, then one tick every 1000 ms.
        timer.schedule(timerTask, 1, 1000);
	}
	
	/**
	 * 十秒内没有接收到数据则认为摄像头已经离线
	 */
	public void startVideoMonitor(){
		// Resetting the count here restarts the 10-tick window, so calling it repeatedly keeps
		// 40004 from being posted.
		mVideoMonitor = true;
		mVideoMonitor_Num = 0;
	}
	public void closeVideoMonitor(){
		mVideoMonitor = false;
		mVideoMonitor_Num = 0;
	}
	public void startAudioMonitor(){
		mAudioMonitor = true;
		mAudioMonitor_Num = 0;
	}
	public void closeAudioMonitor(){
		mAudioMonitor = false;
		mAudioMonitor_Num = 0;
	}
	
	public void startAliveMonitor(){
		mStartAliveMonitor=true;
		mStartAliveMonitor_Num=0;
	}
	public void closeAliveMonitor(){
		mStartAliveMonitor=false;
		mStartAliveMonitor_Num=0;
	}
	public void startSendKeepAlive(){
		mStartSendKeepAlive = true;
		mStartSendKeepAlive_Num=0;
	}
	public void closeSendAlive(){
		mStartSendKeepAlive = false;
		mStartSendKeepAlive_Num=0;
	}
	
	/**
	 * Leaves the camera-connect countdown and the Timer itself running.
	 */
	public void closeAllMonitor(){
		closeAliveMonitor();
		closeAudioMonitor();
		closeSendAlive();
		closeVideoMonitor();
	}
}
