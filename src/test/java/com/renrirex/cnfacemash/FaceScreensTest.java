/*
 * Robolectric tests that drive the PK, billboard and picture screens end to end. Screens are
 * chained as the app chains them: a test reads the intent one activity started, builds the next
 * from it and passes results back by hand. Most tests talk to FaceServer. The others stop it and
 * answer one path on loopback port 80 with scripted bodies, to reach the failure and retry
 * branches.
 */
package com.renrirex.cnfacemash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.cnfacemash.app.App;
import com.renrirex.cnfacemash.httprequest.FaceMashHttprequest;
import com.renrirex.cnfacemash.httprequest.RequestResultListner;
import com.renrirex.model.FaceItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.FaceServer;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest extends AppTest {

	@Test
	public void schoolVoteRaisesTheWinnerToTheTopOfTheBillboard() throws Exception {
		HomeActivity home = home();
		// Waits for sign-in to end before the PK screen is opened.
		settle(0);
		// Province row 2, then its school row 0, which the next assert shows is 中山大学.
		FacePKActivity pk = pick(home, R.id.face_pk, 2, 0);
		final ImageView p1 = (ImageView) pk.findViewById(R.id.p1_img);
		String winner = p1.getTag().toString().split("/")[4];
		assertEquals("中山大学", FaceServer.players.get(winner).school);
		assertEquals(FaceServer.players.get(winner).department, text(pk, R.id.p1_title));
		// Waits until the drawable is the 240-pixel-wide picture, so the click below votes on a
		// shown pair.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p1.getDrawable().getIntrinsicWidth() == 240;
			}
		});
		int before = shown();
		p1.performClick();
		// Null means no alert remains: the vote went through and the next pair loaded.
		assertNull(settle(before));

		FaceBillBoardActivity board = open(FaceBillBoardActivity.class,
				new Intent().putExtra("sid", "3001").putExtra("school", "中山大学"));
		GridView grid = (GridView) board.findViewById(R.id.thumbs);
		assertEquals(3, grid.getAdapter().getCount());
		// The winner's thumbnail is in the first cell after one vote.
		assertTrue(face(grid, 0).getImg().contains("/" + winner + "/small"));
		grid.performItemClick(null, 0, 0);
		// A cell click opens the picture screen with the medium-size URL of that player.
		assertTrue(shadowOf(board).getNextStartedActivity().getStringExtra("url").contains("/" + winner + "/medium"));

		before = shown();
		// menu_boy reloads the board without an alert; it still has three cells, the third with
		// 3001-0- in its image path.
		shadowOf(board).clickMenuItem(R.id.menu_boy);
		assertNull(settle(before));
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(face(grid, 2).getImg().contains("3001-0-"));
	}

	@Test
	public void refusedVoteOffersSkipWithNoProgressLeft() throws Exception {
		home();
		settle(0);
		// Single-school PK, with the pair drawn for 北京大学.
		App.isProvincePK = false;
		FacePKActivity pk = open(FacePKActivity.class, new Intent().putExtra("school", "北京大学"));
		// A token the server won't accept makes the vote come back refused.
		App.xsrf = "forged";
		int before = shown();
		pk.findViewById(R.id.p2_img).performClick();
		Dialog refused = settle(before);
		assertEquals("跳过", text(refused, R.id.cancel));
		// Exactly one dialog open means the progress dialog was dismissed before the refusal alert
		// appeared.
		int open = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			open += dialog.isShowing() ? 1 : 0;
		}
		assertEquals(1, open);
		before = shown();
		// Skipping loads another pair without an alert, still from the same school.
		refused.findViewById(R.id.cancel).performClick();
		assertNull(settle(before));
		assertEquals("北京大学", FaceServer.players.get(pk.findViewById(R.id.p1_img).getTag().toString().split("/")[4]).school);
	}

	@Test
	public void provincePkShowsSchoolsAndVotes() throws Exception {
		HomeActivity home = home();
		settle(0);
		// Province PK takes only one row, the province; row 3 is 湖北.
		FacePKActivity pk = pick(home, R.id.face_province, 3);
		assertEquals("湖北评比", pk.getSupportActionBar().getTitle());
		String p2 = pk.findViewById(R.id.p2_img).getTag().toString().split("/")[4];
		// The player belongs to province 4, and the title under the picture names the player's
		// school rather than the department.
		assertEquals(4, FaceServer.players.get(p2).province);
		assertEquals(FaceServer.players.get(p2).school, text(pk, R.id.p2_title));
		int before = shown();
		pk.findViewById(R.id.p2_img).performClick();
		assertNull(settle(before));
		// The winner's rating ends above 1500 after the vote.
		assertTrue(FaceServer.players.get(p2).rating > 1500);
	}

	@Test
	public void billboardRetriesAfterFailuresAndItsFirstCellMayHaveNoPicture() throws Exception {
		// Two 404s, then a page of three participants where only the second div has a background
		// URL.
		HttpServer page = serve("/billboard", answers(null, null, "<div class=\"participant\"><div></div><p>数学系</p></div>"
				+ "<div class=\"participant\"><div style=\"background:url(http://x/a/small.png)\"></div><p>外语系</p></div>"
				+ "<div class=\"participant\"><div></div><p>中文系</p></div>"));
		try {
			FaceBillBoardActivity board = Robolectric.buildActivity(FaceBillBoardActivity.class,
					new Intent().putExtra("sid", "9").putExtra("school", "测试")).setup().get();
			// The first load gets a 404 and shows an alert whose cancel reads 返回.
			Dialog failed = settle(0);
			assertEquals("返回", text(failed, R.id.cancel));
			// Retry 1 gets the second 404 and a new alert; retry 2 gets the page and leaves no
			// alert.
			for (int i = 0; i < 2; i++) {
				int before = shown();
				failed.findViewById(R.id.submit).performClick();
				failed = settle(before);
			}
			assertNull(failed);
			GridView grid = (GridView) board.findViewById(R.id.thumbs);
			// The third cell pairs 中文系 with the page's only background URL.
			assertEquals("中文系", face(grid, 2).getDepartment());
			assertEquals("http://x/a/small.png", face(grid, 2).getImg());
			// The first cell has no picture, so a click on it starts no activity.
			grid.performItemClick(null, 0, 0);
			assertNull(shadowOf(board).getNextStartedActivity());
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void pkOffersRetryForAnAnswerThatIsNoPair() throws Exception {
		String pair = "{\"p1\":{\"_id\":\"a\",\"department\":\"数学系\",\"avatar_large\":\"http://x/a.png\"},"
				+ "\"p2\":{\"_id\":\"b\",\"department\":\"外语系\",\"avatar_large\":\"http://x/b.png\"}}";
		// The first answer has no p2, and the screen treats it as a failed load; the retry gets a
		// full pair.
		HttpServer page = serve("/players", answers("{\"p1\":{}}", pair));
		try {
			App.isProvincePK = false;
			final FacePKActivity pk = Robolectric.buildActivity(FacePKActivity.class,
					new Intent().putExtra("school", "测试")).setup().get();
			Dialog failed = settle(0);
			assertEquals("返回", text(failed, R.id.cancel));
			// Retry; the screen fills once the second answer arrives.
			failed.findViewById(R.id.submit).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(pk, R.id.p2_title).equals("外语系");
				}
			});
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void requestsStartedTogetherBothFinish() throws Exception {
		// Each handler counts down, then waits up to 5 s for the other, so no answer goes out
		// until both requests are in flight.
		final CountDownLatch both = new CountDownLatch(2);
		final HttpHandler answer = answers("ok");
		HttpServer page = serve("/players", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				both.countDown();
				try {
					both.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				// Both are answered "ok"; had the requests run one after the other, the first
				// would wait the full 5 s before the second was sent.
				answer.handle(exchange);
			}
		});
		try {
			final List<String> results = new ArrayList<String>();
			for (int i = 0; i < 2; i++) {
				// Two separate request objects, both started before either finishes.
				FaceMashHttprequest request = FaceMashHttprequest.requestWithURL("http://www.votesite.example/players");
				request.setRequestResultListner(new RequestResultListner() {
					public void onloadStart() {
					}

					public void onloadFinished(String responseStr, List<Cookie> cookies) {
						results.add(responseStr);
					}

					public void onloadFailed() {
						results.add("failed");
					}
				});
				request.startAsynchronous();
			}
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return results.size() == 2;
				}
			});
			// Both listeners report "ok", so neither request was lost or failed.
			assertEquals(Arrays.asList("ok", "ok"), results);
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void pictureZoomsOnADragThenPansOnceTheDragHasEnded() throws Exception {
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class,
				new Intent().putExtra("url", "http://www.campusrank.example/img/2001-1-0/medium.png")).setup().get();
		final ImageView picture = (ImageView) view.findViewById(R.id.picture);
		// Waits for the picture and for no dialog to be showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null && showing() == null;
			}
		});
		float[] start = values(picture);
		// A 100-pixel drag upward enlarges the picture, the mode a fresh screen starts in.
		drag(picture, 0, -100);
		float[] zoomed = values(picture);
		assertTrue(zoomed[Matrix.MSCALE_X] > start[Matrix.MSCALE_X]);
		// A second drag, with no menu pick between, keeps the scale and moves the picture left.
		drag(picture, -60, 0);
		float[] panned = values(picture);
		assertEquals(zoomed[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.0001f);
		assertTrue(panned[Matrix.MTRANS_X] < zoomed[Matrix.MTRANS_X]);
		// After menu_zoom, a drag zooms again.
		shadowOf(view).clickMenuItem(R.id.menu_zoom);
		drag(picture, 0, -100);
		assertTrue(values(picture)[Matrix.MSCALE_X] > panned[Matrix.MSCALE_X]);
		shadowOf(view).clickMenuItem(android.R.id.home);
		assertTrue(view.isFinishing());
	}

	/** Taps the home button, picks these rows of the location list and opens the PK screen that follows. */
	private static FacePKActivity pick(HomeActivity home, int button, int... rows) throws Exception {
		home.findViewById(button).performClick();
		// The location screen's intent, used to build it and to return its result.
		Intent pick = shadowOf(home).getNextStartedActivity();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
		// Each click passes the row index as both position and id.
		for (int row : rows) {
			((ListView) location.findViewById(R.id.location_listview)).performItemClick(null, row, row);
		}
		// Delivers the location result to home as if the location screen had returned, which makes
		// home start the PK screen.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
		return open(FacePKActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** Stops the server stand-in and serves this path on port 80 with the handler, a thread for each request. */
	private static HttpServer serve(String path, HttpHandler handler) throws IOException {
		// Frees port 80 for the scripted server.
		FaceServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext(path, handler);
		// A thread per request lets requests be answered in parallel;
		// requestsStartedTogetherBothFinish holds one handler while the other runs.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Answers with these bodies in turn, the last one from then on; null is a 404. */
	private static HttpHandler answers(final String... bodies) {
		final AtomicInteger asked = new AtomicInteger();
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Calls past the end reuse the last body: answers(null, null, page) serves indices
				// 0, 1, 2, 2 and so on.
				String body = bodies[Math.min(asked.getAndIncrement(), bodies.length - 1)];
				// For a null body the 404 carries the text "null".
				FaceServer.reply(exchange, body == null ? 404 : 200, "text/html; charset=utf-8",
						String.valueOf(body).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	/** Opens the screen and waits until its first load has ended. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		int before = shown();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Opening must leave no alert, so every screen opened this way loaded on its first try.
		assertNull(settle(before));
		return activity;
	}

	private static FaceItem face(GridView grid, int position) {
		return (FaceItem) grid.getAdapter().getItem(position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static float[] values(ImageView picture) {
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		return values;
	}

	/** A one-finger drag through the window, as a user makes it. */
	private static void drag(ImageView picture, float dx, float dy) {
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		// The view's center in window coordinates, where the root view expects touches.
		float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Down at the center; the move and the up both at the center offset by (dx, dy).
			float step = i == 0 ? 0 : 1;
			// Event times 0, 20 and 40 ms.
			MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], x + dx * step, y + dy * step, 0);
			// Sent through the root view, so it reaches the picture's touch listener by normal
			// dispatch.
			picture.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
