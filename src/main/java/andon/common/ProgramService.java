/*
 * A bound Android service whose binder turns camera operations into request/reply exchanges and
 * reports each outcome as a Message to a Handler the caller supplies. Most commands follow one
 * flow. A reply Handler goes into the static cameraCommandHandler map under a reply key, the
 * request bytes go out over TCPModel when C.currentCameraConnectState is 0 and over TUTKModel
 * otherwise, and a java.util.Timer is armed; the first of reply, failed send or timeout cancels
 * the timer, removes the key and posts one result. Discovery broadcasts search packets through
 * UDPModel and collects replies by MAC, and the camera list is fetched through HttpModel with a
 * bounded number of retries. Firmware upload splits a file into chunks and sends each chunk only
 * after the camera acknowledges the previous one, keeping its progress in fields that both upload
 * entry points share.
 */
package andon.common;

import andon.http.HttpModel;
import andon.http.HttpModelCallBack;
import andon.tcp.TCPModel;
import andon.tutk.TUTKModel;
import andon.udp.UDPModel;
import andon.udp.UDPModelCallBack;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import iBV.camera.model.TCPConnectCamera;
import iBV.camera.model.TUTKConnectCamera;
import iBV.database.CameraInfo;
import iBV.database.CameraUDPInfo;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;
import iBV.protocol.local.CameraLocalProtocol;
import iBV.protocol.local.CameraLocalProtocolMsgReturn;
import iBV.protocol.local.CameraLocalProtocolMsgReturnInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service itself holds only the binder, the search results and the command bookkeeping fields.
 * Its lifecycle callbacks only call the Service versions, so nothing is prepared in onCreate or
 * released in onDestroy, and all work starts from calls on MyBinder.
 */
public class ProgramService extends Service {

    private final String TAG = "ProgramService ";

    /**
     * Static map from a reply key to the Handler waiting for that reply; each reply Handler casts
     * msg.obj to byte[] and reads status bytes from it. Only one entry can exist per key, so a
     * second request that uses the same key replaces the first request's Handler. Every exit path
     * of a command removes its key so that an old handler does not receive a later reply.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Handler> cameraCommandHandler = new HashMap<Integer, Handler>();

    private final int SEND_COMMAND_TIMEOUT = 10000;//发送指示，接收相应的超时时间,由上层自定义,单位毫秒
    /**
     * Used only by cameraStartUpdate and reStartcamera; every other command with a timer waits
     * SEND_COMMAND_TIMEOUT.
     */
    private final int SEND_UPDATE_TIMEOUT = 30000;
    private MyBinder myBinder = new MyBinder();//生成binder对象，供Activity里依赖使用。
  //获取摄像机列表和总数的计数器start>>


    final int GET_CAMERALIST_REQUEST_MAX_COUNT = 3 ;
    /**
     * Set back to 1 only when a 101 reply arrives in getCameraInfoList's callback.
     */
    int getCameraListRequestNum = 1 ;
    public int TCP_CONNECT_INDEX;

    /**
     * Every bind gets the same MyBinder instance, so all clients share its per-command flags and
     * the static handler map.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * UDPModel slot id for searchCamera. udpSearchCamera uses slot 101, so each search has its own
     * slot.
     */
    final int UDP_SEARCH_INDEX = 1 ;
    /**
     * searchCamera sends this many search packets, one per 100 ms tick, before it reports what it
     * collected.
     */
    final int UDP_SEARCH_SENDDATA_COUNT = 50 ;
    /**
     * Target of the search packets in both searches. It can be overridden with the
     * camera.search.ip system property and otherwise is the IPv4 limited-broadcast address.
     */
    final String UDP_SEARCH_IP = System.getProperty("camera.search.ip", "255.255.255.255") ;
    final int UDP_SEARCH_PORT = 10000 ;

    /**
     * Results of the latest searchCamera run, keyed by the 12-character MAC string. The map is
     * cleared when a run starts and is handed to the caller's Handler as this same instance, not a
     * copy.
     */
    HashMap<String, CameraUDPInfo> cameraUDPList = new HashMap<String, CameraUDPInfo>();


   /**
    * The Binder returned from onBind; its methods are the ICameraOperator operations. Most of them
    * return a fixed value and deliver the real outcome later through their Handler argument.
    * disconnectCamera and upgradeCameraState are the ones whose return value changes from call to
    * call.
    */
   public class MyBinder extends Binder implements ICameraOperator {

	@Override
	public boolean startCameraVideo() {
		return false;
	}

	/**
	 * Only stops the video monitor held by TimerClass. No request goes to the camera, and the
	 * result is always false.
	 */
	@Override
	public boolean stopCameraVideo() {
		TimerClass.getTimerInstance().closeVideoMonitor();
		return false;
	}


       /**
        * Set by the reply handler so the timeout task can tell that a reply already arrived. It is
        * shared by every startCameraAudio call, so a new call resets it for any request still
        * pending.
        */
       private boolean isStartCameraAudioOK = false;
       /**
        * Builds a fresh Message on each call, so every result posted is a distinct object. The
        * command methods pass what 2 with arg1 2 for a failed send or a timeout, and what 2 with
        * arg1 1 when the reply's status byte is not the expected value.
        */
       public Message getMessage(int what,int type,int pram,Object obj){
           Message msg = new Message();
           msg.what = what;
           msg.arg1 = type;//0表示成功，1表示摄像机拒绝执行，2表示超时（各种原因，无响应，链接断开，断网），3其它错误消息。
           msg.arg2 = pram;//预留参数
           msg.obj = obj;

           return  msg;
       }

