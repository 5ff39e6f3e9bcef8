/*
 * Base for the Robolectric tests: before each test it starts FaceServer. Its helpers build the
 * home screen with a device id, run the main looper while waiting for background work, and find
 * which dialog is showing.
 */
package com.renrirex.cnfacemash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.FaceServer;

/** What the tests share: the server stand-in, the device id, and waits on the main looper. */
abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		FaceServer.start();
	}

	static HomeActivity home() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// HomeActivityTest shows that without a device id the home screen finishes at once.
		shadowOf(tm).setDeviceId("860000000000001");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after about 20 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 2000 rounds of 10 ms give about 20 s; each round runs the main looper's pending tasks,
		// so results posted from background threads are delivered.
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checks once more, so a condition still false after the last round fails the test.
		assertTrue(condition.call());
	}

	/** The topmost dialog still showing, or null. */
	static Dialog showing() {
		Dialog top = null;
		// Dialogs come in the order shown, so the last one still showing is the topmost.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				top = dialog;
			}
		}
		return top;
	}

	/**
	 * Waits until more than shownBefore dialogs have been shown and no progress dialog is left
	 * showing; returns the alert dialog then showing, or null.
	 */
	static Dialog settle(final int shownBefore) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new dialog must have appeared, and nothing may show but one with a submit
				// button, which waits out any progress dialog.
				return ShadowDialog.getShownDialogs().size() > shownBefore
						&& (showing() == null || showing().findViewById(R.id.submit) != null);
			}
		});
		return showing();
	}

	/**
	 * Counts every dialog shown since the test began, dismissed ones too.
	 */
	static int shown() {
		return ShadowDialog.getShownDialogs().size();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
