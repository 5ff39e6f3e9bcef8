/*
 * Sets a cached bitmap at once, or sets the placeholder and queues a (url, view) job. One daemon
 * worker takes jobs in order, fetches each through getBitmap and hands the result to the UI thread
 * with runOnUiThread. The worker and direct callers of getBitmap fill the same cache. Callers must
 * set each view's tag to its URL before DisplayImage, since the worker sets a picture only while
 * the URL still matches the tag.
 */
package com.renrirex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shows pictures from their URLs: the placeholder first, then the picture that its own worker
 * thread downloads. Loaded pictures stay in memory. A picture is set only while the view's tag
 * still holds its URL, so a recycled view shows the picture it was last asked for.
 */
public class ImageLoader {

	private final Activity activity;
	private final int placeholder;
	/**
	 * Synchronized because the worker and other threads use it; nothing is ever evicted.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Each job is a two-element array: the URL at 0 and the ImageView at 1.
	 */
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private final Thread worker = new Thread(new Runnable() {
		public void run() {
			try {
				while (true) {
					Object[] job = queue.take();
					final String url = (String) job[0];
					final ImageView imageView = (ImageView) job[1];
					final Bitmap bitmap = getBitmap(url);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// A null bitmap leaves the placeholder in place; a view since reused
							// for another URL keeps that newer request.
							if (bitmap != null && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread ends the worker.
			}
		}
	});

	public ImageLoader(Context context, Activity activity, int placeholder) {
		this.activity = activity;
		this.placeholder = placeholder;
		// Daemon state must be set before start; as a daemon the worker doesn't keep the process
		// alive.
		worker.setDaemon(true);
	}

	public void DisplayImage(String url, ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(placeholder);
			// The worker starts with the first download that it is given.
			if (worker.getState() == Thread.State.NEW) {
				// A thread starts only once; after stopThread it is TERMINATED, so later jobs are
				// queued but never run.
				worker.start();
			}
			queue.add(new Object[] { url, imageView });
		}
	}

	/**
	 * Downloads the picture, or takes it from memory; null when it can't be had.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// Any failure, a malformed URL or a network error included, gives null and caches
				// nothing.
				return null;
			}
			// decodeStream gives null for data it can't decode; that is not cached, so the next
			// call downloads again.
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void stopThread() {
		// The interrupt breaks the worker out of take, which ends its loop.
		worker.interrupt();
	}
}
