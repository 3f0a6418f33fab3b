// Stands in for the network the stand-in cameras (CameraStandIn) share on this machine: the UDP
// search port (10000), the TUTK relay port the TUTK stand-in dials (iotc.port, 32100) and the
// firmware-log port (22306) are fixed numbers, so each is one listener on 127.0.0.1 serving every
// started camera that names it. A search is answered by each camera; a TUTK link goes to the
// camera with its UID; a log link goes to the camera the app connected to last.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class CameraPorts implements Runnable {

	static final String UDP = "udp";
	static final String TUTK = "tutk";
	static final String LOG = "log";

	private static final Map<String, CameraPorts> OPEN = new HashMap<String, CameraPorts>();

	private final String kind;
	private final int port;
	private final List<CameraStandIn> cameras = new CopyOnWriteArrayList<CameraStandIn>();
	private DatagramSocket udp;
	private ServerSocket server;

	/** Adds cam to the listener of kind on port (0 = a new one on any free port); returns the port. */
	static synchronized int join(String kind, int port, CameraStandIn cam) throws IOException {
		CameraPorts p = port == 0 ? null : OPEN.get(kind + ":" + port);
		if (p == null) {
			p = new CameraPorts(kind, port);
			OPEN.put(kind + ":" + p.port, p);
		}
		p.cameras.add(cam);
		return p.port;
	}

	/** Removes cam; the listener closes when no camera is left. */
	static synchronized void leave(String kind, int port, CameraStandIn cam) {
		CameraPorts p = OPEN.get(kind + ":" + port);
		if (p != null && p.cameras.remove(cam) && p.cameras.isEmpty()) {
			OPEN.remove(kind + ":" + port);
			try {
				if (p.udp != null) {
					p.udp.close();
				} else {
					p.server.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private CameraPorts(String kind, int port) throws IOException {
		this.kind = kind;
		InetSocketAddress at = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
		if (UDP.equals(kind)) {
			udp = new DatagramSocket(null);
			udp.setReuseAddress(true);
			udp.bind(at);
			this.port = udp.getLocalPort();
		} else {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(at);
			this.port = server.getLocalPort();
		}
		CameraStandIn.daemon(this, "camera-" + kind + "-" + this.port);
	}

	public void run() {
		try {
			if (udp != null) {
				byte[] buf = new byte[2048];
				while (true) {
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					udp.receive(in);
					if (in.getLength() < CameraWire.HEAD || buf[0] != 'I' || buf[1] != 'B' || buf[2] != 'B'
							|| buf[3] != 'M' || ((buf[4] & 0xFF) | ((buf[5] & 0xFF) << 8)) != 100) {
						continue;
					}
					for (CameraStandIn c : cameras) {
						byte[] reply = c.searchReply();
						if (reply != null) {
							udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
						}
					}
				}
			}
			while (true) {
				final Socket s = server.accept();
				CameraStandIn.daemon(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "camera-" + kind + "-link");
			}
		} catch (IOException e) {
			// closed by leave()
		}
	}

	private void serve(Socket s) {
		try {
			s.setTcpNoDelay(true);
			if (TUTK.equals(kind)) {
				String line = CameraWire.readLine(s.getInputStream());
				String[] w = line == null ? new String[0] : line.split(" ");
				if (w.length == 3 && "IOTC".equals(w[0])) {
					for (CameraStandIn c : cameras) {
						if (c.acceptTutk(s, w[1], w[2])) {
							return;
						}
					}
					if ("session".equals(w[2])) {
						OutputStream out = s.getOutputStream();
						out.write("NO\n".getBytes("US-ASCII"));
						out.flush();
					}
				}
			} else {
				CameraStandIn owner = null;
				for (CameraStandIn c : cameras) {
					if (owner == null || c.lastConnected() > owner.lastConnected()) {
						owner = c;
					}
				}
				if (owner != null) {
					owner.serveLog(s);
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
