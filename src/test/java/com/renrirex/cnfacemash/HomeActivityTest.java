/*
 * Robolectric tests of the home screen: sign-in and its retry, the back confirmation, the settings
 * menu, choosing and saving a school, and the points gate before the billboard.
 */
package com.renrirex.cnfacemash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.utils.PrefHelper;

import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.FaceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	@Test
	public void startSignsInAndRestoresTheSavedSchool() throws Exception {
		// Written before home(), so the screen finds them at start.
		saveSchool("1002", "清华大学");
		HomeActivity home = home();
		// Sign-in against FaceServer ends without an alert.
		assertNull(settle(0));
		assertEquals("清华大学", ((TextView) home.findViewById(R.id.school_title)).getText().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void startClosesWithoutDeviceId() {
		// Built without home(), so no device id is set and the screen closes at once.
		assertTrue(Robolectric.buildActivity(HomeActivity.class).setup().get().isFinishing());
	}

	@Test
	public void failedSignInOffersExitAndRetry() throws Exception {
		// With the server down, sign-in fails and shows an alert whose cancel reads 退出.
		FaceServer.stop();
		HomeActivity home = home();
		Dialog failed = settle(0);
		assertEquals("退出", text(failed, R.id.cancel));
		FaceServer.start();
		int before = shown();
		failed.findViewById(R.id.submit).performClick();
		// Once the server is back, retry signs in and leaves no alert.
		assertNull(settle(before));
		assertFalse(home.isFinishing());

		FaceServer.stop();
		HomeActivity second = home();
		// A second home screen fails again; waiting past one more dialog than before skips those
		// the first screen showed, and cancel closes the screen.
		settle(before + 1).findViewById(R.id.cancel).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void backClosesOnlyOnConfirm() throws Exception {
		HomeActivity home = home();
		settle(0);
		// Back opens a confirm dialog instead of closing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否真的退出程序?", text(showing(), R.id.title));
		// Cancel keeps the screen; submit on a second confirm closes it.
		showing().findViewById(R.id.cancel).performClick();
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		showing().findViewById(R.id.submit).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsOpensAboutAndUpCloses() throws Exception {
		HomeActivity home = home();
		shadowOf(home).clickMenuItem(R.id.menu_setting);
		Intent about = shadowOf(home).getNextStartedActivity();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about text is the app name, a space and the version name.
		assertEquals("cnfacemash 1.0", ((TextView) activity.findViewById(R.id.about_text)).getText().toString());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chosenSchoolIsSavedAndShown() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.select_school).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
		ListView list = (ListView) location.findViewById(R.id.location_listview);
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 opens that province's schools: the title names it and the list shows its three
		// schools.
		list.performItemClick(null, 0, 0);
		assertEquals("北京 高校", location.getSupportActionBar().getTitle());
		assertEquals(3, list.getAdapter().getCount());
		// Back from the school list returns to the four provinces without closing the screen.
		location.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, list.getAdapter().getCount());
		assertFalse(location.isFinishing());
		// Province row 1, then school row 1; picking a school closes the location screen with its
		// result.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		assertTrue(location.isFinishing());
		Intent result = shadowOf(location).getResultIntent();
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("上海交通大学", ((TextView) home.findViewById(R.id.school_title)).getText().toString());
		// The chosen school's id is saved to preferences as well as shown.
		assertEquals("2002", PrefHelper.getInstance(home).getSchoolId());
	}

	@Test
	public void billboardNeedsPointsOrAnUnlockedDevice() throws Exception {
		saveSchool("1001", "北京大学");
		HomeActivity home = home();
		LinearLayout billboard = (LinearLayout) home.findViewById(R.id.face_billboard);
		billboard.performClick();
		// With 0 points an alert asks for 150; submit shows a toast and opens nothing.
		assertTrue(text(showing(), R.id.title).startsWith("你当前积分为0,查看学校排名需要150个积分"));
		showing().findViewById(R.id.submit).performClick();
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// With 150 points the click spends all of them, opens the billboard for the saved school
		// and shows a success toast.
		YoumiPointsManager.awardPoints(home, 150);
		billboard.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(FaceBillBoardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("sid"));
		assertEquals(0, YoumiPointsManager.queryPoints(home));
		TextView toast = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("成功激活!", toast.getText().toString());

		// Once unlocked, a click opens the billboard again with no points left.
		billboard.performClick();
		assertEquals(FaceBillBoardActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static void saveSchool(String id, String name) {
		PrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSchoolId(id);
		PrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSchoolName(name);
	}
}
