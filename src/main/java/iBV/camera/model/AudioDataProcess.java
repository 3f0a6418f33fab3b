/*
 * Plays live camera audio: setAudioDataArray decodes each 160-byte ADPCM packet into 640 bytes of
 * PCM and queues it in the static SpeakDataArray. The PlayAudioData thread dequeues those buffers
 * and writes them to an 8 kHz mono 16-bit AudioTrack. getAudioDataProcessInstance creates the
 * single instance, start launches the track and the thread, and stop pauses both. isPlayAudioData
 * gates both the queueing and the thread loop.
 */
package iBV.camera.model;

import andon.common.C;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

public class AudioDataProcess {
	private String TAG = "AudioDataProcess ";
	public static AudioDataProcess audioDataProcess;
	int mFrequency = 8000;
	int mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int mSampBit = AudioFormat.ENCODING_PCM_16BIT;
	AudioTrack mAudioTrack;

	private final int audioADPcmDataLength = 160;// ADPcm音频数据长度
	/**
	 * 640 bytes is 320 samples, or 40 ms at 8000 Hz.
	 */
	private final int audioPcmDataLength = 640;// Pcm音频数据长度

	private volatile boolean isPlayAudioData;//播放语音数据标志
	private AdpcmNum adpcm;
	
	PlayAudioData playAudioData;
	public static SpeakDataArray audioDataArray;
	
	public static AudioDataProcess getAudioDataProcessInstance(){
		if (audioDataProcess == null) {
			audioDataProcess = new AudioDataProcess();
		}
		return audioDataProcess;
	}
	
	private AudioDataProcess(){
		adpcm = new AdpcmNum();//创建并初始化adpcm 音频数据	
		// The stream buffer is three times the platform minimum or 10240 bytes, whichever is
		// larger.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency,
				mChannel, mSampBit, Math.max(AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT) * 3, 10240),
				AudioTrack.MODE_STREAM);
	
		audioDataArray = new SpeakDataArray(50, audioPcmDataLength);
	
	}

	public void start(){
		if (!isPlayAudioData) {
			isPlayAudioData = true;
			mAudioTrack.play();
			playAudioData = new PlayAudioData();
			playAudioData.start();
		}
	}

	public void stop(){
		if (isPlayAudioData) {
			mAudioTrack.pause();
			isPlayAudioData = false;
			// Clearing the flag first and waiting 100 ms lets the loop see it and leave before the
			// interrupt is sent.
			SystemClock.sleep(100);
			if (playAudioData != null) {
				playAudioData.interrupt();
			}
			playAudioData = null;
		}
	}

	public void setAudioDataArray(byte[] audioData){
		// 摄像机接口数据处理
		if (C.isConnectSuccess && isPlayAudioData) {
			// Packets of any other length, or packets arriving while not connected or not playing,
			// are dropped.
			if (audioData.length == audioADPcmDataLength) {				
				byte[] pcmByte = new byte[audioPcmDataLength];
				//音频解码
				adpcm.adpcm_decode(audioData, audioADPcmDataLength, pcmByte);
				// 音频数据加入播放数组中
				audioDataArray.push(pcmByte, audioPcmDataLength);

			}
		}

	}

	public class PlayAudioData extends Thread{
		private AudioByte audioByte = null;
		byte[] pcmSpeakData = new byte[audioPcmDataLength];// 喊话用的PCM数据
		boolean startA = false;
		public void run(){
			while (isPlayAudioData) {
				// Playback waits until more than 25 buffers are queued, about one second of audio,
				// and then stays started for the life of this thread.
				if (audioDataArray.getNumlist() > 25) {
					startA = true;
				}
				if (startA) {
					audioByte = audioDataArray.dequeue();
					if (audioByte != null) {
						try {
							System.arraycopy(audioByte.self, 0, pcmSpeakData, 0,
									audioByte.self.length);

							// Without a connection the dequeued buffer is discarded rather than
							// played.
							if (C.isConnectSuccess) {
								mAudioTrack.write(pcmSpeakData, 0,
										pcmSpeakData.length);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						//初始化audioByte.self
						audioByte.self = new byte[audioByte.size];

					}
				}
			}
		}
	}


}
