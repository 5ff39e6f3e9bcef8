/*
 * Drives the app through the AppTest helpers, then reads from the screen itself: the school title,
 * the label of each of the four menu buttons and, when a dialog is still open, that dialog's title
 * and button texts; last it draws the whole window into a PNG.
 */
package com.renrirex.cnfacemash;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: the server stand-in up, a device id set, HomeActivity launched and run
 * until sign-in has ended; prints what the home screen shows and saves its picture to
 * target/home.png. The README's start command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = home();
		// A null result is reported as a successful sign-in, and any dialog still open as a
		// failure.
		Dialog dialog = settle(0);
		System.out.println("== home screen, after sign-in " + (dialog == null ? "succeeded" : "failed"));
		System.out.println("school: " + ((TextView) home.findViewById(R.id.school_title)).getText());
		for (int id : new int[] { R.id.select_school, R.id.face_pk, R.id.face_billboard, R.id.face_province }) {
			// Each menu button must be a LinearLayout whose first child is a TextView, or these
			// casts throw ClassCastException.
			System.out.println("button: " + ((TextView) ((LinearLayout) home.findViewById(id)).getChildAt(0)).getText());
		}
		if (dialog != null) {
			System.out.println("dialog: " + text(dialog, R.id.title) + " [" + text(dialog, R.id.cancel) + "] ["
					+ text(dialog, R.id.submit) + "]");
		}
		View screen = home.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException when the decor view has not been laid out
		// yet, because a width or height of 0 is rejected.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Opening the file fails if the target directory is missing, and try-with-resources closes
		// the file even when compress throws; for PNG the quality value of 100 is ignored, since
		// the format is lossless.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/home.png");
	}
}
