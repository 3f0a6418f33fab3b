/*
 * Sends a camera registration (UID, CookBook, NickName) to the cloud as an HTTP POST signed with
 * the current user's stored credentials, and turns the asynchronous reply into one Message whose
 * what is REGISTER_CAMERA, delivered to the caller's Handler. The reply body is parsed into a
 * numeric result, C.getErrorStyle classifies it, and error cases also carry a text built by
 * IbabyCommonModel in obj.
 */
package iBV.addCamera.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

/**
 * 添加camera的Model层
 * 
 * 
 */
public class AddCameraModel {
	/**
	 *registercamera到cloud
	 */
	public static final int REGISTER_CAMERA = 40060;
	private final String TAG = "AddCameraModel  ";

	public AddCameraModel(){
		
	}

	/**
	 * 注册摄像机
	 * @param handler
	 * @param context
	 * @param UID
	 * @param CookBook
	 * @param NickName
	 * @return
	 */
	public boolean registerCameraToCloud(final Handler handler,
			final Context context, final String UID, final String CookBook,
			final String NickName) {
		// The return value means "request issued": true only when all three strings pass
		// C.isStrNotNull; when false, nothing is ever sent to the handler.
		boolean errorflag = false;

		if (C.isStrNotNull(NickName) && C.isStrNotNull(CookBook)
				&& C.isStrNotNull(UID)) {
			errorflag = true;

			// Built outside the callback so the reply handler fills in this one Message; the
			// caller always sees what == REGISTER_CAMERA, whichever branch runs.
			final Message message = new Message();
			message.what = REGISTER_CAMERA;
			HttpModelCallBack httpmodelcallback = new HttpModelCallBack() {       				
				@Override
				public void returnMsg(Message msg) {
					
					Log.d(TAG + "registerCameraToCloud", "msg.what==>>"
							+ msg.what + ",msg.obj==>"
							+ (String) msg.obj);
					// msg.what is an int compared here against a float literal, so it matches only
					// when what is exactly 101.
					if (msg.what == 101.0F) { // 成功
						Log.d(TAG + "registerCameraToCloud msg.obj",(String) msg.obj+",msg.what==>>"+msg.what);
						CameraCloudProtocolMsgReturn m = new CameraCloudProtocolMsgReturn();    					
						float returnmsg = m.registCam((String) msg.obj);
						// arg1 carries the error style and arg2 the raw result truncated to int;
						// obj is filled only when the style is not 1, so on success the caller
						// gets no text.
						int style = C.getErrorStyle(returnmsg);
						message.arg1 = style;
						message.arg2 = (int) returnmsg;
						if (style != 1) {//有错误
							String errorMessage = IbabyCommonModel.ErrorMessageByStyle(
									context, returnmsg, style,
									IbabyCommonModel.HTTPPROTOCOLCODE);

							String localErrorMessage = "";

							if (!"".equals(localErrorMessage)) {
								errorMessage += ":" + localErrorMessage;
							}
							message.obj = errorMessage;
						}
						// Sent for every parsed reply, success or error, so the caller must
						// inspect arg1 to tell them apart.
						handler.sendMessage(message);				
						Log.d(TAG+"RegisterRequest sendMessage","message has been send");
					} else if (msg.what == 102) { // 。通信故障
						message.arg1 = 102;
						message.arg2 = msg.arg1;//返回的错误码
						
						message.obj = IbabyCommonModel.ErrorMessageByStyle(
								context, msg.arg1, 102,
								IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);					
					}
				}
			};
			
			// 使用http post请求，
			HttpModel httpModel = HttpModel.getHttpModelInstance();
			// Credentials come from the global C.currentUserName and C.currentUserPWD, so a user
			// must be signed in before this is called.
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context, C.currentUserName, C.currentUserPWD);
			String url = iBV.protocol.clould.CameraCloudProtocolUrl.registCam;
			
			httpModel.httpPostRequest(6, url,
							cameraCloudProtocol.RegistCam(UID, CookBook,
									NickName), httpmodelcallback);
		} else {
			Log.d(TAG + "registerCameraToCloud", "参数有空值");
		}
		return errorflag;
	}

}
