/*
 * Sends form-encoded HTTPS POST and GET requests and returns the response body as a string, or an
 * empty string on any failure. Each public method copies its arguments into static fields and
 * starts a local worker thread that reads those fields and makes the network call. It then checks
 * the worker's volatile done flag every millisecond for about ten seconds and returns whatever
 * result the worker has stored. Both methods are static synchronized on the class, so only one
 * call at a time writes the shared fields. The POST worker keeps its connection in a static field
 * so closeConnection can disconnect it.
 */
package andon.http;

import andon.common.Log;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class HttpClient {
	private static String TAG = HttpClient.class.getSimpleName();
	/**
	 * Holds the connection of the most recent POST; every POST overwrites it and closeConnection
	 * reads it.
	 */
	private static HttpsURLConnection conn = null;

	/**
	 * Request inputs passed from the calling method to its worker thread; they are written before
	 * start(), so the worker sees them.
	 */
	static String paths = "";
	static Map<String, String> paramss = null;
	static String encodings = "";
	/**
	 * Body returned by the last call; reset to empty at the start of each call.
	 */
	static String bakold = "";
	/**
	 * Counts 1 ms waits; the caller gives up once it passes 10000, so a request gets at least
	 * about ten seconds.
	 */
	static int isStop = 0;

	/** 发送HttpPost请求 通过流方式获取返回值 */
	public static synchronized String sendPOSTRequestForInputStream(String path, Map<String, String> params, String encoding) {
		paths = path;
		paramss = params;
		encodings = encoding;
		bakold = "";
		isStop = 0;
		// 使用多线程
		class acceptThread extends Thread {
			Map<String, String> paramsa = null;

			public acceptThread() {
			}

			public acceptThread(Map<String, String> params) {
				paramsa = params;
			}

			public Map<String, String> getParamsa() {
				return paramsa;
			}

			public void setParamsa(Map<String, String> paramsa) {
				this.paramsa = paramsa;
			}

			volatile String result = "";
			volatile boolean done = false;

			@Override
			public void run() {
				String bakn = "";
				String RetBak = "";

				try {
					byte[] resu = new byte[1024];
					StringBuilder entityBuilder = new StringBuilder("");
					// paramsa is the same map as paramss because the caller passes paramss to
					// setParamsa. With {a=1, b=x y} the loop builds "a=1&b=x+y&", in map iteration
					// order.
					if (paramsa != null && !paramss.isEmpty()) {
						for (Map.Entry<String, String> entry : paramss.entrySet()) {
							entityBuilder.append(entry.getKey()).append('=');
							entityBuilder.append(URLEncoder.encode(entry.getValue(), encodings));
							entityBuilder.append('&');
						}
						// Removes the trailing '&'; this line runs only after at least one entry
						// was appended.
						entityBuilder.deleteCharAt(entityBuilder.length() - 1);
					}

					byte[] entity = entityBuilder.toString().getBytes();
					Log.d(TAG + ":sendPOSTRequestForInputStream", "param" + entityBuilder.toString());

					URL url = new URL(paths);
					conn = (HttpsURLConnection) url.openConnection();
					if (conn instanceof HttpsURLConnection) {
						SSLContext context = SSLContext.getInstance("TLS");
						// Empty key managers mean no client certificate is sent; a null trust
						// manager array makes the context use the default trust managers.
						context.init(new KeyManager[0], null, new SecureRandom());
						SSLSocketFactory socketFactory = context.getSocketFactory();
						conn.setSSLSocketFactory(socketFactory);
						conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
					}
					// Only a 50 s connect timeout is set; the caller's polling loop, not the
					// socket, limits how long the method waits for the body.
					conn.setConnectTimeout(50000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
					Log.i(TAG + ":sendPOSTRequestForInputStream", "PathInfo :" + paths + "  " + entityBuilder.toString());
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
					// Bytes become text with the platform default charset and are then URL-decoded
					// with the caller's encoding.
					bakn = new String(bos.toByteArray());

					RetBak = URLDecoder.decode(bakn, encodings);
				} catch (Exception e) {
				}
				// result is written before done, so once the caller reads done as true through the
				// volatile field it also sees the final result.
				result = RetBak;
				done = true;
			}
		}
		acceptThread abc = new acceptThread();
		abc.setParamsa(paramss);
		abc.start();
		// If the worker is still running after 10001 one-millisecond steps, the loop stops and the
		// method returns the worker's current result, normally its empty initial value, while the
		// thread keeps running.
		while (!abc.done) {
			SystemClock.sleep(1);
			isStop++;
			if (isStop > 10000) {
				Log.e(TAG + ":sendPOSTRequestForInputStream", "Return4 :" + bakold);
				break;
			}
		}

		bakold = abc.result;
		return bakold;
	}


	/** 发送HttpGet请求 通过流方式获取返回值 */
	public static synchronized String sendGETRequestForInputStream(String path, Map<String, String> params, String encoding) {
		paths = path;
		paramss = params;
		encodings = encoding;
		bakold = "";
		isStop = 0;
		// 使用多线程
		class acceptThread extends Thread {
			Map<String, String> paramsa = null;

			public acceptThread() {
			}

			public acceptThread(Map<String, String> params) {
				paramsa = params;
			}

			public Map<String, String> getParamsa() {
				return paramsa;
			}

			public void setParamsa(Map<String, String> paramsa) {
				this.paramsa = paramsa;
			}

			volatile String result = "";
			volatile boolean done = false;

			@Override
			public void run() {
				String RetBak = "";

				try {
					StringBuilder entityBuilder = new StringBuilder("");
					if (paramsa != null && !paramss.isEmpty()) {
						for (Map.Entry<String, String> entry : paramss.entrySet()) {
							entityBuilder.append(entry.getKey()).append('=');
							entityBuilder.append(URLEncoder.encode(entry.getValue(), encodings));
							entityBuilder.append('&');
						}
						entityBuilder.deleteCharAt(entityBuilder.length() - 1);
					}
					String url = paths;
					// A query string is added only when at least one parameter was encoded; path P
					// with {k=v} becomes "P?k=v".
					if (entityBuilder.toString() != null && entityBuilder.toString().length() > 0) {
						url = paths + "?" + entityBuilder.toString();
					}
					Log.d(TAG + ":sendGETRequestForInputStream", "URLPath:" + url);
					DefaultHttpClient client = SSLSocketFactoryEx.getNewHttpClient();
					HttpGet getMethod = new HttpGet(url);
					HttpResponse response = client.execute(getMethod);
					// Only a 200 response is read; any other status leaves the result empty.
					if (response.getStatusLine().getStatusCode() == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
								.getContent()));
						// Lines are joined without separators, so line breaks in the body are
						// dropped.
						for (String s = reader.readLine(); s != null; s = reader.readLine()) {
							builder.append(s);
						}
						RetBak = builder.toString();
					}
				} catch (Exception e) {

				}
				result = RetBak;
				done = true;
			}
		}
		acceptThread abc = new acceptThread();
		abc.setParamsa(paramss);
		abc.start();
		// Same bounded wait as the POST method; the body is logged after the wait whether or not
		// the worker finished.
		while (!abc.done) {
			SystemClock.sleep(1);
			isStop++;
			if (isStop > 10000)
				break;
		}
		bakold = abc.result;
		Log.e(TAG + ":sendGETRequestForInputStream", "Return:" + bakold);
		return bakold;

	}

	/** 关闭连接 */
	public static void closeConnection() {
		// Disconnects only the connection of the most recent POST and does nothing if no POST has
		// opened one.
		if (conn != null) 
			conn.disconnect();
	}
}