    /**
     * Sends a 306 request built with the arguments (1, 2) and waits on key 307. handler1 receives
     * an empty message with what 1 when status byte data[4] is 1, and what 2 with arg1 1 for any
     * other status. It receives what 2 with arg1 2 when the send fails or no reply arrives within
     * SEND_COMMAND_TIMEOUT. The method returns false in every case.
     */
    @Override
    public boolean startCameraAudio(final Handler handler1) {
    	final Handler startSpeakhandler = handler1;
    	isStartCameraAudioOK = false;
    	// Each call creates its own Timer and therefore its own timer thread. Every outcome path
    	// calls cancel(), which also ends that thread.
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread once SEND_COMMAND_TIMEOUT has passed. The flag check
				// keeps it from reporting a timeout after the reply handler has already reported a
				// result.
				if(!isStartCameraAudioOK){
					timer.cancel();
					startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
					cameraCommandHandler.remove(307);
				}
			}
		};
    	// Handler(Callback) binds to the calling thread's Looper, so this method must be called on
    	// a thread that has one, and the reply is handled on that thread. That thread stays busy
    	// until this method returns, so the reply cannot be handled before timer.schedule below
    	// runs.
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				// data[4] is read without a length check, so the reply must be at least 5 bytes
				// long.
				Log.i("ProgramService startCameraSpeak","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isStartCameraAudioOK = true;
					timer.cancel();
					startSpeakhandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(307);
				}else{
					isStartCameraAudioOK = true;
					timer.cancel();
					startSpeakhandler.sendMessage(getMessage(2, 1, 0, null));
					cameraCommandHandler.remove(307);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(307, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
    		Log.i("ProgramService startCameraSpeak", "send 306 data:"+ByteOperator.byteArrayToHexString(data));
    		// The TCP socket id combines the connection generation with the control socket id. For
    		// example, if C.TCP_CONNECT_INDEX were 2 and C.CONTROL_SOCKET_ID were 1, the id would
    		// be 21. After connectCamera bumps the index it would become 31.
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(307);
    			timer.cancel();
    			// The method must return here without scheduling. The timer has just been
    			// cancelled, and Timer.schedule throws IllegalStateException on a cancelled Timer.
    			return false;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
			// C.cameraInfoList must hold an entry for C.currentCameraMac. Otherwise get returns
			// null and getConnectInfo throws NullPointerException.
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			// On the TUTK path the request goes to the camera identified by its connect info, on
			// channel C.CONTROL_SOCKET_ID - 1.
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(307);
    			timer.cancel();
    			return false;
    		}
		}
    	// The timeout is armed only after a successful send, so a failed send never leaves a
    	// pending timer behind.
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return false;
    }

    /**
     * Sends nothing to the camera. It clears C.audioStat and reports what 1 straight away.
     */
    @Override
    public boolean stopCameraAudio(Handler handler1) {
    	C.audioStat = false;
    	handler1.sendEmptyMessage(1);
    	return false;
    }

    /**
     * Timeout guard for startCameraSpeak, reset at the start of each call.
     */
    private boolean isStartCameraSpeakOK = false;
    /**
     * The same exchange as startCameraAudio, except that the 306 request is built with the
     * arguments (2, 1) and the status is read from data[5]. The reply must therefore be at least 6
     * bytes long. The method uses reply key 307 just as startCameraAudio and stopCameraSpeak do,
     * so only one of the three can be waiting at a time.
     */
    @Override
    public void startCameraSpeak(final Handler handler1) {
    	final Handler startSpeakhandler = handler1;
    	isStartCameraSpeakOK = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isStartCameraSpeakOK){
					timer.cancel();
					startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
					cameraCommandHandler.remove(307);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService startCameraSpeak","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[5]);
				if (data[5] == 1) {
					isStartCameraSpeakOK = true;
					timer.cancel();
					startSpeakhandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(307);
				}else{
					isStartCameraSpeakOK = true;
					timer.cancel();
					startSpeakhandler.sendMessage(getMessage(2, 1, 0, null));
					cameraCommandHandler.remove(307);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(307, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 2, 1);
    		Log.i("ProgramService startCameraSpeak", "send 306 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(307);
    			timer.cancel();
    			return ;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 2, 1);
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
				cameraCommandHandler.remove(307);
				timer.cancel();
    			return ;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    }
    
    private boolean isStopCameraSpeakOK = false;
    /**
     * Sends a 306 request built with (1, 2) and waits on key 307. The reply counts as success only
     * when data[5] equals 2, which gives what 1; any other value gives what 2 with arg1 1.
     * handler1 may be null because every report is guarded: the exchange still runs and the key is
     * still removed, but no result is posted.
     */
    @Override
    public boolean stopCameraSpeak(final Handler handler1) {
    	final Handler startSpeakhandler = handler1;
    	isStopCameraSpeakOK = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isStopCameraSpeakOK){
					timer.cancel();
					if (startSpeakhandler != null) {
						startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
					}
					cameraCommandHandler.remove(307);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService stopCameraSpeakOK","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[5]);
				if (data[5] == 2) {
					isStopCameraSpeakOK = true;
					timer.cancel();
					if (startSpeakhandler != null) {
						startSpeakhandler.sendEmptyMessage(1);
					}
					cameraCommandHandler.remove(307);
				}else{
					isStopCameraSpeakOK = true;
					timer.cancel();
					if (startSpeakhandler != null) {
						startSpeakhandler.sendMessage(getMessage(2, 1, 0, null));
					}
					cameraCommandHandler.remove(307);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(307, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
    		Log.i("ProgramService startCameraSpeak", "send 306 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			if (startSpeakhandler != null) {
    				startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
    			}
    			cameraCommandHandler.remove(307);
    			timer.cancel();
    			return false;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m306_transfCameraAudioDataRequest(1234, 1, 2);
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				if (startSpeakhandler != null) {
					startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
				}
    			cameraCommandHandler.remove(307);
    			timer.cancel();
    			return false;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    	return false;
    }


	/**
	 * Closes the current connection before opening a new one, then starts either the TCP control
	 * channel or a TUTK session depending on C.currentCameraConnectState. It always returns true,
	 * so whether the new channel opened is not reflected in the result.
	 */
	@Override
	public boolean connectCamera() {
		 Log.d(TAG + "connectCamera", "Thread name ========>:" + Thread.currentThread().getName());
		 
		 // The old connection is closed first. When the close reports failure on TCP, the
		 // shared C.TCP_CONNECT_INDEX is bumped, so the new sockets get fresh ids.
		 if(!disconnectCamera()){//成功or失败
			 if (C.currentCameraConnectState == 0) {
		    		 C.TCP_CONNECT_INDEX++;
			 }
		 }
		 
		// Hides the home page's signal indicator while reconnecting. Both the page and its view
		// are null-checked before use.
		if (C.homePage != null
				&& C.homePage.iv_homeage_signalIntensity != null) {
			C.homePage.iv_homeage_signalIntensity.setVisibility(View.INVISIBLE);
		}
		// Stops the keep-alive, audio and video monitors held by TimerClass before a new channel
		// is created.
		TimerClass.getTimerInstance().closeSendAlive();
		TimerClass.getTimerInstance().closeAudioMonitor();
		TimerClass.getTimerInstance().closeSendAlive();
		TimerClass.getTimerInstance().closeVideoMonitor();
		// Cleared only after disconnectCamera above has written the image to the cache. Reversing
		// the order would lose the previous camera's last frame.
		if (C.lastBitmap != null) {
			 C.lastBitmap =  null;
		}
		if (C.currentCameraConnectState == 0) {
			TCPConnectCamera.getTCPConnectCamera().createTcpControlChannel();
		}else{
			TUTKConnectCamera.getTUTKConnectCamera().createTutk();
		}
		return true;
	}

	/**
	 * When C.lastBitmap, C.cache_Path and a non-empty C.currentCameraMac are all present, first
	 * writes the bitmap as <currentCameraMac>.png under the cache path. It then closes every TCP
	 * socket or every TUTK session, depending on the connection state, and returns that close
	 * call's result.
	 */
	@Override
	public boolean disconnectCamera() {
		boolean isOK;
		if (C.lastBitmap != null && C.cache_Path != null
				&& C.currentCameraMac!= null && !C.currentCameraMac.equals("")) {
    		ImageProcess.SaveImageToPath(C.cache_Path, C.currentCameraMac + ".png", C.lastBitmap);
         }
		if (C.currentCameraConnectState == 0) {
			isOK = TCPModel.getTcpModelInstance().closeAllTcpSocket();
		}else{
			isOK = TUTKModel.getTutkModelInstance().stopAllTUTK();
		}
		 return isOK;
	}

	   /**
	    * Clears cameraUDPList, opens UDP slot 1 toward UDP_SEARCH_IP:UDP_SEARCH_PORT, and
	    * broadcasts the search command on a timer while the callback collects replies. The result
	    * reaches the handler only once, when the timer finishes. The method itself always returns
	    * false.
	    */
	   @Override
	public boolean searchCamera(Handler handler) {

            // One parser instance serves every datagram of this search run.
            CameraLocalProtocolMsgReturn localProtocol = new CameraLocalProtocolMsgReturn();

            cameraUDPList.clear();
            final Handler hand = handler;
            UDPModelCallBack udpcallback = new UDPModelCallBack() {

                @Override
                public void returnMsg(Message msg) {

                    // Only callback messages with what 116 carry a datagram. msg.obj is then a map
                    // holding the sender's "ip" and the raw "data" bytes.
                    if (msg.what == 116) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;

                        CameraUDPInfo camUdpInfo = new CameraUDPInfo();
                        String ip = (String) data.get("ip");
                        byte[] udpData = (byte[]) data.get("data");

                        CameraLocalProtocolMsgReturnInfo returnInfo = localProtocol.processData(udpData);
                        byte[] udpByteMsg = returnInfo != null ? (byte[]) returnInfo.getProtocolText() : null;
                        // The parsed payload must be at least 16 bytes. Bytes 0–11 become the MAC
                        // string and bytes 12–15 the port. Datagrams that fail to parse or are
                        // shorter are dropped.
                        if (udpByteMsg != null && udpByteMsg.length >= 16) {
                            byte[] bMac = new byte[12];
                            System.arraycopy(udpByteMsg, 0, bMac, 0, 12);
                            // The 12 bytes are decoded with the platform default charset, and the
                            // resulting string is the map key.
                            String macStr = new String(bMac);

                            // Only the first reply for each MAC is stored. Later replies from a
                            // MAC already in the map are ignored, even if the ip differs.
                            if (cameraUDPList.get(macStr) == null) {
                                camUdpInfo.setIp(ip);
                                camUdpInfo.setMac(macStr);
                                byte[] bPort = new byte[4];
                                System.arraycopy(udpByteMsg, 12, bPort, 0, 4);
                                // The port is read by ByteOperator.byteArray4int from the four
                                // bytes copied out of offsets 12–15.
                                int port = ByteOperator.byteArray4int(bPort, 0);
                                camUdpInfo.setPort(port);

                                Log.d(TAG + "searchCamera", "macStr:" + macStr + " port:" + port + " ip:" + ip);
                                cameraUDPList.put(macStr, camUdpInfo);
                            }
                        }
                    }

                }
            };

            final UDPModel udpmodel = UDPModel.getUdpModelInstance();
            // If the slot cannot be created, no timer starts and the handler is never called.
            boolean isOK = udpmodel.UDPCreate(UDP_SEARCH_INDEX, UDP_SEARCH_IP, UDP_SEARCH_PORT, udpcallback);
            if (isOK) {
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    // Counts down the remaining sends. Ticks with i from 50 down to 1 each send
                    // one packet, and the tick with i at 0 ends the search.
                    int i = UDP_SEARCH_SENDDATA_COUNT;

                    @Override
                    public void run() {
                        // The timer first fires after 100 ms and then every 100 ms, so 50 packets
                        // go out. The 51st tick, about 5.1 s after the call, reports and stops.
                        if (i > 0) {
                            udpmodel.sendData(UDP_SEARCH_INDEX, CameraLocalProtocol.m100_searchCameraCommand());
                        } else {
                            timer.cancel();
                            Message msg = new Message();
                            // what stays 0. The caller gets the live map, which the next
                            // searchCamera call clears.
                            msg.obj = cameraUDPList;
                            hand.sendMessage(msg);
                            // The UDP slot is closed only after the result has been posted, so
                            // replies that arrive during the last tick can still be added.
                            udpmodel.UDPStop(UDP_SEARCH_INDEX);
                        }
                        i--;
                    }
                };
                timer.schedule(timerTask, 100, 100);
            }
        return false;
	}

    /**
     * Fetches the camera list over HTTP and stores it in C.cameraInfoList. C.isGetCameraStatus is
     * true while the request runs and is set false by every callback branch except the one that
     * retries. The method always returns false, whatever the request outcome.
     */
    @Override
    public boolean getCameraInfoList() {
	        C.isGetCameraStatus = true;

            // The request body comes from CameraCloudProtocol, built with the current user name
            // and password.
            CameraCloudProtocol cloudPro = new CameraCloudProtocol(
                    getApplicationContext(), C.currentUserName,
                    C.currentUserPWD);
            HttpModelCallBack callback = new HttpModelCallBack() {

                @SuppressWarnings("unused")
                @Override
                public void returnMsg(Message msg) {
                    // A 101 callback carries the response text. It also resets the retry counter,
                    // whether or not the text parses as a valid list.
                    if(msg.what == 101){
                        getCameraListRequestNum = 1;
                        String returnMsg = (String)msg.obj;
                        CameraCloudProtocolMsgReturn cProMsgReturn = new CameraCloudProtocolMsgReturn();
                        float returnMessage = cProMsgReturn.CamList(returnMsg);

                        // The list is applied only when C.getErrorStyle on the parsed return code
                        // gives 1.
                        if (C.getErrorStyle(returnMessage) == 1) {
                            HashMap<String, CameraInfo> camlist = cProMsgReturn.camlist;
                            int camLen = camlist.size();
                            // An empty list leaves C.cameraInfoList unchanged, so a reply with no
                            // cameras does not wipe a list fetched earlier.
                            if( camLen > 0 ){
                                // If a camera was just added and its version was recorded, that
                                // camera's entry takes the recorded hardware version. Both
                                // recorded values are then cleared so this happens only once.
                                // C.addCameraVersion must not be null here, because equals is
                                // called on it.
                                if(C.isStrNotNull(C.addedCameraMac) && !C.addCameraVersion.equals("")){
                                    CameraInfo currCamera = camlist.get(C.addedCameraMac);
                                    if(currCamera != null) {
                                     Log.d(TAG,"C.addedCameraMac==>>"+C.addedCameraMac);
                                        currCamera.setCurrentHardWareVerson(C.addCameraVersion);
                                        camlist.put(C.addedCameraMac,currCamera);

                                        Log.d(TAG, "replace  the added camera's hardwareVersion:" + C.addCameraVersion);
                                        C.addCameraVersion = "";
                                        C.addedCameraMac = "";
                                    }
                                }
                                // The whole map reference is replaced; the earlier map is not
                                // merged into it.
                                C.cameraInfoList = camlist;
                            }
                        }
                        C.isGetCameraStatus = false;
                    } else if(msg.what == 102) {
                        // With the counter at 1 or 2 a new request is sent and the counter goes
                        // up. At 3 the round ends and the status flag is cleared.
                        if( getCameraListRequestNum < GET_CAMERALIST_REQUEST_MAX_COUNT ){
                            getCameraInfoList();
                            getCameraListRequestNum ++;
                        } else {
                            C.isGetCameraStatus = false;
                            Log.d(TAG + "getCameraList", " Request More than three times");
                        }
                    }else{
                        C.isGetCameraStatus = false;
                        Log.d(TAG + "getCameraList", "http request other!");
                    }
                }
            };
            // The request uses HttpModel slot 7. When httpPostRequest returns false, only a log
            // line is written, and no callback from this call clears C.isGetCameraStatus.
            boolean isOK = HttpModel.getHttpModelInstance()
                    .httpPostRequest(
                            7,
                            iBV.protocol.clould.CameraCloudProtocolUrl.camList,
                            cloudPro.CamList(), callback);
            if (!isOK) {
                Log.d(TAG + "getCameraList", "http request repeat!");
            }
	    return false;
	}
    
    /**
     * Timeout guard for getCameraPowerLightState. It is a boxed Boolean field shared by all calls
     * and reset at the start of each one.
     */
    Boolean isGetPowerLight = false;
    
    /**
     * Query 170, reply key 171. The handler receives what 1 when data[4] is 1, what 0 for any
     * other status, and what 2 when nothing arrives within the timeout. A failed send posts what 2
     * with arg1 2. The method returns 0 whatever happens.
     */
    @Override
    public int getCameraPowerLightState(final Handler handler) {
    	final Handler powerLighthandler = handler;
    	isGetPowerLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isGetPowerLight){
					timer.cancel();
					powerLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(171);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService getPowerLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isGetPowerLight = true;
					timer.cancel();
					powerLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(171);
				}else{
					isGetPowerLight = true;
					timer.cancel();
					powerLighthandler.sendEmptyMessage(0);
					cameraCommandHandler.remove(171);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(171, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m170_queryCameraPowerLight(1234);
    		Log.i("ProgramService getPowerLight", "send 170 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			powerLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(171);
    			timer.cancel();
    			return 0;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m170_queryCameraPowerLight(1234);
			Log.i("ProgramService getPowerLight", "send 170 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			powerLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(171);
    			timer.cancel();
    			return 0;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return 0;
	}
    
    Boolean isGetNetworkLight = false;
    
    /**
     * Query 160, reply key 161, with the same result mapping as getCameraPowerLightState: what 1
     * for status 1, what 0 for any other status, and what 2 on timeout or a failed send. The
     * method returns 0.
     */
    @Override
    public int getCameraNetworkLightState(final Handler handler) {
    	final Handler networkLighthandler = handler;
    	isGetNetworkLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isGetNetworkLight){
					timer.cancel();
					networkLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(161);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService getNetworkLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isGetNetworkLight = true;
					timer.cancel();
					networkLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(161);
				}else{
					isGetNetworkLight = true;
					timer.cancel();
					networkLighthandler.sendEmptyMessage(0);
					cameraCommandHandler.remove(161);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(161, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m160_queryCameraNetworkStatusLight(1234);
    		Log.i("ProgramService GetNetworkLight", "send 160 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			networkLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(161);
    			timer.cancel();
    			return 0;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m160_queryCameraNetworkStatusLight(1234);
			Log.i("ProgramService GetNetworkLight", "send 160 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				networkLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(161);
    			timer.cancel();
    			return 0;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return 0;
	}
    

    Boolean isGetNightLight = false;
    
    /**
     * Query 180, reply key 181, with the same what 1, 0 and 2 mapping as the other light queries.
     * The method returns 0 in all cases.
     */
    @Override
    public int getCameraNightLightState(final Handler handler) {
    	final Handler nightLighthandler = handler;
    	isGetNightLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isGetNightLight){
					timer.cancel();
					nightLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(181);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService getNightLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isGetNightLight = true;
					timer.cancel();
					nightLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(181);
				}else{
					isGetNightLight = true;
					timer.cancel();
					nightLighthandler.sendEmptyMessage(0);
					cameraCommandHandler.remove(181);
				}
				return false;
			}
    	});
    	cameraCommandHandler.put(181, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m180_queryCameraNightLight(1234);
    		Log.i("ProgramService GetNightLight", "send 180 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			nightLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(181);
    			timer.cancel();
    			return 0;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m180_queryCameraNightLight(1234);
			Log.i("ProgramService GetNightLight", "send 180 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			nightLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(181);
    			timer.cancel();
    			return 0;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return 0;
	}
    
    Boolean isSetPowerLight = false;
    
    /**
     * Sends 172 with val and waits on key 173. Status 1 gives what 1. Any other status gives what
     * 2, the same code as a timeout, so only a failed send (what 2 with arg1 2) can be told apart.
     * The method returns null, so callers must not unbox the result.
     */
    @Override
    public Boolean setCameraPowerLightState(final Handler handler,final int val) {
    	final Handler powerLighthandler = handler;
    	isSetPowerLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isSetPowerLight){
					timer.cancel();
					powerLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(173);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService setPowerLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isSetPowerLight = true;
					timer.cancel();
					powerLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(173);
				}else{
					isSetPowerLight = true;
					timer.cancel();
					powerLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(173);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(173, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m172_setCameraPowerLight(1234, val);
    		Log.i("ProgramService setPowerLight", "send 172 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			powerLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(173);
    			timer.cancel();
    			return null;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m172_setCameraPowerLight(1234, val);
			Log.i("ProgramService setPowerLight", "send 172 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			powerLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(173);
    			timer.cancel();
    			return null;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return null;
	}
    
    Boolean isSetNetworkLight = false;

    /**
     * Sends 162 with val and waits on key 163. The result mapping matches
     * setCameraPowerLightState: what 1 on status 1, and what 2 for other statuses, a timeout or a
     * failed send. The method returns null.
     */
    @Override
    public Boolean setCameraNetworkLightState(final Handler handler,final int val) {
    	final Handler networkLighthandler = handler;
    	isSetNetworkLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isSetNetworkLight){
					timer.cancel();
					networkLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(163);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService setNetworkLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isSetNetworkLight = true;
					timer.cancel();
					networkLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(163);
				}else{
					isSetNetworkLight = true;
					timer.cancel();
					networkLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(163);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(163, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m162_setCameraNetworkStatusLight(1234, val);
    		Log.i("ProgramService setNetworkLight", "send 162 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			networkLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(163);
    			timer.cancel();
    			return null;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m162_setCameraNetworkStatusLight(1234, val);
			Log.i("ProgramService setNetworkLight", "send 162 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			networkLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(163);
    			timer.cancel();
    			return null;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return null;
	}
    
    Boolean isSetNightLight = false;
    
    /**
     * Sends 182 with val and waits on key 183. The result mapping matches the other light setters,
     * and the method returns null.
     */
    @Override
    public Boolean setCameraNightLightState(final Handler handler,final int val) {
    	final Handler nightLighthandler = handler;
    	isSetNightLight = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isSetNightLight){
					timer.cancel();
					nightLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(183);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService setNetworkLight","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isSetNightLight = true;
					timer.cancel();
					nightLighthandler.sendEmptyMessage(1);
					cameraCommandHandler.remove(183);
				}else{
					isSetNightLight = true;
					timer.cancel();
					nightLighthandler.sendEmptyMessage(2);
					cameraCommandHandler.remove(183);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(183, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m182_setCameraNightLight(1234, val);
    		Log.i("ProgramService setNightLight", "send 182 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			nightLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(183);
    			timer.cancel();
    			return null;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m182_setCameraNightLight(1234, val);
			Log.i("ProgramService setNightLight", "send 182 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
    			nightLighthandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(183);
    			timer.cancel();
    			return null;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return null;
	}
    
    /**
     * Timeout guard for getCameraDisplayState, reset at the start of each call.
     */
    private boolean isGetDisplayState = false;
    /**
     * The same map instance is handed out on every successful query, so a later query overwrites
     * values a caller may still hold.
     */
    private Map<String, Integer> getDisplayState_map = new HashMap<String, Integer>();
    
    /**
     * Query 403, reply key 404. One Message is prepared up front and sent by whichever of the
     * timeout and the reply handler runs. It carries what 2 on timeout or a status other than 1,
     * and what 1 with obj set to the parameter map when data[4] is 1. The method returns 0.
     */
    @Override
    public int getCameraDisplayState(final Handler handler) {
    	final Handler displayStatehandler = handler;
    	final Message message = new Message();
    	isGetDisplayState = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isGetDisplayState){
					timer.cancel();
					message.what = 2;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(404);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService getDisplay","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data[4] == 1) {
					isGetDisplayState = true;
					timer.cancel();
					message.what = 1;
					// Bytes 5–11 are copied in order as fps, brightness, contrast, resolution,
					// horizontal rotation, vertical rotation and sampling, so the reply must be at
					// least 12 bytes long. The int casts sign-extend, so a byte 0xF0 becomes -16,
					// not 240.
					getDisplayState_map.put("fps", (int) data[5]);
					getDisplayState_map.put("brightness",(int) data[6]);
					getDisplayState_map.put("contrast", (int) data[7]);
					getDisplayState_map.put("resolution", (int) data[8]);
					getDisplayState_map.put("horizontalRotation", (int) data[9]);
					getDisplayState_map.put("verticalRotation",(int) data[10]);
					getDisplayState_map.put("sampling",(int) data[11]);
					message.obj = getDisplayState_map;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(404);
				}else{
					isGetDisplayState = true;
					timer.cancel();
					message.what = 2;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(404);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(404, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m403_queryCameraVideoValueRequest(1234);
    		Log.i("ProgramService getDisplay", "send 403 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			// A failed send reports through getMessage (what 2, arg1 2), not through the
    			// prepared message.
    			displayStatehandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(404);
    			timer.cancel();
    			return 0;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m403_queryCameraVideoValueRequest(1234);
			Log.i("ProgramService getDisplay", "send 403 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				displayStatehandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(404);
    			timer.cancel();
    			return 0;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return 0;
	}
    
    private boolean isSetDisplayState = false;
    /**
     * Like getDisplayState_map, this single map is reused and overwritten by each successful call.
     */
    private Map<String, Integer> setDisplayState_map = new HashMap<String, Integer>();
    
    /**
     * Sends 401 with the seven parameters and waits on key 402. Any non-empty reply counts as
     * success and is returned as what 1 with the same seven keys. What would be a timeout or an
     * empty reply gives what 2. The method returns null.
     */
    @Override
    public Boolean setCameraDisplayState(final Handler handler,final int fps,final int brightness,
    		final int contrast,final int resolution,final int horizontalRotation,final int verticalRotation,
    		final int sampling) {
    	final Handler displayStatehandler = handler;
    	final Message message = new Message();
    	isSetDisplayState = false;
    	final Timer timer = new Timer();
    	final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isSetDisplayState){
					timer.cancel();
					message.what = 2;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(402);
				}
			}
		};
    	Handler hadler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				byte[] data = (byte[])msg.obj;
				Log.i("ProgramService setDisplay","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
				if (data != null && data.length > 0) {
					isSetDisplayState = true;
					timer.cancel();
					message.what = 1;
					// The offsets here start at 4, one byte earlier than in
					// getCameraDisplayState's reply. The reply must therefore be at least 11 bytes
					// long, and values are sign-extended in the same way.
					setDisplayState_map.put("fps", (int) data[4]);
					setDisplayState_map.put("brightness",(int) data[5]);
					setDisplayState_map.put("contrast", (int) data[6]);
					setDisplayState_map.put("resolution", (int) data[7]);
					setDisplayState_map.put("horizontalRotation", (int) data[8]);
					setDisplayState_map.put("verticalRotation",(int) data[9]);
					setDisplayState_map.put("sampling",(int) data[10]);
					message.obj = setDisplayState_map;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(402);
				}else{
					isSetDisplayState = true;
					timer.cancel();
					message.what = 2;
					displayStatehandler.sendMessage(message);
					cameraCommandHandler.remove(402);
				}
				return false;
			}
		});
    	cameraCommandHandler.put(402, hadler);
    	if (C.currentCameraConnectState == 0) {
    		byte[] data = CameraLocalProtocol.m401_setCameraVideoParam(1234, fps, brightness, contrast, resolution,
    				horizontalRotation, verticalRotation,sampling);
    		Log.i("ProgramService setDisplay", "send 401 data:"+ByteOperator.byteArrayToHexString(data));
    		if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
    			displayStatehandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(402);
    			timer.cancel();
    			return null;
    		}
		}else{
			byte[] data = CameraLocalProtocol.m401_setCameraVideoParam(1234, fps, brightness, contrast, resolution,
    				horizontalRotation, verticalRotation,sampling);
			Log.i("ProgramService setDisplay", "send 401 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				displayStatehandler.sendMessage(getMessage(2, 2, 0, null));
    			cameraCommandHandler.remove(402);
    			timer.cancel();
    			return null;
    		}
		}
    	timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
		return null;
	}
    
    /**
     * Timeout guard for reStartcamera.
     */
    private boolean isreStartOK = false;
    /**
     * Timeout guard for cameraStartUpdate.
     */
    private boolean isStartUpdateOK = false;

    /**
     * Sends 242 over TCP only, whatever C.currentCameraConnectState is, and waits on key 243 for
     * SEND_UPDATE_TIMEOUT. The caller receives what 60007, with arg1 1 when text[4] is 0x02. arg1
     * is 2 when text[4] is 0x01 or any other value, and also on timeout.
     */
    @Override
    public void cameraStartUpdate(final Handler handler1) {
        final Handler startUpdateHandler = handler1;
        final Message message = new Message();
        message.what = 60007;
        isStartUpdateOK = false;
        final Timer timer = new Timer();

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isStartUpdateOK){
                    timer.cancel();
                    message.arg1 = 2;
                    startUpdateHandler.sendMessage(message);
                    cameraCommandHandler.remove(243);
                }
            }
        };

        // A Handler subclass bound to the calling thread's Looper. A message whose obj is null is
        // ignored and leaves the timer running, so the timeout then reports arg1 2.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(msg.obj != null){
                    byte[] text = (byte[]) msg.obj;
                    Log.d(TAG+":cameraStartUpdate","handler-------text[4]===="+text[4]);
                    isStartUpdateOK = true;
                    // Status 0x02 is the only value that is reported to the caller as arg1 1.
                    switch (text[4]) {
                        case 0x01:

                            timer.cancel();
                            message.arg1 = 2;
                            startUpdateHandler.sendMessage(message);
                            cameraCommandHandler.remove(243);

                            break;
                        case 0x02:
                            timer.cancel();
                            message.arg1 = 1;
                            startUpdateHandler.sendMessage(message);
                            cameraCommandHandler.remove(243);

                            break;
                        default:
                            timer.cancel();
                            message.arg1 = 2;
                            startUpdateHandler.sendMessage(message);
                            cameraCommandHandler.remove(243);

                    }
                }
            }
        };
        cameraCommandHandler.put(243,handler);
        new CameraLocalProtocol();
        byte[] sendDate = CameraLocalProtocol.m242_updateCamera();

        // The send result is only logged. The timer is scheduled either way, so a failed send
        // reaches the caller as the 30-second timeout.
        boolean isOk = TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, sendDate);
        Log.d(TAG+":cameraStartUpdate","isOk====="+isOk);
        timer.schedule(timerTask, SEND_UPDATE_TIMEOUT);
    }

    /**
     * Starts a chunked upload of fileData, which must not be null. Progress and the final outcome
     * arrive later on handler as what 40323 messages. The method returns isSucces as it stands
     * right after the first chunk is queued, before any acknowledgement for this upload. It keeps
     * its two handlers in the dispatch_Handler and updateSuccess_Handler fields and leaves
     * timeOutNum at whatever value it already holds.
     */
    @Override
    public Boolean upgradeCameraState(final byte[] fileData, final Handler handler) {
        // Each chunk holds lengthJudge + 1 = 65536 bytes, and the count is rounded up below. A
        // 150000-byte file gives 150000 / 65536 = 2 with remainder 18928, so sendCount becomes 3.
        // An empty array gives 0, and then nothing is sent and handler never hears back.
        sendCount = fileData.length / (lengthJudge + 1);
        sendNum = 0;

        // uptimer1 carries the 60-second wait for the final result once all chunks are
        // acknowledged. uptimer is only ever cancelled by the handlers.
        uptimer1 = new Timer();
        // 定时器对象
        uptimer = new Timer();
        if (fileData.length % (lengthJudge + 1) > 0) {
            sendCount++;
        }
        Log.d(TAG,"sendCount===" + sendCount);


        // Registered under key 247 only after the last chunk is acknowledged. It first cancels the
        // 60-second wait. A reply with status 0x01 becomes arg1 1 and any other status arg1 2, and
        // in both cases keys 245 and 247 are removed.
        updateSuccess_Handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                //handler 处理
                Log.d(TAG,"回复247？？？？？");
                //定时器销毁
                if (timerTask1 != null) {
                    timerTask1.cancel();
                }
                if (uptimer1 != null) {
                    uptimer1.cancel();
                }
                Message message = new Message();
                message.what =40323;
                if(msg.obj != null){
                    byte[] text = (byte[]) msg.obj;
                    Log.d(TAG+":upgradeCameraState"," updateSuccess_Handler byte[] text"+text[4]);
                    switch(text[4]){
                        case 0x01:
                            //升级成功
                            message.arg1 = 1;
                            handler.sendMessage(message);

                            cameraCommandHandler.remove(245);
                            cameraCommandHandler.remove(247);

                            break;
                        case 0x02:
                            //升级失败
                            message.arg1 = 2;
                            handler.sendMessage(message);

                            cameraCommandHandler.remove(245);
                            cameraCommandHandler.remove(247);

                            break;
                        default:
                            message.arg1 = 2;
                            handler.sendMessage(message);

                            cameraCommandHandler.remove(245);
                            cameraCommandHandler.remove(247);

                            break;
                    }
                }else{
                    // A message without obj and with arg1 102 comes from MyTimerTask when the
                    // 60-second wait runs out, and is passed on as arg1 102. A message without obj
                    // and with any other arg1 is dropped without a report.
                    if(msg.arg1 == 102){
                        message.arg1 = 102;

                        cameraCommandHandler.remove(245);
                        cameraCommandHandler.remove(247);

                        handler.sendMessage(message);
                    }
                }
            }
        };

        // Handles chunk acknowledgements on key 245 and the per-chunk timeout. For each
        // acknowledgement it either sends the next chunk, resends the current one, moves on to
        // waiting for the final result, or fails the upload with arg1 2.
        dispatch_Handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                //Handler处理
                Log.d(TAG,"msg.what="+msg.what+"  msg.arg1"+msg.arg1+"  msg.obj"+msg.obj);
                Message message = new Message();
                message.what =40323;
                if(msg.obj != null){
                    byte[] text = (byte[]) msg.obj;
                    Log.d(TAG+":upgradeCameraState"," dispatch_Handler byte[] text"+ByteOperator.byteArrayToHexString(text));
                    switch(text[4]){
                        // An acknowledged chunk clears the resend allowance for the next chunk.
                        case 0x01:
                            // 发送文件成功
                            timeOutNum = 0;

                            // sendDate has already advanced sendNum, so it equals sendCount only
                            // after the last chunk is acknowledged. With sendCount 3,
                            // acknowledgements arrive at sendNum 1, 2 and 3. The first two send
                            // the next chunk, and the third switches to waiting for the 247
                            // result.
                            if (sendNum == sendCount ){
                                Log.i(TAG,"发送数据成功==============sendNum:--->>" + sendNum +"======sendCount:---->" + sendCount);
                                //定时器销毁
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (uptimer != null) {
                                    uptimer.cancel();
                                }

                                // 决定是否成功
                                cameraCommandHandler.put(247, updateSuccess_Handler);
                                // When this 60-second task expires, updateSuccess is true, so it
                                // sends arg1 102 to updateSuccess_Handler. isSucces is also true,
                                // so its other branch does not fire.
                                timerTask1 = new MyTimerTask(updateSuccess_Handler);
                                uptimer1.schedule(timerTask1, 60000);
                                updateSuccess = true;
                                isSucces = true;
                                // Reset so that a later upload starts from chunk 0.
                                sendNum = 0;
                            }else{
                                Log.i(TAG,"=======>>成功发送下一包" +sendNum);

                                // The key is removed and the chunk timer cancelled before sendDate
                                // registers the same handler again with a fresh 30-second timeout.
                                cameraCommandHandler.remove(245);
                                //定时器销毁
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (uptimer != null) {
                                    uptimer.cancel();
                                }

                                sendDate(fileData,lengthJudge + 1,dispatch_Handler,uptimer);

                            }
                            break;
                        // 0x02 asks for the chunk again. sendNum is stepped back one so sendDate
                        // resends the same bytes.
                        case 0x02:

                            Log.d(TAG,"重发 timeOutNum="+timeOutNum);

                            // Only one resend per chunk is allowed. timeOutNum goes back to 0 on
                            // the next 0x01, and a second 0x02 in a row fails the upload with arg1
                            // 2.
                            if(timeOutNum < 1){
                                cameraCommandHandler.remove(245);
                                sendNum-- ;
                                //定时器销毁
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (uptimer != null) {
                                    uptimer.cancel();
                                }

                                Log.i(TAG,"=======>>失败再次发送" +sendNum);
                                sendDate(fileData,lengthJudge + 1,dispatch_Handler,uptimer);
                                timeOutNum ++;
                            }else{

                                message.arg1 = 2;
                                //定时器销毁
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (uptimer != null) {
                                    uptimer.cancel();
                                }
                                handler.sendMessage(message);

                                cameraCommandHandler.remove(245);

                            }

                            break;
                        // Any other status ends the upload with arg1 2 and removes key 245.
                        default:
                            //状态不知道
                            message.arg1 = 2;
                            //定时器销毁
                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            if (uptimer != null) {
                                uptimer.cancel();
                            }
                            handler.sendMessage(message);

                            cameraCommandHandler.remove(245);

                            break;
                    }
                }else{
                    // MyTimerTask posts a null obj when a chunk's 30-second wait runs out. Such a
                    // chunk timeout fails the upload with arg1 2; the timeout's own arg1 102 is
                    // not passed on.
                    message.arg1 = 2;
                    //定时器销毁
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    if (uptimer != null) {
                        uptimer.cancel();
                    }
                    handler.sendMessage(message);
                    cameraCommandHandler.remove(245);

                }
            };
        };
        Log.i(TAG,"=======----------->"+dispatch_Handler.toString());
        // An empty file produces no chunks, so nothing is sent and no result message follows.
        if (sendCount > 0) {
            Log.i(TAG,"=======>>首次发送");
            sendDate(fileData,lengthJudge + 1,dispatch_Handler,uptimer);
        }

        return isSucces;
    }

    /**
     * Sends chunk number sendNum, registers handler under key 245, arms a 30-second MyTimerTask
     * for that chunk, and then advances sendNum. Chunk k starts at byte k*sendLength and is
     * sendLength bytes long or whatever remains, whichever is shorter. For a 150000-byte file with
     * 65536-byte chunks, chunk 2 starts at 131072 and holds 18928 bytes. sendNum must be below
     * sendCount, or the remaining length is negative and the array allocation throws.
     */
    private void sendDate(byte[] fileData, int sendLength, Handler handler, Timer uptimer) {

        byte[] splitData;

        if ((fileData.length - (sendNum * sendLength)) < sendLength) {
            Log.d(TAG,"fileData.length- sendNum*sendLength====="+fileData.length+"--------------"+sendNum*sendLength);

            splitData = new byte[fileData.length - (sendNum * sendLength)];
            System.arraycopy(fileData, sendNum * sendLength, splitData, 0,
                    fileData.length - (sendNum * sendLength));
        } else {
            splitData = new byte[sendLength];
            System.arraycopy(fileData, sendNum * sendLength, splitData, 0,
                    sendLength);
        }
        // handler replaces any handler already under 245, so each chunk's acknowledgement goes to
        // the handler that sent it.
        cameraCommandHandler.put(245, handler);

        // The task is kept in the timerTask field so the handlers can cancel it. It runs on a
        // Timer created here.
        timerTask = new MyTimerTask(handler);
        Timer uptimer1 = new Timer();
        uptimer1.schedule(timerTask, 30000);

        new CameraLocalProtocol();
        // The second argument counts the chunks still to follow. With sendCount 3 it is 2, 1 and 0
        // for chunks 0, 1 and 2, so 0 goes with the last chunk.
        final byte[] sendDate = CameraLocalProtocol.m244_setCameraNightLight(1234, sendCount - sendNum - 1, splitData);
        Log.d(TAG+"sendDate","sendCount-sendNum-1==>>"+(sendCount - sendNum - 1));
        // The TCP send is posted to handler's thread instead of running here. Even with delay 0 it
        // runs only after the current work on that thread finishes, so sendNum++ below has already
        // happened by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, sendDate);

            }
        }, 0);

        byte[] head_B = new byte[31];
        System.arraycopy(sendDate, 0, head_B, 0, 31);

        // Advanced as soon as the send is queued. The acknowledgement handlers rely on it already
        // pointing at the next chunk.
        sendNum++;

    }


    /**
     * Timeout guard for cameraAlertSearch, reset at the start of each call.
     */
    private boolean isCameraAlertSearchlOK = false;


    /**
     * Sends 240 over TCP only and waits on key 241 for SEND_UPDATE_TIMEOUT. The caller receives
     * what 60241 with arg1 100 when data[4] is 1, and arg1 102 for any other status or when
     * nothing arrives. The send result is ignored, so a failed send shows up as the 30-second
     * timeout.
     */
    @Override
    public void reStartcamera(final Handler handler1) {
        final Message message  = new Message();
        message.what = 60241;
        final Handler startSpeakhandler = handler1;
        isreStartOK = false;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isreStartOK){
                    timer.cancel();
                    message.arg1 = 102;
                    startSpeakhandler.sendMessage(message);
                    cameraCommandHandler.remove(241);
                }
            }
        };
        Handler handler241 = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
            	// Cancelled first, so the timeout task cannot also report once any reply reaches
            	// this handler.
            	timer.cancel();
                byte[] data = (byte[])msg.obj;
                Log.e(TAG,"reStartCameradata:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
                isreStartOK =true;
                if (data[4] == 1) {
                    isreStartOK =true;
                    message.arg1 = 100;
                    startSpeakhandler.sendMessage(message);

                    cameraCommandHandler.remove(241);
                }else{

                    message.arg1 = 102;
                    startSpeakhandler.sendMessage(message);

                    cameraCommandHandler.remove(241);
                }

                return false;
            }
        });
        cameraCommandHandler.put(241, handler241);
        new CameraLocalProtocol();
        byte[] data = CameraLocalProtocol.m240_restartCameraRequest(1234);
        Log.i(TAG+"reStartCamera", "send 240 data:"+ByteOperator.byteArrayToHexString(data));
        TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data);
        timer.schedule(timerTask, SEND_UPDATE_TIMEOUT);
    }

    private boolean iscloseNightModelOK = false;
    private boolean isNigthModelOK = false;
   //关闭夜灯模式
    @Override
    public void closeNightModel(final Handler handler1) {
        // closeNightModel sends 1100 with mode argument 2 and the current time in seconds, then
        // waits on key 1101. Success is judged from the reply message's arg1, not from its bytes.
        // arg1 2 forwards what 1 with the reply's arg1 and arg2. Any other arg1, a failed send or
        // a timeout gives an empty what 2. The reply must still carry bytes in obj, because
        // data[4] is logged.
        final Handler startSpeakhandler = handler1;
        iscloseNightModelOK = false;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!iscloseNightModelOK){
                    timer.cancel();
                    startSpeakhandler.sendEmptyMessage(2);
                    cameraCommandHandler.remove(1101);
                }
            }
        };
        Handler hadler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                byte[] data = (byte[])msg.obj;
                Log.i("ProgramService closeNightModel","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
                if (msg.arg1 == 2) {
                    iscloseNightModelOK = true;
                    timer.cancel();
                    Message msg1101 = new Message();
                    msg1101.what = 1;
                    msg1101.arg1 = msg.arg1;
                    msg1101.arg2 = msg.arg2;
                    startSpeakhandler.sendMessage(msg1101);
                    cameraCommandHandler.remove(1101);
                }else{
                    iscloseNightModelOK = true;
                    timer.cancel();
                    startSpeakhandler.sendEmptyMessage(2);
                    cameraCommandHandler.remove(1101);
                }
                return false;
            }
        });
        cameraCommandHandler.put(1101, hadler);
        if (C.currentCameraConnectState == 0) {
            // The seconds value is turned into a decimal string and parsed back with
            // Integer.parseInt. This works only while the count is at most 2147483647.
            byte[] data = CameraLocalProtocol.m1100_setCameraNightModle(1234, 2, Integer.parseInt((System.currentTimeMillis() / 1000) + ""));
            Log.i("ProgramService closeNightModel", "send 1100 data:"+ByteOperator.byteArrayToHexString(data));
            if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
                startSpeakhandler.sendEmptyMessage(2);
                cameraCommandHandler.remove(1101);
                timer.cancel();
                return ;
            }
        }else{
            byte[] data = CameraLocalProtocol.m1100_setCameraNightModle(1234, 2, Integer.parseInt((System.currentTimeMillis() / 1000) + ""));
            Log.i("ProgramService closeNightModel", "send 1100 data:"+ByteOperator.byteArrayToHexString(data));
            String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
            if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
                startSpeakhandler.sendEmptyMessage(2);
                cameraCommandHandler.remove(1101);
                timer.cancel();
                return ;
            }
        }
        timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    }

    /**
     * Sends 1100 with mode argument 1 and waits on key 1101, the same key closeNightModel uses, so
     * the two cannot be pending together. Reply arg1 1 forwards what 1 with the reply's arg1 and
     * arg2. Any other arg1 gives what 2 with arg1 1, and a failed send or a timeout gives what 2
     * with arg1 2.
     */
    @Override
    public void startNigthModel(final Handler handler1) {
        final Handler startSpeakhandler = handler1;
        isNigthModelOK = false;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isNigthModelOK){
                    timer.cancel();
                    startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                    cameraCommandHandler.remove(1101);
                }
            }
        };
        Handler hadler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                byte[] data = (byte[])msg.obj;
                Log.i("ProgramService startNigthModel","data:"+ByteOperator.byteArrayToHexString(data)+"  status:"+data[4]);
                if (msg.arg1 == 1) {
                    isNigthModelOK = true;
                    timer.cancel();
                    Message msg1101 = new Message();
                    msg1101.what = 1;
                    msg1101.arg1 = msg.arg1;
                    msg1101.arg2 = msg.arg2;
                    startSpeakhandler.sendMessage(msg1101);
                    cameraCommandHandler.remove(1101);
                }else{
                    isNigthModelOK = true;
                    timer.cancel();
                    startSpeakhandler.sendMessage(getMessage(2, 1, 0, null));
                    cameraCommandHandler.remove(1101);
                }
                return false;
            }
        });
        cameraCommandHandler.put(1101, hadler);
        // The timestamp is taken once, so both branches send the same seconds value.
        long ts = System.currentTimeMillis();
        if (C.currentCameraConnectState == 0) {

            byte[] data = CameraLocalProtocol.m1100_setCameraNightModle(1234, 1, Integer.parseInt((ts / 1000) + ""));
            Log.i("ProgramService startNigthModel", "send 1100 data:"+ByteOperator.byteArrayToHexString(data));
            if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(1101);
                timer.cancel();
                return ;
            }
        }else{
            byte[] data = CameraLocalProtocol.m1100_setCameraNightModle(1234, 1, Integer.parseInt((ts / 1000) + ""));
            Log.i("ProgramService startNigthModel", "send 1100 data:"+ByteOperator.byteArrayToHexString(data));
            String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
            if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(1101);
                timer.cancel();
                return ;
            }
        }
        timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    }

    /**
     * Query 600, reply key 601. Any reply is forwarded without a status check as what 1, with arg1
     * data[4], arg2 data[22] and obj the full reply bytes, so the reply must be at least 23 bytes
     * long. A failed send or no reply within SEND_COMMAND_TIMEOUT gives what 2 with arg1 2.
     */
    @Override
    public void cameraAlertSearch(final Handler handler1) {
        final Handler startSpeakhandler = handler1;
        isCameraAlertSearchlOK = false;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isCameraAlertSearchlOK){
                    timer.cancel();
                    startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                    cameraCommandHandler.remove(601);
                }
            }
        };
        Handler hadler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                byte[] data = (byte[])msg.obj;
                Log.i("ProgramService cameraAlertSearch","data:"+ByteOperator.byteArrayToHexString(data));
                Message alartMsg = new Message();
                alartMsg.what = 1;
                alartMsg.arg1 = data[4];
                alartMsg.arg2 = data[22];
                alartMsg.obj = data;
                // The reply handler stops the timeout by cancelling the timer.
                timer.cancel();
                startSpeakhandler.sendMessage(alartMsg);
                
                Log.d(TAG + "cameraAlartSearch", " 移动报警状态：" + data[4] + "  声音报警状态：" + data[22]);
                cameraCommandHandler.remove(601);
                return false;
            }
        });
        cameraCommandHandler.put(601, hadler);
        if (C.currentCameraConnectState == 0) {

            byte[] data = CameraLocalProtocol.m600_queryCameraAlarmRequest(1234);
            Log.i("ProgramService cameraAlertSearch", "send 600 data:"+ByteOperator.byteArrayToHexString(data));
            if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(601);
                timer.cancel();
                return ;
            }
        }else{
            byte[] data = CameraLocalProtocol.m600_queryCameraAlarmRequest(1234);
            Log.i("ProgramService cameraAlertSearch", "send 600 data:"+ByteOperator.byteArrayToHexString(data));
            String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
            if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(601);
                timer.cancel();
                return ;
            }
        }
        timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    }
    
    private boolean isCameraAlertSetOK = false;

    /**
     * Sends 602 carrying textData as given and waits on key 603. data[4] equal to 1 gives what 1,
     * and any other value gives what 2 with arg1 1. A failed send or a timeout gives what 2 with
     * arg1 2. The timer is cancelled directly in the reply handler.
     */
    @Override
    public void cameraAlertSet(final Handler handler1,final byte[] textData) {
        final Handler startSpeakhandler = handler1;
        isCameraAlertSetOK = false;
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isCameraAlertSetOK){
                    timer.cancel();
                    startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                    cameraCommandHandler.remove(603);
                }
            }
        };
        Handler hadler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                byte[] data = (byte[])msg.obj;
                Log.i("ProgramService cameraAlertSet","data:"+ByteOperator.byteArrayToHexString(data));
                timer.cancel();
                if (data[4] == 1) {
                    startSpeakhandler.sendEmptyMessage(1);
                }else{
                    startSpeakhandler.sendMessage(getMessage(2, 1, 0, null));
                }
                cameraCommandHandler.remove(603);
                
                Log.d(TAG + "cameraAlartSearch", " 报警设置状态：" + data[4]);
                return false;
            }
        });
        cameraCommandHandler.put(603, hadler);
        if (C.currentCameraConnectState == 0) {
            byte[] data = CameraLocalProtocol.m602_setCameraAlarmRequest(1234, textData);
            Log.i("ProgramService cameraAlertSet", "send 602 data:"+ByteOperator.byteArrayToHexString(data));
            if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(603);
                timer.cancel();
                return ;
            }
        }else{
            byte[] data = CameraLocalProtocol.m602_setCameraAlarmRequest(1234, textData);
            Log.i("ProgramService cameraAlertSet", "send 602 data:"+ByteOperator.byteArrayToHexString(data));
            String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
            if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
                startSpeakhandler.sendMessage(getMessage(2, 2, 0, null));
                cameraCommandHandler.remove(603);
                timer.cancel();
                return ;
            }
        }
        timer.schedule(timerTask, SEND_COMMAND_TIMEOUT);
    }
    
    /**
     * A one-way command: 503 is built from horizontal, vertical and the fixed values 5 and 0, and
     * no reply handler or timer is used. handler1 learns only whether the send call succeeded,
     * through what 1 on success or what 2 with arg1 2 on failure.
     */
    @Override
    public void cameraRoundRequest(Handler handler1,int horizontal,int vertical) {
    	if (C.currentCameraConnectState == 0) {
			byte[] data = CameraLocalProtocol.m503_roundCameraeRequest(1234, horizontal, 5, vertical, 0);
			Log.i("ProgramService cameraRoundRequest", "send 503 data:"+ByteOperator.byteArrayToHexString(data));
			if (!TCPModel.getTcpModelInstance().sendData(C.TCP_CONNECT_INDEX*10+C.CONTROL_SOCKET_ID, data)) {
				handler1.sendMessage(getMessage(2, 2, 0, null));
			}else{
            	handler1.sendEmptyMessage(1);
			}
		}else{
			byte[] data = CameraLocalProtocol.m503_roundCameraeRequest(1234, horizontal, 5, vertical, 0);
			Log.i("ProgramService cameraRoundRequest", "send 503 data:"+ByteOperator.byteArrayToHexString(data));
			String uid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			if (!TUTKModel.getTutkModelInstance().sendData(uid, C.CONTROL_SOCKET_ID - 1, data)) {
				handler1.sendMessage(getMessage(2, 2, 0, null));
			}else{
            	handler1.sendEmptyMessage(1);
			}
		}
    }
    

    /**
     * Set true once every chunk is acknowledged. MyTimerTask uses it to tell that its expiry means
     * the final-result wait ran out.
     */
    Boolean updateSuccess = false ;
    boolean startUpdate = false;
    /**
     * Number of chunks in the current upload, computed by rounding up fileData.length / 65536.
     */
    int sendCount = 0 ;
    /**
     * One less than the chunk size; every use adds 1, giving 65536-byte chunks.
     */
    private int lengthJudge = 65535;
    /**
     * Set true together with updateSuccess when the last chunk is acknowledged. upgradeCameraState
     * returns it, and MyTimerTask checks it.
     */
    Boolean isSucces = false;
    /**
     * Index of the next chunk to send. sendDate advances it, a resend steps it back, and it
     * returns to 0 when the last chunk is acknowledged.
     */
    int sendNum = 0 ;
    Timer uptimer,uptimer1;

    /**
     * Handlers for upgradeCameraState's upload. sendUpdateFileToCamera uses local handlers
     * instead.
     */
    Handler updateSuccess_Handler;
    Handler dispatch_Handler;

    /**
     * A timeout task used by both upload stages and built with the handler that should hear the
     * timeout. Its run can post up to two messages, each what 40323 with arg1 102 and a null obj.
     * One is posted when isSucces is false, after removing key 245, and one when updateSuccess is
     * true, after removing key 247.
     */
    class MyTimerTask extends TimerTask{
        Handler timeHandler;
        public MyTimerTask(Handler handler){
            timeHandler = handler;
        }

        /**
         * A chunk task posts to the dispatch handler, which turns the null obj into a failure with
         * arg1 2. The final-result task posts to the success handler, which forwards arg1 102.
         */
        @Override
        public void run() {
            Log.d(TAG+"MyTimerTask","超时处理 isSucces="+isSucces+"====updateSuccess="+updateSuccess);
            //定时器超时处理，去掉handler，处理命令超时错误
            if(!isSucces){
                Message message = new Message();
                message.what = 40323;
                message.arg1 =  102;

                cameraCommandHandler.remove(245);

                timeHandler.sendMessage(message);

            }
            if(updateSuccess){
                if (uptimer != null) {
                    uptimer1.cancel();
                }
                //更新成功提醒
                Message message = new Message();
                message.what = 40323;
                message.arg1 =  102;

                cameraCommandHandler.remove(247);


           timeHandler.sendMessage(message);

            }
        }
    }

    /**
     * Timeout for the chunk currently in flight. It is replaced on every sendDate and cancelled by
     * the handlers when an acknowledgement arrives.
     */
    MyTimerTask timerTask;
    /**
     * The 60-second final-result timeout, created after the last chunk is acknowledged.
     */
    MyTimerTask timerTask1;

    /**
     * Resends used for the current chunk; it is always 0 or 1.
     */
    int timeOutNum = 0;


    /**
     * The same chunked upload as upgradeCameraState, but with local handlers. A null or empty
     * fileData only writes a log line, and timeOutNum is reset at the start. The final result
     * arrives as what 40323 with arg1 1 when the camera reports 0x01 on key 247, 2 on failure, or
     * 102 when no final result comes within 60 s.
     */
    @Override
    public void sendUpdateFileToCamera(final byte[] fileData,final Handler handler) {
        if (fileData != null && fileData.length > 0) {

            sendCount = fileData.length / (lengthJudge + 1);
            sendNum = 0;
            timeOutNum =0;

            uptimer1 = new Timer();
            // 定时器对象
            uptimer = new Timer();
            if (fileData.length % (lengthJudge + 1) > 0) {
                Log.d(TAG,"fileData.length==>>"+fileData.length+",sendLength==>>"+(lengthJudge + 1));
                sendCount++;
            }
     Log.d(TAG,"sendCount===" + sendCount);

            // Behaves like updateSuccess_Handler: it cancels the 60-second wait, maps status 0x01
            // to arg1 1 and anything else to arg1 2, passes arg1 102 through, and removes keys 245
            // and 247.
            Handler updateSuccessHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    //handler 处理
                    Log.d(TAG,"恢复247？？？？？");
                    //定时器销毁
                    if (timerTask1 != null) {
                        timerTask1.cancel();
                    }
                    if (uptimer1 != null) {
                        uptimer1.cancel();
                    }
                    Message message = new Message();
                    message.what =40323;
                    if(msg.obj != null){
                        byte[] text = (byte[]) msg.obj;
                        Log.d(TAG+":upgradeCameraState"," updateSuccessHandler byte[] text"+text[4]);
                        switch(text[4]){
                            case 0x01:
                                //升级成功
                                message.arg1 = 1;
                                handler.sendMessage(message);

                                cameraCommandHandler.remove(245);
                                cameraCommandHandler.remove(247);

                                break;
                            case 0x02:
                                Log.d(TAG,"升级失败==case 2");
                                //升级失败
                                message.arg1 = 2;
                                handler.sendMessage(message);

                                cameraCommandHandler.remove(245);
                                cameraCommandHandler.remove(247);

                                break;
                            default:
                                Log.d(TAG,"升级失败==default");
                                message.arg1 = 2;
                                handler.sendMessage(message);

                                cameraCommandHandler.remove(245);
                                cameraCommandHandler.remove(247);

                                break;
                        }
                    }else{
                        if(msg.arg1 == 102){
                            message.arg1 = 102;

                            cameraCommandHandler.remove(245);
                            cameraCommandHandler.remove(247);

                            handler.sendMessage(message);
                        }
                    }
                }
            };
            // Dispatch handler for this upload. Besides the chunk logic, it sends the caller a
            // progress message after each acknowledged chunk except the last.
            Handler dispatchHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    Log.d(TAG,"msg.what="+msg.what+"  msg.arg1"+msg.arg1+"  msg.obj"+msg.obj);

                    Message message = new Message();
                    message.what =40323;
                    // Progress is what 60245, with arg2 the total chunk count and arg1 the index
                    // of the chunk just acknowledged. With sendCount 3 the caller sees arg1 0 and
                    // then 1. The last chunk's acknowledgement goes straight to the final wait
                    // without a progress message.
                    Message rateMessage = new Message();
                    rateMessage.arg2 = sendCount;
                    rateMessage.what = 60245;

                    if(msg.obj != null){
                        byte[] text = (byte[]) msg.obj;
                        Log.d(TAG+":upgradeCameraState"," dispatch_Handler byte[] text"+ByteOperator.byteArrayToHexString(text)+",text[4]==>>"+text[4]);
                        switch(text[4]){
                            case 0x01:
                                // 发送文件成功
                                timeOutNum = 0;

                                if (sendNum == sendCount ){
                                    Log.i(TAG,"发送数据成功==============sendNum:--->>" + sendNum +"======sendCount:---->" + sendCount);
                                    //定时器销毁
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                    }
                                    if (uptimer != null) {
                                        uptimer.cancel();
                                    }

                                    // 决定是否成功
                                    cameraCommandHandler.put(247, updateSuccessHandler);
                                    timerTask1 = new MyTimerTask(updateSuccessHandler);
                                    uptimer1.schedule(timerTask1, 60000);
                                    updateSuccess = true;
                                    isSucces = true;
                                    sendNum = 0;
                                }else{
                                    rateMessage.arg1 = sendNum-1;
                                    handler.sendMessage(rateMessage);
                                    Log.i(TAG,"=======>>即将发送下一包" + sendNum);
                                    cameraCommandHandler.remove(245);
                                    //定时器销毁
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                    }
                                    if (uptimer != null) {
                                        uptimer.cancel();
                                    }
                                    // this is the dispatch Handler itself, so the next chunk's
                                    // acknowledgement comes back to the same handler.
                                    sendDate(fileData, lengthJudge + 1, this, uptimer);

                                }
                                break;
                            case 0x02:

                                Log.d(TAG,"接收超时，重发：" + timeOutNum);

                                if (timeOutNum < 1) {
                                    cameraCommandHandler.remove(245);
                                    sendNum--;

                                    if (timerTask != null) {
                                        timerTask.cancel();
                                    }

                                    if (uptimer != null) {
                                        uptimer.cancel();
                                    }

                                    Log.i(TAG, "=======>>失败再次发送" + sendNum);
                                    sendDate(fileData, lengthJudge + 1, this, uptimer);
                                    timeOutNum++;
                                } else {

                                    message.arg1 = 2;
                                    //定时器销毁
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                    }
                                    if (uptimer != null) {
                                        uptimer.cancel();
                                    }
                                    handler.sendMessage(message);

                                    cameraCommandHandler.remove(245);

                                }

                                break;
                            default:
                                //状态不知道
                                message.arg1 = 2;
                                //定时器销毁
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (uptimer != null) {
                                    uptimer.cancel();
                                }
                                handler.sendMessage(message);

                                cameraCommandHandler.remove(245);

                                break;
                        }
                    }else{
                        message.arg1 = 2;
                        //定时器销毁
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (uptimer != null) {
                            uptimer.cancel();
                        }
                        handler.sendMessage(message);
                        cameraCommandHandler.remove(245);

                    }
                };
            };
            if (sendCount > 0) {
                Log.i(TAG,"=======>>首次发送");
                sendDate(fileData,lengthJudge + 1,dispatchHandler,uptimer);
            }

        } else {
            Log.d(TAG,"fileData为空");

        }
    }

    /**
     * Looks for one camera by MAC on UDP slot 101, separate from searchCamera's slot 1. A search
     * packet goes out at once and then every second, 30 times in all. A reply whose MAC equals
     * cameraMac posts what 60008 with arg1 100 and obj the camera's ip, mac and port. If none
     * matches, the 31st tick, about 30 s after the call, posts what 60008 with arg1 101. If
     * C.isStrNotNull(cameraMac) is false, only a log line is written.
     */
    @Override
    public void udpSearchCamera(Handler handler, String cameraMac, int timeout) {

        if (C.isStrNotNull(cameraMac)) {

            Log.d(TAG + "udpSearchCamera", "安装过程的udp搜索开始:");

            final Timer timer = new Timer();
            CameraLocalProtocolMsgReturn localProtocol = new CameraLocalProtocolMsgReturn();

            final Handler hand = handler;
            UDPModelCallBack udpcallback = new UDPModelCallBack() {

                @Override
                public void returnMsg(Message msg) {

                    // Replies are parsed as in searchCamera, with the MAC in payload bytes 0–11
                    // and the port in bytes 12–15, and payloads shorter than 16 bytes are ignored.
                    if (msg.what == 116) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;

                        CameraUDPInfo camUdpInfo = new CameraUDPInfo();
                        String ip = (String) data.get("ip");
                        byte[] udpData = (byte[]) data.get("data");

                        CameraLocalProtocolMsgReturnInfo returnInfo = localProtocol.processData(udpData);
                        byte[] udpByteMsg = returnInfo != null ? (byte[]) returnInfo.getProtocolText() : null;
                        if (udpByteMsg != null && udpByteMsg.length >= 16) {
                            byte[] bMac = new byte[12];
                            System.arraycopy(udpByteMsg, 0, bMac, 0, 12);
                            String macStr = new String(bMac);

                            // The decoded 12-byte MAC must equal cameraMac exactly, including
                            // letter case. Replies from other cameras are ignored and the search
                            // keeps running.
                            if (macStr.equals(cameraMac)) {
                                Log.d(TAG + "udpSearchCamera", "搜到摄像头，停止了计时器");
                                // Cancelling the timer here ensures the "not found" report with
                                // arg1 101 is never sent after a match.
                                timer.cancel();
                                camUdpInfo.setIp(ip);
                                camUdpInfo.setMac(macStr);
                                byte[] bPort = new byte[4];
                                System.arraycopy(udpByteMsg, 12, bPort, 0, 4);
                                int port = ByteOperator.byteArray4int(bPort, 0);
                                camUdpInfo.setPort(port);

                                Log.d(TAG + "udpSearchCamera", "macStr:" + macStr
                                        + " port:" + port + " ip:" + ip);

                                Message message = new Message();
                                message.what = 60008;
                                message.arg1 = 100;
                                message.obj = camUdpInfo;
                                hand.sendMessage(message);

                                Log.d(TAG + "udpSearchCamera", "向handler发送了消息");
                                // The slot is stopped from inside its own callback, right after
                                // the match is reported.
                                installUdpSearch.UDPStop(101);

                            }
                        }
                    }
                }
            };

            // Stored in the field that both the callback and the timer task use to send on slot
            // 101 and to stop it.
            installUdpSearch = UDPModel.getUdpModelInstance();
            boolean isOK = installUdpSearch.UDPCreate(101, UDP_SEARCH_IP,
                    UDP_SEARCH_PORT, udpcallback);
            // If the slot cannot be created, no packets go out and the handler never hears back.
            if (isOK) {
                Log.d(TAG + "udpSearchCamera", "udp搜索命令发送成功");

                TimerTask timerTask = new TimerTask() {

                    // Counts down the remaining sends: ticks with i from 30 down to 1 send, and
                    // the tick with i at 0 reports that the camera was not found.
                    int i = 30;

                    @Override
                    public void run() {
                        if (i > 0) {
                            installUdpSearch.sendData(101,
                                    CameraLocalProtocol.m100_searchCameraCommand());
                        } else {
                            timer.cancel();
                            Message msg = new Message();
                            msg.what = 60008;
                            msg.arg1 = 101;
                            hand.sendMessage(msg);
                            installUdpSearch.UDPStop(101);
                        }
                        i--;
                    }
                };
                // The timer starts with no delay and then ticks every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
                Log.d(TAG + "udpSearchCamera", "udp搜索定时器启动");
            }

        } else {
            Log.d(TAG + "", "指定mac地址为空");
        }

    }

    /**
     * Set by udpSearchCamera and read by its callback and timer task.
     */
    private UDPModel installUdpSearch = null;

	}

}
