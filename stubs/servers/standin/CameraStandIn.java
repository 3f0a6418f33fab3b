// Stands in for the baby-monitor camera itself (an M2 / M3S device), which cannot be had here: its
// answer to the UDP search, its three TCP channels (control, video, audio) with the 140-151
// handshake checked against its secret key, the JPEG pictures and ADPCM sound it streams, the
// commands it keeps state for (lights, display, alerts, night mode, Wi-Fi level, listen/talk,
// keep-alive, pan-tilt), the alarms and night-mode changes it pushes, its firmware upload and
// restart, the TUTK links the TUTK stand-in makes, its firmware-log service on TCP 22306, and the
// USB accessory end of iBV.usb.protocol. Everything listens on 127.0.0.1 only. Codecs in
// CameraWire, shared ports in CameraPorts.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CameraStandIn {

	/** The key the app answers the control channel's challenge with while installing. */
	public static final String INSTALL_KEY = "1234567890123456";
	/** Channel types, as carried in byte 8 of the app's 150. */
	public static final int CONTROL = 1, VIDEO = 2, AUDIO = 3;

	private static final byte[] CLOSE = new byte[0];

	private final String mac, key, uid, model;
	private String firmwareVersion, enr;
	private final String hardwareVersion = "1.0.0.0";
	private int udpPort = 10000, tcpPort = 0, tutkPort = 32100, logPort = 22306;
	private int flashDelay = 1000, restartDelay = 3000;

	private int networkLight = 1, powerLight = 1, nightLight = 1;
	/**
	 * fps, brightness (1-10), contrast (1-10), resolution (1 high 640x480, 2 mid 320x240, 3 low
	 * 160x120), left-right flip, up-down flip (1 on, 2 off), sampling; with the accepted ranges.
	 */
	private final int[] display = { 15, 5, 5, 2, 2, 2, 0 };
	private static final int[][] DISPLAY_RANGE = { { 1, 30 }, { 1, 10 }, { 1, 10 }, { 1, 3 }, { 0, 2 }, { 0, 2 },
			{ 0, 2 } };
	private final byte[] alert = new byte[35];
	private boolean nightMode;
	private int nightTs;
	private int wifiDbm = -55;
	private boolean talking;
	private long talkFrames, talkBytes;
	private int pan, tilt;
	private ByteArrayOutputStream upload;
	private int lastRemaining;
	private byte[] newImage, firmwareImage;
	private int firmwareBytes, uploadLimit;
	private boolean installMode, lanVisible = true, videoOn = true, audioOn = true;
	private volatile boolean hung, upgrading;
	private String wifiSsid, wifiPassword;
	private int wifiType, restarts, authFailures, videoFrames;
	private final Map<Integer, Integer> received = new HashMap<Integer, Integer>();
	private final StringBuilder log = new StringBuilder();
	private volatile long lastControl;

	private volatile boolean running, restarting;
	private ServerSocket server;
	private ScheduledExecutorService timer;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * mac: the 12-character cmid the cloud lists; key: its SecretK (16 characters); uid: its TUTK
	 * UID (connectInfo); model: camtype, e.g. "M2" or "M3S"; firmwareVersion: a.b.c.d.
	 */
	public CameraStandIn(String mac, String key, String uid, String model, String firmwareVersion) {
		this.mac = mac;
		this.key = key;
		this.uid = uid;
		this.model = model;
		this.firmwareVersion = firmwareVersion;
		this.enr = String.format("%08X", random.nextInt());
		alert[4] = 2;
		alert[5] = 8;
		alert[22] = 2;
		alert[23] = 8;
	}

	/**
	 * Ports to listen on, before start(); 0 = any free port. Defaults: UDP 10000, TCP any, TUTK
	 * 32100 (the TUTK stand-in's iotc.port), log 22306. UDP, TUTK and log ports are shared by the
	 * cameras that name the same number.
	 */
	public void setPorts(int udp, int tcp, int tutk, int logService) {
		udpPort = udp;
		tcpPort = tcp;
		tutkPort = tutk;
		logPort = logService;
	}

	/** How long "flashing" takes before 247, and how long a restart keeps the camera away (ms). */
	public void setDelays(int flashMs, int restartMs) {
		flashDelay = flashMs;
		restartDelay = restartMs;
	}

	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), tcpPort));
		tcpPort = server.getLocalPort();
		udpPort = CameraPorts.join(CameraPorts.UDP, udpPort, this);
		tutkPort = CameraPorts.join(CameraPorts.TUTK, tutkPort, this);
		logPort = CameraPorts.join(CameraPorts.LOG, logPort, this);
		timer = Executors.newScheduledThreadPool(2, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "camera-" + mac + "-timer");
				t.setDaemon(true);
				return t;
			}
		});
		running = true;
		final ServerSocket ss = server;
		daemon(new Runnable() {
			public void run() {
				accept(ss);
			}
		}, "camera-" + mac + "-tcp");
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() {
				sendVideo();
			}
		}, 250, 250, TimeUnit.MILLISECONDS);
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() {
				sendAudio();
			}
		}, 40, 40, TimeUnit.MILLISECONDS);
		appendLog("boot, firmware " + firmwareVersion);
	}

	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		CameraPorts.leave(CameraPorts.UDP, udpPort, this);
		CameraPorts.leave(CameraPorts.TUTK, tutkPort, this);
		CameraPorts.leave(CameraPorts.LOG, logPort, this);
		close(server);
		dropConnections();
		timer.shutdownNow();
	}

	/** Closes every link the camera has (LAN, TUTK, log); the camera stays up. */
	public void dropConnections() {
		for (Socket s : new ArrayList<Socket>(sockets)) {
			close(s);
		}
	}

	// ------------------------------------------------------------------ host controls

	/** Pushes an alarm (605): type 1 motion, 2 sound; true when a control channel was open. */
	public boolean pushAlarm(int type) {
		appendLog("alarm " + type);
		return broadcast(605, CameraWire.withPassword(type, 1));
	}

	/** The camera enters or leaves night mode by itself and tells the app (1101). */
	public boolean pushNightMode(boolean on) {
		return pushNightMode(on, 0);
	}

	/** As pushNightMode(on), the change having happened secondsAgo seconds before now. */
	public boolean pushNightMode(boolean on, int secondsAgo) {
		byte[] p;
		synchronized (this) {
			nightMode = on;
			nightTs = (int) (System.currentTimeMillis() / 1000) - secondsAgo;
			p = nightPayload();
		}
		appendLog("night mode " + (on ? "on" : "off"));
		return broadcast(1101, p);
	}

	/** false: the camera does not answer the UDP search (not on the phone's LAN), TUTK still works. */
	public synchronized void setLanVisible(boolean visible) {
		lanVisible = visible;
	}

	/** Stops or resumes the video and audio streams (the app's watchdogs notice). */
	public synchronized void setStreams(boolean video, boolean audio) {
		videoOn = video;
		audioOn = audio;
	}

	/** A hung camera keeps its links open but sends nothing at all (no replies, no streams). */
	public void setHung(boolean h) {
		hung = h;
	}

	/** The camera refuses every firmware chunk (244 answered 2) once it has taken this many bytes; 0: no limit. */
	public synchronized void setUploadLimit(int bytes) {
		uploadLimit = bytes;
	}

	/** While true, the camera answers 140 with 141 [0] = 2: it is upgrading and takes no channel. */
	public void setUpgrading(boolean u) {
		upgrading = u;
	}

	/** While true, the handshake also accepts INSTALL_KEY; set by a Wi-Fi set over USB. */
	public synchronized void setInstallMode(boolean on) {
		installMode = on;
	}

	public synchronized void setWifiDbm(int dbm) {
		wifiDbm = dbm;
	}

	/** Adds a time-stamped line to the log the firmware-log service hands out. */
	public void appendLog(String line) {
		synchronized (log) {
			log.append(new Date()).append(' ').append(mac).append(' ').append(line).append('\n');
		}
	}

	/**
	 * A firmware image the camera takes its version from after installing it: the line
	 * "FIRMWARE version" and filler up to size bytes (at least the line).
	 */
	public static byte[] firmwareImage(String version, int size) {
		byte[] head = ("FIRMWARE " + version + "\n").getBytes(StandardCharsets.US_ASCII);
		byte[] img = new byte[Math.max(size, head.length)];
		for (int i = 0; i < img.length; i++) {
			img[i] = (byte) (i * 31 + 7);
		}
		System.arraycopy(head, 0, img, 0, head.length);
		return img;
	}

	// ------------------------------------------------------------------ state for tests

	public int getUdpPort() {
		return udpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public int getTutkPort() {
		return tutkPort;
	}

	public int getLogPort() {
		return logPort;
	}

	public synchronized String getEnr() {
		return enr;
	}

	public synchronized String getFirmwareVersion() {
		return firmwareVersion;
	}

	/** Network, power and night lights: 1 on, 2 off. */
	public synchronized int[] getLights() {
		return new int[] { networkLight, powerLight, nightLight };
	}

	/** fps, brightness, contrast, resolution, left-right flip, up-down flip, sampling. */
	public synchronized int[] getDisplay() {
		return display.clone();
	}

	/** The 35-byte alert block (601/602): [4] motion, [22] sound, 1 on / 2 off. */
	public synchronized byte[] getAlertBlock() {
		return alert.clone();
	}

	public synchronized boolean isNightMode() {
		return nightMode;
	}

	public synchronized boolean isTalking() {
		return talking;
	}

	/** Talk (305) packets and ADPCM bytes received on audio channels. */
	public synchronized long[] getTalkReceived() {
		return new long[] { talkFrames, talkBytes };
	}

	/** Pan and tilt: the sums of the 503 moves received. */
	public synchronized int[] getPanTilt() {
		return new int[] { pan, tilt };
	}

	/** Bytes of firmware received in the current or last upload. */
	public synchronized int getFirmwareBytesReceived() {
		return firmwareBytes;
	}

	/** The firmware image installed by the last restart, or null. */
	public synchronized byte[] getInstalledImage() {
		return firmwareImage;
	}

	public synchronized boolean isWifiSet() {
		return wifiSsid != null;
	}

	/** ssid, password and type ("4" WPA, "5" other) set over USB, or null. */
	public synchronized String[] getWifi() {
		return wifiSsid == null ? null : new String[] { wifiSsid, wifiPassword, String.valueOf(wifiType) };
	}

	public synchronized boolean isInstallMode() {
		return installMode;
	}

	public synchronized int getRestartCount() {
		return restarts;
	}

	public synchronized int getAuthFailures() {
		return authFailures;
	}

	/** How many frames with this opcode the camera received (all channels). */
	public synchronized int getReceivedCount(int op) {
		Integer n = received.get(op);
		return n == null ? 0 : n;
	}

	public synchronized int getVideoFramesSent() {
		return videoFrames;
	}

	/** Open channels of a type (CONTROL, VIDEO, AUDIO) that finished the handshake. */
	public int getOpenChannels(int type) {
		int n = 0;
		for (Link l : links) {
			if (l.type == type) {
				n++;
			}
		}
		return n;
	}

	public String getLogText() {
		synchronized (log) {
			return log.toString();
		}
	}

	// ------------------------------------------------------------------ channels

	/** One channel: a LAN TCP connection, or a TUTK RDT link (hint = its channel + 1). */
	private final class Link implements Runnable {
		final Socket socket;
		final int hint;
		final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(200);
		final CameraWire.Adpcm adpcm = new CameraWire.Adpcm();
		byte[] challenge;
		boolean authed;
		volatile int type;
		long samples;
		int seq;

		Link(Socket socket, int hint) {
			this.socket = socket;
			this.hint = hint;
		}

		public void run() {
			sockets.add(socket);
			links.add(this);
			daemon(new Runnable() {
				public void run() {
					try {
						OutputStream out = socket.getOutputStream();
						byte[] f;
						while ((f = queue.take()) != CLOSE) {
							out.write(f);
							out.flush();
						}
					} catch (Exception e) {
					}
					close();
				}
			}, "camera-" + mac + "-writer");
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				CameraWire.Frame f;
				while ((f = CameraWire.readFrame(in)) != null) {
					handle(this, f.op, f.p);
				}
			} catch (IOException e) {
			}
			close();
		}

		void send(int op, byte[] payload) {
			if (!hung && !queue.offer(CameraWire.frame(op, payload))) {
				close(); // the app stopped reading
			}
		}

		void close() {
			type = 0;
			links.remove(this);
			sockets.remove(socket);
			queue.clear();
			queue.offer(CLOSE);
			CameraStandIn.close(socket);
		}
	}

	private void accept(ServerSocket ss) {
		try {
			while (true) {
				Socket s = ss.accept();
				if (restarting) {
					close(s);
					continue;
				}
				s.setTcpNoDelay(true);
				daemon(new Link(s, 0), "camera-" + mac + "-link");
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** Called by CameraPorts for a TUTK link "IOTC uid what"; true when this camera took it. */
	boolean acceptTutk(Socket s, String forUid, String what) throws IOException {
		if (!running || restarting || !uid.equals(forUid)) {
			return false;
		}
		if ("session".equals(what)) {
			sockets.add(s);
			s.getOutputStream().write("OK\n".getBytes(StandardCharsets.US_ASCII));
			s.getOutputStream().flush();
			InputStream in = s.getInputStream();
			try {
				while (in.read() >= 0) {
				}
			} finally {
				sockets.remove(s);
			}
			return true;
		}
		int ch;
		try {
			ch = Integer.parseInt(what);
		} catch (NumberFormatException e) {
			return false;
		}
		if (ch < 0 || ch > 2) {
			return false;
		}
		new Link(s, ch + 1).run();
		return true;
	}

	/** The search reply (101): the MAC in 12 ASCII bytes, then the TCP port big-endian. */
	byte[] searchReply() {
		synchronized (this) {
			if (!running || restarting || !lanVisible || hung) {
				return null;
			}
		}
		byte[] p = new byte[16];
		byte[] m = mac.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(m, 0, p, 0, Math.min(12, m.length));
		p[12] = (byte) (tcpPort >> 24);
		p[13] = (byte) (tcpPort >> 16);
		p[14] = (byte) (tcpPort >> 8);
		p[15] = (byte) tcpPort;
		return CameraWire.frame(101, p);
	}

	long lastConnected() {
		return lastControl;
	}

	private void handle(Link l, int op, byte[] p) {
		synchronized (this) {
			Integer n = received.get(op);
			received.put(op, n == null ? 1 : n + 1);
		}
		switch (op) {
		case 140:
			l.challenge = new byte[16];
			random.nextBytes(l.challenge);
			l.authed = false;
			byte[] c = new byte[17];
			c[0] = (byte) (upgrading ? 2 : 1);
			System.arraycopy(l.challenge, 0, c, 1, 16);
			l.send(141, c);
			return;
		case 142:
			boolean ok, install = false;
			synchronized (this) {
				ok = l.challenge != null && p.length == 16 && Arrays.equals(p, CameraWire.expectedAnswer(l.challenge, key));
				if (!ok && installMode && l.challenge != null && p.length == 16) {
					ok = install = Arrays.equals(p, CameraWire.expectedAnswer(l.challenge, INSTALL_KEY));
				}
				if (ok && !install) {
					installMode = false; // the owner's key works: installation is over
				}
				if (!ok) {
					authFailures++;
				}
			}
			l.authed = ok;
			appendLog("channel from " + l.socket.getInetAddress().getHostAddress()
					+ (ok ? " authenticated" + (install ? " with the install key" : "") : ": wrong key"));
			l.send(143, new byte[] { (byte) (ok ? 1 : 2) });
			if (!ok) {
				l.queue.offer(CLOSE);
			}
			return;
		case 150:
			int type = p.length > 8 && p[8] >= CONTROL && p[8] <= AUDIO ? p[8] : l.hint;
			if (!l.authed || type == 0) {
				l.send(151, CameraWire.withPassword(type, 2));
				return;
			}
			l.send(151, CameraWire.withPassword(type, 1));
			l.type = type;
			if (type == CONTROL) {
				lastControl = System.currentTimeMillis();
			}
			return;
		default:
			if (l.type == CONTROL) {
				command(l, op, p);
			} else if (l.type == AUDIO && op == 305 && p.length >= 17) {
				synchronized (this) {
					talkFrames++;
					talkBytes += p.length - 17;
				}
			}
		}
	}

	private static boolean onOff(byte[] p, int i) {
		return p.length > i && (p[i] == 1 || p[i] == 2);
	}

	private static int at(byte[] p, int i) {
		return p.length > i ? p[i] : 0;
	}

	private byte[] nightPayload() {
		byte[] r = CameraWire.withPassword(nightMode ? 1 : 2, 0, 0, 0, 0);
		CameraWire.putInt(r, 5, nightTs);
		return r;
	}

	private void command(final Link l, int op, byte[] p) {
		byte[] r;
		int reply = op + 1;
		boolean restart = false;
		byte[] flashed = null;
		synchronized (this) {
			switch (op) {
			case 156:
				r = CameraWire.withPassword(at(p, 4), at(p, 5));
				break;
			case 160:
				r = CameraWire.withPassword(networkLight);
				break;
			case 162:
				networkLight = onOff(p, 4) ? p[4] : networkLight;
				r = CameraWire.withPassword(onOff(p, 4) ? 1 : 2);
				break;
			case 170:
				r = CameraWire.withPassword(powerLight);
				break;
			case 172:
				powerLight = onOff(p, 4) ? p[4] : powerLight;
				r = CameraWire.withPassword(onOff(p, 4) ? 1 : 2);
				break;
			case 180:
				r = CameraWire.withPassword(nightLight);
				break;
			case 182:
				nightLight = onOff(p, 4) ? p[4] : nightLight;
				r = CameraWire.withPassword(onOff(p, 4) ? 1 : 2);
				break;
			case 306:
				if (onOff(p, 5)) {
					talking = p[5] == 1;
				}
				r = CameraWire.withPassword(at(p, 4), at(p, 5));
				break;
			case 401:
				// each field is applied when in range; the reply says per field 1 applied, 2 failed
				int[] done = new int[7];
				for (int i = 0; i < 7; i++) {
					int v = p.length >= 11 ? p[4 + i] & 0xFF : -1;
					boolean inRange = v >= DISPLAY_RANGE[i][0] && v <= DISPLAY_RANGE[i][1];
					display[i] = inRange ? v : display[i];
					done[i] = inRange ? 1 : 2;
				}
				r = CameraWire.withPassword(done);
				break;
			case 403:
				r = CameraWire.withPassword(1, display[0], display[1], display[2], display[3], display[4], display[5],
						display[6]);
				break;
			case 503:
				if (p.length >= 10) {
					pan += (short) ((p[4] & 0xFF) | (p[5] << 8));
					tilt += (short) ((p[7] & 0xFF) | (p[8] << 8));
				}
				return;
			case 600:
				r = alert.clone();
				CameraWire.putInt(r, 0, CameraWire.PASSWORD);
				break;
			case 602:
				boolean good = p.length == 35 && onOff(p, 4) && onOff(p, 22);
				if (good) {
					System.arraycopy(p, 4, alert, 4, 31);
				}
				r = CameraWire.withPassword(good ? 1 : 2);
				break;
			case 1100:
				if (onOff(p, 4)) {
					nightMode = p[4] == 1;
					nightTs = p.length >= 9 ? CameraWire.getInt(p, 5) : (int) (System.currentTimeMillis() / 1000);
				}
				r = nightPayload();
				break;
			case 1102:
				r = nightPayload();
				break;
			case 1200:
				r = CameraWire.withPassword(at(p, 4), 0, 0, 0, 0, 0, 0, wifiDbm, 0);
				break;
			case 2011:
				r = String.format("%016X", random.nextLong()).getBytes(StandardCharsets.US_ASCII);
				reply = 2012;
				break;
			case 240:
				r = CameraWire.withPassword(1);
				restart = true;
				break;
			case 242:
				upload = new ByteArrayOutputStream();
				lastRemaining = -1;
				firmwareBytes = 0;
				r = CameraWire.withPassword(2);
				break;
			case 244:
				// pwd(4) | chunks still to come u32 | data; chunks must come in order
				int remaining = p.length >= 8 ? CameraWire.getInt(p, 4) : -1;
				if (upload == null || remaining < 0 || (lastRemaining >= 0 && remaining != lastRemaining - 1)
						|| (uploadLimit > 0 && firmwareBytes >= uploadLimit)) {
					r = CameraWire.withPassword(2);
					break;
				}
				upload.write(p, 8, p.length - 8);
				firmwareBytes = upload.size();
				lastRemaining = remaining;
				if (remaining == 0) {
					flashed = upload.toByteArray();
					upload = null;
				}
				r = CameraWire.withPassword(1);
				break;
			default:
				return;
			}
		}
		l.send(reply, r);
		if (flashed != null) {
			final byte[] image = flashed;
			appendLog("firmware received, " + image.length + " bytes");
			timer.schedule(new Runnable() {
				public void run() {
					synchronized (CameraStandIn.this) {
						newImage = image;
					}
					l.send(247, CameraWire.withPassword(1));
				}
			}, flashDelay, TimeUnit.MILLISECONDS);
		}
		if (restart) {
			timer.schedule(new Runnable() {
				public void run() {
					restart();
				}
			}, 300, TimeUnit.MILLISECONDS);
		}
	}

	/** Drops every link, stays away restartDelay ms, then boots the new firmware if one came. */
	private void restart() {
		synchronized (this) {
			restarting = true;
			talking = false;
			nightMode = false;
		}
		appendLog("restart");
		dropConnections();
		timer.schedule(new Runnable() {
			public void run() {
				synchronized (CameraStandIn.this) {
					if (newImage != null) {
						firmwareImage = newImage;
						newImage = null;
						String head = new String(firmwareImage, 0, Math.min(64, firmwareImage.length),
								StandardCharsets.ISO_8859_1);
						if (head.startsWith("FIRMWARE ") && head.indexOf('\n') > 9) {
							firmwareVersion = head.substring(9, head.indexOf('\n'));
						}
					}
					restarts++;
					restarting = false;
				}
				appendLog("boot, firmware " + getFirmwareVersion());
			}
		}, restartDelay, TimeUnit.MILLISECONDS);
	}

	private boolean broadcast(int op, byte[] p) {
		boolean sent = false;
		for (Link l : links) {
			if (l.type == CONTROL) {
				l.send(op, p);
				sent = true;
			}
		}
		return sent;
	}

	private void sendVideo() {
		int count, brightness, scale;
		synchronized (this) {
			if (!videoOn || restarting || hung || getOpenChannels(VIDEO) == 0) {
				return;
			}
			count = videoFrames++;
			brightness = display[1];
			scale = 4 >> display[3]; // 2, 1, 0 → 640, 320, 160 wide
		}
		byte[] jpg = CameraWire.picture(count, brightness, 160 << scale, 120 << scale);
		byte[] p = new byte[9 + jpg.length];
		CameraWire.putInt(p, 0, (int) (System.currentTimeMillis() / 1000));
		CameraWire.putInt(p, 5, jpg.length);
		System.arraycopy(jpg, 0, p, 9, jpg.length);
		for (Link l : links) {
			if (l.type == VIDEO) {
				l.send(400, p);
			}
		}
	}

	private void sendAudio() {
		synchronized (this) {
			if (!audioOn || restarting || hung) {
				return;
			}
		}
		for (Link l : links) {
			if (l.type == AUDIO) {
				byte[] a = l.adpcm.encode(CameraWire.tone(l.samples));
				l.samples += 320;
				byte[] p = new byte[17 + a.length];
				CameraWire.putInt(p, 0, CameraWire.PASSWORD);
				CameraWire.putInt(p, 4, (int) (System.currentTimeMillis() / 1000));
				CameraWire.putInt(p, 8, l.seq++);
				p[12] = 1;
				CameraWire.putInt(p, 13, a.length);
				System.arraycopy(a, 0, p, 17, a.length);
				l.send(304, p);
			}
		}
	}

	// ------------------------------------------------------------------ firmware log (TCP 22306)

	/**
	 * The LOGT exchange: frames "LOGT", op [4], 0 [5-7], version 1 [8-11], length LE [12-15], data.
	 * 'H' + 16-byte random → 'I' "00" (accepted; [17] == '0') or "01"; 'F' → 'G' with the log
	 * size LE at data [8-11] (frame [24-27]), then, apart, the log text raw.
	 */
	void serveLog(Socket s) throws IOException {
		sockets.add(s);
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			boolean authed = false;
			byte[] h = new byte[16];
			while (true) {
				in.readFully(h);
				int len = CameraWire.getInt(h, 12);
				if (h[0] != 'L' || h[1] != 'O' || h[2] != 'G' || h[3] != 'T' || len < 0 || len > 65536) {
					return;
				}
				in.readFully(new byte[len]);
				if (h[4] == 'H' || (h[4] == 'F' && !authed)) {
					authed = h[4] == 'H' && len == 16;
					out.write(logFrame('I', (authed ? "00" : "01").getBytes(StandardCharsets.US_ASCII)));
					out.flush();
				} else if (h[4] == 'F') {
					byte[] text = getLogText().getBytes(StandardCharsets.UTF_8);
					byte[] g = new byte[12];
					CameraWire.putInt(g, 8, text.length);
					out.write(logFrame('G', g));
					out.flush();
					try {
						Thread.sleep(300); // the app reads the size and the text in separate reads
					} catch (InterruptedException e) {
						return;
					}
					out.write(text);
					out.flush();
					appendLog("log sent, " + text.length + " bytes");
				}
			}
		} catch (EOFException e) {
		} finally {
			sockets.remove(s);
		}
	}

	private static byte[] logFrame(char op, byte[] data) {
		byte[] f = new byte[16 + data.length];
		f[0] = 'L';
		f[1] = 'O';
		f[2] = 'G';
		f[3] = 'T';
		f[4] = (byte) op;
		f[8] = 1;
		CameraWire.putInt(f, 12, data.length);
		System.arraycopy(data, 0, f, 16, data.length);
		return f;
	}

	// ------------------------------------------------------------------ USB accessory end

	/**
	 * Serves the camera's end of the USB accessory link until the stream ends: frames "USBM",
	 * number u16 LE, length u32 LE, payload (strings: u16 LE count + UTF-8); 1→2, 3 (Wi-Fi)→4,
	 * 5→6 (7 = online once Wi-Fi was set, else 0), 7→8 (MAC, enr, UID), 11→12 (firmware,
	 * hardware, model, type, local address). Each reply is one write.
	 */
	public void serveUsb(InputStream in, OutputStream out) throws IOException {
		DataInputStream d = new DataInputStream(in);
		byte[] h = new byte[10];
		while (true) {
			try {
				d.readFully(h);
			} catch (EOFException e) {
				return;
			}
			if (h[0] != 'U' || h[1] != 'S' || h[2] != 'B' || h[3] != 'M') {
				throw new IOException("not a USB frame");
			}
			int num = (h[4] & 0xFF) | ((h[5] & 0xFF) << 8);
			byte[] p = new byte[CameraWire.getInt(h, 6)];
			d.readFully(p);
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			synchronized (this) {
				switch (num) {
				case 1:
					r.write(0);
					break;
				case 3:
					String[] wifi = usbStrings(p, 1, 2);
					if (wifi == null || wifi[0].isEmpty()) {
						r.write(1);
						break;
					}
					wifiType = p[0];
					wifiSsid = wifi[0];
					wifiPassword = wifi[1];
					installMode = true;
					appendLog("Wi-Fi set: " + wifiSsid);
					r.write(0);
					break;
				case 5:
					r.write(wifiSsid != null ? 7 : 0);
					break;
				case 7:
					for (String s : new String[] { mac, enr, uid }) {
						usbString(r, s);
					}
					break;
				case 11:
					for (String s : new String[] { firmwareVersion, hardwareVersion, model, "IPC", "127.0.0.1" }) {
						usbString(r, s);
					}
					break;
				default:
					continue;
				}
			}
			byte[] payload = r.toByteArray();
			byte[] f = new byte[10 + payload.length];
			System.arraycopy(h, 0, f, 0, 4);
			f[4] = (byte) (num + 1);
			f[5] = (byte) ((num + 1) >> 8);
			CameraWire.putInt(f, 6, payload.length);
			System.arraycopy(payload, 0, f, 10, payload.length);
			out.write(f);
			out.flush();
		}
	}

	private static String[] usbStrings(byte[] p, int off, int count) {
		String[] s = new String[count];
		for (int i = 0; i < count; i++) {
			if (off + 2 > p.length) {
				return null;
			}
			int len = (p[off] & 0xFF) | ((p[off + 1] & 0xFF) << 8);
			if (off + 2 + len > p.length) {
				return null;
			}
			s[i] = new String(p, off + 2, len, StandardCharsets.UTF_8);
			off += 2 + len;
		}
		return s;
	}

	private static void usbString(ByteArrayOutputStream r, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		r.write(b.length);
		r.write(b.length >> 8);
		r.write(b, 0, b.length);
	}

	// ------------------------------------------------------------------ helpers

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
}
