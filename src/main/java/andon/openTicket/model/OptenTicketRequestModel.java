/*
 * Runs HTTP GET and POST requests on background threads with AsyncTask and hands each result back
 * to an HttpModelCallBack as an Android Message. A caller picks a numeric request ID.
 * HttpGetRequest or HttpPostRequest packs the URL and parameters into a Message (what 100, arg1
 * the ID, obj a map under "url" and "param"), records it in a static cache keyed by the ID as
 * text, and starts a worker task. The worker returns a Message with what 101 for success or 102
 * otherwise, keeping the same arg1. On the UI thread the result is delivered only while the ID is
 * still cached. The static maps are created by the constructor, so getInstance must run before the
 * static cache methods are used.
 */
package andon.openTicket.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModelCallBack;

import android.os.AsyncTask;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @Title: OptenTicketRequestModel.java
 * @Package andon.openTicket.model
 * @Description: 网络请求都在这里实现，包括get，post等方法
 */
public class OptenTicketRequestModel {
	private final String TAG = "OptenTicketRequestModel  ";
	private final int TIMEOUT = 1*60*1000;// 设置timer的限时值1分钟
	/**
	 * Connect and read limits are applied only to the POST connection; the GET path opens its
	 * URLConnection without setting timeouts.
	 */
	private final int HTTP_CONNECT_TIMEOUT = 20*1000;// 设置timer的限时值20秒
	private final int HTTP_READ_TIMEOUT = 10*1000;//10秒
	private static OptenTicketRequestModel optenTicketRequestModel = null; //单例
	private static final String HTTP_ENCODING_TAG = "UTF-8";
	public static final String URL_TAG = "url";
	public static final String PARAM_TAG = "param";
	/**
	 * Holds pending requests keyed by the request ID as a string, e.g. ID 7 becomes "7". While an
	 * entry exists, a response for that ID is still awaited and a new request with the same ID is
	 * refused.
	 */
	private static Map<String, Message> mMessageCache;
	private static Map<String, HttpGetRequestWorkerTask> getTaskCollection;
	private static Map<String, HttpsRequestWorkerTask> postTaskCollection;

