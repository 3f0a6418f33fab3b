/*
 * Stand-in for com.tutk.IOTC.IOTCAPIs, the IOTC (session) half of the TUTK P2P library, written
 * in plain Java with only the members the app calls. Instead of reaching a camera through the P2P
 * master servers, a UID is reached over TCP at the address given by the system properties
 * "iotc.host" (default 127.0.0.1) and "iotc.port" (default 32100), where the camera stand-in
 * listens.
 *
 * Link format (every link is its own TCP connection to iotc.host:iotc.port):
 * - Session (IOTC_Connect_ByUID): the phone sends the ASCII line "IOTC <uid> session\n"; the
 *   camera answers the ASCII line "OK\n" when it serves that uid (anything else, or closing,
 *   refuses it). The link then stays open, carrying nothing, until the session is closed.
 * - RDT channel (RDTAPIs.RDT_Create): the phone sends the ASCII line "IOTC <uid> <channel>\n"
 *   (channel 0 control, 1 video, 2 audio); no answer line. After it the link carries raw IBBM
 *   bytes both ways, exactly as the camera's LAN TCP channels do.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {

	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_DEVICE_NOT_LISTENING = -24;
	public static final int IOTC_ER_FAIL_CONNECT_SEARCH = -27;

	static final String HOST_PROPERTY = "iotc.host";
	static final String PORT_PROPERTY = "iotc.port";
	private static final int CONNECT_TIMEOUT = 10000;

	private static boolean initialized = false;
	/** Index = session id; null = free. */
	private static final List<Session> sessions = new ArrayList<Session>();
	/** Sockets still connecting, closed by IOTC_Connect_Stop. */
	private static final List<Socket> connecting = new ArrayList<Socket>();

	static class Session {
		String uid;
		Socket socket;
	}

	/**
	 * The port and master addresses are not used (no P2P servers). Returns 0.
	 */
	public static synchronized int IOTC_Initialize(int udpPort, String master1, String master2,
			String master3, String master4) {
		initialized = true;
		return IOTC_ER_NoERROR;
	}

	public static int IOTC_DeInitialize() {
		List<Session> open;
		synchronized (IOTCAPIs.class) {
			initialized = false;
			open = new ArrayList<Session>(sessions);
			sessions.clear();
		}
		for (Session s : open) {
			if (s != null) {
				close(s.socket);
			}
		}
		IOTC_Connect_Stop();
		return IOTC_ER_NoERROR;
	}

	/**
	 * Opens a session link to the camera serving uid. Returns the session id (>= 0, the lowest
	 * free one) or a negative IOTC_ER_ code: not initialized, no camera reachable
	 * (IOTC_ER_FAIL_CONNECT_SEARCH), the camera refused the uid (IOTC_ER_DEVICE_NOT_LISTENING).
	 */
	public static int IOTC_Connect_ByUID(String uid) {
		synchronized (IOTCAPIs.class) {
			if (!initialized) {
				return IOTC_ER_NOT_INITIALIZED;
			}
		}
		Socket socket = new Socket();
		synchronized (IOTCAPIs.class) {
			connecting.add(socket);
		}
		try {
			socket.connect(address(), CONNECT_TIMEOUT);
			socket.setTcpNoDelay(true);
			OutputStream out = socket.getOutputStream();
			out.write(("IOTC " + uid + " session\n").getBytes("US-ASCII"));
			out.flush();
			socket.setSoTimeout(CONNECT_TIMEOUT);
			String answer = readLine(socket.getInputStream());
			socket.setSoTimeout(0);
			if (!"OK".equals(answer)) {
				close(socket);
				return IOTC_ER_DEVICE_NOT_LISTENING;
			}
		} catch (IOException e) {
			close(socket);
			return IOTC_ER_FAIL_CONNECT_SEARCH;
		} finally {
			synchronized (IOTCAPIs.class) {
				connecting.remove(socket);
			}
		}
		synchronized (IOTCAPIs.class) {
			Session s = new Session();
			s.uid = uid;
			s.socket = socket;
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.get(i) == null) {
					sessions.set(i, s);
					return i;
				}
			}
			// This list grows without limit, whereas the native library refuses sessions past its
			// maximum session count.
			sessions.add(s);
			return sessions.size() - 1;
		}
	}

	/**
	 * Aborts the connects still in progress; they return IOTC_ER_FAIL_CONNECT_SEARCH.
	 */
	public static void IOTC_Connect_Stop() {
		List<Socket> pending;
		synchronized (IOTCAPIs.class) {
			pending = new ArrayList<Socket>(connecting);
		}
		for (Socket s : pending) {
			close(s);
		}
	}

	/**
	 * Closes the session link and frees the id. Its RDT channels stay open until RDT_Destroy.
	 */
	public static void IOTC_Session_Close(int sid) {
		Session s;
		synchronized (IOTCAPIs.class) {
			s = session(sid);
			if (s == null) {
				return;
			}
			sessions.set(sid, null);
		}
		close(s.socket);
	}

	/** The uid of an open session, or null. */
	static synchronized String sessionUid(int sid) {
		Session s = session(sid);
		return (s == null) ? null : s.uid;
	}

	private static Session session(int sid) {
		if (sid < 0 || sid >= sessions.size()) {
			return null;
		}
		return sessions.get(sid);
	}

	static InetSocketAddress address() {
		String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
		int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "32100"));
		return new InetSocketAddress(host, port);
	}

	/** Reads one ASCII line without its '\n' (a '\r' before it is dropped); null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				int n = sb.length();
				if (n > 0 && sb.charAt(n - 1) == '\r') {
					sb.setLength(n - 1);
				}
				return sb.toString();
			}
			sb.append((char) c);
		}
		return null;
	}

	static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
	}
}
