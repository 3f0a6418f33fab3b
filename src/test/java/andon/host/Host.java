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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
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
				ShadowActivity.IntentForResult r = shadowOf(controller.get()).getNextStartedActivityForResult();
				if (r != null) {
					requesters.add(controller.get());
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
}
