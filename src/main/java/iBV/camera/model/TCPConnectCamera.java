/*
 * Connects to the currently selected camera over three TCP sockets, opened in a fixed chain:
 * control first, then video, then audio. Each create method looks up the camera for
 * C.currentCameraMac and registers a TCPModel callback. On connect (104) the callback sends the
 * 140 connect request, and received bytes (109) go to a TCPDataProcess that shares this class's
 * handler. The handler moves the chain on when a channel reports success, and after audio it
 * starts the monitoring timers and announces the connection. Static flags, nightMessage and
 * globals in C carry the state between steps.
 */
package iBV.camera.model;

import andon.common.ByteOperator;
import andon.common.C;
import andon.common.Log;
import andon.common.TimerClass;
import andon.tcp.TCPModel;
import andon.tcp.TCPModelCallBack;

import android.os.Handler;
import android.os.Message;

import iBV.database.CameraInfo;
import iBV.protocol.local.CameraLocalProtocol;

public class TCPConnectCamera {
	final String TAG = "TCPConnectCamera ";
	private static TCPConnectCamera tcpConnectCamera;
	public static final int CHANNEL_CREAT_SUCCESS = 1;// 控制通道创建成功
	public static final int CHANNEL_CREAT_FAILED = 2;// 控制通道创建失败
	public static final int CHANNEL_VERIFY_SUCCESS = 3;// 数据通道 校验成功
	public static final int CHANNEL_VERIFY_FAILED = 4;// 数据通道 校验失败
	public static final int CHANNEL_ISUPGRADE_TRUE = 5;// 设备正在升级
	public static final int CHANNEL_ISUPGRADE_FALSE = 6;// 设备未升级
	
	/**收到视屏数据标志**/
	public static boolean  isReceiveFirstVideoData = false;
	/**收到音频数据标志**/
	public static boolean  isReceiveFirstAudioData = false;
	/**
	 * Cleared at the start of each createTcpControlChannel call, and posted to C.msgQueue once the
	 * audio channel succeeds, if it was set in between.
	 */
	public static Message nightMessage =null;

	private TCPConnectCamera() {
	}

	/**
	 * Lazily created single instance, so every caller shares the same handler and static state.
	 */
	public static TCPConnectCamera getTCPConnectCamera() {
		if (tcpConnectCamera == null) {
			tcpConnectCamera = new TCPConnectCamera();
		}
		return tcpConnectCamera;
	}