	/**
	 * Assigns new maps to the static fields, so every construction replaces the shared cache and
	 * drops any pending entries.
	 */
	public OptenTicketRequestModel() {
		mMessageCache = new HashMap<String, Message>();
		getTaskCollection = new HashMap<String, HttpGetRequestWorkerTask>();
		postTaskCollection = new HashMap<String, HttpsRequestWorkerTask>();
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static OptenTicketRequestModel getInstance() {
		if(optenTicketRequestModel==null){
			optenTicketRequestModel=new OptenTicketRequestModel();
		}
		return optenTicketRequestModel;
	}
	/** 
	 * addMessageToMemoryCache(将请求ID添加到请求ID队列中) 
	 * void: 
	 * @param key 请求ID
	 * @param returnMsg
	 */
	public static void addMessageToMemoryCache(String key, Message returnMsg) {
		// The first message stored for a key wins, and later adds with the same key are ignored.
		if(getMessageFromMemoryCache(key)==null){
			mMessageCache.put(key, returnMsg);
		}
	}
	
	/** 
	 * 在后台执行GET请求，并通过回调返回结果
	 */
	class HttpGetRequestWorkerTask extends AsyncTask<Message, Void, Message>{
		HttpModelCallBack httpCallBack;
		Boolean isTimeout = false;
		public HttpGetRequestWorkerTask(HttpModelCallBack  httpModelCallBack) {
			this.httpCallBack = httpModelCallBack;
		}

		@Override
		protected Message doInBackground(Message... params) {
			Message msg = params[0];
			Message returnMsg = new Message();
			Map<String, Object>  map = HttpGetRequestSend(msg);
			// HttpGetRequestSend returns null for a missing URL, an empty map when connecting or
			// reading throws, and a map holding "result" once the body is read. Only the last case
			// gives 101.
			if (map != null && !map.isEmpty() && !isTimeout) {
				returnMsg.what = 101;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = map;
			} else {
				returnMsg.what = 102;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = map;
			}
			return returnMsg;
		}
		
		@Override
		protected void onPostExecute(Message mMessage) {
			super.onPostExecute(mMessage);
			// If the ID is no longer cached, the response is dropped without a callback. The
			// callback runs before the entry is removed, so issuing the same ID again from inside
			// the callback is still refused.
			if(getMessageFromMemoryCache(mMessage.arg1+"")!=null){
				httpCallBack.returnMsg(mMessage);
				mMessageCache.remove(mMessage.arg1+"");
				getTaskCollection.remove(this);
			}
		}
	}
	
	/**
	 * Returns true only when the ID was not already pending and the task was queued. It returns
	 * false for a duplicate ID or when building the request throws.
	 */
	public boolean HttpGetRequest(int httpID, String url, Map<String, String> param,HttpModelCallBack  httpCallBack) {
		boolean success = false;
		try {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put(URL_TAG, url);
			obj.put(PARAM_TAG, param);
			Message msg = new Message();
            msg.what = 100;
            msg.arg1 = httpID;
            msg.obj = obj;

            if(getMessageFromMemoryCache(httpID + "")==null){
            	addMessageToMemoryCache(httpID+"", msg);
            	HttpGetRequestWorkerTask task = new HttpGetRequestWorkerTask(httpCallBack);
            	if(null == getTaskCollection.get(httpID)){
            		getTaskCollection.put(httpID+"", task);
            		task.execute(msg);
            	}
                success = true;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public static Message getMessageFromMemoryCache(String key) {
		return mMessageCache.get(key);
	}
	
	/**
	 * sendGetHttpRequest
	 * Map<String, Object>: 
	 * @param msg
	 * @return
	 */
	private Map<String, Object> HttpGetRequestSend(Message msg) {
		Log.d(TAG+"getToken", "==========begin===========");
		if (msg == null || msg.obj == null) {
			return null;
		}
		// The cast relies on obj being the map that HttpGetRequest built.
		Map<String, Object>  map = (Map<String, Object>) msg.obj;
		if(map!=null&&map.containsKey(URL_TAG)){
			String url=(String) map.get(URL_TAG);
			if(C.isStrNotNull(url)){
				Map<String, Object>  returnValue = new HashMap<String, Object>();
				String returnString="";
				
				BufferedReader in = null;
				try {
					Log.d(TAG, "url==>>"+url);
					URL realUrl = new URL(url);
					// 打开和URL之间的连接
					URLConnection connection = realUrl.openConnection();
					// 建立实际的连接
					connection.connect();
					// 获取所有响应头字段
					Map<String, List<String>> headfieldsmap = connection.getHeaderFields();
					// 遍历所有的响应头字段
					for (String key : headfieldsmap.keySet()) {
				 		// Logs each response header with its list of values.
				 		Log.d(TAG, key+"--->"+headfieldsmap.get(key));
					}
					// 定义 BufferedReader输入流来读取URL的响应
					in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						// Lines are joined without separators, so a body of "a\nb" becomes "ab".
						returnString += line;
					}
					Log.d(TAG, "result===>>"+returnString);
					// The "result" key is added only after the whole body is read, so any
					// exception leaves the map empty and the task reports 102.
					returnValue.put("result", returnString);
				} catch (Exception e) {
					Log.d(TAG+"getTocken", "发送GET请求出现异常！" + e);
					e.printStackTrace();
				}
				// 使用finally块来关闭输入流
				finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return returnValue;
			}
		}
		return null;
	}

	class HttpsRequestWorkerTask extends
			AsyncTask<Message, Void, Message> {

		HttpModelCallBack httpCallBack;

		public HttpsRequestWorkerTask(HttpModelCallBack httpModelCallBack) {
			this.httpCallBack = httpModelCallBack;
		}

		@Override
		protected Message doInBackground(Message... params) {
			Message msg = params[0];
			Message returnMsg = new Message();
			String returnMsgStr = sendPostHttpRequest(msg);
			// An empty string marks failure. Both a caught exception and a successful response
			// with an empty body give 102 and log the timeout message.
			if (!returnMsgStr.equals("")) {
				returnMsg.what = 101;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = returnMsgStr;
			} else {
				returnMsg.what = 102;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = returnMsgStr;
				Log.d(TAG+"timer", "http time out!");
			}
			return returnMsg;
		}

		@Override
		protected void onPostExecute(Message mMessage) {
			super.onPostExecute(mMessage);
			if (getMessageFromMemoryCache(mMessage.arg1 + "") != null) {
				// Unlike the GET task, this one removes the cache entry before the callback, so
				// the callback may reuse the same ID for a new request.
				mMessageCache.remove(mMessage.arg1 + "");// 移除已经响应的请求
				postTaskCollection.remove(this);
				httpCallBack.returnMsg(mMessage);

			}
		}

		/**
		 * sendPostHttpRequest
		 * String
		 * @param msg
		 */
		private String sendPostHttpRequest(Message msg) {
			HttpURLConnection conn = null;
			String returnMsgStr = "";
			try {
				byte[] resu = new byte[1024];
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				Map<String, String> paramss = (Map<String, String>) data.get(PARAM_TAG);
				String paths = (String) data.get(URL_TAG);
				StringBuilder entityBuilder = new StringBuilder("");

				// A null parameter map throws at isEmpty and ends in the catch block, which yields
				// an empty string and a 102 result.
				if (msg.obj != null
						&& !paramss.isEmpty()) {
					Log.d(TAG+":sendPOSTRequestForInputStream",
							"url:" + paths.toString());
					Log.d(TAG+":sendPOSTRequestForInputStream",
							"param:" + paramss.toString());

					// Entries with null values are skipped, and only values are URL-encoded as
					// UTF-8. For example, {a:"x y"} builds "a=x+y&", and the trailing '&' is then
					// deleted to give "a=x+y".
					for (Map.Entry<String, String> entry : paramss.entrySet()) {
						if (entry.getValue() != null) {
							entityBuilder.append(entry.getKey()).append(
									(char) '=');
							entityBuilder.append(URLEncoder.encode(
									entry.getValue(), HTTP_ENCODING_TAG));
							entityBuilder.append('&');
						}
					}
					entityBuilder.deleteCharAt(entityBuilder.length() - 1);
				}

				// Content-Length is taken from this same byte array, so it matches the bytes
				// written below.
				byte[] entity = entityBuilder.toString().getBytes();
				URL url = new URL(paths);
				conn = (HttpURLConnection) url.openConnection();

				// Exceeding 20 seconds to connect or 10 seconds between reads throws, which is
				// caught and turned into an empty result.
				conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
				conn.setReadTimeout(HTTP_READ_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length",
						String.valueOf(entity.length));
				OutputStream outStream = conn.getOutputStream();

				outStream.write(entity);
				outStream.flush();
				outStream.close();
				InputStream in = conn.getInputStream();
				int num;
				// Reads up to 1024 bytes at a time and appends each chunk, decoded separately,
				// until the stream ends.
				while ((num = in.read(resu)) != -1) {
					returnMsgStr += new String(resu, 0, num);
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMsgStr = "";
			}
			Log.d(TAG, "returnMsgStr=====>>：" + returnMsgStr);
			return returnMsgStr;
		}
	}
	
	/**
	 * Works like HttpGetRequest, but it queues a POST task that sends the parameters as a
	 * form-encoded body.
	 */
	public boolean HttpPostRequest(int httpID, String url, Map<String, String> param,HttpModelCallBack  httpCallBack) {
		boolean success = false;
		try {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put(URL_TAG, url);
			obj.put(PARAM_TAG, param);
			Message msg = new Message();
            msg.what = 100;
            msg.arg1 = httpID;
            msg.obj = obj;

            if(getMessageFromMemoryCache(httpID + "")==null){
            	addMessageToMemoryCache(httpID+"", msg);
            	HttpsRequestWorkerTask task = new HttpsRequestWorkerTask(httpCallBack);
            	if(null == postTaskCollection.get(httpID)){
            		postTaskCollection.put(httpID+"", task);
            		task.execute(msg);
            	}
                success = true;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
