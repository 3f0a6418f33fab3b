/*
 * Posts a camera-visit history request through the shared HttpModel and delivers the outcome to
 * the caller's Handler as a single Message. The Message carries the caller's code in what, the
 * error style in arg1 and the parsed return code in arg2. obj holds either the visit log or an
 * error text. Every attempt uses index 32 and the camVisit URL with the caller's parameters.
 */
package iBV.record.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.util.Map;

public class Act6_7_SettingViewingRecordsModel {
	private HttpModelCallBack httpCallBack;
	private Context context;

	private String TAG = "Act6_7_SettingViewingRecordsModel";
	private int number = 0;

	public Act6_7_SettingViewingRecordsModel(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取可视访问历史记录
	 * 
	 * @param what
	 * @param handler
	 * @param parameter
	 */
	public void getVisitInfo_Http(int what, final Handler handler,
			final Map<String, String> parameter) {
		final HttpModel httpModel = HttpModel.getHttpModelInstance();
		final Message message = new Message();
		message.what = what;
		number = 0;
		// Same retry scheme as the other models. The counter is per instance, restarts with each
		// request and is set to 3 once a reply arrives.
		httpCallBack = new HttpModelCallBack() {

			@Override
			public void returnMsg(Message msg) {
				if (msg.what == 102) {
					// 回复：请求超时，最多请求三次
					number++;
					if (number == 3) {
						message.arg1 = 102;
						// Here the error text on the third timeout is built from msg.what, which
						// is 102, for both code and style arguments.
						message.obj = IbabyCommonModel.ErrorMessageByStyle(context, msg.what, msg.what,
								IbabyCommonModel.HTTPPROTOCOLCODE);
						Log.d(TAG + "returnMsg(Message msg)", "number =" + number);
						handler.sendMessage(message);
					} else {
						httpModel.httpPostRequest(32,
								iBV.protocol.clould.CameraCloudProtocolUrl.camVisit, parameter, httpCallBack);
					}
				} else {
					// 请求完成
					number = 3;
					CameraCloudProtocolMsgReturn cpmr = new CameraCloudProtocolMsgReturn();
					// CamVisit parses the reply body into a numeric code. Style 1 returns the
					// parsed visit log, and no code gets special text here.
					float returnNum = cpmr.CamVisit((String) msg.obj);
					int type = C.getErrorStyle(returnNum);// 错误类型
					message.arg1 = type;
					message.arg2 = (int) returnNum;
					if (type == 1) {
						message.obj = cpmr.camvisitRecordLog;
					} else {
						message.obj = IbabyCommonModel.ErrorMessageByStyle(context, message.arg2, message.arg1, IbabyCommonModel.HTTPPROTOCOLCODE);
					}
					handler.sendMessage(message);
				}
			}
		};
		httpModel.httpPostRequest(32, iBV.protocol.clould.CameraCloudProtocolUrl.camVisit, parameter, httpCallBack);
	}
}
