/*
 * Runs HTTPS form POSTs on background AsyncTasks and reports each result to a callback as an
 * Android Message tagged with the caller's request id. httpPostRequest packs the URL and
 * parameters into a Message and records it in mMessageCache under the id's string form, where it
 * marks the request as in flight. It then starts an HttpsRequestWorkerTask and registers it in
 * taskCollection. The task posts in doInBackground and, back on the UI thread, delivers the result
 * only if the id is still cached, clearing both maps for that id. The cancel methods remove those
 * entries, so a cancelled request never reaches its callback.
 */
package andon.http;

import andon.common.Log;

import android.os.AsyncTask;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * http请求类。
 * 用法：引入该类，实现HttpModelCallBack接口并回调，为请求声明请求返回码（httpID）和post参数。
 */
public class HttpModel {
	
	/**
	 * Values of Message.what sent to the callback: 101 when the body is non-empty, 102 when it is
	 * empty or the request threw.
	 */
	public final static int HTTPMODEL_RETURN_SUCCESS = 101;
	public final static int HTTPMODEL_RETURN_FAILED = 102;

	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	private final int HTTP_CONNECT_TIMEOUT = 20000; // 连接超时
	private final int HTTP_READ_TIMEOUT = 10000; // 响应超时

	/**
	 * Keys of the HashMap carried in the request Message's obj, read back by sendPostHttpRequest.
	 */
	private static final String URL_TAG = "url"; // 请求地址
	private static final String PARAM_TAG = "param"; // 请求参数
	private static final String HTTP_ENCODING_TAG = "UTF-8";// 编码

	private final String TAG = "HttpModel";

	// maps
	private static HttpModel httpModel = null; // 单例模式
	/**
	 * Keyed by String.valueOf(httpID). An entry means that id's request is pending and blocks
	 * duplicate requests.
	 */
	private Map<String, Message> mMessageCache; // 请求消息
	/**
	 * Tasks under the same string keys, kept so the cancel methods can reach them.
	 */
	private Map<String, HttpsRequestWorkerTask> taskCollection; // 请求线程池

	// callback
	private HttpModelCallBack httpCallBack; // 回调借口

	// switches
	private boolean isDecode = false; // 解码开关
	private boolean isEncode = false; // 打包开关

	/**
	 * 单例构造函数
	 */
	private HttpModel() {
		mMessageCache = new HashMap<String, Message>();
		taskCollection = new HashMap<String, HttpsRequestWorkerTask>();
	}

	/**
	 * 设置回调借口
	 */
	public void setHttpCallBack(HttpModelCallBack httpCallBack) {
		this.httpCallBack = httpCallBack;
	}

	/**
	 * 获取单例
	 */
	public static HttpModel getHttpModelInstance() {
		// Created on the first call and shared after that, so every request goes through this one
		// instance's maps.
		if (null == httpModel) {
			httpModel = new HttpModel();
		}
		return httpModel;
	}

