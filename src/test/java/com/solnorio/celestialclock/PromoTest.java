/*
 * Tests the promo code path of the purchase dialog over real HTTP. For the whole class, a separate
 * Java process runs PromoServer.java on a free port, and each test points the app at a URL through
 * the celestialclock.promo.url system property, which an @After hook clears. submit types a code,
 * clicks submit, and pumps both real time and the Robolectric looper until the info text leaves
 * its waiting state. Other tests point at a port with nothing listening or drop the active
 * network, and an in-process HttpServer checks how sendScore reads pages.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The promo code, sent to the promo server's stand-in started as README says. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	/**
	 * One server process and its port are shared by every test in the class, and the process is
	 * destroyed after the class.
	 */
	static Process server;
	static int port;

	static int freePort() throws Exception {
		// Binding port 0 makes the OS pick an unused port; the socket is closed at once so a
		// server can listen there, or so nothing does.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void startTheStandIn() throws Exception {
		port = freePort();
		// Uses the same JDK's java launcher to run the server's source file directly; inheritIO
		// mixes its output into the test's.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/promo/PromoServer.java", Integer.toString(port)).inheritIO().start();
		// Polls up to 300 times at 100 ms intervals, about 30 seconds in all, until a TCP connect
		// succeeds; a refused connect means the server is not listening yet.
		for (int i = 0; i < 300; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		fail("the promo stand-in did not start");
	}

	@AfterClass
	public static void stopTheStandIn() {
		server.destroy();
	}

	@After
	public void defaultServer() {
		// Clearing the property after each test keeps one test's URL from reaching the next.
		System.clearProperty("celestialclock.promo.url");
	}

	static void pointAt(int port) {
		// The app requests this path on the loopback port.
		System.setProperty("celestialclock.promo.url", "http://127.0.0.1:" + port + "/site_cc/pages/data02.php");
	}

	static Dialog promoDialog(MainActivity main) {
		// Reaches the promo dialog through the purchase dialog's promo button, then reads it from
		// the billing adapter's field rather than from latestDialog.
		Dialog purchase = BillingTest.purchaseDialog(main);
		click(purchase, R.id.B_purchase_promo);
		Dialog promo = adapter(main).mCCBillingAdapter.D_PromoDialog;
		assertTrue(promo.isShowing());
		return promo;
	}

	// Submits the code and waits, a bounded time, for the answer to show.
	static String submit(Dialog promo, String code) throws Exception {
		((EditText) promo.findViewById(R.id.ET_promo_code)).setText(code);
		TextView info = (TextView) promo.findViewById(R.id.TV_promo_cjminfo);
		// Clearing the text makes an empty text count as still waiting, like "Please wait", so the
		// loop cannot return the previous answer.
		info.setText("");
		click(promo, R.id.B_promo_submit);
		// Runs at most 200 rounds of 50 ms real sleep plus 50 ms of looper time, about 10 seconds;
		// this lets the background request finish and its result run on the main looper.
		for (int i = 0; i < 200 && (info.getText().toString().startsWith("Please wait") || info.getText().length() == 0); i++) {
			Thread.sleep(50);
			advance(50);
		}
		return info.getText().toString();
	}

	@Test
	public void theStandInRefusesEveryCode() throws Exception {
		pointAt(port);
		MainActivity main = startClock();
		Dialog promo = promoDialog(main);
		assertEquals("This code is not valid :( ", submit(promo, "FRIEND-2024"));
		// Even an empty code gets the same refusal, trailing space included.
		assertEquals("This code is not valid :( ", submit(promo, ""));
		click(promo, R.id.B_promo_cancel);
		assertFalse(promo.isShowing());
		assertFalse(BillingTest.hasUpgrade());
	}

	@Test
	public void noNetworkAndNoServerShowTheirOwnText() throws Exception {
		// A freshly freed port has nothing listening, so the request fails and the dialog reports
		// that there is no body.
		pointAt(freePort());
		MainActivity main = startClock();
		Dialog promo = promoDialog(main);
		assertEquals("Data Result Error (no body)", submit(promo, "FRIEND-2024"));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the dialog shows a different message from the
		// failed-request one.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Internet Access Needed", submit(promo, "FRIEND-2024"));
		assertFalse(BillingTest.hasUpgrade());
	}

	@Test
	public void sendScoreReadsTheCodeInTheBody() throws Exception {
		// A loopback server on an OS-chosen port answers by the query's ending: a page with an
		// unclosed body for "open", no body tag for "bare", and a closed body otherwise.
		HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pages.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String page = query.endsWith("open") ? "<html><body>4" : query.endsWith("bare") ? "no page here" : "<body>8</body>";
			byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(bytes);
			}
		});
		pages.start();
		try {
			pointAt(pages.getAddress().getPort());
			MainActivity main = startClock();
			Dialog promo = promoDialog(main);
			// A separate promo adapter is built on the same dialog so that sendScore can be called
			// directly.
			CCPromoAdapter promoAdapter = new CCPromoAdapter(main, promo, false);
			assertEquals(8, promoAdapter.sendScore("?v01=short"));
			assertEquals(4, promoAdapter.sendScore("?v01=open"));
			// Per these asserts, sendScore returns the number after <body>, closed or not, and 1
			// when the page has no body tag.
			assertEquals(1, promoAdapter.sendScore("?v01=bare"));
		} finally {
			// Stopping with no delay frees the port even when an assert has failed.
			pages.stop(0);
		}
	}
}
