/*
 * Fetches pictures over HTTP on a pool of three threads and answers repeat requests from memory.
 * loadDrawable first looks in imageCache. On a miss it queues a task that downloads with
 * loadImageFromUrl, stores the result under the URL as a soft reference, and posts the callback to
 * the main thread through handler. The map is synchronized because pool threads write to it while
 * callers read it.
 */
package iBV.util;

import andon.common.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads pictures by URL on background threads into BitmapDrawables, and keeps them by URL so a
 * second request is answered at once. The connection uses the default TLS trust.
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	/**
	 * Core and maximum pool sizes are equal, so at most three downloads run at once and the rest
	 * wait in the unbounded queue.
	 */
	private static final int THREAD_COUNT = 3;
	/**
	 * In milliseconds. A server that stalls ends in the catch below, which gives a null picture.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** Loaded pictures by URL. */
	public Map<String, SoftReference<Drawable>> imageCache;

	/** Runs the downloads; queued ones may be dropped with getQueue().clear(). */
	public ThreadPoolExecutor executor;

	private Handler handler;

	public AsyncImageLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Bound to the main looper, so callbacks can touch views whichever thread built the
		// loader.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Called on the main thread when a picture has been loaded, with a null drawable when it could
	 * not be.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, int position);
	}

	/**
	 * Returns the picture at imageUrl when it is already loaded. Otherwise starts loading it,
	 * returns null and later calls imageCallback on the main thread.
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final int position,
			final ImageCallback imageCallback) {
		// Read into a local so that a caller setting the public field to null between the check
		// and the get cannot cause a NullPointerException.
		Map<String, SoftReference<Drawable>> cache = imageCache;
		if (cache != null) {
			SoftReference<Drawable> softReference = cache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(context, imageUrl);
				Map<String, SoftReference<Drawable>> cache = imageCache;
				// Failed loads are not cached, so a later request for the same URL tries again.
				if (drawable != null && cache != null) {
					cache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// The callback runs even when drawable is null, so the caller still hears of the
				// failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl, position);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Downloads and decodes the picture; null on any failure.
	 */
	private static Drawable loadImageFromUrl(Context context, String imageUrl) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			// Any status other than 200 counts as a failure. The second getResponseCode call
			// returns the stored code without sending a new request.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "loadImageFromUrl " + imageUrl + " code " + connection.getResponseCode());
				return null;
			}
			in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				Log.e(TAG, "loadImageFromUrl " + imageUrl + " not a picture");
				return null;
			}
			// Passing the resources lets the drawable scale to the screen density.
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			Log.e(TAG, "loadImageFromUrl " + imageUrl + " " + e.getMessage());
			return null;
		} finally {
			// The stream is closed and the connection dropped on every path, including the early
			// returns above.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
