/*
 * Downloads a URL to a local file through a ".tmp" file beside it, and reports the outcome to an
 * optional Handler. All the work starts in the constructor. If the final file already exists, it
 * reports success at once. Otherwise it picks a fresh download (DownLoad1) or a Range resume of
 * the temp file (DownLoad2) and runs it on a new thread. Both share openUrl and connect, stream in
 * 2048-byte chunks, and rename the temp file to the final name when they finish. Each worker ends
 * with exactly one success or failure message whose obj is the file name.
 */
package andon.uploadLog.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件
 */
public class DownLoadFile {
	private static final String TAG = "DownLoadFile:";
	//下载文件发生错误
	final public static int DOWNLOAD_FILE_FAILED = 60004;
	//下载文件中
	final public static int DOWNLOAD_FILE_ING = 60005;
	//下载文件成功
	final public static int DOWNLOAD_FILE_SUCCESSED = 60006;
	/**
	 * May be null; every send checks for null first, so a null handler means no progress or result
	 * is reported.
	 */
	private Handler returnHandler;
	private Context context;
	/**
	 * Joined to path with no separator, so path must end with one, e.g. "dir/" + "a.bin".
	 */
	private String fileName = "";
	private String url = "";
	private String path = "";

	/**
	 * 下载文件
	 * @param url 路径
	 * @param path 本机存放的路径
	 * @param fileName 文件名称
	 * @param returnHandler 返回执行的handler
	 * @param context 下载内容所在类
	 * @param press 是否需要返回进度
	 */
	public DownLoadFile(String url, String path, String fileName,
			Handler returnHandler, Context context, boolean press) {
		Log.i(TAG + "DownLoadFile", "下载地址 url==" + url);
		Log.i(TAG + "DownLoadFile", "存储路径 path==" + path);
		Log.i(TAG + "DownLoadFile", "文件名称 url==" + fileName);
		Log.i(TAG + "DownLoadFile", "启动下载的页面context==" + context);
		Log.i(TAG + "DownLoadFile", "是否需要返回进度press==" + press);
		this.returnHandler = returnHandler;
		this.fileName = fileName;
		this.url = url;
		this.path = path;
		this.context = context;

		// 判断路径否存在，不存在就建立
		File filePath = new File(path);
		if (!filePath.exists()) {
			Log.i(TAG + ":DownLoadFile", "创建文件路径");
			filePath.mkdirs();
		}

		// 判断文件是否已经下载完成
		long fileSize = FileState
				.getFileSize(this.path + this.fileName);
		// Only -1 means missing; an existing file of any length, even zero bytes, counts as
		// complete and skips the download.
		if (fileSize == -1) {// 文件不存在

			// 判断临时文件是否存在
			final String tempFilePath = this.path + this.fileName + ".tmp";
			final long tempFileSize = FileState.getFileSize(tempFilePath);
			final File tmpFile = new File(tempFilePath);
			try {
				// The temp file's length is the resume point, so a missing temp file starts from
				// zero.
				if (tempFileSize == -1) {// 临时文件不存在，创建临时文件
					// 创建临时文件
					Log.i(TAG + "::DownLoadFile", "创建临时存储文件" + tempFilePath);
					if (!tmpFile.getParentFile().exists()) {
						tmpFile.getParentFile().mkdirs();
					}
					if (!tmpFile.exists()) {
						tmpFile.createNewFile();
					}
					
					// 下载文件
					new Thread(new Runnable() {

						public void run() {
							// 开始下载
							DownLoad1(tmpFile, press);
						}
					}).start();
				} else {// 临时文件存在，原来文件下载一半
					// 下载文件
					new Thread(new Runnable() {

						// The measured length, even 0, is the resume offset; an empty temp file
						// still takes the Range path and needs a 206 reply.
						public void run() {
							// 开始下载
							DownLoad2(tmpFile, press, tempFileSize);
						}
					}).start();
				}
			} catch (IOException e) {
				// If the temp file cannot be created, no thread starts and no message is sent.
				Log.e(TAG + "DownLoadFile", "没有下载一半的文件，创建下载中的文件报错================》》"
						+ e.getMessage());
				e.printStackTrace();
			}
		} else {// 文件存在
			Log.i(TAG + "DownLoadFile", "固件文件存在   ====>>"
					+ "大小为：" + fileSize);
			// Sent on the caller's thread before the constructor returns; arg1 is set to 100 only
			// on this path.
			Message msg00 = new Message();
			msg00.what = DOWNLOAD_FILE_SUCCESSED;// 下载文件成功
			msg00.arg1 = 100;
			msg00.obj = this.fileName;
			if (this.returnHandler != null) {
				this.returnHandler.sendMessage(msg00);
			}
		}
	}

