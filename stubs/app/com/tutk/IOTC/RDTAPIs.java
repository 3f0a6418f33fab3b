/*
 * Stand-in for com.tutk.IOTC.RDTAPIs, the RDT (reliable data channel) half of the TUTK P2P
 * library, written in plain Java with only the members the app calls. Each RDT channel is its own
 * TCP link to the camera stand-in (address and link format: see IOTCAPIs): the ASCII line
 * "IOTC <uid> <channel>\n", then raw bytes both ways.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class RDTAPIs {

	public static final int RDT_ER_NoERROR = 0;
	public static final int RDT_ER_NOT_INITIALIZED = -10000;
	public static final int RDT_ER_TIMEOUT = -10007;
	public static final int RDT_ER_INVALID_RDT_ID = -10008;
	public static final int RDT_ER_REMOTE_ABORT = -10010;
	public static final int RDT_ER_LOCAL_ABORT = -10011;
	public static final int RDT_ER_INVALID_ARG = -10014;

	private static boolean initialized = false;
	/** Index = RDT id; null = free. */
	private static final List<Channel> channels = new ArrayList<Channel>();

	static class Channel {
		Socket socket;
		InputStream in;
		OutputStream out;
		volatile boolean destroyed;
	}

	/** Returns 0. */
	public static synchronized int RDT_Initialize() {
		initialized = true;
		return RDT_ER_NoERROR;
	}

	public static int RDT_DeInitialize() {
		List<Channel> open;
		synchronized (RDTAPIs.class) {
			initialized = false;
			open = new ArrayList<Channel>(channels);
			channels.clear();
		}
		for (Channel c : open) {
			if (c != null) {
				c.destroyed = true;
				IOTCAPIs.close(c.socket);
			}
		}
		return RDT_ER_NoERROR;
	}

	/**
	 * Opens channel channelID of session sid (connect timeout timeoutMs). Returns the RDT id, the
	 * lowest free one (>= 0), or a negative code: RDT_ER_NOT_INITIALIZED,
	 * IOTCAPIs.IOTC_ER_INVALID_SID, RDT_ER_TIMEOUT when the camera cannot be reached.
	 */
	public static int RDT_Create(int sid, int timeoutMs, int channelID) {
		synchronized (RDTAPIs.class) {
			if (!initialized) {
				return RDT_ER_NOT_INITIALIZED;
			}
		}
		String uid = IOTCAPIs.sessionUid(sid);
		if (uid == null) {
			return IOTCAPIs.IOTC_ER_INVALID_SID;
		}
		Channel c = new Channel();
		c.socket = new Socket();
		try {
			// Here timeoutMs bounds only the TCP connect, whereas in the library it bounds the
			// whole RDT_Create, which also waits for the device to create the same channel.
			c.socket.connect(IOTCAPIs.address(), timeoutMs);
			c.socket.setTcpNoDelay(true);
			c.in = c.socket.getInputStream();
			c.out = c.socket.getOutputStream();
			c.out.write(("IOTC " + uid + " " + channelID + "\n").getBytes("US-ASCII"));
			c.out.flush();
		} catch (IOException e) {
			IOTCAPIs.close(c.socket);
			return RDT_ER_TIMEOUT;
		}
		synchronized (RDTAPIs.class) {
			for (int i = 0; i < channels.size(); i++) {
				if (channels.get(i) == null) {
					channels.set(i, c);
					return i;
				}
			}
			channels.add(c);
			return channels.size() - 1;
		}
	}

	/**
	 * Writes buf[0..len-1]. Returns len, or RDT_ER_INVALID_RDT_ID / RDT_ER_REMOTE_ABORT.
	 */
	public static int RDT_Write(int rdtID, byte[] buf, int len) {
		Channel c = channel(rdtID);
		if (c == null) {
			return RDT_ER_INVALID_RDT_ID;
		}
		if (buf == null || len < 0 || len > buf.length) {
			return RDT_ER_INVALID_ARG;
		}
		try {
			synchronized (c) {
				c.out.write(buf, 0, len);
				c.out.flush();
			}
			return len;
		} catch (IOException e) {
			return c.destroyed ? RDT_ER_LOCAL_ABORT : RDT_ER_REMOTE_ABORT;
		}
	}

	/**
	 * Reads at most maxLen bytes into buf, waiting up to timeoutMs. Returns the count (> 0),
	 * RDT_ER_TIMEOUT when nothing came in time, RDT_ER_REMOTE_ABORT when the camera closed the
	 * link, RDT_ER_LOCAL_ABORT when the channel was destroyed, or RDT_ER_INVALID_RDT_ID.
	 */
	public static int RDT_Read(int rdtID, byte[] buf, int maxLen, int timeoutMs) {
		Channel c = channel(rdtID);
		if (c == null) {
			return RDT_ER_INVALID_RDT_ID;
		}
		try {
			c.socket.setSoTimeout(timeoutMs);
			int n = c.in.read(buf, 0, Math.min(maxLen, buf.length));
			if (n < 0) {
				return RDT_ER_REMOTE_ABORT;
			}
			return n;
		} catch (SocketTimeoutException e) {
			return RDT_ER_TIMEOUT;
		} catch (IOException e) {
			return c.destroyed ? RDT_ER_LOCAL_ABORT : RDT_ER_REMOTE_ABORT;
		}
	}

	/**
	 * Closes the channel's link and frees its id. Returns 0 or RDT_ER_INVALID_RDT_ID.
	 */
	public static int RDT_Destroy(int rdtID) {
		Channel c;
		synchronized (RDTAPIs.class) {
			c = channel(rdtID);
			if (c == null) {
				return RDT_ER_INVALID_RDT_ID;
			}
			channels.set(rdtID, null);
		}
		c.destroyed = true;
		IOTCAPIs.close(c.socket);
		return RDT_ER_NoERROR;
	}

	private static synchronized Channel channel(int rdtID) {
		if (rdtID < 0 || rdtID >= channels.size()) {
			return null;
		}
		return channels.get(rdtID);
	}
}
