/*
 * Each frame of a fling is a runnable that reposts itself every 16 ms on a handler of the
 * constructing thread. It pans by the velocity times the elapsed seconds, then shrinks the
 * velocity. Zoom, pan and fling all change one matrix and push it to the view after each change.
 */
package com.selraren.mimiai.viewer;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Zooms and pans the picture of an ImageView through its image matrix. Positions and distances
 * are fractions of the view's size; the picture starts where the view's own scale type put it.
 */
public class ZoomControl {

	/** How fast a fling slows: its speed falls by this factor each second. */
	private static final float FLING_DECAY = 0.05f;
	private static final long FRAME_MILLIS = 16;

	private final ImageView mView;
	private final Handler mHandler = new Handler();
	private Matrix mMatrix;
	private float mFlingX, mFlingY;
	private long mLastFrame;

	private final Runnable mFling = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			float seconds = (now - mLastFrame) / 1000f;
			mLastFrame = now;
			pan(mFlingX * seconds, mFlingY * seconds);
			// Example: a 16 ms frame gives 0.05^0.016 ≈ 0.953, about 5% slower per frame.
			float decay = (float) Math.pow(FLING_DECAY, seconds);
			mFlingX *= decay;
			mFlingY *= decay;
			// With vx 1 and vy 0 the fling stops after about 1.5 s, since 0.05^1.54 ≈ 0.01.
			if (Math.abs(mFlingX) + Math.abs(mFlingY) > 0.01f) {
				mHandler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public ZoomControl(ImageView view) {
		mView = view;
	}

	/** Scales the picture by scale about the point (x, y) of the view. */
	public void zoom(float scale, float x, float y) {
		// Example: scale 2 at (0.5, 0.5) on a 400×800 view doubles the picture about the pixel
		// (200, 400).
		matrix().postScale(scale, scale, x * mView.getWidth(), y * mView.getHeight());
		mView.setImageMatrix(mMatrix);
	}

	/** Moves the view over the picture by (dx, dy), so the picture moves the other way. */
	public void pan(float dx, float dy) {
		matrix().postTranslate(-dx * mView.getWidth(), -dy * mView.getHeight());
		mView.setImageMatrix(mMatrix);
	}

	/** Goes on panning at (vx, vy) view sizes per second, slowing until it stops. */
	public void startFling(float vx, float vy) {
		stopFling();
		mFlingX = vx;
		mFlingY = vy;
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFling, FRAME_MILLIS);
	}

	public void stopFling() {
		mHandler.removeCallbacks(mFling);
	}

	private Matrix matrix() {
		if (mMatrix == null) {
			// The view's matrix is copied before the scale type changes, so the picture keeps the
			// place its previous scale type gave it.
			mMatrix = new Matrix(mView.getImageMatrix());
			mView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		return mMatrix;
	}
}
