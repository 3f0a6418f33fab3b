/*
 * Sends one camera's push and repeat settings to the cloud service and reports the result to the
 * caller's Handler as a message with what 40123. setPushRepeat maps each Boolean to 1 (true) or 2
 * (false) and builds the parameters with CameraCloudProtocol.PushSet. It then posts them with
 * request code 8. The callback reposts after a 102 failure, until the third failure. Any other
 * reply is parsed by CameraCloudProtocolMsgReturn.PushSet.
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

import java.util.Map;

public class Act6_1_SettingPushRepeatModel
{
	private String				TAG			= "Act6_1_SettingPushRepeatModel";
	/**
	 * Each field holds 1 when the matching argument was true and 2 when it was false; the values
	 * are overwritten on every call.
	 */
	private int					repeat_state,push_state;
	/**
	 * Counts HTTP failures for the current call. setPushRepeat resets it to 0 before each
	 * request.
	 */
	private int					number;
	private Map<String,String>	param;
	private HttpModelCallBack	httpModelCallBack;

	public void setPushRepeat(final Context context, final Handler handler, String cmid, String enr,
			Boolean setting_push_state, Boolean setting_repeat_state)
	{
		// Each Boolean is unboxed here, so passing null throws a NullPointerException before any
		// request is sent.
		if (setting_push_state)
		{
			this.push_state = 1;
		}
		else
		{
			this.push_state = 2;
		}
		if (setting_repeat_state)
		{
			this.repeat_state = 1;
		}
		else
		{
			this.repeat_state = 2;
		}

		// Resetting the count gives each call its own three attempts.
		this.number = 0;
		final HttpModel httpModel = HttpModel.getHttpModelInstance();
		final Message message = new Message();
		message.what = 40123;
		CameraCloudProtocol cameraCloudProtocol = new CameraCloudProtocol(context, C.currentUserName, C.currentUserPWD);
		param = cameraCloudProtocol.PushSet(cmid, enr, push_state, repeat_state);
		httpModelCallBack = new HttpModelCallBack()
		{
			@Override
			public void returnMsg(Message msg)
			{
				Log.i(TAG, "msg------"+msg.what);
				// 102: HTTP error, retried until the third failure
				if(msg.what == 102){
					number++;
					// Trace: the failures raise number to 1, then 2, reposting each time; the
					// third failure sets it to 3 and sends arg1 102, so the request is posted
					// three times in all.
					if (number == 3)
					{
						message.arg1=102;
						message.obj=IbabyCommonModel.ErrorMessageByStyle(context,msg.arg1,
								msg.arg1, IbabyCommonModel.HTTPPROTOCOLCODE);
						handler.sendMessage(message);
					}else{
						httpModel.httpPostRequest(8,
								iBV.protocol.clould.CameraCloudProtocolUrl.pushSet, param, httpModelCallBack);
					}
				}else{
					Log.i(TAG, "msg------"+msg.obj);
					number = 3;
					CameraCloudProtocolMsgReturn cpmr= new CameraCloudProtocolMsgReturn();
					float returnNum=cpmr.PushSet((String) msg.obj);
					Log.i(TAG, "returnNum------"+returnNum);
					int type=C.getErrorStyle(returnNum);
					message.arg1=type;
					// The parsed float is truncated to an int for arg2.
					message.arg2=(int)returnNum;
					if(type!=1){
						message.obj=IbabyCommonModel.ErrorMessageByStyle(context,message.arg2,
								message.arg1, IbabyCommonModel.HTTPPROTOCOLCODE);
					}else{
						// On success, obj carries camPushSetInfo from the same parser object that
						// read the reply body.
						message.obj=cpmr.camPushSetInfo;
					}
					handler.sendMessage(message);
				}
			}
		};
		// The first post; every retry reuses the same request code, URL, param map and callback.
		httpModel.httpPostRequest(8,
				iBV.protocol.clould.CameraCloudProtocolUrl.pushSet, param, httpModelCallBack);
	}
}
