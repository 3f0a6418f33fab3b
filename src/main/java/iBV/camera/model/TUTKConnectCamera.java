/*
 * Connects to the selected camera over TUTK, using the uid taken from the camera's connect info.
 * createTutk registers a callback that reacts to three codes. On 901 (session created) it opens
 * the control channel, and on 903 (channel created) it sends the 140 request on channel arg1. On
 * 905 it routes data by arg1 (0 control, 1 video, 2 audio) to one of three TUTKDataProcess
 * instances. Those processors share the handler, which chains control success to the video
 * channel, video to audio, and audio to timers, timeout cancel and success notifications.
 */
package iBV.camera.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.common.TimerClass;
import andon.tutk.TUTKModel;
import andon.tutk.TUTKModelCallBack;

import android.os.Handler;
import android.os.Message;

import iBV.database.CameraInfo;
import iBV.protocol.local.CameraLocalProtocol;

/**
 * @Description:TUTK连接摄像机逻辑处理类
 */
public class TUTKConnectCamera {
	final String TAG = "TUTKConnectCamera ";
	private static TUTKConnectCamera tutkConnectCamera;
	public static final int TUTK_CREAT_SUCCESS = -1;
	public static final int TUTK_CREAT_FAILED = -2;
	public static final int TUTK_CHANNEL_CREAT_SUCCESS = -3;
	public static final int TUTK_CHANNEL_CREAT_FAILED = -4;
	    
	public static final int CHANNEL_CREAT_SUCCESS = 1;// 控制通道创建成功
	public static final int CHANNEL_CREAT_FAILED = 2;// 控制通道创建失败
	public static final int CHANNEL_VERIFY_SUCCESS = 3;// 数据通道 校验成功
	public static final int CHANNEL_VERIFY_FAILED = 4;// 数据通道 校验失败
	public static final int CHANNEL_ISUPGRADE_TRUE = 5;// 设备正在升级
	public static final int CHANNEL_ISUPGRADE_FALSE = 6;// 设备未升级
	
	/**
	 * Set by each createTutk call; the channel methods use whatever uid was stored last, so
	 * createTutk must run first.
	 */
	private String uid = "";
	
	/**
	 * Built once in the constructor of the single instance and reused for every later connection.
	 */
	TUTKDataProcess controlDataProcess;//控制通道数据处理类
	TUTKDataProcess videoDataProcess;//视频通道数据处理类
	TUTKDataProcess audioDataProcess;//音频通道数据处理类

	public static Message nightMessage =null;

	public static TUTKConnectCamera getTUTKConnectCamera() {
		if (tutkConnectCamera == null) {
			tutkConnectCamera = new TUTKConnectCamera();
		}
		return tutkConnectCamera;
	}
	
	/**
	 * Field initializers run before the constructor body, so handler is already non-null when
	 * passed here. Channel numbers are the socket IDs minus one.
	 */
	private TUTKConnectCamera() {
		controlDataProcess = new TUTKDataProcess(handler, C.CONTROL_SOCKET_ID-1);
		videoDataProcess = new TUTKDataProcess(handler, C.VIDEO_SOCKET_ID-1);
		audioDataProcess = new TUTKDataProcess(handler, C.AUDIO_SOCKET_ID-1);
	}

