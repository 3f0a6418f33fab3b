/*
 * Owns one TCP socket to an ip and port taken from a Message, with obj as ip, arg1 as ID and arg2
 * as port. The constructor connects at once with a 3000 ms timeout and sets isConnected, so
 * callers check that field before calling start. run then reads up to 1024 bytes at a time and
 * hands a copy of each chunk to the callback as TCP_RECEIVE_DATA. send writes on the caller's
 * thread, and close stops the loop and releases the streams and the socket. isReading is the flag
 * shared by connect, close and run.
 */
package andon.tcp;

import andon.common.ByteOperator;
import andon.common.Log;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;

public class TCPThread extends Thread {
	private static final String TAG = "TcpThread ";

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Per instance, so each connection uses its own address in connect.
	 */
	private SocketAddress cubeOneIPAddr;

	private final int TCP_CONNECTTIMEOUT = 10000;

	public Boolean isConnected = false;

	private String tcpID = "";

	/**
	 * Gets this connection's Message only when connect succeeds; run delivers data only while it
	 * holds an entry for tcpID.
	 */
	private HashMap<String, Message> mMessageCache = new HashMap<String, Message>();
	private TCPModelCallBack tcpCallBack;

	private String ip;
	private int port;

	private byte[] reciveBuffer;
	/**
	 * Per instance: close ends this instance's run loop, and connect turns reading back on.
	 */
	private volatile boolean isReading = false;

	public TCPThread(TCPModelCallBack tcpCallBack, Message msg) {
		try {
			this.ip = (String) msg.obj;
			this.port = msg.arg2;
			tcpID = msg.arg1 + "";
			this.tcpCallBack = tcpCallBack;
			Log.d("TcpThread TCPThread", "IP:" + ip + " port:" + port);
			cubeOneIPAddr = new InetSocketAddress(ip, port);
			socket = new Socket();
			// Any exception while building the address or connecting, not only a failed connect,
			// leaves isConnected false.
			isConnected = connect();
			if (isConnected) {
				mMessageCache.put(tcpID, msg);
			}
			this.setName(tcpID + "");
		} catch (Exception e) {
			e.printStackTrace();
			isConnected = false;
		}
	}

	public boolean connect() {
		boolean returnVal = false;
		// Returns false without connecting when the socket already reports connected.
		if (!socket.isConnected()) {
			try {
				socket.connect(cubeOneIPAddr, 3000);
				socket.setKeepAlive(true);
				// Set before run starts so that the loop is entered; close clears it.
				isReading = true;
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				returnVal = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
		}
		return returnVal;
	}

	public boolean close() {
		boolean returnVal = false;
		// Returns true only when the socket had connected, and only in that case are shutdownInput
		// and shutdownOutput called.
		if (socket.isConnected()) {
			try {
				// isReading is cleared before the input stream is closed, so after the read in run
				// fails, the loop exits at its next check.
				isReading = false;
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (socket != null) {
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			returnVal = true;
		} else {
			try {
				isReading = false;
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return returnVal;
	}

	public boolean send(final byte[] data) {
		boolean returnVal = false;
		if (socket.isConnected()) {
			try {
				if (outputStream == null) {
					Log.d("TcpThread send", " outputStream is null");
				}
				if (data == null) {
					Log.d("TcpThread send", " data is null");
				}
				// The extra logging, including a hex dump of the payload, happens only for
				// connection ID 2.
				if ((tcpID + "").equals("2")) {
					Log.e("TcpThread send", " data data use thread name :"
							+ Thread.currentThread().getName());
				}
				if ((tcpID + "").equals("2")) {
					Log.e("TcpThread send",
							" data data : :" + ByteOperator.byteArrayToHexString(data));
				}
				outputStream.write(data);
				returnVal = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// When not connected, tries connect once; if that succeeds, the recursive call finds
			// the socket connected and writes the data.
			returnVal = connect() ? send(data) : false;
		}
		return returnVal;
	}

	public void run() {
		while (isReading) {
			try {
				// A new 1024-byte buffer is made for each read, and only the bytes actually read
				// are copied out, so a 300-byte read yields a 300-byte array.
				reciveBuffer = new byte[1024];
				int reciveLength = inputStream.read(reciveBuffer);

				// End of stream (-1) stops the loop and marks the connection as closed.
				if (reciveLength == -1) {
					isReading = false;
					isConnected = false;
				}
				if (reciveLength != -1 && mMessageCache.get(tcpID) != null) {
					byte[] reciveB = new byte[reciveLength];
					System.arraycopy(reciveBuffer, 0, reciveB, 0,
							reciveLength);
					Message msg = new Message();
					msg.what = TCPModel.TCP_RECEIVE_DATA;
					msg.obj = reciveB;
					tcpCallBack.returnMsg(msg);
				} else {
					try {
						sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				reciveBuffer = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}

}
