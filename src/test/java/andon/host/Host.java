package andon.host;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import andon.common.ProgramService;
import standin.CameraStandIn;
import standin.CloudStandIn;

/**
 * Does the host's part of Android that Robolectric leaves out, for the start and the tests:
 * launches each activity the app starts and hands back results, creates the services the app
 * starts, hands over ProgramService's binder, grants permissions. The app's classes do the rest.
 */
public class Host {

	public static final CloudStandIn cloud = new CloudStandIn();

	static {
		try {
			cloud.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("cloud.base", cloud.baseUrl());
	}

	/**
	 * A camera on this machine: bound to the owner's account in the cloud stand-in and answering
	 * as a started camera stand-in (LAN search, TCP channels, P2P, firmware log).
	 */
	public static CameraStandIn camera(String owner, String mac, String name, String model) {
		String key = ("K" + mac + "0123456789").substring(0, 16);
		String uid = "UID" + mac + "ABCDEFGHIJ";
		cloud.addCamera(owner, mac, name, model, key, uid, "1.0.0.5");
		CameraStandIn camera = new CameraStandIn(mac, key, uid, model, "1.0.0.1");
		try {
			camera.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return camera;
	}

	private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private final List<Activity> requesters = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();

	public Host() {
		// The app's crash handler ends the process on a second crash, and here that is the test
		// JVM: a test of the crash handler installs it again itself.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// A new app process, though the app's statics outlive a test in this JVM: no camera link
		// up, no request in flight, and a new log file on a phone storage that has room for it.
		andon.common.C.isConnectSuccess = false;
		andon.common.C.isReceiveData = false;
		andon.http.HttpModel.getHttpModelInstance().cancelAllRequest();
		org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		andon.common.Log.cleanLog();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new Microphone());
		shadowApp.grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_WIFI_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.SYSTEM_ALERT_WINDOW");
		ProgramService programService = Robolectric.buildService(ProgramService.class).create().get();
		services.add(programService);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, ProgramService.class),
				programService.onBind(new Intent(app, ProgramService.class)));
	}

	/** Launches the app at the launcher activity. */
	public Activity start() {
		return launch(new Intent(app, iBV.start.act.Act1_1_Welcome.class));
	}

	/** From the start, as a user: types the account into the login screen and taps Log in. */
	public void logIn(String email, String password) {
		start();
		Activity login = waitForScreen(iBV.login.act.Act2_1_Login.class, 10000);
		((EditText) login.findViewById(andon.common.R.id.edt_login_userName)).setText(email);
		((EditText) login.findViewById(andon.common.R.id.edt_login_password)).setText(password);
		login.findViewById(andon.common.R.id.btn_longin_logIn).performClick();
	}

	/** Logs in as a new user of this phone (password secret1) and taps Synopsis's Start using. */
	public iBV.camera.act.Act4_1_Homepage home(String email) {
		logIn(email, "secret1");
		waitForScreen(iBV.camera.act.Act3_1_Synopsis.class, 10000)
				.findViewById(andon.common.R.id.btn_synopsis_startUsing).performClick();
		return waitForScreen(iBV.camera.act.Act4_1_Homepage.class, 10000);
	}

	/** Taps through Home's three first-run guide masks; the third starts the camera search. */
	public void passGuide() {
		for (int mask : new int[] { andon.common.R.id.view_homeage_masks1, andon.common.R.id.view_homeage_masks2,
				andon.common.R.id.view_homeage_masks3 }) {
			waitFor("guide mask", 10000, () -> {
				android.widget.PopupWindow p = shadowApp.getLatestPopupWindow();
				return p != null && p.isShowing() && p.getContentView().findViewById(mask) != null;
			});
			shadowApp.getLatestPopupWindow().getContentView().findViewById(mask).performClick();
			pump();
		}
	}

	/** On Home, as a user: opens the sidebar and taps the camera named name; returns the Home that opens. */
	public iBV.camera.act.Act4_1_Homepage switchCamera(Activity home, String name, int cameras) {
		home.findViewById(andon.common.R.id.btn_menu_toggle).performClick();
		android.widget.ListView sidebar = home.findViewById(andon.common.R.id.lv_homepage_sidebar_camera);
		waitFor("the sidebar", 2000, () -> sidebar.getChildCount() == cameras);
		for (int i = 0; i < cameras; i++) {
			View row = sidebar.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(andon.common.R.id.tv_sidebar_camera_name)).getText().toString())) {
				row.findViewById(andon.common.R.id.btn_sidebar_camera).performClick();
			}
		}
		return waitForScreen(iBV.camera.act.Act4_1_Homepage.class, 5000);
	}

	/** A plain w x h JPEG picture, as a camera or a phone's gallery would hand one over. */
	public static byte[] jpeg(int w, int h) {
		try {
			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB),
					"jpg", b);
			return b.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches an activity as the app would, then runs the host until the app is idle. */
	public Activity launch(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			controllers.add(controller);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		pump();
		return current();
	}

	/** The activity on top that is not finishing. */
	public Activity current() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Runs the main looper and does the host's work until nothing more is pending. */
	public void pump() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean worked = false;
			for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
				// The instrumentation's list, whichever activity's shadow reads it: the one on top asked.
				ShadowActivity.IntentForResult r = shadowOf(controller.get()).getNextStartedActivityForResult();
				if (r != null) {
					requesters.add(current() != null ? current() : controller.get());
					requests.add(r);
				}
			}
			Intent service = shadowApp.getNextStartedService();
			if (service != null) {
				startService(service);
				worked = true;
			}
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> c = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, next);
					controllers.add(controller);
					controller.setup();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				worked = true;
			}
			worked |= finishActivities();
			if (!worked) {
				return;
			}
		}
	}

	private void startService(Intent intent) {
		for (Service s : services) {
			if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
				s.onStartCommand(intent, 0, services.indexOf(s));
				return;
			}
		}
		try {
			Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			services.add(Robolectric.buildService(c, intent).create().startCommand(0, 1).get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys finished activities and hands their results to the activity that asked. */
	private boolean finishActivities() {
		boolean worked = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
			Activity a = controller.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				controller.pause().stop().destroy();
				for (int i = 0; i < requests.size(); i++) {
					if (requests.get(i).intent.filterEquals(a.getIntent())) {
						Activity requester = requesters.remove(i);
						ShadowActivity.IntentForResult r = requests.remove(i);
						if (!requester.isDestroyed()) {
							shadowOf(requester).callOnActivityResult(r.requestCode,
									shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
						}
						break;
					}
				}
				worked = true;
			}
		}
		return worked;
	}

	private UsbCable usbCable;

	/**
	 * Plugs a camera into the phone's USB as an accessory of the model ("M2", "M3S"), with the
	 * permission granted: the app finds it by polling and its openAccessory gets one end of a
	 * loopback link whose other end the camera stand-in serves (CameraStandIn.serveUsb).
	 */
	public void plugUsb(CameraStandIn camera, String model) {
		usbCable = new UsbCable(app, camera);
		shadowApp.setSystemService(android.content.Context.USB_SERVICE, usbCable);
		android.hardware.usb.UsbAccessory accessory = new android.hardware.usb.UsbAccessory("Camera maker", model,
				"Baby camera", "1.0", null, "0001");
		shadowOf(usbCable).setAttachedUsbAccessory(accessory);
		shadowOf(usbCable).grantPermission(accessory);
		app.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
				.putExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY, accessory));
		pump();
	}

	/** Pulls the USB cable: the camera's end closes and the app gets the detach broadcast. */
	public void unplugUsb() {
		shadowOf(usbCable).setAttachedUsbAccessory(null);
		try {
			usbCable.unplug();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		app.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED));
		pump();
	}

	/**
	 * The phone's network: joined to the Wi-Fi ssid (a saved network, WPA-PSK when wpa), or with
	 * a null ssid on mobile data only; the (sticky) connectivity broadcast tells the app.
	 */
	public void setWifi(String ssid, boolean wpa) {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app
				.getSystemService(android.content.Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		boolean on = ssid != null;
		int type = on ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
		if (on) {
			shadowOf(info).setSSID(ssid);
			android.net.wifi.WifiConfiguration saved = new android.net.wifi.WifiConfiguration();
			saved.SSID = "\"" + ssid + "\"";
			saved.allowedKeyManagement.set(wpa ? android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK
					: android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
			wifi.addNetwork(saved);
		}
		shadowOf(wifi).setConnectionInfo(info);
		org.robolectric.shadows.ShadowConnectivityManager cm = shadowOf(
				(android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true,
						on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
		android.net.NetworkInfo active = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED);
		cm.setNetworkInfo(type, active);
		cm.setActiveNetworkInfo(active);
		app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		pump();
	}

	/**
	 * The user leaves the app (Home key): the screen on top stops and the app's process is no
	 * longer in the foreground (ActivityManager's process list says so).
	 */
	public void toBackground() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (controllers.get(i).get() == current()) {
				controllers.get(i).pause().stop();
				break;
			}
		}
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), new String[] { app.getPackageName() });
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(process));
		pump();
	}

	/** Lets the host run for a while in real time (the app's handlers and timers keep working). */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor("time to pass", ms + 5000, () -> System.currentTimeMillis() >= end);
	}

	/** Runs the host in real time until the condition holds, or fails after the timeout. */
	public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The phone's gallery (MediaStore): the next picture the app inserts gets the URI
	 * content://media/external/images/media/1 and its bytes go to the returned stream.
	 */
	public java.io.ByteArrayOutputStream gallery() {
		org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		resolver.setNextDatabaseIdForInserts(0);
		java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
		resolver.registerOutputStream(android.net.Uri.withAppendedPath(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), picture);
		return picture;
	}

	/**
	 * Answers the picture requests the app has made as the phone's apps would, with the given
	 * picture, until none is left: the gallery (ACTION_PICK, ACTION_GET_CONTENT) hands back the
	 * picture's file URI; the camera (ACTION_IMAGE_CAPTURE) writes it to EXTRA_OUTPUT, or hands
	 * it back as the "data" bitmap when no output is given; the cropper
	 * (com.android.camera.action.CROP) writes its input picture to EXTRA_OUTPUT and answers with
	 * that URI as the result's action. The result goes to the activity on top, which asked.
	 * Returns how many requests were answered.
	 */
	public int answerPictures(byte[] picture) {
		int answered = 0;
		for (boolean more = true; more;) {
			pump();
			more = false;
			for (int i = 0; i < requests.size() && !more; i++) {
				ShadowActivity.IntentForResult r = requests.get(i);
				Intent result = pictureResult(r.intent, picture);
				if (result != null) {
					requests.remove(i);
					requesters.remove(i);
					shadowOf(current()).callOnActivityResult(r.requestCode, Activity.RESULT_OK, result);
					answered++;
					more = true;
				}
			}
		}
		return answered;
	}

	private Intent pictureResult(Intent asked, byte[] picture) {
		String action = String.valueOf(asked.getAction());
		android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try {
			if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				java.io.File f = new java.io.File(app.getCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
				java.nio.file.Files.write(f.toPath(), picture);
				return new Intent().setData(android.net.Uri.fromFile(f));
			}
			if (action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
				if (out == null) {
					return new Intent().putExtra("data",
							android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length));
				}
				write(out, picture);
				return new Intent();
			}
			if (action.equals("com.android.camera.action.CROP")) {
				java.io.File in = new java.io.File(asked.getData().getPath());
				write(out, in.exists() ? java.nio.file.Files.readAllBytes(in.toPath()) : picture);
				return new Intent(out.toString());
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	private static void write(android.net.Uri file, byte[] data) throws java.io.IOException {
		java.io.File f = new java.io.File(file.getPath());
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), data);
	}

	/** Waits until an activity of the given class is on top, and returns it. */
	public <T extends Activity> T waitForScreen(Class<T> c, long timeoutMs) {
		waitFor(c.getSimpleName(), timeoutMs, () -> c.isInstance(current()));
		return c.cast(current());
	}

	/** The screen on top: the activity and the texts of its shown views. */
	public String screen() {
		Activity a = current();
		if (a == null) {
			return "(no screen)";
		}
		StringBuilder sb = new StringBuilder(a.getClass().getName());
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				sb.append("\n  ").append(v instanceof EditText ? "[" + s + "]" : s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/**
	 * The phone's microphone: someone humming a 440 Hz tone, delivered at the pace of 8 kHz
	 * 16-bit mono recording (16 bytes a millisecond).
	 */
	private static final class Microphone implements org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
		private long sample;

		@Override
		public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
			for (int i = off; i + 1 < off + len; i += 2, sample++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
				buf[i] = (byte) v;
				buf[i + 1] = (byte) (v >> 8);
			}
			try {
				Thread.sleep(Math.max(1, len / 16));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return len;
		}
	}
}