	/**
	 * Unlike the TCP path, this has no upgrade check and no wait for first video or audio data:
	 * each success immediately opens the next channel.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 控制 通道连接成功
				switch (msg.arg1) {
				case 1:
					createTUTKVideoChannel();
					break;
				default:
					break;
				}
				break;
			case 2:// 视频通道连接成功
				switch (msg.arg1) {
				case 1:
					createTUTKAudioChannel();
					break;
				default:
					break;
				}
				break;
			case 3:// 音频通道连接成功
				switch (msg.arg1) {
				case 1:
					//视频监控开启
					TimerClass.getTimerInstance().startVideoMonitor();
					//心跳发送开启
					TimerClass.getTimerInstance().startSendKeepAlive();
					//摄像机心跳监控开启
					TimerClass.getTimerInstance().startAliveMonitor();
					//音频监控开启
					TimerClass.getTimerInstance().startAudioMonitor();
					// Marks data as flowing before the connect timeout is cancelled and listeners
					// are notified.
					C.isReceiveData = true;
					//关闭连接超时
					CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();

					// The 100, 40008 and 40002 notifications require C.msgQueue;
					// C.isConnectSuccess is set regardless.
					if(C.msgQueue != null){
						if(C.homePage != null){
							C.homePage.handler.sendEmptyMessage(100);
						}
						C.msgQueue.sendEmptyMessage(40008);// 创建连接成功
						C.msgQueue.sendEmptyMessage(40002);// 连接摄像机 成功
					}
					C.isConnectSuccess = true;
					// Replays a message stored during this connection; it was cleared when the
					// control channel was created.
					if(nightMessage!=null && C.msgQueue != null){
						C.msgQueue.sendMessage(nightMessage);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * 创建TUTK 连接
	 */
	public void createTutk() {
		if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
			return;
		}
		CameraInfo camInfo = C.cameraInfoList.get(C.currentCameraMac);
		if (camInfo == null) {
			return;
		}
		uid = camInfo.getConnectInfo();
		TUTKModelCallBack tutkCallBack = new TUTKModelCallBack() {
			@Override
			public void returnMsg(Message msg) {
				// Once the camera list is emptied, all further session events are ignored.
				if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
					return;
				}
				switch (msg.what) {
				case 901:// server create socket
					// Tutk 创建成功 创建控制通道
					createTUTKControlChannel();
					break;
				case 902:// server create socket failed
					Log.i(TAG+"createTutk", " tutk create failed!");
					break;
				case 903: {
					Log.i(TAG+"createTutk", "tutk control channel create success!" + msg.arg1);
					//向摄像机发送 140 报文
					byte[] requestdata = CameraLocalProtocol.m140_connectCameraRequest();
					boolean isSendDataOK = false;
					// The 140 request goes to the channel that just reported creation, given in
					// arg1.
					TUTKModel.getTutkModelInstance().sendData(uid, msg.arg1, requestdata);
					Log.i(TAG+"createTutk", "sendData 140 status:" + isSendDataOK + " data:" + ByteOperator.byteArrayToHexString(requestdata));
				}
					break;
				case 905:
					// Null payloads are skipped, and channel numbers other than 0–2 are dropped.
					if (msg.obj != null) {
						byte[] data = (byte[]) msg.obj;
						switch (msg.arg1) {
						case 0:// 控制通道
							controlDataProcess.processData(data);
							break;
						case 1:// 视频通道
							videoDataProcess.processData(data);
							break;
						case 2:// 音频通道
							audioDataProcess.processData(data);
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// The result is only logged; progress continues through the 901 and 902 callbacks.
		boolean isOK = TUTKModel.getTutkModelInstance().createTUTK(uid, tutkCallBack);
		Log.d(TAG+"createTutk", "create TUTK socket is " + isOK + " control socket uid:" + uid);
	}

	/**
	 * 创建控制通道
	 */
	public void createTUTKControlChannel() {
		// Clearing here means each new session starts without a pending message to replay.
		nightMessage =  null;
		boolean isOK = TUTKModel.getTutkModelInstance().createTUTKChannel(uid, C.CONTROL_SOCKET_ID-1);
		if(!isOK){
			Log.i(TAG+"createTUTKControlChannel", "create TUTK Control Channel failed!");
		}
	}
	/**
	 * 创建视频通道
	 */
	public void createTUTKVideoChannel(){
		boolean isOK  = TUTKModel.getTutkModelInstance().createTUTKChannel(uid, C.VIDEO_SOCKET_ID-1);
		if(!isOK){
			Log.i(TAG+"createTUTKVideoChannel", "create TUTK Video Channel failed!");
		}
	}
	/**
	 * 创建音频通道
	 */
	public void createTUTKAudioChannel() {
		boolean isOK = TUTKModel.getTutkModelInstance().createTUTKChannel(uid, C.AUDIO_SOCKET_ID-1);
		if (!isOK) {
			Log.i(TAG+"createTUTKAudioChannel", "create TUTK Audio Channel failed!");
		}
	}

}
