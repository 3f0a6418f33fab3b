/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of the Google Cloud Messaging client library
 * (the push service), with only the members the app calls plus deliver(), the host's way to push
 * a message. No network: register() makes a random registration id on the phone and keeps it in
 * the SharedPreferences "com.google.android.gcm"; deliver() starts the app's own receiving
 * service <package>.GCMIntentService (andon.common.GCMIntentService) with the action
 * com.google.android.c2dm.intent.RECEIVE and the message in the String extra "message".
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

public final class GCMRegistrar {

	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_MESSAGE = "message";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device of the host can receive; nothing to check.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest does not declare the receiving service
	 * <package>.GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		// This checks only for the receiving service; the GCM client's checkManifest instead
		// checks the C2D_MESSAGE permission and the receivers guarded by the GCM send permission.
		ComponentName service = new ComponentName(context.getPackageName(), getServiceName(context));
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service.getClassName() + " in the manifest");
		}
	}

	/**
	 * The stored registration id, or "" when not registered.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Makes a new random registration id and stores it at once (senderIds are not used).
	 */
	public static void register(Context context, String... senderIds) {
		// The GCM client's register() instead sends the sender ids to the GCM service, and the id
		// arrives later by broadcast.
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		StringBuilder id = new StringBuilder("APA91b");
		for (int i = 0; i < random.length; i++) {
			id.append(Character.forDigit((random[i] >> 4) & 0x0F, 16));
			id.append(Character.forDigit(random[i] & 0x0F, 16));
		}
		prefs(context).edit().putString(PROPERTY_REG_ID, id.toString()).putBoolean(PROPERTY_ON_SERVER, false)
				.commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Host side: pushes message to the app. Like a real push it reaches only a registered app.
	 * Returns true when the receiving service was started.
	 */
	public static boolean deliver(Context context, String message) {
		if (!isRegistered(context)) {
			return false;
		}
		Intent intent = new Intent(INTENT_FROM_GCM_MESSAGE);
		intent.setClassName(context.getPackageName(), getServiceName(context));
		intent.putExtra(EXTRA_MESSAGE, message);
		return context.startService(intent) != null;
	}

	private static String getServiceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
