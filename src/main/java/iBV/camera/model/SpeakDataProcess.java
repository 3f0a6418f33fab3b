/*
 * Streams microphone audio to the current camera. A recording thread reads 8000 Hz mono 16-bit PCM
 * and pushes it into the shared SpeakDataArray. A sending thread starts the recorder, waits until
 * more than 25 frames are buffered, then every 30 ms takes one 640-byte frame. It ADPCM-encodes
 * that frame to 160 bytes, wraps it in a camera protocol packet and sends it over TCP or TUTK.
 * Both threads loop while their flags are true; start() creates them, and stop() sets the flags
 * false and interrupts them.
 */
package iBV.camera.model;

import andon.common.C;
import andon.common.Log;
import andon.common.TimerClass;
import andon.tcp.TCPModel;
import andon.tutk.TUTKModel;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.os.SystemClock;

import iBV.protocol.local.CameraLocalProtocol;

public class SpeakDataProcess {
	private final String TAG = "SpeakDataProcess ";
	public static SpeakDataProcess speakDataProcess = null;
	
	public static SpeakDataArray speakDataArray;
	private AudioRecord audioRecord;//录音

	private boolean sendThreadStop = true;//发送线程开启标志
	private boolean receThreadStop = true;//接收线程开启标志
	
	byte[] audioReceTemp = null;
	private int audioReceBufSize;
	int tcpSendID;
	
	CameraLocalProtocol cameraProtocol = new CameraLocalProtocol();
	AdpcmNum adpcm = new AdpcmNum();
	
	private receiveSpeakData receThread;
	private sendSpeakData sendThread;
	
	String tutkSendUid = "";
	int packageIndex = 0;

	private SpeakDataProcess(){
		packageIndex = 0;
		// There are 50 slots of 640 bytes, and each slot holds 320 16-bit samples, 40 ms at 8000
		// Hz, so the sender's 25-frame threshold is one second of audio.
		speakDataArray = new SpeakDataArray(50,640);
		audioReceBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);//录音组件
		Log.d(TAG + "SpeakDataProcess", "audioReceBufSize:"+ audioReceBufSize);
		audioReceTemp = new byte[audioReceBufSize];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, audioReceBufSize);
		// Packs the connection index and the audio socket id into one number; index 2 and socket 3
		// give 23.
		tcpSendID = C.TCP_CONNECT_INDEX*10+C.AUDIO_SOCKET_ID;
		
		// start() sets tcpSendID and tutkSendUid again for the camera talked to.
		if(!C.currentCameraMac.equals("")&&C.cameraInfoList!=null&&C.cameraInfoList.size()>0){
			if(C.cameraInfoList.get(C.currentCameraMac)!=null){
				tutkSendUid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
			}
		}
	}
	
	public static SpeakDataProcess getSpeakDataProcessInstance(){
		if (speakDataProcess == null) {
			speakDataProcess = new SpeakDataProcess();
		}
		return speakDataProcess;
	}
	
	public void start(){
		packageIndex = 0;
		tcpSendID = C.TCP_CONNECT_INDEX*10+C.AUDIO_SOCKET_ID;
		// Requires C.cameraInfoList to hold an entry for C.currentCameraMac, otherwise
		// getConnectInfo is called on null.
		tutkSendUid = C.cameraInfoList.get(C.currentCameraMac).getConnectInfo();
		sendThreadStop = true;
		receThreadStop = true;
		sendThread = new sendSpeakData();
		receThread = new receiveSpeakData();
		sendThread.start();
		receThread.start();
	}
	
	public void stop() {
		packageIndex = 0;
		sendThreadStop = false;
		receThreadStop = false;
		
		// Recording stops first, and the 100 ms pause gives both loops time to see the cleared
		// flags before interrupt wakes any thread still sleeping.
		audioRecord.stop();
		SystemClock.sleep(100); 
		
		if(sendThread!=null){sendThread.interrupt();}
		if(receThread!=null){receThread.interrupt();}
		
		sendThread = null;
		receThread = null;
	}
	
	// 录音线程，将录到的数据放入讲话缓冲区
	public class receiveSpeakData extends Thread {
		int audioReceCount;
		@Override
		public void run() {
			while (receThreadStop) {
				audioReceCount = audioRecord.read(audioReceTemp, 0, audioReceBufSize);// 录音，录下的声音放到audioReceTemp
				// A count of zero or below, such as the error read returns before the sender has
				// started recording, makes the thread wait 100 ms instead.
				if(audioReceCount > 0){
					speakDataArray.push(audioReceTemp, audioReceCount);
				}else{
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
	
	//发送数据线程
	public class sendSpeakData extends Thread {  
		private AudioByte audioByte = null;
		byte[] pcmSpeakData = new byte[640];
		byte[] speakData = new byte[160];
		boolean startA = false;
		public void run() {  
			audioRecord.startRecording();
			while (sendThreadStop) {
				
				try {
					sleep(30);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// startA latches once the buffer first holds more than 25 frames and stays set for
				// this thread, so later underruns just get null from dequeue.
				if(speakDataArray.getNumlist()>25){
					startA =true;
				}
				
				if(startA){
					// 讲话缓冲区
					audioByte = speakDataArray.dequeue();
					if (audioByte != null) {
						try {
							System.arraycopy(audioByte.self, 0, pcmSpeakData, 0, audioByte.self.length);
							// speakData's 160 bytes are a quarter of the 640 PCM bytes, 4 bits for
							// each of the 320 samples.
							adpcm.adpcm_encode(pcmSpeakData, pcmSpeakData.length,speakData);		
							if((C.speakLevel != 0)&&(C.msgQueue!=null)){
								Message msg = new Message();
								msg.what = 40012;
								msg.arg1 = C.speakLevel;
								C.msgQueue.sendMessage(msg);
							}
							
							byte[] sendSpeakDataPackage = CameraLocalProtocol.m305_transfCameraAudioData(1234, (int)(System.currentTimeMillis()/1000), packageIndex, 1, speakData);
							
							sendData(sendSpeakDataPackage);	
							
						} catch (Exception e) {  
							e.printStackTrace();  
						}
						// Gives the slot a new zero-filled buffer before push writes into it
						// again.
						audioByte.self = new byte[audioByte.size];
					}
				}
			}  
		}
		
		private void sendData(byte[] data){
			// Packets are dropped unless the camera is connected with speaking enabled. Connect
			// state 0 sends over TCP by tcpSendID; any other state sends over TUTK to tutkSendUid
			// on channel AUDIO_SOCKET_ID - 1.
			if (C.isConnectSuccess && C.speakStat) {
				TimerClass.getTimerInstance().startAudioMonitor();
				if(C.currentCameraConnectState==0){
					TCPModel.getTcpModelInstance().sendData(tcpSendID, data);
				}else {
					TUTKModel.getTutkModelInstance().sendData(tutkSendUid, C.AUDIO_SOCKET_ID-1, data);
				}
			}
		}
	}  
	
}
