/*
 * STAND-IN for the promo-code server. That server grants the upgrade, so it is a licence server,
 * and this stand-in always refuses: every request, whatever its code, gets a page whose body is
 * the refusal code 7, in the form CCPromoAdapter.sendScore parses.
 *
 * Start it on this machine's loopback address, on the port it is given:
 *   java stubs/promo/PromoServer.java 8099
 * and point the app at it with the system property
 *   celestialclock.promo.url=http://127.0.0.1:8099/site_cc/pages/data02.php
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PromoServer {

	static final String REFUSAL_PAGE = "<html><body>7</body></html>";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] page = REFUSAL_PAGE.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		});
		server.start();
		System.out.println("Promo stand-in refusing every code on http://127.0.0.1:" + port + "/");
	}
}
