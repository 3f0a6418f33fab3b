/*
 * Walks a camera through being added: it finds it over USB, sets up its Wi-Fi, reads its identity,
 * may update its firmware, and registers it to the cloud before opening the homepage. Every 2 s a
 * timer searches for the USB accessory and, if the model matches, opens a link. usbHandler then
 * chains requests and replies (01→2, 03→4, 05→6, 07→8, 11→12), and each reply triggers the next
 * request. Unplugging after reply 12 starts updateHandler's sequence: version check, optional
 * download, TCP connect, file push, restart, UDP search. That sequence ends in cloud registration,
 * whose result cloudRegisterHandler handles. Camera fields filled from USB replies and static
 * flags on C (isInstalling, isSendWifiBroadcast) link these stages, and closeAllConnect undoes
 * them on every exit.
 */
package iBV.add.camera;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.Log;
import andon.common.R;
import andon.openTicket.act.Act8_1_openTicketAct;
import andon.uploadLog.model.DownLoadFile;
import andon.usb.USBConnectCamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iBV.addCamera.model.AddCameraModel;
import iBV.camera.act.Act4_1_Homepage;
import iBV.camera.model.Act7_2_FirmwareUpdateModel;
import iBV.database.CameraInfo;
import iBV.database.DataBaseOperator;
import iBV.database.InspectFirmwareInfo;
import iBV.usb.protocol.USBProtocolEntity;
import iBV.usb.protocol.USBReturnedMsg;
import iBV.usb.protocol.USBReturnedMsgDecode;
import iBV.usb.protocol.USBReturnedMsgEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Act5_2_2_Installation extends ControlActivity {
	private final String TAG="Act5_2_2_Installation  ";
	/**
	 * what code that ticketHandler accepts, used to move an error code from the TCP timeout timer
	 * thread onto the handler's thread.
	 */
	private final static int openTicket=101;
	
	private Button btn__title_cancel;
	private ImageView iv_progress_icon;
	private TextView tv_progress_content_line1, tv_progress_content_line2;
	private RelativeLayout rl__progress_rate;
	private ImageView iv_progress_rotate;
	private TextView tv_progress_rate_num;
	private Animation anim_progress_rotate;
	/**
	 * Becomes true only when reply 12 is fully decoded; after that an unplug (504) continues the
	 * install instead of failing it, and send/receive errors (510/511) are ignored.
	 */
	private boolean isAllowUnPlugUSB = false;
	/**
	 * Seconds spent searching for the USB accessory, advanced by 2 per timer tick; the search
	 * gives up when it reaches 10.
	 */
	private int waitCount = 0;
	private String currentCameraModel;
	/**
	 * wifi_ssid is kept in quoted form; wifi_allowedkeyMgmt is "1" for WPA_PSK, "0" for anything
	 * else, and stays "" when the current network isn't found among configured ones, which
	 * suppresses the share dialog.
	 */
	private String wifi_ssid = "", wifi_allowedkeyMgmt = "", wifi_pwd = "";
	private EditText et_dialog_wifi_share_password;
	private Button btn_dialog_ticket_error_no, btn_dialog_ticket_error_yes;
	private Dialog ticketDialog;
	private TextView tv_dialog_ticket_error_message;
	private TextView tv_dialog_wifi_share_title;
	/**
	 * Filled with 3 for each error code returned by the ticket activity.
	 */
	private Map<String, Integer> errorCountMap = new HashMap<String, Integer>();
	/**
	 * Filled from USB replies 8 (mac, enr, uid) and 12 (versions, model, type, ip), then read by
	 * changeCamera, checkVersion, registerCameraToCloud and the UDP search.
	 */
	private String camera_mac = "", camera_enr = "", camera_uid = "", firmwareVersion = "", productType = "",
			hardwareVersion = "", productModel = "", cameraIp = "";
	/**
	 * Last code shown in the ticket dialog; the "yes" button forwards it to the ticket activity.
	 */
	private String currentErrorCode = "";
	/**
	 * Drives only the USB search; once cancelled, a java.util.Timer accepts no new tasks, so the
	 * search cannot restart inside this activity.
	 */
	private final Timer timer = new Timer();
	private AddCameraModel addCameraModel;
	/**
	 * Increased on every checkVersion call; updateHandler retries a failed check only while it is
	 * below 3.
	 */
	private int checkVersionTryCount = 0;
	private final int USB_TYPE_ERROR = 400;
	private Act7_2_FirmwareUpdateModel act7_2_FirmwareUpdateModel;
	private String firmwareFileName = "";
	/**
	 * Progress percentage: 0–50 covers the download and 50–100 covers sending the file to the
	 * camera.
	 */
	private int rate_of_progress = 0;
	private TextView tv_test;
	/**
	 * TCP connect attempts since the download finished; the timeout task gives up once it reaches
	 * 4.
	 */
	private int tcpConnectCount = 0;
	private boolean isUSBConnect = false;
	private boolean isDownLoad = false;
	/**
	 * Set by changeCamera; tells closeAllConnect that the camera list was altered and the previous
	 * camera must be restored.
	 */
	private boolean isTcpConnect = false;
	/**
	 * Set when registration starts so that a later UDP search result does not register a second
	 * time.
	 */
	private boolean isCloudRegister = false;
	private String testStr = "";
	private String latestVersion = "";
	/**
	 * Runs on the main thread, so timer tasks post here (502, USB_TYPE_ERROR) instead of touching
	 * the UI themselves.
	 */
	Handler usbHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 摄像头类型错误
			case USB_TYPE_ERROR:
				showTypeErrorDialog();
				break;
			// USB连接建立失败
			case 502:
				// Reached from the onCreate search timeout and from a refused reply 2 as well as
				// from the USB layer.
				Log.d(TAG + "usbHandler", "USB连接创建失败");
				usbInstallFailed();
				break;
			// USB连接建立成功
			case 501:
				Log.d(TAG + "usbHandler", "USB连接创建成功");
				// The first request on a new link; its reply comes back through case 509 as
				// protocol 2.
				USBConnectCamera.getUsbConnectCameraInstance()
						.sendData(USBProtocolEntity.m01_startCommunication(), usbHandler);
				tv_test.setText("发送了开始通讯请求");
				break;
			// 接收数据错误
			case 510:
				// After reply 12 the user is told to unplug, so receive errors from the closing
				// link are expected and ignored.
				if (!isAllowUnPlugUSB) {
					tv_test.setText("USB接收数据失败");
					Log.d(TAG + "usbHandler", "USB接收数据失败");
					usbInstallFailed();
				}
				break;
			// USB传来的数据
			case 509:
				Log.d(TAG + "usbHandler", "收到USB传来的数据");
				// Bytes are parsed into an entity, then decoded into a key map; a null at either
				// step drops the message with no reply or error.
				byte[] receiveByte = (byte[]) msg.obj;
				USBReturnedMsgEntity testUSBReturnedMsg = USBReturnedMsg.analyticalUSBProtocol(receiveByte);
				if (testUSBReturnedMsg != null) {
					Map<String, Object> resultMap = USBReturnedMsgDecode.decodeUSBReturnMsg(testUSBReturnedMsg);
					if (resultMap != null) {
						final int operaNum = testUSBReturnedMsg.getProtocolNum();
						Log.d(TAG + "usbHandler", "===========operaNum==>>" + operaNum);
						switch (operaNum) {
						// 设置静态IP
						case 4:
							// Result 0 schedules a network status request (m05) after 200 ms; any
							// other value is only logged and no further request is sent.
							if (resultMap.containsKey(USBReturnedMsgDecode.M04_RESTLT)) {
								int result_4 = (Integer) resultMap.get(USBReturnedMsgDecode.M04_RESTLT);
								if (result_4 == 0) {
									tv_test.setText("收到设置wifi的回复:" + result_4);
									// Each one-shot Timer cancels itself inside its task so its
									// thread ends; the send then runs on that timer thread, not on
									// the handler's.
									final Timer waitNetStatus = new Timer();
									TimerTask waitNetTask = new TimerTask() {
										@Override
										public void run() {
											waitNetStatus.cancel();
											USBConnectCamera.getUsbConnectCameraInstance()
													.sendData(USBProtocolEntity.m05_networkRequest(), usbHandler);
										}
									};
									waitNetStatus.schedule(waitNetTask, 200);
								} else {
									Log.d(TAG + "usbHandler", "设置静态IP协议接收失败");
								}
							}
							break;
						// 开始通讯
						case 2:
							if (resultMap.containsKey(USBReturnedMsgDecode.M02_RESULT)) {
								int result_2 = (Integer) resultMap.get(USBReturnedMsgDecode.M02_RESULT);
								// Result 0 marks the link as up; the Wi-Fi share dialog opens only
								// when the phone is on Wi-Fi and both SSID and key management were
								// found.
								if (result_2 == 0) {
									tv_test.setText("收到开始通讯的回复:" + result_2);
									isUSBConnect = true;
									// 1：当前为wifi网络
									if (C.currentNetworkStates == 1) {
										getWifiInfo();
										if (C.isStrNotNull(wifi_allowedkeyMgmt) && C.isStrNotNull(wifi_ssid)) {
											showWiFiShare();
										}
									} else {
										// 等待切换为wifi的广播
										C.isSendWifiBroadcast = true;
										IntentFilter intentFilter = new IntentFilter();
										intentFilter.addAction(C.wifiAction);
										registerReceiver(changedWifiReceiver, intentFilter);
										showNetWorkChanged();
									}
								} else {
									Log.d(TAG + "usbHandler", "摄像头拒绝发起通信");
									// A refusal reuses the 502 path, so it ends the same way as a
									// failed connection.
									Message message = new Message();
									message.what = 502;
									usbHandler.sendMessage(message);
								}
							}
							break;
						// 网络状态
						case 6:
							Log.d(TAG, "============协议6处理开始============");
							if (resultMap.containsKey(USBReturnedMsgDecode.M06_RESULT)) {
								int result_6 = (Integer) resultMap.get(USBReturnedMsgDecode.M06_RESULT);
								Log.d(TAG, "============result_6===>>" + result_6);
								tv_test.setText("收到网络状态的回复:" + result_6);
								// Values below 6 trigger another m05 request after 500 ms; 6 or
								// more moves on to m07. For example, replies 3, 3, 5, 7 cause
								// three more polls, then the registration request.
								if (result_6 < 6) {
									final Timer waitStatus = new Timer();
									TimerTask wiatTask = new TimerTask() {
										@Override
										public void run() {
											waitStatus.cancel();
											USBConnectCamera.getUsbConnectCameraInstance()
													.sendData(USBProtocolEntity.m05_networkRequest(), usbHandler);
										}
									};
									waitStatus.schedule(wiatTask, 500);
								} else {
									Log.d(TAG, "==========网络状态为7=============");
									USBConnectCamera.getUsbConnectCameraInstance().sendData(
											USBProtocolEntity.m07_registerInfoRequest(), usbHandler);
									tv_test.setText("发送了所要注册信息的请求");
								}
							} else {
								Log.d(TAG, "协议6拿不到协议解析结果");
							}
							break;
						// 摄像头注册信息
						case 8:
							tv_test.setText("收到所要注册信息的回复:");
							// All three keys are required; if any is missing, no camera info
							// request is sent.
							if (resultMap.containsKey(USBReturnedMsgDecode.M08_MAC)
									&& resultMap.containsKey(USBReturnedMsgDecode.M08_R)
									&& resultMap.containsKey(USBReturnedMsgDecode.M08_UID)) {
								camera_mac = (String) resultMap.get(USBReturnedMsgDecode.M08_MAC);
								camera_enr = (String) resultMap.get(USBReturnedMsgDecode.M08_R);
								camera_uid = (String) resultMap.get(USBReturnedMsgDecode.M08_UID);
								USBConnectCamera.getUsbConnectCameraInstance()
										.sendData(USBProtocolEntity.m11_cameraInfoRequest(), usbHandler);
								tv_test.setText("发送了摄像头信息查询的请求");
							}
							break;
						// 摄像头版本信息回复
						case 12:
							// The local address is not part of this check, so cameraIp is null
							// whenever the map lacks it.
							if (resultMap.containsKey(USBReturnedMsgDecode.M12_FIRMWARE_VERSION)
									&& resultMap.containsKey(USBReturnedMsgDecode.M12_HARDWARE_VERSION)
									&& resultMap.containsKey(USBReturnedMsgDecode.M12_PRODUCT_MODEL)
									&& resultMap.containsKey(USBReturnedMsgDecode.M12_PRODUCT_TYPE)) {
								firmwareVersion = (String) resultMap.get(USBReturnedMsgDecode.M12_FIRMWARE_VERSION);
								hardwareVersion = (String) resultMap.get(USBReturnedMsgDecode.M12_HARDWARE_VERSION);
								productModel = (String) resultMap.get(USBReturnedMsgDecode.M12_PRODUCT_MODEL);
								productType = (String) resultMap.get(USBReturnedMsgDecode.M12_PRODUCT_TYPE);
								cameraIp = (String) resultMap.get(USBReturnedMsgDecode.M12_LOCAL_ADDRESS);
								Log.d(TAG, "cameraIp==>>" + cameraIp);
								// From here an unplug continues the install; the screen switches
								// to the unplug step.
								isAllowUnPlugUSB = true;
								installationProcess(3);
								tv_test.setText("可以拔出USB了,摄像头ip为：" + cameraIp);
							}
							break;
						default:
							break;
						}
					}
				}
				break;
			// USB拔出
			case 504:
				Log.d(TAG + "usbHandler", "USB拔出");
				isUSBConnect = false;
				// changeCamera must run before checkVersion, because checkVersion reads the entry
				// that changeCamera puts under camera_mac; C.isInstalling is set first so
				// updateHandler processes the replies.
				if (isAllowUnPlugUSB) {
					Log.d(TAG, "允许USB拔出");
					USBConnectCamera.getUsbConnectCameraInstance().closedUsbAccessory();
					installationProcess(4);
					C.isInstalling = true;
					changeCamera();
					checkVersion();
				} else {
					Log.d(TAG, "不允许USB拔出");
					usbInstallFailed();
				}
				break;
			// 发送数据错误
			case 511:
				if (!isAllowUnPlugUSB) {
					tv_test.setText("USB发送数据失败");
					Log.d(TAG + "usbHandler", "USB发送数据失败");
					usbInstallFailed();
				}
				break;
			}
		};
	};

	/**
	 * Ignores every message unless C.isInstalling is true; the flag is set on an allowed unplug
	 * and cleared by cloud success or closeAllConnect. The usual chain is 60003 → download
	 * (60005/60006 or 60004) → 204 → 60007 → 60245 progress → 40323 → 60241 → 60 s wait → 60008 →
	 * cloud registration.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (C.isInstalling) {
				switch (msg.what) {
				// 服务器版本查询返回
				case 60003:
					// arg1 == 1 takes the download branch with msg.obj as the firmware info;
					// otherwise arg2 == 0 counts as a failed check and anything else goes straight
					// to registration.
					if (msg.arg1 == 1) {
						// 需要升级
						Log.d(TAG + "updateHandler", "需要升级");
						installationProcess(5);
						tv_progress_rate_num.setText("0");
						InspectFirmwareInfo inspectFilrmwareInfo = (InspectFirmwareInfo) msg.obj;
						String url = inspectFilrmwareInfo.getUrl();
						Log.d(TAG + "updateHandler", "升级文件路径:" + url);
						// With an empty URL the progress screen is shown at 0 but no download
						// starts.
						if (C.isStrNotNull(url)) {
							String version = inspectFilrmwareInfo.getLatestversion();
							// Built from version and model, e.g. "1.2" and "AB" give "1.2_AB.img";
							// the same name is later passed to sendUpdateFile.
							firmwareFileName = version + "_" + productModel + ".img";
							// The instance is never read; its progress and outcome are handled
							// here as 60005, 60006 and 60004.
							@SuppressWarnings("unused")
							DownLoadFile downloadFirmwareFile = new DownLoadFile(url, C.firmware_Path, firmwareFileName,
									updateHandler, Act5_2_2_Installation.this, true);
							isDownLoad = true;
							latestVersion = version;
						}
					} else {
						// 当前是最新版本
						if (msg.arg2 == 0) {
							// 检查服务器版本失败
							if (checkVersionTryCount < 3) {
								// 重复检查三次
								Log.d(TAG + "updateHandler", "重试检查版本");
								checkVersion();
							} else {
								// 检查版本三次失败后，走云注册
								Log.d(TAG + "updateHandler", "检查版本三次失败后，走云注册");
								registerCameraToCloud();
							}
						} else {
							// 检查服务器版本成功
							Log.d(TAG + "updateHandler", "当前是最新版本，不需要升级，走云注册");
							registerCameraToCloud();
						}
					}
					break;
				// 下载进度回复
				case 60005:
					Log.d(TAG + "updateHandler", "下载进度回复：msg.arg1==>>" + msg.arg1 + ", msg.arg2==>>" + msg.arg2);
					// The download fills the first half of the bar: 300 of 1200 gives 50*300/1200
					// = 12; multiplying first keeps integer division from truncating to 0, and the
					// bar only moves forward.
					int rate = 50 * msg.arg1 / msg.arg2;
					if (rate > rate_of_progress) {
						rate_of_progress = rate;
						tv_progress_rate_num.setText(rate_of_progress + "");
					}
					break;
				// 下载完成
				case 60006:
					isDownLoad = false;
					// The TCP connection goes to the new camera, which changeCamera made current;
					// this first attempt is counted before the timeout timer takes over.
					rate_of_progress = 50;
					tv_progress_rate_num.setText(rate_of_progress + "");
					Log.d(TAG + "updateHandler", "升级文件下载完成，开始建立TCP连接");
					Act4_1_Homepage.closeCameraConnect();
					C.currentCameraConnectState = 0;
					C.iCameraOperator.connectCamera();
					tcpConnectCount++;
					tcpTimeOutControl();
					break;
				// 下载失败
				case 60004:
					Log.d(TAG + "updateHandler", "升级文件下载失败，开始ticket");
					isDownLoad = false;
					currentErrorCode = "605004";
					showTicketDialog(currentErrorCode);
					break;
				// TCP连接建立成功
				case 204:
					Log.d(TAG + "updateHandler", "TCP连接建立成功，开始发升级命令");
					// tcpTimer is non-null only if tcpTimeOutControl has run; a successful
					// connection also resets the attempt count.
					if (tcpTimer != null) {
						tcpTimer.cancel();
						tcpConnectCount = 0;
						Log.d(TAG + "updateHandler", "关闭tcp连接超时计时器");
					}
					C.isCameraupgrade = false;
					C.iCameraOperator.cameraStartUpdate(updateHandler);
					break;
				// 发送升级文件
				case 60007:
					// arg1 == 1 goes on to send the file; any other value opens ticket 605002, and
					// the break inside else leaves the switch.
					if (msg.arg1 == 1) {
						Log.d(TAG + "updateHandler", "开始发升级文件");
					} else {
						Log.d(TAG + "updateHandler", "TCP连接建立成功，摄像头回复无法升级，走ticket");
						currentErrorCode = "605002";
						showTicketDialog(currentErrorCode);
						C.isCameraupgrade = false;
						break;
					}
					// A true return needs no action here, since progress and outcome arrive as
					// 60245 and 40323.
					if (Act7_2_FirmwareUpdateModel.getInstance().sendUpdateFile(updateHandler, C.firmware_Path,
							firmwareFileName)) {

					} else {
						Log.d(TAG + "updateHandler", "升级文件路径错误，或者名字错误，无法发送！走ticket");
						currentErrorCode = "605001";
						showTicketDialog(currentErrorCode);
						Act4_1_Homepage.closeCameraConnect();
					}
					break;
				// 发送升级包进度回复
				case 60245:
					// The file push fills the second half: packet 3 of 10 gives 50*3/10 = 15, plus
					// 50 = 65.
					rate_of_progress = 50 * msg.arg1 / msg.arg2;
					rate_of_progress += 50;
					tv_progress_rate_num.setText(rate_of_progress + "");
					Log.d(TAG + "updateHandler", "收到升级包发送进度，第" + msg.arg1 + "包发送完毕");
					break;
				// 重启命令回复
				case 60241:
					if (msg.arg1 == 100) {
						Log.d(TAG + "updateHandler", "重启命令接收成功");
					} else {
						Log.d(TAG + "updateHandler", "重启命令接收失败");
					}
					// The connection is closed whether or not the restart was accepted, and the
					// flow continues either way.
					Act4_1_Homepage.closeCameraConnect();

					// latestVersion and camera_mac are recorded in C before waiting for the camera
					// to come back.
					C.addCameraVersion = latestVersion;
					C.addedCameraMac = camera_mac;
					Log.d(TAG, "在C里面保存最新版本，防止进入4_1后又要升级");
					Log.d(TAG, "C.addCameraVersion==>>" + C.addCameraVersion);
					Log.d(TAG, "C.addedCameraMac==>>" + C.addedCameraMac);
					installationProcess(4);
					// After 60 s (60000 ms) a UDP search for camera_mac runs with argument 30;
					// when it ends, 60008 arrives.
					final Timer waitUpdateTimer = new Timer();
					TimerTask waitUpdateTask = new TimerTask() {
						@Override
						public void run() {
							waitUpdateTimer.cancel();
							C.iCameraOperator.udpSearchCamera(updateHandler, camera_mac, 30);
						}
					};
					waitUpdateTimer.schedule(waitUpdateTask, 60000);
					break;
				// 升级文件发送结果
				case 40323:
					// 1 means 100% and a restart command; 2 and 102 open ticket 605001 and close
					// the connection; other values are ignored.
					if (msg.arg1 == 1) {
						Log.d(TAG + "updateHandler", "升级文件发送成功，开始发重启命令");
						tv_progress_rate_num.setText("100");
						C.iCameraOperator.reStartcamera(updateHandler);
					} else if (msg.arg1 == 2) {
						Log.d(TAG + "updateHandler", "升级文件发送失败，走ticket");
						currentErrorCode = "605001";
						showTicketDialog(currentErrorCode);
						Act4_1_Homepage.closeCameraConnect();
					} else if (msg.arg1 == 102) {
						Log.d(TAG + "updateHandler", "升级文件发送超时，走ticket");
						currentErrorCode = "605001";
						showTicketDialog(currentErrorCode);
						Act4_1_Homepage.closeCameraConnect();
					}
					break;

				// udp 搜索结束
				case 60008:
					if (msg.arg1 == 100) {
						Log.d(TAG + "updateHandler", "udp搜索结束,搜索到摄像头");
					} else {
						// 未搜到摄像头也进行云注册
						Log.d(TAG + "updateHandler", "udp搜索结束,未搜到摄像头");
					}
					// Both search outcomes lead to registration, unless it has already started.
					if (!isCloudRegister) {
						Log.d(TAG + "updateHandler", "isCloudRegister==>>" + isCloudRegister + ",走云注册");
						registerCameraToCloud();
					} else {
						Log.d(TAG + "updateHandler", "isCloudRegister==>>" + isCloudRegister + ",不走云注册");
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Handles only 40060; arg1 == 1 completes the install, and any other value offers a retry.
	 */
	Handler cloudRegisterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 40060) {
				Log.d(TAG, "msg.arg1==>" + msg.arg1 + ",msg.arg2==>>" + msg.arg2);
				if (msg.arg1 == 1) {
					// 云注册成功
					Log.d(TAG, "云注册成功");
					installationProcess(7);
					// Flags are cleared so updateHandler ignores late messages; the camera list is
					// dropped and requested again with the new mac as current.
					C.isInstalling = false;
					C.isInstallUpdate = false;
					C.cameraInfoList = null;
					C.currentCameraMac = camera_mac;
					C.iCameraOperator.getCameraInfoList();
					C.isShowAppAbout = true;
					// 将当前摄像头的mac保存在数据库
					DataBaseOperator dbOPer = new DataBaseOperator(Act5_2_2_Installation.this);
					dbOPer.setCurrentUserCmid(C.currentCameraMac);
					Log.d(TAG, "C.currentCameraMac==>>" + C.currentCameraMac + ",进入4_1");
					Intent intent = new Intent(Act5_2_2_Installation.this, Act4_1_Homepage.class);
					startActivity(intent);
					finish();
				} else {
					// 云注册失败
					Log.d(TAG, "云注册失败");
					showTryRegisteCamera();
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 每2秒搜索一次USB摄像头，搜到后建立USB连接；超过次数则按连接失败处理
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG + "onCreate", "=============begin================");

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		putAndRemove(this);
		setContentView(R.layout.installation);

		// Loaded before initUI, because initUI starts this animation on the rotating view.
		anim_progress_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		initUI();
		onClickEvent();

		currentCameraModel = getIntent().getStringExtra("cameraModel");
		if (C.isStrNotNull(currentCameraModel)) {
			Log.d(TAG, "currentCameraModel==>>" + currentCameraModel);
			if (currentCameraModel.equalsIgnoreCase(USBConnectCamera.M2)) {
				iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_m2);
			} else if (currentCameraModel.equalsIgnoreCase(USBConnectCamera.M3S)) {
				iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_m3s);
			}
		}
		// The unplug listener is registered before the search starts, so 504 reaches usbHandler
		// for the whole session.
		USBConnectCamera.getUsbConnectCameraInstance().registerUnPlugUsb(usbHandler);
		// Published in C for other code and cleared in onDestroy and closeAllConnect.
		C.act5_2_2_Installation = this;
		// 搜索USB摄像头
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at 2 s; searches happen at waitCount 2, 4, 6 and 8, and at
				// 10 (about 10 s) the timeout posts 502.
				waitCount += 2;
				if (waitCount < 10) {
					Log.d(TAG + "onCreate", "waitCount==>>" + waitCount);
					if (USBConnectCamera.getUsbConnectCameraInstance().searchUSBAccessory()) {
						// The timer is cancelled before connecting so that later ticks cannot
						// search again.
						timer.cancel();
						// Compares the requested model with the one USBConnectCamera reports; a
						// mismatch goes to the type error dialog instead of connecting.
						if (currentCameraModel.equalsIgnoreCase(USBConnectCamera.currentCameraModel)) {
							Log.d(TAG + "onCreate", "搜到摄像头，类型正确");
							USBConnectCamera.getUsbConnectCameraInstance().connectUsbAccessory(usbHandler);
						} else {
							Log.d(TAG + "onCreate", "搜到摄像头，类型错误");
							// This task runs on the timer thread, so UI work is posted to
							// usbHandler rather than done here.
							Message message = new Message();
							message.what = USB_TYPE_ERROR;
							usbHandler.sendMessage(message);
						}
					}
				} else {
					// 超时
					Log.d(TAG + "onCreate", "1min超时时间到");
					timer.cancel();
					Message message = new Message();
					message.what = 502;
					usbHandler.sendMessage(message);
				}
			}
		};
		timer.schedule(timerTask, 2000L, 2000L);
		// Any existing camera connection is closed while the USB add runs.
		Act4_1_Homepage.closeCameraConnect();
	};

	private void initUI() {
		btn__title_cancel = (Button) findViewById(R.id.btn_installation_title_cancel);
		iv_progress_icon = (ImageView) findViewById(R.id.iv_installation_progress_icon);
		iv_progress_rotate = (ImageView) findViewById(R.id.iv_installation_progress_rotate);
		startAnimation(iv_progress_rotate);
		rl__progress_rate = (RelativeLayout) findViewById(R.id.rl_installation_progress_rate);
		tv_progress_rate_num = (TextView) findViewById(R.id.tv_installation_progress_rate_num);
		tv_progress_content_line1 = (TextView) findViewById(R.id.tv_istallation_progress_content_line1);
		tv_progress_content_line2 = (TextView) findViewById(R.id.tv_istallation_progress_content_line2);

		installationProcess(1);

		// Built once and reused by showTicketDialog; because it is not cancelable, only its yes/no
		// buttons dismiss it.
		ticketDialog = new Dialog(this, R.style.dialog);
		ticketDialog.setContentView(R.layout.dialog_ticket_error);
		tv_dialog_ticket_error_message = (TextView) ticketDialog.findViewById(R.id.tv_dialog_ticket_error_message);
		btn_dialog_ticket_error_no = (Button) ticketDialog.findViewById(R.id.btn_dialog_ticket_error_no);
		btn_dialog_ticket_error_yes = (Button) ticketDialog.findViewById(R.id.btn_dialog_ticket_error_yes);
		ticketDialog.setCancelable(false);

		tv_test = (TextView) findViewById(R.id.tv_test);
		// Hidden; its text updates only trace the protocol steps.
		tv_test.setVisibility(View.GONE);
	}

	private void onClickEvent() {
		btn__title_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "btn__title_cancel onclick");
				// closeAllConnect restores the previously current camera before returning to the
				// prepare screen with the same model.
				closeAllConnect();
				Intent intent = new Intent(Act5_2_2_Installation.this, Act5_2_1_Prepare.class);
				intent.putExtra("cameraModel", currentCameraModel);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});

		// ticket输入框，点击取消
		btn_dialog_ticket_error_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG + "btn_dialog_ticket_error_no", "=======onclick============");
				ticketDialog.dismiss();
				// Declining a ticket restarts from the version check, which ends in either
				// registration or another ticket.
				checkVersion();
			}
		});
		// ticket输入框，点击确定
		btn_dialog_ticket_error_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG + "btn_dialog_ticket_error_yes", "=======onclick============");
				ticketDialog.dismiss();
				Intent intent = new Intent(Act5_2_2_Installation.this, Act8_1_openTicketAct.class);
				intent.putExtra("errorCode", currentErrorCode);
				// Request code 20; onActivityResult handles the return, and any data there also
				// restarts the version check.
				startActivityForResult(intent, 20);
			}
		});
	}

	// 开启动画
	private void startAnimation(View view) {
		view.startAnimation(anim_progress_rotate);
	}

	// 关闭动画
	private void stopAnimation(View view) {
		view.clearAnimation();
	}

	/**
	 * Sets the progress screen for steps 1–7; only step 5 shows the percentage layout and hides
	 * the icon, and other numbers change nothing.
	 */
	private void installationProcess(int process) {
		switch (process) {
		// 初始化
		case 1:
			iv_progress_icon.setVisibility(View.VISIBLE);
			rl__progress_rate.setVisibility(View.INVISIBLE);
			// Models other than M2 and M3S keep whatever background the icon already has.
			if (C.isStrNotNull(currentCameraModel)) {
				if (currentCameraModel.equalsIgnoreCase(USBConnectCamera.M2)) {
					iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_m2);
				}
			}
			if (C.isStrNotNull(currentCameraModel)) {
				if (currentCameraModel.equalsIgnoreCase(USBConnectCamera.M3S)) {
					iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_m3s);
				}
			}
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content1);
			tv_progress_content_line2.setVisibility(View.INVISIBLE);
			break;
		// 设置wifi
		case 2:
			rl__progress_rate.setVisibility(View.INVISIBLE);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_wifi);
			iv_progress_icon.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content2_1);
			tv_progress_content_line2.setVisibility(View.VISIBLE);
			tv_progress_content_line2.setText(R.string.installation_progress_content2_2);
			break;
		// 拔USB
		case 3:
			iv_progress_icon.setVisibility(View.VISIBLE);
			rl__progress_rate.setVisibility(View.INVISIBLE);
			iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_usb);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content3_1);
			tv_progress_content_line2.setVisibility(View.VISIBLE);
			tv_progress_content_line2.setText(R.string.installation_progress_content3_2);
			break;
		// 摄像头重启
		case 4:
			iv_progress_icon.setVisibility(View.VISIBLE);
			rl__progress_rate.setVisibility(View.INVISIBLE);
			iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_wait);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content4);
			tv_progress_content_line2.setVisibility(View.INVISIBLE);
			break;
		// 固件升级
		case 5:
			iv_progress_icon.setVisibility(View.INVISIBLE);
			rl__progress_rate.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content5_1);
			tv_progress_content_line2.setVisibility(View.VISIBLE);
			tv_progress_content_line2.setText(R.string.installation_progress_content5_2);
			break;
		// 云注册
		case 6:
			iv_progress_icon.setVisibility(View.VISIBLE);
			rl__progress_rate.setVisibility(View.INVISIBLE);
			iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_cloud);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content6);
			tv_progress_content_line2.setVisibility(View.INVISIBLE);
			break;
		// 全部完成
		case 7:
			iv_progress_icon.setVisibility(View.VISIBLE);
			rl__progress_rate.setVisibility(View.INVISIBLE);
			iv_progress_icon.setBackgroundResource(R.drawable.installation_progress_successful);
			tv_progress_content_line1.setVisibility(View.VISIBLE);
			tv_progress_content_line1.setText(R.string.installation_progress_content7);
			tv_progress_content_line2.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void showTicketDialog(String errorCode) {
		// Prefixes the resource text with the code, e.g. 605004 gives "[error code-605004]"
		// followed by the message; the shared dialog shows only the latest code.
		String str = "[error code-" + errorCode + "]";
		str += this.getResources().getString(R.string.dialog_ticket_error_message);
		tv_dialog_ticket_error_message.setText(str);
		ticketDialog.show();
	}

	// WiFi共享弹出框
	private void showWiFiShare() {
		// The SSID appears in the title in quoted form, as getWifiInfo stored it.
		String title = getResources().getString(R.string.popup_wifi_share_title) + "(" + wifi_ssid + ")";
		final Dialog dialog = new Dialog(this, R.style.dialog); // 创建Dialog并设置样式主题
		dialog.setContentView(R.layout.dialog_wifi_share);
		tv_dialog_wifi_share_title = (TextView) dialog.findViewById(R.id.tv_dialog_wifi_share_message);
		tv_dialog_wifi_share_title.setText(title);
		et_dialog_wifi_share_password = (EditText) dialog.findViewById(R.id.et_dialog_wifi_share_password);
		dialog.setCancelable(false);
		dialog.show();
		Button dialog_cancel = (Button) dialog.findViewById(R.id.btn_dialog_wifi_share_cancel);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel skips Wi-Fi setup and goes straight to polling network status with m05.
				installationProcess(2);
				USBConnectCamera.getUsbConnectCameraInstance().sendData(USBProtocolEntity.m05_networkRequest(),
						usbHandler);
				tv_test.setText("发送了查询网络状态的协议");
			}
		});
		Button dialog_allow = (Button) dialog.findViewById(R.id.btn_dialog_wifi_share_allow);
		dialog_allow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifi_pwd = et_dialog_wifi_share_password.getText().toString();
				byte testUsbProtocol[];
				int wifi_connect_type;
				// For WPA_PSK ("1") a non-empty password is required and type 4 is sent; an empty
				// entry keeps the dialog open. Any other scheme sends type 5 with whatever was
				// typed, possibly empty.
				if (wifi_allowedkeyMgmt.equals("1")) {
					wifi_connect_type = 4;
					if (C.isStrNotNull(wifi_pwd)) {
						dialog.dismiss();
						// Removes the first and last characters when quoted, e.g. "\"Home\""
						// becomes "Home".
						String ssid = (!wifi_ssid.equals("") && wifi_ssid.startsWith("\"")) ? wifi_ssid.substring(1,
								wifi_ssid.length() - 1) : wifi_ssid;
						Log.d(TAG, "ssid==>>" + ssid);
						testUsbProtocol = USBProtocolEntity.m03_setWifi(ssid, wifi_pwd, wifi_connect_type);
						USBConnectCamera.getUsbConnectCameraInstance().sendData(testUsbProtocol, usbHandler);
						tv_test.setText("发送了设置wifi的请求");
					} else {
						Log.d(TAG + "showWiFiShare", "用户输入密码为空");
					}
				} else {
					dialog.dismiss();
					wifi_connect_type = 5;
					String ssid = (!wifi_ssid.equals("") && wifi_ssid.startsWith("\"")) ? wifi_ssid.substring(1,
							wifi_ssid.length() - 1) : wifi_ssid;
					Log.d(TAG, "ssid==>>" + ssid);
					testUsbProtocol = USBProtocolEntity.m03_setWifi(ssid, wifi_pwd, wifi_connect_type);
					USBConnectCamera.getUsbConnectCameraInstance().sendData(testUsbProtocol, usbHandler);
					tv_test.setText("发送了设置wifi的请求");
				}
			}
		});
	}

	/*** 获取手机当前的wifi名称和该wifi的密钥管理方案 */
	private void getWifiInfo() {
		// Runs only when the phone is on Wi-Fi; otherwise the fields keep their previous values.
		if (C.currentNetworkStates == 1) {
			WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// 获取当前处连接的wifi
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			wifi_ssid = wifiinfo.getSSID();
			// WifiInfo.getSSID quotes only UTF-8 names, while WifiConfiguration.SSID stores them
			// quoted, so both are compared in quoted form.
			if (!wifi_ssid.startsWith("\"")) {
				wifi_ssid = "\"" + wifi_ssid + "\"";
			}
			Log.d(TAG, "wifi_ssid==>>" + wifi_ssid);
			// 在已配置的网络中查找当前wifi
			List<WifiConfiguration> configurations = wifimanager.getConfiguredNetworks();
			Log.d(TAG, "getWifiInfo: configurations.size()==>> " + configurations.size());
			WifiConfiguration currentWifiConfiguration = null;
			for (int i = 0; i < configurations.size(); i++) {
				Log.d(TAG, "configurations.get(i).SSID==>>" + configurations.get(i).SSID + ",");
				if (configurations.get(i).SSID.equals(wifi_ssid)) {
					currentWifiConfiguration = configurations.get(i);
					break;
				}
			}
			// With no match, wifi_allowedkeyMgmt keeps its previous value, initially "", which
			// keeps the share dialog from opening.
			if (currentWifiConfiguration != null) {
				// 对指定网络的网络密钥管理方案。
				wifi_allowedkeyMgmt = currentWifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "1" : "0";
			}
			Log.d(TAG, "wifi_allowedkeyMgmt==>>" + wifi_allowedkeyMgmt);
		}
	}

	private void showTypeErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.typeError);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The unplug listener is removed before returning to the add screen with typeError
				// "1".
				USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
				Intent intent5_2 = new Intent();
				intent5_2.setClass(Act5_2_2_Installation.this, Act5_2_AddCamera.class);
				intent5_2.putExtra("typeError", "1");
				startActivity(intent5_2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		builder.show();
	}

	private void showNetWorkChanged() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Informational only; the flow resumes through changedWifiReceiver when the Wi-Fi
		// broadcast arrives.
		builder.setMessage(R.string.dia_not_wifi);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		// Stops the USB search and clears this instance and the broadcast flag from C.
		timer.cancel();
		C.act5_2_2_Installation = null;
		Log.d(TAG + "onDestroy", "===========onDestory==============");
		C.isSendWifiBroadcast = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Does the same as the title cancel button, then lets the default back handling run.
		closeAllConnect();
		Intent intent = new Intent(Act5_2_2_Installation.this, Act5_2_1_Prepare.class);
		intent.putExtra("cameraModel", currentCameraModel);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
		super.onBackPressed();
	};

	/**
	 * Makes the new camera current in C.cameraInfoList and keeps the old current mac and info so
	 * that closeAllConnect can restore them. Example: with "A" current and new mac "B", A's mac
	 * and info are saved, B is added, and B becomes current.
	 */
	private void changeCamera() {
		Act4_1_Homepage.closeCameraConnect();

		C.currentAddedCamera = new CameraInfo();
		C.currentAddedCamera.setCamname("camera");
		C.currentAddedCamera.setCamtype(productModel);
		C.currentAddedCamera.setEnr(camera_enr);
		C.currentAddedCamera.setCurrentHardWareVerson(firmwareVersion);
		C.currentAddedCamera.setIp(cameraIp);
		C.currentAddedCamera.setPort(C.cameraDefaultPort);
		C.currentAddedCamera.setCmid(camera_mac);
		// A null list is created fresh, so there is no previous info to save, though the previous
		// mac is still copied.
		if (C.cameraInfoList == null) {
			C.cameraInfoList = new HashMap<String, CameraInfo>();
		} else {
			C.currentConnectCameraInfo = C.cameraInfoList.get(C.currentCameraMac);
			Log.d(TAG, "替换当前摄像头为正在添加的摄像头");
		}
		C.currentConnectCameraMac = C.currentCameraMac;
		C.cameraInfoList.put(camera_mac, C.currentAddedCamera);
		C.currentCameraMac = camera_mac;
		isTcpConnect = true;
	}

	private void checkVersion() {
		// Reads the entry changeCamera added, so it must not run before the unplug; the reply
		// arrives as 60003.
		Act7_2_FirmwareUpdateModel.getInstance().checkVersion_new(updateHandler, this, C.productnum,
				C.cameraInfoList.get(camera_mac));
		checkVersionTryCount++;
	}

	private void registerCameraToCloud() {
		// Set before the request, so a 60008 that arrives meanwhile will not register again.
		isCloudRegister = true;
		installationProcess(6);
		// Kept in a field so the retry dialog reuses it; the result arrives on
		// cloudRegisterHandler as 40060.
		addCameraModel = new AddCameraModel();
		addCameraModel.registerCameraToCloud(cloudRegisterHandler, this, camera_mac, camera_enr, "camera");
	}

	/**
	 * Null until the first download completes.
	 */
	private Timer tcpTimer;

	/**
	 * Starting with count 1 from 60006, checks at 4 s, 44 s and 84 s reconnect and raise it to 2,
	 * 3 and 4; at 124 s a still-unconnected camera gets ticket 605000. Four attempts in all.
	 */
	private void tcpTimeOutControl() {
		C.isInstallUpdate = true;
		tcpTimer = new Timer();
		TimerTask tcpTask = new TimerTask() {
			@Override
			public void run() {
				if (C.isInstalling) {
					// tcp连接超时，重新创建tcp连接
					Log.d(TAG+"tcpTimeOutControl", "tcp创建超时，重新创建");
					if (tcpConnectCount < 4) {
						if (C.isConnectSuccess) {
							tcpTimer.cancel();
							Log.d(TAG+"tcpTimeOutControl", "tcp创建成功");
						} else {
							Act4_1_Homepage.closeCameraConnect();
							C.iCameraOperator.connectCamera();
							tcpConnectCount++;
						}
					} else {
						// tcp尝试四次连接都失败，走ticket
						tcpConnectCount = 0;
						tcpTimer.cancel();
						Log.d(TAG, "tcp connect failed more than 3 times,go to openTicket");
						
						currentErrorCode = "605000";
						// The task runs on a timer thread, so the dialog is requested through
						// ticketHandler instead of being shown here.
						Message message = ticketHandler.obtainMessage(openTicket, currentErrorCode);
						ticketHandler.sendMessage(message);
					}
				}
			}
		};
		// 4s后首次检查，之后每40s检查一次
		tcpTimer.schedule(tcpTask, 4000, 40000);
	}

	/**
	 * Runs on the main thread, where showTicketDialog can touch the dialog.
	 */
	private Handler ticketHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == openTicket) {
				String errCode = (String) msg.obj;
				showTicketDialog(errCode);
			}
			super.handleMessage(msg);
		};
	};

	private void showTryRegisteCamera() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectionFailed);
		builder.setPositiveButton(R.string.dia_btn_tryAgain, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retries with the same model instance that registerCameraToCloud created.
				addCameraModel.registerCameraToCloud(cloudRegisterHandler, Act5_2_2_Installation.this, camera_mac,
						camera_enr, "camera");
			}
		});
		builder.setNegativeButton(R.string.dia_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeAllConnect();
				Intent intent5_2_1 = new Intent();
				intent5_2_1.setClass(Act5_2_2_Installation.this, Act5_2_1_Prepare.class);
				// Returns with productModel from reply 12 rather than currentCameraModel.
				intent5_2_1.putExtra("cameraModel", productModel);
				startActivity(intent5_2_1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		builder.show();
	}

	private void closeAllConnect() {
		Log.d(TAG, "closeAllConnect start");
		// Flags are cleared early so that updateHandler ignores any messages still in flight.
		timer.cancel();
		USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
		C.isInstalling = false;
		C.isInstallUpdate = false;
		Log.d(TAG, "isTcpConnect==>>" + isTcpConnect);
		// Only after changeCamera: the new camera is removed and the saved previous camera is put
		// back as current.
		if (isTcpConnect) {
			Log.d(TAG, "start to recovery the current camera info");
			// 关闭连接，并恢复原先连接的摄像头信息
			Act4_1_Homepage.closeCameraConnect();
			Log.d(TAG + "closeAllConnect", "tcp正在通讯，关闭tcp连接");
			C.cameraInfoList.remove(C.currentCameraMac);
			C.currentCameraMac = C.currentConnectCameraMac;
			C.currentConnectCameraMac = null;
			// A null or empty previous mac restores nothing, so the list just loses the new
			// camera.
			if (C.currentCameraMac != null && !C.currentCameraMac.equals("")) {
				C.cameraInfoList.put(C.currentCameraMac, C.currentConnectCameraInfo);
				Log.d(TAG, "恢复了当前连接的摄像头：C.currentCameraMac==>>" + C.currentCameraMac);
			}
			C.currentConnectCameraInfo = null;
		}

		// Unregistering a receiver that is not registered throws IllegalArgumentException, hence
		// the flag check.
		if (C.isSendWifiBroadcast) {
			unregisterReceiver(changedWifiReceiver);
			C.isSendWifiBroadcast = false;
		}
		C.act5_2_2_Installation = null;
	}

	/**
	 * Acts once: it unregisters itself and clears the flag on the first matching broadcast, then
	 * retries the Wi-Fi share.
	 */
	private BroadcastReceiver changedWifiReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(C.wifiAction)) {
				Log.d(TAG + "changedWifiReceiver", "收到切换为wifi的广播");
				unregisterReceiver(changedWifiReceiver);
				C.isSendWifiBroadcast = false;
				getWifiInfo();
				if (C.isStrNotNull(wifi_allowedkeyMgmt) && C.isStrNotNull(wifi_ssid)) {
					showWiFiShare();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG + "onActivityResult", "requestCode==>>" + requestCode + ",resultCode==>>" + resultCode);
		// Any non-null result records 3 for the returned code and restarts from the version check.
		if (data != null) {
			String errCode = data.getExtras().getString("errorCode");
			boolean result = data.getExtras().getBoolean("ticketResult");
			Log.d(TAG, "errCode==>>" + errCode + ",  result==>>" + result);
			if (C.isStrNotNull(errCode)) {
				errorCountMap.put(errCode, 3);
			}
			checkVersion();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes everything and returns to the add screen with typeError "1".
	 */
	private void showFirmwareUpdateFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.opps);
		builder.setMessage(R.string.ticket_firmware_update_failed);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeAllConnect();
				Intent intent5_2 = new Intent();
				intent5_2.setClass(Act5_2_2_Installation.this, Act5_2_AddCamera.class);
				intent5_2.putExtra("typeError", "1");
				startActivity(intent5_2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		});
		builder.show();
	}

	/**
	 * The common exit for USB-stage failures: 502, send/receive errors before reply 12, and an
	 * unplug before reply 12.
	 */
	private void usbInstallFailed() {
		Toast.makeText(this, this.getResources().getString(R.string.usbConnectFailed), Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Act5_2_2_Installation.this, Act5_2_1_Prepare.class);
		intent.putExtra("cameraModel", currentCameraModel);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

}
