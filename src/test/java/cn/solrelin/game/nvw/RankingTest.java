/*
 * Checks the ranking screen against a local HTTP server. pointServerAt writes the server's address
 * into the manifest meta-data "rankingServer". openBoard goes from the welcome screen's Ranking
 * button to GameRankingActivity and waits until its WebView has loaded a URL. One test holds the
 * score submit until the screen is up, then checks the submitted query and the board URL. The
 * other points at a port with nothing listening and still expects the board.
 */
package cn.solrelin.game.nvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	private HttpServer server;

	/** Points the manifest's ranking server setting at this machine's port. */
	private void pointServerAt(int port) {
		Context app = GameHost.app();
		// Changes the package info that Robolectric keeps, so later reads of the application
		// meta-data see the local address.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("rankingServer", "http://127.0.0.1:" + port);
	}

	/**
	 * Opens the board from the welcome screen's Ranking button and waits for the page to load.
	 * A submit held by the server until the screen is up lets the page be seen to wait for the
	 * main thread.
	 */
	private String openBoard(CountDownLatch submitHeld) throws InterruptedException {
		GameWelcomeActivity welcome = Robolectric.setupActivity(GameWelcomeActivity.class);
		welcome.findViewById(R.id.btnRanking).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GameRankingActivity.class.getName(), intent.getComponent().getClassName());
		Activity board = Robolectric.buildActivity(GameRankingActivity.class, intent).setup().get();
		// The screen's first content child is the WebView whose loads are checked.
		WebView web = (WebView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		// Releases the held submit, then waits up to 5 seconds (250 × 20 ms) while nothing has
		// loaded and the main looper has nothing queued. The assert that follows checks that the
		// load is posted to the main thread, not made from the submit's thread.
		if (submitHeld != null) {
			submitHeld.countDown();
			for (int i = 0; i < 250 && shadowOf(web).getLastLoadedUrl() == null
					&& shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			assertNull("loaded off the main thread", shadowOf(web).getLastLoadedUrl());
		}
		// Runs the main looper every 20 ms, up to 250 times, until a URL is loaded; the result is
		// null if none comes.
		for (int i = 0; i < 250 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void rankingSubmitsTheChallengeBestThenLoadsTheBoard() throws Exception {
		List<String> submitted = new CopyOnWriteArrayList<>();
		CountDownLatch held = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each submit's query and holds the answer until the latch is released or 5
		// seconds pass, then answers 200 with no body.
		server.createContext("/submit", ex -> {
			submitted.add(ex.getRequestURI().getQuery());
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		pointServerAt(port);
		GameHost.app().getSharedPreferences("GameInfo", Context.MODE_PRIVATE).edit()
				.putInt("MODE_Challenge", 2300).commit();

		String url = openBoard(held);

		assertEquals(1, submitted.size());
		// The submitted score is the stored challenge best of 2300, and the board URL goes to
		// /ranking on the same server with sort=desc.
		assertTrue(submitted.get(0), submitted.get(0).matches(
				"device=[-0-9a-f]+&user=null&score=2300&difficulty=1&game=solrelin-nvw"));
		assertTrue(url, url.startsWith("http://127.0.0.1:" + port + "/ranking?device="));
		assertTrue(url, url.endsWith("&difficulty=1&sort=desc&game=solrelin-nvw&package=cn.solrelin.game.nvw"));
	}

	@Test
	public void boardLoadsEvenWhenNoServerAnswers() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a free port on which nothing listens.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		pointServerAt(port);

		assertTrue(openBoard(null).startsWith("http://127.0.0.1:" + port + "/ranking?"));
	}
}
