/*
 * Talks to a support-ticket service under SUPPORT_URL. getToken fetches an access token, getTopic
 * fetches the topic list as a map, getAddTicketsParames builds the form for a new ticket, and
 * addTicket posts it. Each request method replies through the given Handler once the callback
 * runs, with what set to GETTOKEN, GETTOPIC or ADDTICKET and the result in arg1, arg2 and obj.
 * getAddTicketsParames needs a non-blank token string, such as the one getToken delivers.
 */
package andon.openTicket.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModelCallBack;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenTicketModle {
	
	private final String TAG = "OpenTicketModle  "; 
	
	/**
	 * These request indices are passed to OptenTicketRequestModel along with each request.
	 */
	private static final int GETTOKEN_INDEX =50;
	private static final int ADDTICKET_INDEX =51;
	private static final int GETTOPICS_INDEX =52;
	
	public static final int GETTOKEN = 70001;
	public static final int ADDTICKET = 70002;
	public static final int GETTOPIC = 70003;
		
	/**
	 * The URLs are built once, when the class loads, from the SUPPORT_URL constant.
	 */
	private static String GetTokenURL=iBV.protocol.clould.CameraCloudProtocolUrl.SUPPORT_URL + "getToken";
	
	private static String AddTicketURL=iBV.protocol.clould.CameraCloudProtocolUrl.SUPPORT_URL + "addticket";
	
	private static String GetTopicsURL=iBV.protocol.clould.CameraCloudProtocolUrl.SUPPORT_URL + "getTopics";

	public void getToken(final Handler handler)
	{
		final Message message = new Message();
		message.what = GETTOKEN;
		OptenTicketRequestModel optenTicketRequestModel =OptenTicketRequestModel.getInstance();
		HttpModelCallBack httpModelCallBack = new HttpModelCallBack() 
		{
			
			@Override
			public void returnMsg(Message msg) {
				// arg1 mirrors the reply's what. obj holds the token only when the reply is 101
				// and its map has "result"; the message is sent in every case.
				message.arg1 = msg.what;
				if(msg.what ==101)
				{
					if(msg.obj != null)
					{
						// The GET reply object is cast to a map, and its "result" entry is cast to
						// a String.
						Map<String, Object> ResultMap =(Map<String, Object>) msg.obj;
						if(ResultMap !=null&&ResultMap.containsKey("result"))
						{
							String token = (String) ResultMap.get("result");
							message.obj =token;
							Log.d(TAG, "message.obj====>> token received");
						}
					}
				}else 
				{
					Log.d(TAG, "获取tocken返回失败");
				}
				handler.sendMessage(message);
			}
		};
		optenTicketRequestModel.HttpGetRequest(GETTOKEN_INDEX, GetTokenURL, null, httpModelCallBack);
	}
	
	public void getTopic(final Handler handler)
	{
		final Message message = new Message();
		message.what = GETTOPIC;
		OptenTicketRequestModel optenTicketRequestModel =OptenTicketRequestModel.getInstance();
		HttpModelCallBack httpModelCallBack = new HttpModelCallBack() 
		{
			
			@Override
			public void returnMsg(Message msg) {			
				// arg1 mirrors the reply's what. obj is set only when the "result" JSON parses;
				// otherwise it stays null but the message is still sent.
				message.arg1 = msg.what;
				if(msg.what == 101)
				{
					if(msg.obj != null)
					{
						Map<String, Object> ResultMap =(Map<String, Object>) msg.obj;
						if(ResultMap != null && ResultMap.containsKey("result"))
						{
							String topicJson = (String) ResultMap.get("result");
							Log.d(TAG, "topicJson==>>"+topicJson);
							//String结果format处理
							try 
							{
								// "result" must be a flat JSON object, each key mapped to
								// getString of its value. For example, {"1":"Billing"} gives "1"
								// mapped to "Billing". HashMap keeps no key order.
								JSONObject obj = new JSONObject(topicJson);
								Iterator<String> it = obj.keys();  
								Map<String,String> topicMap = new HashMap<String,String>();
								while(it.hasNext()){
									String key = it.next();
									topicMap.put(key, obj.getString(key));
								}
								message.obj = topicMap;							
							} catch (JSONException e) {
								e.printStackTrace();
							}									
						}
					}
				}else 
				{
					Log.d(TAG, "获取tocken返回失败");
				}
				handler.sendMessage(message);
			}
		};
		optenTicketRequestModel.HttpGetRequest(GETTOPICS_INDEX, GetTopicsURL, null, httpModelCallBack);
	}
	
	public void addTicket(final Handler handler,Map<String, String> param)
	{
		final Message message = new Message();
		message.what =ADDTICKET;			
		HttpModelCallBack httpModelCallBack =new HttpModelCallBack() {		
			@Override
			public void returnMsg(Message msg) {
				// arg1 defaults to 202 and becomes 201 only for status "success", with the tid
				// string in obj. For "error" with an errorcode, arg2 gets the parsed code and obj
				// the "msg" text.
				message.arg1 =202;
				if(msg.what==101)
				{
					// Unlike the GET replies, the POST reply object is used directly as the raw
					// JSON string.
					String result = (String) msg.obj;
					if(C.isStrNotNull(result))
					{
						Log.d(TAG, "msg.obj==>>"+(String) msg.obj);
						// 解析返回的json的为不同的信息
						try {
							JSONObject jsonObj = new JSONObject(result);
							String status = jsonObj.getString("status");
							if(status.equals("success"))
							{
								String tid = jsonObj.getString("tid");
								message.arg1 = 201;
								message.obj = tid;
								Log.d("TAG", "tid===>>" + tid);
							} else if(status.equals("error"))
							{
								String errorCode = jsonObj.getString("errorcode");
								if(C.isStrNotNull(errorCode))
								{
									Log.d(TAG, "errorCode===>>" + errorCode);
									String errormsg = jsonObj.getString("msg");
									Log.d(TAG, "msg===>>>" + errormsg);
									int code = Integer.parseInt(errorCode);
									message.arg2 = code;
									message.obj = errormsg;
								}										
							}								
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}		
				}
				handler.sendMessage(message);
			}
		};
		OptenTicketRequestModel.getInstance().HttpPostRequest(ADDTICKET, AddTicketURL, param, httpModelCallBack);
	}
		 
	public Map<String,String> getAddTicketsParames(String token,String country,String name,String email,String topicId,
				String subject,String message,String attachments)
	{
		// Returns null unless token, email, topicId, subject and message are all non-blank. name
		// and attachments are stored unchecked, country falls back to "U.S.A", and the remaining
		// fields are sent as empty strings.
		Map<String, String> param = null;
		if(C.isStrNotNull(token)&&C.isStrNotNull(email)
				&&C.isStrNotNull(topicId)&&C.isStrNotNull(subject)
				&&C.isStrNotNull(message))
		{
			param = new HashMap<String, String>();
			param.put("access_token", token);
			if (C.isStrNotNull(country)) 
			{
				param.put("country", country);
			}else 
			{
				param.put("country", "U.S.A");
			}
			param.put("name", name);
			param.put("email", email);
			param.put("topicId", topicId);
			param.put("subject", subject);
			param.put("message", message);
			param.put("attachments",attachments);
			param.put("phone","");
			param.put("phone_ex","");
			param.put("camera_mac_address","");
			param.put("router_type", "");
			param.put("light_status","");
			param.put("isp","");
			param.put("mobile_version","");
			param.put("app_version","");
			param.put("app_error_code","");
		}
		return param;
	}
}
