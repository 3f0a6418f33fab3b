// Stands in for the camera maker's cloud service, which cannot be reached from here: the account,
// camera, record and album pages (/appsapi/*.htm), the firmware upgrade pages
// (/iProductUpgrade/*.ashx), the log upload page (/iLog/api/upload_log_info.htm), the support
// ticket pages (/apps_api.php/getTopics|getToken|addticket) and the files their replies point to
// (/files/...). One HTTPS server on 127.0.0.1 with the self-signed localhost.p12 beside this file;
// all state is kept in memory. The app is pointed at it with -Dcloud.base=<baseUrl()>.
//
// It is a small HTTP/1.1 server on an SSLServerSocket rather than com.sun.net.httpserver, because
// the app reads downloadblock's reply headers by their lower-case names (productnum, beginblock…)
// from a case-sensitive map, and HttpsServer always capitalises header names.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class CloudStandIn {

	/** Reply codes (ResultMessage) the app's screens react to. */
	public static final int OK = 100, EMAIL_IN_USE = 201, BAD_PARAMETER = 202, WRONG_PASSWORD = 204,
			UNKNOWN_USER = 208, ALREADY_SHARED = 209, UNKNOWN_CAMERA = 210, CAMERA_TAKEN = 211,
			NO_PERMISSION = 218, NO_ALARMS = 228, NO_BIRTHDAY = 234, NO_SLEEP_RECORDS = 237;

	private static final char[] PASS = "changeit".toCharArray();

	/** An alarm of a camera: time in seconds, type 1 motion / 2 sound, picture URL ("" for none). */
	public record Alarm(long time, int type, String url) {
	}

	/** A login to a camera (logincam.htm): who (e-mail) and when (seconds). */
	public record Visit(String name, long time) {
	}

	/** A log upload: its fields (UUID, ClientType, …; FileInfo left out) and the decoded file. */
	public record UploadedLog(Map<String, String> fields, byte[] file) {
	}

	private static final class Account {
		final int id;
		final String email;
		String pw;
		String name = "", pic = "", ts = "0", coverPic = "", coverTime = "", token = "";
		int gander, age;
		Long birthday;

		Account(int id, String email, String pw) {
			this.id = id;
			this.email = email;
			this.pw = pw;
		}
	}

	private static final class Camera {
		final String mac;
		String camtype, key, uid, hw, enr, name = "camera";
		Account owner;
		long bindTime;
		int bmid;
		final Map<Account, Long> shares = new LinkedHashMap<Account, Long>();
		final Map<Account, int[]> push = new HashMap<Account, int[]>();
		final List<Alarm> alarms = new ArrayList<Alarm>();
		final List<long[]> sleeps = new ArrayList<long[]>();
		final List<Visit> visits = new ArrayList<Visit>();

		Camera(String mac) {
			this.mac = mac;
		}

		boolean reachableBy(Account a) {
			return owner != null && (owner == a || shares.containsKey(a));
		}
	}

	private static final class Reply {
		final int status;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.body = body;
			headers.put("Content-Type", type);
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> topics = new LinkedHashMap<String, String>();
	private final Set<String> tokens = new HashSet<String>();
	private final List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
	private final List<String> ticketErrors = new ArrayList<String>();
	private final List<UploadedLog> logs = new ArrayList<UploadedLog>();
	private final List<String> forgotten = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private String fwVersion;
	private String appVersion;
	private boolean appMandatory;
	private byte[] fwBytes;
	private int nextId = 1;

	private SSLServerSocket server;
	private ExecutorService pool;

	// ---------------------------------------------------------------- life cycle

	/** Listens on 127.0.0.1:port (0 = any free port). */
	public synchronized void start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = CloudStandIn.class.getResourceAsStream("localhost.p12");
			if (in == null) {
				in = new FileInputStream(new File("stubs/servers/standin/localhost.p12"));
			}
			try {
				ks.load(in, PASS);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50,
					InetAddress.getByName("127.0.0.1"));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		final SSLServerSocket ss = server;
		final ExecutorService p = pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		});
		p.execute(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					p.execute(() -> serve(s));
				} catch (IOException | RuntimeException e) {
					// closed by stop()
				}
			}
		});
	}

	public synchronized int port() {
		return server == null ? -1 : server.getLocalPort();
	}

	/** e.g. "https://127.0.0.1:8443", the value for -Dcloud.base. */
	public String baseUrl() {
		return "https://127.0.0.1:" + port();
	}

	public synchronized void stop() {
		if (server == null) {
			return;
		}
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
		server = null;
	}

	// ---------------------------------------------------------------- seeding and inspection

	/** Registers an account as register.htm would (the password is kept as its MD5). */
	public synchronized void addAccount(String email, String password) {
		Account a = account(email);
		if (a == null) {
			accounts.put(email.toLowerCase(Locale.ROOT), new Account(nextId++, email, md5(password)));
		} else {
			a.pw = md5(password);
		}
	}

	public synchronized boolean hasAccount(String email) {
		return account(email) != null;
	}

	/** name, gander, age, pic (URL or ""), TS, cover (URL or "") and token (push id) of an account. */
	public synchronized Map<String, String> profile(String email) {
		Account a = account(email);
		if (a == null) return null;
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("name", a.name);
		m.put("gander", String.valueOf(a.gander));
		m.put("age", String.valueOf(a.age));
		m.put("pic", a.pic);
		m.put("TS", a.ts);
		m.put("cover", a.coverPic);
		m.put("token", a.token);
		return m;
	}

	/** The baby's birthday in Unix seconds, or null. */
	public synchronized Long birthday(String email) {
		Account a = account(email);
		return a == null ? null : a.birthday;
	}

	public synchronized void setBirthday(String email, Long seconds) {
		account(email).birthday = seconds;
	}

	/** Sets an account's nickname and head picture (null for none), as information.htm would. */
	public synchronized void setProfile(String email, String name, byte[] picture) {
		account(email).name = name;
		account(email).pic = picture == null ? "" : putFile("head", ".jpg", picture);
	}

	/** Sets an account's album cover picture, as CircleofFriends.htm with a picture would; returns its URL. */
	public synchronized String setCover(String email, byte[] picture) {
		return account(email).coverPic = putFile("cover", ".jpg", picture);
	}

	/** E-mails that asked for a new password (forget.htm), oldest first. */
	public synchronized List<String> forgotten() {
		return new ArrayList<String>(forgotten);
	}

	/**
	 * Makes a camera known to the service (as from the factory) without an owner, so that
	 * registcam.htm can bind it. mac = cmid, 12 hex characters; camtype e.g. "M2" or "M3S";
	 * key = SecretK, the 16-character XXTEA key of the handshake; uid = the TUTK UID.
	 */
	public synchronized void addDevice(String mac, String camtype, String key, String uid, String hwVersion) {
		Camera c = camera(mac);
		if (c == null) {
			c = new Camera(mac);
			c.enr = hex(8);
			cameras.put(mac.toUpperCase(Locale.ROOT), c);
		}
		c.camtype = camtype;
		c.key = key;
		c.uid = uid;
		c.hw = hwVersion;
	}

	/** addDevice, then binds it to owner under name, as registcam.htm does. */
	public synchronized void addCamera(String owner, String mac, String name, String camtype, String key,
			String uid, String hwVersion) {
		addDevice(mac, camtype, key, uid, hwVersion);
		bind(camera(mac), account(owner), camera(mac).enr, name);
	}

	/** Shares an owned camera with another registered user, as sharecam.htm does. */
	public synchronized void share(String mac, String email) {
		camera(mac).shares.put(account(email), now());
	}

	/** The owner's e-mail, or null when the camera is unbound or unknown. */
	public synchronized String owner(String mac) {
		Camera c = camera(mac);
		return c == null || c.owner == null ? null : c.owner.email;
	}

	public synchronized String cameraName(String mac) {
		Camera c = camera(mac);
		return c == null ? null : c.name;
	}

	/** E-mails the camera is shared with, in sharing order. */
	public synchronized List<String> sharedWith(String mac) {
		List<String> l = new ArrayList<String>();
		for (Account a : camera(mac).shares.keySet()) {
			l.add(a.email);
		}
		return l;
	}

	/** {push, repeat} of a user for a camera, each 1 on / 2 off. */
	public synchronized int[] pushSetting(String mac, String email) {
		return pushOf(camera(mac), account(email)).clone();
	}

	/**
	 * The newest app version, e.g. "1.0.1" (null = none): verify.htm then answers an older app
	 * (its "ver", e.g. "…___1.0.0") with 101, a new version, or with 501 when the update is
	 * mandatory.
	 */
	public synchronized void setAppVersion(String version, boolean mandatory) {
		appVersion = version;
		appMandatory = mandatory;
	}

	/** The firmware version the service reports for a camera (CurrentHardWareVerson). */
	public synchronized void setCameraVersion(String mac, String version) {
		camera(mac).hw = version;
	}

	/** Records an alarm (type 1 motion, 2 sound) with its picture (null for none); returns the picture URL. */
	public synchronized String addAlarm(String mac, long timeSeconds, int type, byte[] picture) {
		Camera c = camera(mac);
		String url = picture == null ? "" : putFile("alarm", ".jpg", picture);
		c.alarms.add(new Alarm(timeSeconds, type, url));
		return url;
	}

	public synchronized List<Alarm> alarms(String mac) {
		return new ArrayList<Alarm>(camera(mac).alarms);
	}

	public synchronized void addSleep(String mac, long startSeconds, long endSeconds) {
		camera(mac).sleeps.add(new long[] { startSeconds, endSeconds });
	}

	/** Sleep records of a camera as {start, end} in seconds, in upload order. */
	public synchronized List<long[]> sleepRecords(String mac) {
		return new ArrayList<long[]>(camera(mac).sleeps);
	}

	public synchronized List<Visit> visits(String mac) {
		return new ArrayList<Visit>(camera(mac).visits);
	}

	/** The newest firmware, offered by checkverson/getnewst and served by downloadblock and /files/firmware/. */
	public synchronized void setFirmware(String version, byte[] image) {
		fwVersion = version;
		fwBytes = image.clone();
		files.put("/files/firmware/" + version + ".img", fwBytes);
	}

	/** No newer firmware any more: checkverson/getnewst offer the version asked about. */
	public synchronized void clearFirmware() {
		fwVersion = null;
	}

	/** A support topic, listed by getTopics as id → text. */
	public synchronized void addTopic(String id, String text) {
		topics.put(id, text);
	}

	/** Tickets filed through addticket: every form field plus "tid". */
	public synchronized List<Map<String, String>> tickets() {
		return new ArrayList<Map<String, String>>(tickets);
	}

	public synchronized Map<String, String> lastTicket() {
		return tickets.isEmpty() ? null : tickets.get(tickets.size() - 1);
	}

	public synchronized List<UploadedLog> uploadedLogs() {
		return new ArrayList<UploadedLog>(logs);
	}

	/** The next addticket calls answer these error codes (1000-1004), one call each, in order. */
	public synchronized void failTickets(String... codes) {
		ticketErrors.addAll(Arrays.asList(codes));
	}

	/** The bytes behind a URL (or path) the service handed out, or null. */
	public synchronized byte[] file(String url) {
		int i = url.indexOf("/files/");
		return i < 0 ? null : files.get(url.substring(i));
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return;
			}
			String[] request = line.split(" ");
			if (request.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int c = line.indexOf(':');
				if (c > 0) {
					headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
				}
			}
			byte[] body = readBody(in, headers);
			Reply r;
			try {
				r = route(request[0], request[1], headers, body);
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = text(500, String.valueOf(e));
			}
			StringBuilder b = new StringBuilder("HTTP/1.1 ").append(r.status).append(r.status < 300 ? " OK" : " Error")
					.append("\r\n");
			for (Map.Entry<String, String> h : r.headers.entrySet()) {
				b.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			b.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(r.body);
			out.flush();
		} catch (IOException e) {
			// the client went away or the handshake failed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) return null;
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int n;
			while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				b.write(in.readNBytes(n));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailers
			}
		} else if (headers.containsKey("content-length")) {
			b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return b.toByteArray();
	}

	private Reply route(String method, String target, Map<String, String> headers, byte[] body) {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = form(q < 0 ? "" : target.substring(q + 1));
		params.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
		String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
		synchronized (this) {
			if (path.startsWith("/appsapi/")) return text(200, app(page, params));
			if (path.startsWith("/iProductUpgrade/")) return upgrade(page, params);
			if (path.equals("/iLog/api/upload_log_info.htm")) return text(200, uploadLog(params));
			if (path.startsWith("/apps_api.php/")) return support(page, method, params);
			if (path.startsWith("/files/") && files.containsKey(path)) return file(path, headers.get("range"));
		}
		return text(404, "not found: " + path);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : s.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				m.put(decode(pair.substring(0, e)), decode(pair.substring(e + 1)));
			}
		}
		return m;
	}

	private static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private Reply file(String path, String range) {
		byte[] data = files.get(path);
		String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
				: "application/octet-stream";
		if (range == null || !range.startsWith("bytes=")) return new Reply(200, type, data);
		String[] r = range.substring(6).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = r[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(r[1].trim()));
		if (from >= data.length || from > to) {
			Reply e = new Reply(416, type, new byte[0]);
			e.headers.put("Content-Range", "bytes */" + data.length);
			return e;
		}
		Reply p = new Reply(206, type, Arrays.copyOfRange(data, from, to + 1));
		p.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		return p;
	}

	// ---------------------------------------------------------------- /appsapi/

	private String app(String page, Map<String, String> f) {
		Map<String, Object> h = object(f.get("headinfo"));
		Map<String, Object> c = object(f.get("content"));
		String index = str(h, "AppsIndex");
		String un = str(h, "un");
		String pw = str(h, "pw");
		if (page.equals("register.htm")) {
			if (un.isEmpty() || pw.isEmpty()) return reply(BAD_PARAMETER, null, index);
			if (account(un) != null) return reply(EMAIL_IN_USE, null, index);
			Account a = new Account(nextId++, un, pw.toLowerCase(Locale.ROOT));
			a.token = str(h, "token");
			accounts.put(un.toLowerCase(Locale.ROOT), a);
			return reply(OK, null, index);
		}
		Account a = account(un);
		if (a == null) return reply(UNKNOWN_USER, null, index);
		if (page.equals("forget.htm")) {
			forgotten.add(a.email);
			return reply(OK, null, index);
		}
		if (!a.pw.equalsIgnoreCase(pw)) return reply(WRONG_PASSWORD, null, index);
		if (!str(h, "token").isEmpty()) {
			a.token = str(h, "token");
		}
		switch (page) {
		case "verify.htm":
			String ver = str(h, "ver");
			if (appVersion != null && newer(appVersion, ver.substring(ver.lastIndexOf('_') + 1))) {
				return reply(appMandatory ? 501 : 101, null, index);
			}
			return reply(OK, null, index);
		case "information.htm":
			return information(a, c, index);
		case "babyadd.htm":
		case "babyedit.htm":
			if (page.equals("babyedit.htm") && a.birthday == null) return reply(NO_BIRTHDAY, null, index);
			Long b = toLong(c.get("babybirthday"));
			if (b == null) return reply(BAD_PARAMETER, null, index);
			a.birthday = b;
			return reply(OK, null, index);
		case "babydownload.htm":
			if (a.birthday == null) return reply(NO_BIRTHDAY, null, index);
			return reply(OK, map("babybirthday", String.valueOf(a.birthday)), index);
		case "camlist.htm":
			return camlist(a, index);
		case "registcam.htm":
			return registcam(a, c, index);
		case "circleoffriends.htm":
			byte[] cover = picture(str(c, "pic"));
			if (cover == null) return reply(BAD_PARAMETER, null, index);
			if (cover.length > 0) {
				a.coverPic = putFile("cover", ".jpg", cover);
			}
			a.coverTime = str(c, "time");
			return reply(OK, map("pic", a.coverPic, "time", a.coverTime), index);
		}
		Camera cam = camera(str(c, "cmid"));
		if (cam == null || !cam.reachableBy(a)) return reply(NO_PERMISSION, null, index);
		switch (page) {
		case "pushset.htm":
			int[] p = pushOf(cam, a);
			Long push = toLong(c.get("push")), repeat = toLong(c.get("repeat"));
			if (push == null || repeat == null) return reply(BAD_PARAMETER, null, index);
			p[0] = push.intValue();
			p[1] = repeat.intValue();
			return reply(OK, map("cmid", cam.mac, "enr", cam.enr, "push", String.valueOf(p[0]), "repeat",
					String.valueOf(p[1]), "ts", String.valueOf(now())), index);
		case "changecamname.htm":
			if (cam.owner != a) return reply(NO_PERMISSION, null, index);
			cam.name = str(c, "camname");
			return reply(OK, map("cmid", cam.mac, "enr", cam.enr, "camname", encode(cam.name), "ts",
					String.valueOf(now())), index);
		case "sharecam.htm":
			if (cam.owner != a) return reply(NO_PERMISSION, null, index);
			Account to = account(str(c, "Shareduser"));
			if (to == null) return reply(UNKNOWN_USER, null, index);
			if (to == a || cam.shares.containsKey(to)) return reply(ALREADY_SHARED, null, index);
			cam.shares.put(to, now());
			return reply(OK, map("Shareduserid", String.valueOf(to.id), "Sharedusername", to.email), index);
		case "camrelationship.htm":
			List<Object> users = new ArrayList<Object>();
			users.add(map("bindtype", "1", "optuserid", String.valueOf(cam.owner.id), "sharetime",
					String.valueOf(cam.bindTime), "un", cam.owner.email));
			for (Map.Entry<Account, Long> e : cam.shares.entrySet()) {
				users.add(map("bindtype", "2", "optuserid", String.valueOf(e.getKey().id), "sharetime",
						String.valueOf(e.getValue()), "un", e.getKey().email));
			}
			return reply(OK, map("userslist", users), index);
		case "delshareuser.htm":
			if (cam.owner != a) return reply(NO_PERMISSION, null, index);
			Account gone = account(str(c, "Shareduser"));
			if (gone == null || !cam.shares.containsKey(gone)) return reply(UNKNOWN_USER, null, index);
			cam.shares.remove(gone);
			cam.push.remove(gone);
			return reply(OK, null, index);
		case "deletecam.htm":
			if (cam.owner == a) {
				cam.owner = null;
				cam.shares.clear();
				cam.push.clear();
				cam.alarms.clear();
				cam.sleeps.clear();
				cam.visits.clear();
			} else {
				cam.shares.remove(a);
				cam.push.remove(a);
			}
			return reply(OK, null, index);
		case "logincam.htm":
			cam.visits.add(new Visit(a.email, now()));
			return reply(OK, null, index);
		case "sleepupload.htm":
			Long start = toLong(c.get("StartTime")), end = toLong(c.get("EndTime"));
			if (start == null || end == null || end < start) return reply(BAD_PARAMETER, null, index);
			cam.sleeps.add(new long[] { start, end });
			return reply(OK, null, index);
		case "alarmlog.htm":
		case "alarmtypetoalarm.htm":
			return alarms(cam, c, page.equals("alarmlog.htm") ? 0 : toInt(c.get("alarmtype"), 0), index);
		case "sleepdownload.htm":
			return sleeps(cam, c, index);
		case "camvisit.htm":
			return visits(cam, c, index);
		}
		return reply(BAD_PARAMETER, null, index);
	}

	private String information(Account a, Map<String, Object> c, String index) {
		String ts = str(c, "TS");
		if (!ts.isEmpty() && !ts.equals("0")) {
			Long gander = toLong(c.get("gander")), age = toLong(c.get("age"));
			if (gander == null || age == null) return reply(BAD_PARAMETER, null, index);
			byte[] image = picture(str(c, "pic"));
			if (image == null) return reply(BAD_PARAMETER, null, index);
			if (image.length > 0) {
				a.pic = putFile("head", image[0] == (byte) 0x89 ? ".png" : ".jpg", image);
			}
			a.name = str(c, "name");
			a.gander = gander.intValue();
			a.age = age.intValue();
			a.ts = ts;
		}
		return reply(OK, map("TS", a.ts, "age", String.valueOf(a.age), "gander", String.valueOf(a.gander), "name",
				encode(a.name), "pic", a.pic), index);
	}

	private String camlist(Account a, String index) {
		List<Object> list = new ArrayList<Object>();
		for (Camera cam : cameras.values()) {
			if (!cam.reachableBy(a)) {
				continue;
			}
			boolean own = cam.owner == a;
			int[] p = pushOf(cam, a);
			List<Object> rights = new ArrayList<Object>();
			rights.add(map("HasAuth", "1", "SecretK", cam.key, "RqterType", own ? "1" : "2", "RightType", "1"));
			list.add(map("bmid", String.valueOf(cam.bmid), "cmid", cam.mac, "enr", cam.enr, "camname",
					encode(cam.name), "bindtype", own ? "1" : "2", "optuser", cam.owner.email, "push",
					String.valueOf(p[0]), "repeat", String.valueOf(p[1]), "camtype", cam.camtype, "connecttype", "1",
					"connectInfo", cam.uid, "role", own ? "1" : "2", "CurrentHardWareVerson", cam.hw, "rightlist",
					rights));
		}
		return reply(OK, map("camlist", list), index);
	}

	private String registcam(Account a, Map<String, Object> c, String index) {
		Camera cam = camera(str(c, "cmid"));
		String enr = str(c, "enr");
		if (enr.isEmpty()) return reply(BAD_PARAMETER, null, index);
		if (cam == null) return reply(UNKNOWN_CAMERA, null, index);
		if (cam.owner != null && cam.owner != a) return reply(CAMERA_TAKEN, null, index);
		bind(cam, a, enr, str(c, "camname").isEmpty() ? cam.name : str(c, "camname"));
		return reply(OK, null, index);
	}

	private void bind(Camera cam, Account owner, String enr, String name) {
		if (cam.owner != owner) {
			cam.owner = owner;
			cam.bindTime = now();
			cam.bmid = nextId++;
			cam.shares.remove(owner);
		}
		cam.enr = enr;
		cam.name = name;
	}

	private String alarms(Camera cam, Map<String, Object> c, int type, String index) {
		List<Alarm> all = new ArrayList<Alarm>();
		int total = 0;
		long start = toLong(c.get("timestart"), 0), end = toLong(c.get("timeend"), 0);
		for (Alarm al : cam.alarms) {
			if (type == 0 || al.type == type) {
				total++;
				// timeend 0 = no time window: the app's load-more sends its last cached alarm's time
				// with timeend 0 and pages through all alarms by number (cached count / 10 + 1).
				if (end == 0 || (al.time >= start && al.time <= end)) {
					all.add(al);
				}
			}
		}
		all.sort(Comparator.comparingLong(al -> al.time()));
		List<Object> list = new ArrayList<Object>();
		for (Alarm al : page(all, c)) {
			list.add(map("time", String.valueOf(al.time), "type", String.valueOf(al.type), "filepath",
					al.url.isEmpty() ? Collections.emptyList() : Collections.singletonList(al.url)));
		}
		if (list.isEmpty()) return reply(NO_ALARMS, null, index);
		return reply(OK, paged(total, c, "alarmlist", list), index);
	}

	private String sleeps(Camera cam, Map<String, Object> c, String index) {
		List<long[]> all = new ArrayList<long[]>();
		long start = toLong(c.get("StartTime"), 0), end = toLong(c.get("EndTime"), 0);
		for (long[] s : cam.sleeps) {
			if (s[0] >= start && (end == 0 || s[1] <= end)) {
				all.add(s);
			}
		}
		all.sort(Comparator.comparingLong(s -> s[1]));
		List<Object> list = new ArrayList<Object>();
		for (long[] s : page(all, c)) {
			list.add(map("cmid", cam.mac, "starttime", String.valueOf(s[0]), "endtime", String.valueOf(s[1])));
		}
		if (list.isEmpty()) return reply(NO_SLEEP_RECORDS, null, index);
		return reply(OK, paged(cam.sleeps.size(), c, "sleepinfo", list), index);
	}

	private String visits(Camera cam, Map<String, Object> c, String index) {
		List<Visit> all = new ArrayList<Visit>();
		long start = toLong(c.get("StartTime"), 0), end = toLong(c.get("EndTime"), 0);
		for (Visit v : cam.visits) {
			if (v.time >= start && (end == 0 || v.time <= end)) {
				all.add(v);
			}
		}
		all.sort(Comparator.comparingLong(v -> v.time()));
		List<Object> list = new ArrayList<Object>();
		for (Visit v : page(all, c)) {
			list.add(map("visitname", v.name, "visittime", String.valueOf(v.time)));
		}
		return reply(OK, paged(cam.visits.size(), c, "camvisitinfo", list), index);
	}

	/** order "1" = newest first, else oldest first; pagenum from 1; pagecount = rows a page (0 = all). */
	private static <T> List<T> page(List<T> oldestFirst, Map<String, Object> c) {
		List<T> all = new ArrayList<T>(oldestFirst);
		if (toInt(c.get("order"), 1) == 1) {
			Collections.reverse(all);
		}
		int num = Math.max(1, toInt(c.get("pagenum"), 1)), size = toInt(c.get("pagecount"), 0);
		if (size <= 0) return all;
		int from = (num - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** count = all records of the camera (of the asked type); pagecount and pagenum as asked. */
	private static Map<String, Object> paged(int total, Map<String, Object> c, String key, List<Object> list) {
		return map("count", String.valueOf(total), "pagecount", String.valueOf(toInt(c.get("pagecount"), 0)),
				"pagenum", String.valueOf(Math.max(1, toInt(c.get("pagenum"), 1))), key, list);
	}

	private String reply(int code, Object value, String index) {
		return Json.write(map("Result", code, "TS", String.valueOf(now()), "ResultMessage", String.valueOf(code),
				"ReturnValue", value == null ? "" : value, "ReturnIndex", index));
	}

	// ---------------------------------------------------------------- /iProductUpgrade/, /iLog/api/, /apps_api.php/

	private Reply upgrade(String page, Map<String, String> p) {
		if (page.equals("checkverson.ashx") || page.equals("getnewst.ashx")) {
			String asked = p.containsKey("version") ? p.get("version") : "";
			if (fwVersion == null) return text(200, "latestversion=" + asked + "&url=&fileinfo=&upgrade=0&mandatoryupgrade=0");
			return text(200, "latestversion=" + fwVersion + "&url=" + baseUrl() + "/files/firmware/" + fwVersion
					+ ".img&fileinfo=" + md5(fwBytes) + "&upgrade=" + (newer(fwVersion, asked) ? 1 : 0)
					+ "&mandatoryupgrade=0");
		}
		if (!page.equals("downloadblock.ashx")) return text(404, "not found: " + page);
		if (fwVersion == null || !fwVersion.equals(p.get("version"))) return text(404, "no firmware " + p.get("version"));
		int begin = toInt(p.get("beginblock"), -1), end = Math.min(toInt(p.get("endblock"), -1), fwBytes.length);
		if (begin < 0 || begin >= end) return text(416, "bad block " + p.get("beginblock") + "-" + p.get("endblock"));
		Reply r = new Reply(200, "application/octet-stream", Arrays.copyOfRange(fwBytes, begin, end));
		for (String k : new String[] { "productnum", "productmodel", "hardwareversion", "filetype" }) {
			r.headers.put(k, p.containsKey(k) ? p.get(k) : "");
		}
		r.headers.put("beginblock", String.valueOf(begin));
		r.headers.put("endblock", String.valueOf(end));
		r.headers.put("totalblock", String.valueOf(fwBytes.length));
		return r;
	}

	private String uploadLog(Map<String, String> f) {
		Map<String, Object> c = object(f.get("content"));
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String k : new String[] { "UUID", "ClientType", "ClientHardwareModels", "ClientVersionNumber",
				"ClientSystemVersionNumber" }) {
			fields.put(k, str(c, k));
			if (str(c, k).isEmpty()) return reply(BAD_PARAMETER, null, "");
		}
		byte[] file = picture(str(c, "FileInfo"));
		if (file == null || file.length == 0) return reply(BAD_PARAMETER, null, "");
		logs.add(new UploadedLog(fields, file));
		return reply(OK, null, "");
	}

	private Reply support(String page, String method, Map<String, String> f) {
		if (page.equals("gettopics")) return text(200, Json.write(topics));
		if (page.equals("gettoken")) {
			String token = hex(16);
			tokens.add(token);
			return text(200, token);
		}
		if (!page.equals("addticket") || !method.equals("POST")) return text(404, "not found: " + page);
		String error = !ticketErrors.isEmpty() ? ticketErrors.remove(0) + " refused"
				: !tokens.contains(f.get("access_token")) ? "1000 invalid token"
				: empty(f.get("email")) ? "1001 email is empty"
				: empty(f.get("topicId")) || !topics.containsKey(f.get("topicId")) ? "1002 no such topic"
				: empty(f.get("message")) ? "1003 message is empty" : null;
		if (error != null) {
			return text(200, Json.write(map("status", "error", "errorcode", error.substring(0, 4), "msg",
					error.substring(5))));
		}
		Map<String, String> t = new LinkedHashMap<String, String>(f);
		t.put("tid", String.valueOf(100000 + tickets.size() + 1));
		tickets.add(t);
		return text(200, Json.write(map("status", "success", "tid", t.get("tid"))));
	}

	// ---------------------------------------------------------------- helpers

	private Account account(String email) {
		return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
	}

	private Camera camera(String mac) {
		return mac == null ? null : cameras.get(mac.toUpperCase(Locale.ROOT));
	}

	private static int[] pushOf(Camera cam, Account a) {
		int[] p = cam.push.get(a);
		if (p == null) {
			cam.push.put(a, p = new int[] { 1, 2 });
		}
		return p;
	}

	private String putFile(String kind, String ext, byte[] data) {
		String path = "/files/" + kind + "/" + (nextId++) + ext;
		files.put(path, data);
		return baseUrl() + path;
	}

	/** A Base64 picture field: its bytes, empty for "" or "0" (no new picture), null when not Base64. */
	private static byte[] picture(String pic) {
		if (pic.isEmpty() || pic.equals("0")) return new byte[0];
		try {
			return Base64.getMimeDecoder().decode(pic);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** True when version a (4 dotted numbers) is newer than b. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < 4; i++) {
			int u = i < x.length ? toInt(x[i], 0) : 0, v = i < y.length ? toInt(y[i], 0) : 0;
			if (u != v) return u > v;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(String json) {
		if (json == null || json.trim().isEmpty()) return new HashMap<String, Object>();
		Object o = Json.parse(json);
		return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	private static Long toLong(Object v) {
		try {
			return v == null ? null : Long.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long toLong(Object v, long otherwise) {
		Long l = toLong(v);
		return l == null ? otherwise : l;
	}

	private static int toInt(Object v, int otherwise) {
		return (int) toLong(v, otherwise);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	private static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(byte[] data) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