	/**
	 * 全新下载
	 * 
	 * @param tmpFile
	 *            存储文件缓存位置
	 * @param press
	 *            是否需要返回进度值
	 */
	private void DownLoad1(File tmpFile, boolean press) {
		// 开始下载
		Log.i(TAG + "DownLoad1", "全新下载");
		HttpURLConnection httpConn = null;
		InputStream is = null;
		RandomAccessFile rFile = null;
		FileOutputStream fileOutputStream = null;
		byte[] buffer = new byte[2048];
		boolean isSuccess = false;
		try {
			// Opening a FileOutputStream truncates the temp file, so a fresh download never keeps
			// old bytes.
			fileOutputStream = new FileOutputStream(tmpFile);
			httpConn = openUrl(this.context, this.url);
			int respond_code = connect(httpConn);
			Log.i(TAG + "DownLoad1", "respondCode="
					+ String.valueOf(respond_code));
			// Only 200 is accepted. Any other code, including -1 from connect, leaves isSuccess
			// false and sends the failure message.
			if (respond_code == 200) {
				// 当前进度
				long len = 0;
				// 总长度
				long max = httpConn.getContentLength();
				is = httpConn.getInputStream();
				int ch;
				while ((ch = is.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, ch);
					len += ch;

					// 发送下载进度
					if (press) {
						// arg1 is the bytes so far and arg2 is getContentLength(), which is -1
						// when the server sends no length. Both are cast to int.
						Message msg01 = new Message();
						msg01.what = DOWNLOAD_FILE_ING;
						msg01.arg1 = (int) len;
						msg01.arg2 = (int) max;
						if (returnHandler != null) {
							returnHandler.sendMessage(msg01);
						}
					}
				}

				// 重命名
				String file = this.path + this.fileName;
				// The rename is what lets a later constructor call find the finished file and skip
				// the download.
				new File(file + ".tmp").renameTo(new File(file));
				isSuccess = true;

				Log.i(TAG + "DownLoad1", "下载完成");
			}
		} catch (Exception e) {
			Log.e(TAG + "DownLoad1", "下载文件过程中出错=================》》"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			// The finally block sends exactly one terminal message, including when an exception
			// was caught.
			if (isSuccess) {
				// 成功
				Log.i(TAG + "DownLoad1", "下载完成 发送what==100");
				Message msg10 = new Message();
				msg10.what = DOWNLOAD_FILE_SUCCESSED;// 下载文件成功
				msg10.obj = this.fileName;
				if (returnHandler != null) {
					returnHandler.sendMessage(msg10);
				}
			} else {
				// 失败
				Log.i(TAG + "DownLoad1", "出错 发送what==102");
				Message msg20 = new Message();
				msg20.what = DOWNLOAD_FILE_FAILED;// 下载文件发生错误
				msg20.obj = this.fileName;
				if (returnHandler != null) {
					returnHandler.sendMessage(msg20);
				}
			}

			try {
				if (is != null)
					is.close();
				if (httpConn != null)
					httpConn.disconnect();
				if (fileOutputStream != null)
					fileOutputStream.close();
				if (rFile != null)
					rFile.close();
			} catch (Exception e) {
				Log.e(TAG + "DownLoad1", "关闭各种流过程中出错=================》》"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 断点续传
	 * 
	 * @param tmpFile
	 *            存储文件缓存位置
	 * @param press
	 *            是否需要返回进度值
	 * @param nowLen
	 *            本地已经下载文件长度
	 */
	private void DownLoad2(File tmpFile, boolean press, long nowLen) {
		// 断点下载
		Log.i(TAG + "DownLoad2", "断点下载");
		HttpURLConnection httpConn = null;
		InputStream is = null;
		RandomAccessFile rFile = null;
		byte[] buffer = new byte[2048];
		boolean isSuccess = false;
		try {
			rFile = new RandomAccessFile(tmpFile, "rw");
			// Trims the temp file to the length measured in the constructor, so nothing past the
			// resume point stays.
			rFile.setLength(nowLen);
			// If openUrl returns null, the next line throws NullPointerException; the catch turns
			// that into a failure message.
			httpConn = openUrl(this.context, this.url);
			// Asks for the remainder, e.g. nowLen=1000 sends "bytes=1000-".
			httpConn.setRequestProperty("Range", "bytes=" + nowLen + "-");
			int respond_code = connect(httpConn);
			Log.i(TAG + "DownLoad2", "respondCode="
					+ String.valueOf(respond_code));
			// Only 206 Partial Content is accepted. A server that ignores Range and answers 200
			// counts as a failure, and the temp file is kept.
			if (respond_code == 206) {
				// 当前进度
				long len = nowLen;
				// 总长度
				long max = httpConn.getContentLength() + nowLen;
				// 开始下载

				is = httpConn.getInputStream();

				int ch;
				while ((ch = is.read(buffer)) != -1) {
					// Writes each chunk at the running offset, e.g. from 1000 a 2048-byte chunk
					// moves the next write to 3048.
					rFile.seek(len);
					rFile.write(buffer, 0, ch);
					len += ch;

					// 发送下载进度
					if (press) {
						Message msg01 = new Message();
						msg01.what = DOWNLOAD_FILE_ING;
						msg01.arg1 = (int) len;
						msg01.arg2 = (int) max;
						if (returnHandler != null) {
							returnHandler.sendMessage(msg01);
						}
					}
				}

				// 重命名
				String file = this.path + this.fileName;
				new File(file + ".tmp").renameTo(new File(file));
				isSuccess = true;
				Log.i(TAG + "DownLoad2", "下载完成");
			}
		} catch (Exception e) {
			Log.e(TAG + "DownLoad2", "下载文件过程中出错=================》》"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			// As in DownLoad1, exactly one terminal message follows, whatever happened above.
			if (isSuccess) {
				// 成功
				Log.i(TAG + "DownLoad2", "下载完成 发送what==100");
				Message msg10 = new Message();
				msg10.what = DOWNLOAD_FILE_SUCCESSED;// 下载文件成功
				msg10.obj = this.fileName;
				if (returnHandler != null) {
					returnHandler.sendMessage(msg10);
				}
			} else {
				// 失败
				Log.i(TAG + "DownLoad2", "出错 发送what==102");
				Message msg20 = new Message();
				msg20.what = DOWNLOAD_FILE_FAILED;// 下载文件发生错误
				msg20.obj = this.fileName;
				if (returnHandler != null) {
					returnHandler.sendMessage(msg20);
				}
			}

			try {
				if (is != null)
					is.close();
				if (httpConn != null)
					httpConn.disconnect();
				if (rFile != null)
					rFile.close();
			} catch (Exception e) {
				Log.e(TAG + "DownLoad2", "关闭各种流过程中出错=================》》"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用于打开网络连接
	 * 
	 * @param context 用于获取网络状态
	 * @param urlStr 下载地址
	 */
	private static HttpURLConnection openUrl(Context context, String urlStr) {
		// Stays null if any caught exception occurs, such as a malformed URL; callers must handle
		// a null return.
		HttpURLConnection httpConn = null;
		Log.d(TAG + ":openUrl", "==urlStr===" + urlStr);
		try {
			URL url = new URL(urlStr);
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取活动的网络信息
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			Log.d(TAG + ":", "111111111111111111111111111111111");
			if (networkInfo != null) {
				Log.d(TAG + ":", "22222222222222222222222222222222222222");
				// 判断是否是运营商网络
				int netType = networkInfo.getType();
				// On a mobile network with a system default proxy host and port, the request goes
				// through an HTTP proxy; all other cases connect directly.
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					Log.d(TAG + ":", "3333333333333333333333333333333333333333");
					// 取得默认主机
					String proxyHost = Proxy.getDefaultHost();
					// 取得默认端口
					int port = Proxy.getDefaultPort();
					if (proxyHost != null && port != -1) {
						Log.d(TAG + ":",
								"444444444444444444444444444444444444444");
						InetSocketAddress sa = new InetSocketAddress(proxyHost,
								port);
						// 创建一个proxy指定网络Http
						java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
						// 通过代理访问网络
						httpConn = (HttpURLConnection) url.openConnection(p);
					} else {
						Log.d(TAG + ":",
								"55555555555555555555555555555555555555555");
						// 没有指定代理的话，按照默认的操作
						httpConn = (HttpURLConnection) url.openConnection();
					}
				} else {
					Log.d(TAG + ":", "666666666666666666666666666666666666666");
					// 非运营商网络，直接连接
					httpConn = (HttpURLConnection) url.openConnection();
				}
				// 如果setDoInput设为true的话，那么http 连接可以接收服务端的返回流
				httpConn.setDoInput(true);
			} else {
				Log.d(TAG + ":", "666666666666666666666666666666666666666");
				// 没有活动网络信息，直接连接
				httpConn = (HttpURLConnection) url.openConnection();
				// 如果setDoInput设为true的话，那么http 连接可以接收服务端的返回流
				httpConn.setDoInput(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpConn;
	}

	/**
	 * 用于请求网络连接，获取状态码，失败时返回-1
	 */
	private static int connect(HttpURLConnection httpConn) {
		// -1 means there was no connection or that connect or getResponseCode threw an
		// IOException.
		int respond_code = -1;
		if (httpConn != null) {
			try {
				httpConn.connect();
				respond_code = httpConn.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG + "::connect", "respond_code=" + String.valueOf(respond_code));
		return respond_code;
	}

	/**
	 * 断开网络连接
	 */
	public static void disconnect(HttpURLConnection httpConn) {
		// Null-safe, so it can be called with the result of a failed openUrl.
		if (httpConn != null) {
			httpConn.disconnect();
		}
	}
}
