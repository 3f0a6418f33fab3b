/*
 * Declares the camera operations the app drives: discovery, connection, video, audio and talk
 * streams, indicator lights, display settings, night mode, firmware upgrade, pan and tilt moves
 * and alert settings. Most methods take an android.os.Handler, which an implementation can use to
 * report back to the caller's thread; the others return their result directly.
 */
package andon.common;

import android.os.Handler;

public interface ICameraOperator {
	public boolean searchCamera(Handler handler);

	public boolean getCameraInfoList();

	public boolean connectCamera();

	public boolean disconnectCamera();

	public void reStartcamera(Handler handler);

	public boolean startCameraVideo();

	public boolean stopCameraVideo();

	public boolean startCameraAudio(Handler handler);

	public boolean stopCameraAudio(Handler handler);

	public void startCameraSpeak(Handler handler);

	public boolean stopCameraSpeak(Handler handler);

	/**
	 * The boxed Boolean return lets an implementation answer null as well as true or false.
	 */
	public Boolean setCameraPowerLightState(Handler hanler, int status);

	public Boolean setCameraNetworkLightState(Handler hanler, int status);

	public Boolean setCameraNightLightState(Handler hanler, int status);

	public int getCameraPowerLightState(Handler hanler);

	public int getCameraNetworkLightState(Handler hanler);

	public int getCameraNightLightState(Handler hanler);

	public Boolean setCameraDisplayState(Handler hanler, int cameraId,
			int resolutionRatio, int lightness, int contrast, int value3,
			int value4, int isUpdown);

	public int getCameraDisplayState(Handler handler);

	public void startNigthModel(Handler hanler);

	public void closeNightModel(Handler hanler);

	public void cameraStartUpdate(Handler hanler);

	public void sendUpdateFileToCamera(byte[] bytes, Handler hanler);

	public void cameraRoundRequest(Handler hanler, int leftRight,
			int updownvalue);

	public void cameraAlertSet(Handler hanler, byte[] updateFileMemory);

	public void cameraAlertSearch(Handler hanler);

	public Boolean upgradeCameraState(byte[] aRootInBytes, Handler hanler);

	/**
	 * Unlike searchCamera, this takes an explicit address and port.
	 */
	public void udpSearchCamera(Handler handler, String strIPAddr, int sPort);

}
