/*
 * Drives camera reconnection as a singleton. camConnect closes the running monitors, clears the
 * connection flags and schedules a task every 30 s that posts CONNECT_CAMERA to handler, which
 * calls C.iCameraOperator.connectCamera. isRunning stops a second call from starting another timer
 * while one runs. camConnectCancle stops the timer and clears that state so camConnect can start
 * again.
 */
package iBV.camera.model;

import andon.common.C;
import andon.common.Log;
import andon.common.TimerClass;
import andon.tcp.TCPModel;
import andon.tutk.TUTKModel;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CameraConnectControl {
	public static CameraConnectControl camConnCont;
	private String TAG = "CameraConnectControl ";
	boolean isRunning = false;
	int connectCount = 0;

	private CameraConnectControl() {
		super();
	}

	public static CameraConnectControl getCameraConnectControlInstance() {
		if (camConnCont == null) {
			camConnCont = new CameraConnectControl();
		}
		return camConnCont;
	}

	private final int CONNECT_CAMERA = 1;// 重新连接Handler标示
	/**
	 * Built on the calling thread's Looper, so connectCamera runs on the thread that created the
	 * singleton rather than on the timer thread. The camera list and MAC are checked again because
	 * they may change between a tick and its handling.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CONNECT_CAMERA) {// 连接摄像机
				Log.d(TAG + "handler", "CONNECT_CAMERA  C.currentCameraMac:" + C.currentCameraMac);
				if (C.cameraInfoList != null && C.cameraInfoList.size() > 0
						&& C.currentCameraMac != null
						&& !C.currentCameraMac.equals(""))
					C.iCameraOperator.connectCamera();// 连接摄像机
			}
			return false;
		}
	});
	Timer timer = null;

	// 连接摄像机
	public void camConnect(String camMac) {
		Log.d(TAG + "camConnect", "开始连接。。。。。。");
		if (C.cameraInfoList != null && C.cameraInfoList.size() > 0
				&& !C.currentCameraMac.equals("")) {
			if (!isRunning) {
				isRunning = true;
				if (C.isReconnectCamera) {
					C.msgQueue.sendEmptyMessage(40010);
				}

				// 关闭本地数据发送
				TimerClass.getTimerInstance().closeAliveMonitor();
				// 关闭接收音频数据处理线程
				TimerClass.getTimerInstance().closeAudioMonitor();
				// 关闭接收视频数据处理线程
				TimerClass.getTimerInstance().closeVideoMonitor();
				// 关闭发送断开信息处理线程
				TimerClass.getTimerInstance().closeSendAlive();

				// A cancelled Timer cannot schedule again, so each cancel below also sets timer to
				// null and a new one is made here.
				if (timer == null)
					timer = new Timer();
				TimerTask timerTast = new TimerTask() {
					@Override
					public void run() {
						Log.d(TAG + "timerTast", "connectCount:" + connectCount
								+ "    isReceiveData:" + C.isReceiveData);
						// Each 30 s tick tries to connect until four attempts are used. A tick
						// that sees isReceiveData marks the connection successful; otherwise,
						// after four tries, TUTK, TCP and the monitors are closed. Both paths
						// clear isRunning and reset connectCount; only the failure path posts
						// 40009.
						if (connectCount < 4 || C.isReceiveData) { // 最多连接4次
							if (!C.isReceiveData) { // 如果没有握手成功
								handler.sendEmptyMessage(CONNECT_CAMERA);
								connectCount = connectCount + 1;
							} else {
								timer.cancel();
								timer = null;
								C.isConnectSuccess = true;
								connectCount = 0;

								isRunning = false;
							}
						} else {
							timer.cancel();
							timer = null;
							TUTKModel.getTutkModelInstance().stopAllTUTK();// 关闭TUTK连接
							TCPModel.getTcpModelInstance().closeAllTcpSocket();// 关闭Tcp连接
							TimerClass.getTimerInstance().closeAllMonitor();// 关闭线程
							isRunning = false;
							C.msgQueue.sendEmptyMessage(40009);
							connectCount = 0;
						}

					}
				};
				// Both flags are cleared before the first tick so only data arriving after this
				// call counts as success. Ticks at 0, 30, 60 and 90 s send the four attempts, and
				// the tick at 120 s takes the failure path if no data has arrived.
				C.isConnectSuccess = false; //连接标志位关闭
				C.isReceiveData = false;    //接收数据标志位关闭
				timer.schedule(timerTast, 0L, 30000);// 立即开始，每隔30秒执行一次

			} else {
				Log.d(TAG + "camConnect", "已启动连接。。。。。。");
			}

		} else { 
			// With no camera list or an empty current MAC, message 100 goes to the home page
			// handler instead.
			if (C.homePage != null)
				C.homePage.handler.sendEmptyMessage(100);
		}

	}

	// 断开摄像机连接
	public void camDisconnect() {
		C.iCameraOperator.disconnectCamera();
	}

	/**
	 * Stops retrying without closing TUTK, TCP or the monitors and without posting any result
	 * message.
	 */
	public void camConnectCancle() {
		isRunning = false;
		connectCount = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;

		}
	}
}