	/**
	 * msg.what picks the channel (1 control, 2 video, 3 audio) and arg1 == 1 means success; any
	 * other arg1 is ignored. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "Message msg===" + msg.what
					+ "msg.arg1===" + msg.arg1
					+ "C.isCameraupgrade====" + C.isCameraupgrade
					);
			switch (msg.what) {
			case CHANNEL_CREAT_SUCCESS:// 控制 通道连接成功
				switch (msg.arg1) {
				case 1:
					Log.d("TCPConnectCamera   handler ",
							"*****控制通道创建成功*****");
					// Reset on every new control connection, so video and audio only advance after
					// fresh first data arrives on this connection.
					isReceiveFirstVideoData = false;
					isReceiveFirstAudioData = false;
					// While a camera upgrade is pending the chain stops here: no video channel is
					// opened, and 204 is sent to whichever of the two screens' handlers exist.
					if (C.isCameraupgrade) {
						Log.d("TCPConnectCamera   handler ",
								"控制通道创建成功 开始发送心跳数据。。。");
						if (C.homePage != null && C.homePage.handler != null) {
							C.homePage.handler
									.sendEmptyMessage(204);// 发送升级命令
						}
						if (C.act5_2_2_Installation != null&& C.act5_2_2_Installation.updateHandler != null) {
							C.act5_2_2_Installation.updateHandler.sendEmptyMessage(204);// 发送升级命令
						}

					} else {
						createTcpVideoChannel();
					}
					break;
				default:
					break;
				}
				break;
			case 2:// 视频通道连接成功
				switch (msg.arg1) {
				case 1:
					Log.d("TCPConnectCamera   handler ",
							"*****视频通道创建成功*****");
					// Audio is opened only if first video data has already been flagged; otherwise
					// this success message has no effect.
					if(isReceiveFirstVideoData){
						createTcpAudioChannel();
					}
					break;
				default:
					break;
				}
				break;
			case 3:// 音频通道连接成功
				switch (msg.arg1) {
				case 1:
					Log.d("TCPConnectCamera   handler ",
							"*****音频通道创建成功*****");
					// Connection completion also waits on the first audio data flag.
					if(isReceiveFirstAudioData){
						Log.d("TCPConnectCamera   handler ",
								"音频通道创建成功 开始发送心跳数据。。。");
						// Keepalive sending and the video, alive and audio monitors all start
						// together, only after all three channels are up.
						TimerClass.getTimerInstance().startSendKeepAlive();//发送心跳
						TimerClass.getTimerInstance().startVideoMonitor();//监控视频
						TimerClass.getTimerInstance().startAliveMonitor();//监控心跳
						Log.e("TCPConnectCamera startAliveMonitor", "开始音频频数据监控====>");
						TimerClass.getTimerInstance().startAudioMonitor();//监控音频数据
						C.isReceiveData = true;
						// Stops the pending connect timeout, since the connection is now complete.
						CameraConnectControl.getCameraConnectControlInstance().camConnectCancle();
						// Screen and queue notifications are sent only when C.msgQueue exists;
						// C.isConnectSuccess is set either way.
						if (C.msgQueue != null) {
							if (C.homePage != null) {
								C.homePage.handler.sendEmptyMessage(100);
							}
							C.msgQueue.sendEmptyMessage(40008);// 创建UDT成功
							C.msgQueue.sendEmptyMessage(40002);// 连接摄像机 成功
						}
						if(nightMessage!=null && C.msgQueue != null){
							C.msgQueue.sendMessage(nightMessage);
						}
						C.isConnectSuccess = true;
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
	 * 创建TCP连接控制协议方法
	 */
	public void createTcpControlChannel() {
		final TCPDataProcess controlDataProcess = new TCPDataProcess(
				handler, C.CONTROL_SOCKET_ID);
		// Socket id is the connect index times ten plus the channel's socket ID; for example,
		// index 3 with socket ID 1 gives 31. Channels stay apart only while socket IDs are below
		// 10.
		final int id =  C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID;// TCP
		// Cleared before the early returns, so a stale message is dropped even when no socket is
		// created.
		nightMessage =  null;
		
		// With no camera list or no entry for the current MAC, the method returns silently and the
		// handler never hears from this channel.
		if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
			return;
		}
		CameraInfo camInfo = C.cameraInfoList.get(C.currentCameraMac);
		if (camInfo == null) {
			return;
		}
		String ip = camInfo.getIp();
		int port = camInfo.getPort();
		TCPModelCallBack tcpCallBack = new TCPModelCallBack() {
			@Override
			public boolean returnMsg(Message msg) {
				// A callback arriving after the camera list was emptied is refused with false.
				if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
					return false;
				}
				// Received control bytes are parsed as channel 0; the processor holds the shared
				// handler that reacts to channel-success messages.
				if (msg.what == 109) {
					byte[] data = (byte[]) msg.obj;
					controlDataProcess.processData(data, 0);
				}

				// 104 means the socket connected; the 140 request goes out on the same socket id.
				if (msg.what == 104) {
					//连接服务器成功
					byte[] data = CameraLocalProtocol.m140_connectCameraRequest();
					boolean isSendDataOK = TCPModel.getTcpModelInstance().sendData(id, data);
					Log.i("TCPConnectCamera createTcpControlChannel", "sendData 140 status:" + isSendDataOK + " data:" + ByteOperator.byteArrayToHexString(data));
				}

				// A failed connect is only logged, with no retry and no message to the handler.
				if (msg.what == 105) {
					Log.i("TCPConnectCamera createTcpControlChannel", "tcp control create failed");
				}
				return true;
			}
		};
		boolean isOK = TCPModel.getTcpModelInstance().createTCPSocket(id, ip, port, tcpCallBack);
		Log.d("TCPConnectCamera createTcpControlChannel", "create  control socket is " + isOK + " control socket ID:" + id);
	}

	/**
	 * 创建TCP连接视频方法
	 */
	public void createTcpVideoChannel() {
		final TCPDataProcess videoDataProcess = new TCPDataProcess(
				handler, C.VIDEO_SOCKET_ID);
		final int id = C.TCP_CONNECT_INDEX*10+C.VIDEO_SOCKET_ID;// TCP
		
		if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
			return;
		}
		CameraInfo camInfo = C.cameraInfoList.get(C.currentCameraMac);
		if (camInfo == null) {
			return;
		}
		String ip = camInfo.getIp();
		int port = camInfo.getPort();
		TCPModelCallBack tcpCallBack = new TCPModelCallBack() {
			@Override
			public boolean returnMsg(Message msg) {
				if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
					return false;
				}
				if (msg.what == 109) {
					byte[] data = (byte[]) msg.obj;
					// Every video packet restarts the video monitor before the data is parsed as
					// channel 1.
					TimerClass.getTimerInstance().startVideoMonitor();//监控视频
					videoDataProcess.processData(data, 1);
				}

				if (msg.what == 104) {
					//发送 140 数据
					byte[] data = CameraLocalProtocol.m140_connectCameraRequest();
					boolean isSendDataOK = TCPModel.getTcpModelInstance().sendData(id, data);
					Log.d("TCPConnectCamera createTcpVideoChannel", "isSendDataOK:" + isSendDataOK + " data:" + ByteOperator.byteArrayToHexString(data));
				}

				if (msg.what == 105) {
					Log.i("TCPConnectCamera createTcpControlChannel", "tcp video create failed");
				}
				return true;
			}
		};
		boolean isOK = TCPModel.getTcpModelInstance().createTCPSocket(id, ip, port, tcpCallBack);
		Log.d("TCPConnectCamera createTcpVideoChannel", "create video socket is " + isOK + " video socket ID:" + id);
	}

	/**
	 * 创建TCP连接音频方法
	 */
	public void createTcpAudioChannel() {
		final TCPDataProcess audioDataProcess = new TCPDataProcess(
				handler, C.AUDIO_SOCKET_ID);
		final int id = C.TCP_CONNECT_INDEX*10+C.AUDIO_SOCKET_ID;// TCP
		
		if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
			return;
		}
		CameraInfo camInfo = C.cameraInfoList.get(C.currentCameraMac);
		if (camInfo == null) {
			return;
		}
		String ip = camInfo.getIp();
		int port = camInfo.getPort();
		TCPModelCallBack tcpCallBack = new TCPModelCallBack() {
			@Override
			public boolean returnMsg(Message msg) {
				if (C.cameraInfoList == null || C.cameraInfoList.size() == 0) {
					return false;
				}
				if (msg.what == 109) {
					byte[] data = (byte[]) msg.obj;
					// Every audio packet restarts the audio monitor before the data is parsed as
					// channel 2.
					TimerClass.getTimerInstance().startAudioMonitor();//监控音频
					audioDataProcess.processData(data, 2);
				}

				if (msg.what == 104) {
					//发送 140 数据
					byte[] data = CameraLocalProtocol.m140_connectCameraRequest();
					boolean isSendDataOK = TCPModel.getTcpModelInstance().sendData(id, data);
					Log.d("TCPConnectCamera createTcpAudioChannel", "isSendDataOK:" + isSendDataOK + " data:" + ByteOperator.byteArrayToHexString(data));
				}

				if (msg.what == 105) {
					Log.i("TCPConnectCamera createTcpControlChannel", "tcp audio create failed");
				}
				return true;
			}
		};
		boolean isOK = TCPModel.getTcpModelInstance().createTCPSocket(id, ip, port, tcpCallBack);
		Log.d("TCPConnectCamera createTcpAudioChannel", "create audio socket is " + isOK + " audio socket ID:" + id);
	}

	
}
