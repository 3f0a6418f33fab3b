/*
 * Requests a forgotten-password action for an email over HTTP POST and reports the result to
 * forgetHander as a Message whose what is 20020. The callback parses the response into a return
 * number and error style, stored in arg1 and arg2. It attaches error text in obj when the style is
 * not 1, or builds a no-response error when the HTTP layer reports 102. ForgetRetMessage supplies
 * the optional extra text.
 */
package iBV.login.model;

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

public class Act2_3_ForgetPasswordModel {

	private String TAG = "Act2_3_ForgetPasswordModel";

	public Act2_3_ForgetPasswordModel() {

	}

	public void ForgetPwdRequest(Context context, String email, Handler forgetHander) {
		Log.d(TAG + "ForgetPwdRequest", "start");
		// Final so the callback, which runs after the request is issued, can fill in and send this
		// instance.
		final Message forgetPwdMessage = new Message();
		// forgotten password result message
		forgetPwdMessage.what= 20020;
		try {
			HttpModelCallBack httpModelCallBack = new HttpModelCallBack() {
				@Override
				public void returnMsg(Message msg) {
					if (msg != null) {
						// 101: http response received, 102: no response
						if (msg.what == 101) {
							Log.d(TAG + "ForgetPwdRequest msg.obj",
									(String) msg.obj);
							CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
							// The float return number is kept in arg2 as an int.
							float returnedNum = cpmr.userForget((String) msg.obj);
							Log.d("returnedNum", returnedNum + "");
							int styleNum = C.getErrorStyle(returnedNum);
							forgetPwdMessage.arg1 =styleNum;
							forgetPwdMessage.arg2 =(int)returnedNum;
							if(styleNum!=1){// 验证未通过就弹出错误信息
								String errorCode = IbabyCommonModel.ErrorMessageByStyle(context,returnedNum,styleNum,IbabyCommonModel.HTTPPROTOCOLCODE);
								String  errorMsg = ForgetRetMessage(context,returnedNum);
								if(!"".equals(errorMsg)){
									errorCode +=":"+errorMsg;
								}
								forgetPwdMessage.obj = errorCode;
							}
							forgetHander.sendMessage(forgetPwdMessage);
							Log.d(TAG +"ForgetPwdRequest sendMessage", "message has been send");
						}else if(msg.what==102){
							forgetPwdMessage.arg1 =102;
							forgetPwdMessage.arg2 =msg.arg1;
							// The HTTP layer's code in msg.arg1 becomes arg2 and picks the
							// no-response text.
							forgetPwdMessage.obj = IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,102,IbabyCommonModel.HTTPPROTOCOLCODE);
							forgetHander.sendMessage(forgetPwdMessage);
						}
					}
				}
			};

			// The protocol object uses C.currentUserName, while the email argument is passed only
			// to userForget.
			CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(
					context,C.currentUserName);
			int requestType = 2;
			String urlString = iBV.protocol.clould.CameraCloudProtocolUrl.forget;
			Map<String, String> parmas = cameraCloudProtocol.userForget(email);
			HttpModel.getHttpModelInstance().httpPostRequest(requestType,
					urlString, parmas, httpModelCallBack);
		} catch (Exception e) {
			// Only logs, so if setup throws the handler never gets a 20020 message.
			e.printStackTrace();
			Log.e(TAG + " ForgetPwdRequest", "catch exception");
		}
	}

	/**
	 * Returns "" for every number, so the error text never gains a suffix.
	 */
	public String ForgetRetMessage(Context context, float num) {
		Log.d(TAG + "ForgetRetMessage", "start");
		String retMsg = "";
		return retMsg;
	}

}
