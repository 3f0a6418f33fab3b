/*
 * Holds a UDP socket that sends byte arrays to the host in message.obj at port arg2, plus the
 * isCreatSucc and isStop flags that its subclass relies on. The constructor resolves the host,
 * binds the socket to local port arg2 + 1 with a 10 s timeout and broadcast allowed, and sets
 * isCreatSucc only if every step passes. Sending happens on the caller's thread through sendData,
 * and run does nothing, so starting this class alone does no work.
 */
package andon.udp;

import andon.common.Log;

import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSendThread extends Thread {
	private static final String TAG = "UDPSendThread ";
	
	private InetAddress serverAddress;
	public DatagramPacket sendPacket;
	public DatagramSocket sendSocket;
	private int port ;
	public boolean isCreatSucc = false;
	public boolean isStop = false;

	public UDPSendThread(Message message) {
		try {
			Log.d("UDPSendThread UDPSendThread", "UDPSendThread(message msg) start");
			 serverAddress = InetAddress.getByName((String)message.obj);
			 port = message.arg2;
			 sendSocket = new DatagramSocket(null);
			 sendSocket.setReuseAddress(true);
			 // Sends leave from arg2 + 1, the port where the subclass also listens; with arg2 =
			 // 5000, data goes to port 5000 from local port 5001.
			 sendSocket.bind(new InetSocketAddress(message.arg2+1));
			Log.d("UDPSendThread UDPSendThread", " send ip:"+ serverAddress.toString() +" port:" + port);
			sendSocket.setBroadcast(true);
			 sendSocket.setSoTimeout(10000);
			isCreatSucc = true;
		} catch (Exception e) {
			Log.d("UDPSendThread UDPSendThread", "UDPSendThread(message msg): exception");
			e.printStackTrace();
			isCreatSucc = false;
		}
	}

	@Override
	public void run() {
	}

	/**
	 * UDP send the data
	 * @param data
	 * @return true if the data was sent
	 */
	public boolean sendData(byte[] data) {
		boolean isSended = false;
		try {
		
			if (sendSocket != null) {
				 // A new packet is built on each call, aimed at the address and port fixed in the
				 // constructor.
				 sendPacket = new DatagramPacket(data, data.length,
						serverAddress, port);
			}
			sendSocket.send(sendPacket);
			isSended = true;
		} catch (SocketException e) {
			Log.i("UDPSendThread UDPSent", "udp Send SocketException:" + e.getMessage());
			e.printStackTrace();
			isSended = false;
		} catch (UnknownHostException e) {
			Log.i("UDPSendThread UDPSent", "udp Send UnknownHostException:" + e.getMessage());
			e.printStackTrace();
			isSended = false;
		} catch (IOException e) {
			Log.i("UDPSendThread UDPSent", "udp Send SocketExIOExceptionception:" + e.getMessage());
			e.printStackTrace();
			isSended = false;
		} catch (Exception e) {
			Log.i("UDPSendThread UDPSent", "udp Send Exception:" + e.getMessage());
			e.printStackTrace();
			isSended = false;
		} 
		return isSended;
	}
	
	
	@Override
	protected void finalize() {
		try {
			// The send socket is closed when the object is collected, if it was never closed
			// before.
			if (sendSocket != null) {
				sendSocket.close();
			}
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
