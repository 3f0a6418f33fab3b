/*
 * Downloads a block of firmware over HTTPS on a background AsyncTask and hands the result to the
 * caller's HttpModelCallBack. httpPostRequest records each request Message in a static cache keyed
 * by the request id, so a second call with the same id is refused until the first finishes. The
 * worker sends the parameters in the query string of a GET request, reads the body into a buffer
 * sized from the beginblock and endblock parameters, and parses the response headers.
 * onPostExecute then calls back and clears the cache entry.
 */
package iBV.camera.model;

import andon.common.Log;
import andon.http.HttpModelCallBack;

import android.os.AsyncTask;
import android.os.Message;

import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FrimwareHttp {
	/**
	 * Both maps are static but are created in the private constructor, so getHttpModelInstance
	 * must run before the static cache methods are used.
	 */
	private static Map<String, Message> mMessageCache;  
    private static Map<String, HttpsRequestWorkerTask> taskCollection; 
    private static String TAG = "FrimwareHttp";
    //http请求成功状态  
    public static final int HTTPMODEL_RETURN_SUCCESS = 101;  
    //http请求失败状态  
    public static final int HTTPMODEL_RETURN_FAILED = 102; 
    private static FrimwareHttp httpModel = null; 
	/**
	 * The connect timeout is 60 000 ms; the read timeout below is 20 000 ms.
	 */
	private final int TIMEOUT = 1000*60;
	private final int HTTP_READ_TIMEOUT = 20*1000;
	public static String str = "";
		
    private FrimwareHttp(){
        mMessageCache = new HashMap<String, Message>();
        taskCollection = new HashMap<String, HttpsRequestWorkerTask>();
    }
    
    public static FrimwareHttp getHttpModelInstance(){
        // Lazy creation with no locking, so the first call builds the instance and its maps.
        if(httpModel==null){
            httpModel = new FrimwareHttp();  
        }      
        return httpModel;
    }
    
  //请求http数据（实际以GET方式发送）  
    public boolean httpPostRequest(int httpID,
            												String url,
            												Map<String, String> param,
            												HttpModelCallBack httpCallBack){
        // Becomes true when no request with this id was pending; it stays false if one was pending
        // or if building the request throws.
        boolean result = false;
        try{
            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("url", url);
            obj.put("param", param);
            
            Message msg = new Message();
            msg.what = 100;
            msg.arg1 = httpID;
            msg.obj = obj;
            
            //请求消息是否需要放入内存缓存
            Message returnMsg = getMessageFromMemoryCache(httpID+"");
            // A cached entry means a request with this id has not yet delivered its result, so the
            // call is dropped and false is returned.
            if(returnMsg == null){
                addMessageToMemoryCache(httpID+"", msg);
                HttpsRequestWorkerTask task = new HttpsRequestWorkerTask( httpCallBack);     
                if(taskCollection.get(httpID) == null){
                    taskCollection.put(httpID+"", task); 
                    task.execute(msg);               		 
                }
                result = true; 
            }  
        }catch(Exception ex){
            ex.printStackTrace();
        }           
        return result;
    }
    
    //将请求消息放入内存缓存
    public static void addMessageToMemoryCache(String key,Message returnMsg){
        // Keeps the first message stored under a key; later messages for the same key are ignored
        // until onPostExecute removes it.
        if(getMessageFromMemoryCache(key) == null){
            mMessageCache.put(key, returnMsg);
        }
    }
    
  //从内存缓存获取请求消息
    public static Message getMessageFromMemoryCache(String key){
        return (Message)mMessageCache.get(key);
    }

    //Https异步请求  
    class HttpsRequestWorkerTask extends AsyncTask<Message, Void, Message>{
        HttpModelCallBack httpCallBack = null;
        public HttpsRequestWorkerTask(HttpModelCallBack httpModelCallBack){
            httpCallBack = httpModelCallBack;         
        }

        @Override
        protected Message doInBackground(Message... params) {
        	Message msg = params[0];
            Message returnMsg = new Message();
            Map<String, Object> map = sendPostHttpRequest(msg);
            // The result carries the request id in arg1 so the callback can tell requests apart;
            // an empty map means failure (102), anything else success (101).
            if(map!=null && !map.isEmpty()){
                returnMsg.what = HTTPMODEL_RETURN_SUCCESS;
                returnMsg.arg1 = msg.arg1;
                returnMsg.obj = map;
            }else{
                returnMsg.what = HTTPMODEL_RETURN_FAILED;
                returnMsg.arg1 = msg.arg1;
                returnMsg.obj = map;
            }
            return returnMsg;
        }
       
        @Override
        protected void onPostExecute(Message msg) {
            super.onPostExecute(msg);
            // Runs on the main thread after doInBackground; the callback fires only while the
            // request's cache entry exists, and removing the entry afterwards lets the same id be
            // requested again.
            if(getMessageFromMemoryCache(msg.arg1+"")!=null){         	
                 httpCallBack.returnMsg(msg);
                 mMessageCache.remove(msg.arg1+"");
                 taskCollection.remove(this);
            }
        }
        
        /**获取http请求result（响应体及解析后的响应头）  
         */  
        @SuppressWarnings("unchecked")
		private Map<String, Object> sendPostHttpRequest(Message msg){  
			Map<String, Object> returnValue = new HashMap<String, Object>();
            try{ 
            	
            	HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
            	Map<String, String> paramss = (Map<String, String>) data.get("param");
				// Both block parameters must be present and numeric, or parseInt throws and the
				// catch returns an empty result.
				int end = Integer.parseInt(paramss.get("endblock"));
				int start = Integer.parseInt(paramss.get("beginblock"));
            	
            	// The body must fit in end - start bytes: with beginblock 0 and endblock 4096 the
            	// buffer is 4096 bytes, and a longer body makes System.arraycopy throw, which the
            	// catch turns into an empty result.
            	byte[] resultBytes = new byte[end - start];
           		byte[] buffer = new byte[1024];
            	
            	String paths = (String) data.get("url");
           
                int read;
        
            	//1.将请求参数拼接成一个字符串  
				StringBuilder entityBuilder = new StringBuilder("");  
	            if (msg.obj != null && !paramss.isEmpty()) {  
	                Log.d(TAG + ":sendPOSTRequestForInputStream", "url:" + paths.toString());  
	                Log.d(TAG + ":sendPOSTRequestForInputStream", "param:" + paramss.toString());  
            		
               	// Builds key=value pairs with URL-encoded values joined by '&', skipping null
               	// values; beginblock 0 and endblock 4096 give beginblock=0&endblock=4096, in the
               	// map's iteration order.
               	for (Map.Entry<String, String> entry : paramss.entrySet()) {  
                        if (entry.getValue() != null) {  
	                        entityBuilder.append(entry.getKey()).append('=');  
	                        entityBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));  
	                        entityBuilder.append('&');  
                        }  
                    }  
               	// Drops the '&' left after the last pair.
               	entityBuilder.deleteCharAt(entityBuilder.length() - 1);  
	            }  
            	
                URL url = new URL(paths+"?"+entityBuilder.toString());
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();  
                
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(HTTP_READ_TIMEOUT);    
                // The parameters travel in the query string of a GET, despite the method's name.
                conn.setRequestMethod("GET");
				                
				int resultVal = conn.getResponseCode();
				if(resultVal == 200){
					  InputStream in = conn.getInputStream();

						  int index = 0;
						  // Chunks of up to 1024 bytes are copied in at index, which counts the
						  // bytes received so far.
						  while ((read = in.read(buffer)) != -1) {
							  System.arraycopy(buffer, 0, resultBytes, index, read);
							  index += read;
						  }
		            returnValue.put("body", resultBytes);  

					   //解析响应头参数
					   Map<String, List<String>> map = conn.getHeaderFields();
					   if(map!=null && !map.isEmpty()){
						   for(String key:map.keySet()){
							   Log.i(TAG, "key:"+key+"=====value:"+map.get(key).toString());
						   }
						   CameraCloudProtocolMsgReturn msgReturn = new CameraCloudProtocolMsgReturn();
						   // The response headers decide success: only if
						   // CameraCloudProtocolMsgReturn accepts them is the parsed firmware info
						   // stored under "head" beside the body. Otherwise the whole result, body
						   // included, is cleared.
						   boolean isSuccess = msgReturn.downloadFimwareUpdate(map);						   
						   if(isSuccess){
								returnValue.put("head", msgReturn.downloadFirmwareInfo);  
						   }else{
							   returnValue.clear();
						   }
					   }else{
						   returnValue.clear();
					   }	   
				}
				else{
					// Any status other than 200 yields an empty map, which doInBackground reports
					// as failure.
					returnValue.clear();
				}

            }catch(Exception e){
                e.printStackTrace();  
	            returnValue.clear();
            }  
            
            return returnValue;
        }
    }

}
