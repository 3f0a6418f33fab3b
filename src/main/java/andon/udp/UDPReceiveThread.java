/*
 * Listens for UDP datagrams on local port arg2 + 1 of the creating message. Each datagram goes to
 * the callback as a message tagged UDP_RECEIVE_DATA_TAG, with arg1 set to the id and obj set to a
 * map holding the sender IP under "ip" and the buffer under "data". The inherited constructor sets
 * up the send socket first. This constructor builds the receive socket only when that setup
 * succeeded, and it clears isCreatSucc if its own setup fails, so callers check that flag before
 * start. The loop runs until isStop is set by a caller or by a receive error.
 */
package andon.udp;

import andon.common.Log;

import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class UDPReceiveThread extends UDPSendThread {
	private static final String TAG = "UDPReceiveThread";

	private DatagramPacket receivePacket;
	private DatagramSocket receiveSocket;
	private String udpID ="";
	private HashMap<String, Message> mMessageCache;
	private UDPModelCallBack callback;

	public UDPReceiveThread(Message message,UDPModelCallBack callback) {
		super(message);
		Log.d("UDPReceiveThreadUDPReceiveThread"	, "start  isCreatSucc is " +isCreatSucc);
		if (isCreatSucc) {
			mMessageCache =new HashMap<String, Message>();
			udpID = message.arg1 +"";
			this.callback = callback;
			try {
				receiveSocket = new DatagramSocket(null);
				receiveSocket.setReuseAddress(true);
				// Both this socket and the inherited send socket set reuse address before binding
				// the same port arg2 + 1.
				receiveSocket.bind(new InetSocketAddress(message.arg2+1));
				receiveSocket.setBroadcast(true);
				// If nothing arrives for 10 s, receive throws. run then checks isStop again and
				// keeps listening, so a quiet link does not stop the thread.
				receiveSocket.setSoTimeout(10000);
				
				mMessageCache.put(udpID,message);
			} catch (Exception e1) {
				Log.d("UDPReceiveThread UDPReceiveThread:", "IP:" + message.obj
						+ " port:" + message.arg2);
				isCreatSucc = false;
			}
		}else {
			Log.d("UDPReceiveThreadUDPReceiveThread" , " start isCreatSucc is false");
		}
		
	}

	public void run() {
		super.run();
		
		while (!isStop) {
			try {
				byte[] recivePacketBuffer = new byte[1024];
				if (!receiveSocket.isClosed()) {
					receivePacket = new DatagramPacket(recivePacketBuffer,
							1024);
					receiveSocket.receive(receivePacket);
				}
				if (mMessageCache.get(udpID) != null) {
					Message msg = new Message();
					msg.what = UDPModel.UDP_RECEIVE_DATA_TAG;
					msg.arg1 = Integer.parseInt(udpID);
					HashMap<String, Object> data = new HashMap<String, Object>();
					String  receiveIP= receivePacket.getAddress()
							.getHostAddress();
					data.put("ip",receiveIP);
					// The whole 1024-byte buffer is passed, not trimmed to the packet length: a
					// 10-byte datagram leaves bytes 10 to 1023 as zero, and a longer one is cut at
					// 1024.
					data.put("data", recivePacketBuffer);
					msg.obj = data;
					callback.returnMsg(msg);
				}

			} catch (SocketTimeoutException e) {
				continue;
			} catch (Exception e) {
				Log.e("UDPReceiveThread run", "recive thread :udp socket recive error:"
								+ e.getMessage());
				if (receiveSocket != null) {
					receiveSocket.close();
				}
				 isStop = true;

				e.printStackTrace();
			}

		}
		if (receiveSocket != null) {
			receiveSocket.close();
		}
	}
}
