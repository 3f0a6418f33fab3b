/*
 * Sends a camera-rename request over HTTP and reports the outcome to the caller's Handler as one
 * Message with what 40090. changecamnameRequest checks its three strings, builds the request body
 * with CameraCloudProtocol using the stored user name and password, and posts it through the
 * shared HttpModel. The callback parses the reply with CameraCloudProtocolMsgReturn and fills
 * arg1, arg2 and obj before sending. changecamnameRetMsg supplies extra text that is appended to
 * the generic error message.
 */
package iBV.setting.model;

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

public class Act6_5_SettingCameraNameModel {

	private final String TAG = "Act6_5_SettingCameraNameModel: ";
	/**
	 * @param context 上下文
	 * @param cameraName 修改camera name
	 * */
	public void changecamnameRequest(final Context context, final Handler handler , 
			final String cameraName, String cmid, String enr) {
		Log.d(TAG+" changecamnameRequest", "begin");
		// If cmid, enr or cameraName fails C.isStrNotNull, the method returns at once and the
		// handler never receives a reply.
		if(!C.isStrNotNull(cmid) || !C.isStrNotNull(enr) || !C.isStrNotNull(cameraName))
			return;
		
		// The callback captures this one Message and sends it at most once, from the 101 or the
		// 102 branch; a null msg or any other what value sends nothing.
		final Message carameNameMessage = new Message();
		carameNameMessage.what = 40090;

		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {

				@Override
				public void returnMsg(Message msg) {

					if (msg != null) {
						if (msg.what == 101) {
							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							
							// The reply body in msg.obj is parsed to a float code. C.getErrorStyle
							// maps that code to the style stored in arg1, and arg2 holds the code
							// truncated to int, so 3.0 becomes 3.
							float returnCode = cpmr.ChangeCamName((String) msg.obj);
							int errorStyle = C.getErrorStyle(returnCode);
							carameNameMessage.arg1 = errorStyle;
							carameNameMessage.arg2 = (int) returnCode;
							// For any style other than 1, obj holds a localized error string, with
							// the text from changecamnameRetMsg added after a colon only when that
							// text is non-empty; for style 1, obj holds the parsed
							// camChangeCamNameInfo.
							if (errorStyle != 1) {
								String strErrorMessage = IbabyCommonModel.ErrorMessageByStyle(context,
										returnCode, errorStyle,
										IbabyCommonModel.HTTPPROTOCOLCODE);
								String strMessage = changecamnameRetMsg(context, returnCode);
								if (!"".equals(strMessage)) {
									strErrorMessage += ":" + strMessage;
								}
								carameNameMessage.obj = strErrorMessage;
							} else {
								carameNameMessage.obj = cpmr.camChangeCamNameInfo;
							}

							handler.sendMessage(carameNameMessage);

						} else if (msg.what == 102) {
							// For what 102, arg1 is set to 102, and the incoming arg1 is passed on
							// as arg2 and also used to build the error text.
							carameNameMessage.arg1 = 102;
							carameNameMessage.arg2 = msg.arg1;
							carameNameMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context, msg.arg1,102,IbabyCommonModel.HTTPPROTOCOLCODE);
							handler.sendMessage(carameNameMessage);
						}
					}
				}

			};
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context, C.currentUserName, C.currentUserPWD);
			// The request goes out with type 9 to the changeCamname URL; the result arrives later
			// through httpModelCallBack, not as a return value of this call.
			HttpModel.getHttpModelInstance().httpPostRequest(9, 
					iBV.protocol.clould.CameraCloudProtocolUrl.changeCamname,
					cameraCloudProtocol.ChangeCamName(cmid, enr, cameraName),
					httpModelCallBack);
		} catch (Exception e) {
			// An exception while building or posting the request is only logged, and the handler
			// receives nothing.
			e.printStackTrace();
			Log.e(TAG+" changecamnameRequest", "catch exception");
		}
	}
	/*************************************************************************
	 * 返回代号对应的附加出错信息（当前均为空）
	 * **********************************************************************/
	public String changecamnameRetMsg(Context context, float retcode) {
		// Always returns an empty string, so the append step in the callback never adds text.
		String str = "";
		return str;
	}
	
}