	/**
	 * Returns true when a new request was started, and false when the same httpID is still pending
	 * or setup threw. The result arrives later through the callback passed here.
	 */
	public boolean httpPostRequest(int httpID, String url,
			Map<String, String> param,
			HttpModelCallBack httpCallBack) {
		try {
			// 创建参数
			HashMap<String, Object> obj = new HashMap<String, Object>();
			obj.put(URL_TAG, url);
			obj.put(PARAM_TAG, param);
			// 创建消息
			Message msg = new Message();
			// 100 marks the outgoing request message; results use 101 or 102 instead.
			msg.what = 100;
			msg.arg1 = httpID;
			msg.obj = (Object) obj;
			Log.d(TAG,
					"httpPostRequest "
							+ msg.arg1);
			// 根据消息缓存是否缓存此消息，如果已存在则不予加载， 否则开启异步线程进行http请求
			if (null != getMessageFromMemoryCache(httpID + "")) {
				Log.d(TAG, mMessageCache.keySet().toString());
				return false;
			} else {
				// The message is cached before the task starts, so the entry exists when
				// onPostExecute checks for it.
				addMessageToMemoryCache(httpID + "", msg);
				HttpsRequestWorkerTask task = new HttpsRequestWorkerTask(
						httpCallBack);
				if (null == taskCollection.get(httpID)) {
					taskCollection.put(httpID + "", task);
					task.execute(msg);
				}
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 将请求消息存入缓存
	 */
	public void addMessageToMemoryCache(String key, Message returnMsg) {
		// Keeps the first message stored under a key; a later put for the same key is ignored.
		if (getMessageFromMemoryCache(key) == null) {
			mMessageCache.put(key, returnMsg);
		}
	}

	/**
	 * 根据请求id取回缓存的消息
	 */
	public Message getMessageFromMemoryCache(String key) {
		return mMessageCache.get(key);
	}

	/**
	 * 强行删除请求队列中所有数据
	 */
	public void cancelAllRequest() {
		if (null != taskCollection) {
			Iterator<Map.Entry<String, HttpsRequestWorkerTask>> iter = taskCollection.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, HttpsRequestWorkerTask> entry = iter.next();
				// cancel(false) does not interrupt a running request, but AsyncTask then skips
				// onPostExecute, so no callback is made.
				entry.getValue().cancel(false);
				iter.remove();
			}
		}
		// Emptying the cache frees every id for new requests and makes any task that still
		// completes skip its callback.
		if (null != mMessageCache) {
			Iterator<Map.Entry<String, Message>> msgIter = mMessageCache.entrySet().iterator();
			while (msgIter.hasNext()) {
				msgIter.next();
				msgIter.remove();
			}
		}
	}

	/**
	 * 删除对应id请求数据
	 */
	public void cancelRequest(int idenIndex) {
		// Per-id form of cancelAllRequest; the id is looked up by its string form, so
		// cancelRequest(5) removes key "5" from both maps.
		if (null != taskCollection && null != taskCollection.get(idenIndex+"")) {
			taskCollection.get(idenIndex+"").cancel(false);
			taskCollection.remove(idenIndex+"");
			Log.d(TAG, "移除 taskCollection = " + idenIndex);
		}

		if (null != mMessageCache.get(idenIndex+"")) {
			mMessageCache.remove(idenIndex+"");
			Log.d(TAG, "移除 mMessageCache = " + idenIndex);
		}

	}

	class HttpsRequestWorkerTask extends AsyncTask<Message, Void, Message> {

		HttpModelCallBack httpCallBack;

		public HttpsRequestWorkerTask(HttpModelCallBack httpModelCallBack) {
			this.httpCallBack = httpModelCallBack;
		}

		/**
		 * 异步执行数据
		 */
		@Override
		protected Message doInBackground(Message... params) {
			Message msg = params[0];
			Message returnMsg = new Message();
			// 获取返回msg
			String returnMsgStr = sendPostHttpRequest(msg);
			// 如果数据即为空则内部状态改为返回空
			if (!returnMsgStr.equals("")) {
				returnMsg.what = HTTPMODEL_RETURN_SUCCESS;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = returnMsgStr;
			} else {
				returnMsg.what = HTTPMODEL_RETURN_FAILED;
				returnMsg.arg1 = msg.arg1;
				returnMsg.obj = returnMsgStr;
				Log.d("HttpModeltimer", "http time out!");
			}

			return returnMsg;
		}

		/**
		 * 执行完成UI线程获取数据
		 */
		@Override
		protected void onPostExecute(Message msg) {
			super.onPostExecute(msg);
			// 回调接口
			if (null != getMessageFromMemoryCache(msg.arg1 + "")) {
				mMessageCache.remove(msg.arg1 + "");
				taskCollection.remove(msg.arg1 + ""); // 从线程池中移除消息
				httpCallBack.returnMsg(msg);
			}
		}

		@SuppressWarnings("unchecked")
		private String sendPostHttpRequest(Message msg) {
			String returnMsgStr = "";
			try {
				byte[] resu = new byte[1024];
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				Map<String, String> paramss = (Map<String, String>) data
						.get(PARAM_TAG);
				String paths = (String) data.get(URL_TAG);
				StringBuilder entityBuilder = new StringBuilder("");
				// Entries with null values are skipped. {id=7, name=null, q=a&b} becomes
				// "id=7&q=a%26b" once the trailing '&' is removed, in map iteration order.
				if (null != msg.obj && !paramss.isEmpty()) {
					Log.d("HttpModel:sendPOSTRequestForInputStream", "url:"
							+ paths.toString());
					Log.d("HttpModel:sendPOSTRequestForInputStream", "param:"
							+ paramss.toString());
					for (Map.Entry<String, String> entry : paramss.entrySet()) {
						if(null!=entry.getValue()){
							entityBuilder.append(entry.getKey()).append('=');
							entityBuilder.append(URLEncoder.encode(
									entry.getValue(), HTTP_ENCODING_TAG));
							entityBuilder.append('&');
						}
					}
					entityBuilder.deleteCharAt(entityBuilder.length() - 1);
				}
				byte[] entity = entityBuilder.toString().getBytes();
				HttpsURLConnection conn = null;
				URL url = new URL(paths);
				conn = (HttpsURLConnection) url
						.openConnection();
				if (conn instanceof HttpsURLConnection) {
					SSLContext context = SSLContext.getInstance("TLS");
					// No client certificate is sent, null trust managers select the default ones,
					// and hostname checking uses the default verifier.
					context.init(new KeyManager[0], null, new SecureRandom());
					SSLSocketFactory socketFactory = context.getSocketFactory();
					conn.setSSLSocketFactory(socketFactory);
					conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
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
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (true) {
					int num = in.read(resu);
					if (num == -1) {
						break;
					}
					bos.write(resu, 0, num);
				}
				// Bytes become text with the platform default charset; URL-decoding with UTF-8
				// happens only when isDecode is set.
				returnMsgStr = new String(bos.toByteArray());
				if (isDecode) {
					returnMsgStr = URLDecoder.decode(returnMsgStr,
							HTTP_ENCODING_TAG);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception yields "", which doInBackground reports as
				// HTTPMODEL_RETURN_FAILED.
				returnMsgStr = "";
			}
			Log.d(TAG, "returnMsgStr=====>>：" + returnMsgStr);
			return returnMsgStr;
		}
	}
}
