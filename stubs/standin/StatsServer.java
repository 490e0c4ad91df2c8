// Stand-in for the app's usage statistics server, which can't be had here: a small working
// replacement on loopback that accepts the form POST StatsReporter sends and keeps each
// jsonDataPayload it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsServer {
	private final HttpServer server;
	private final List<String> payloads = new ArrayList<>();

	public StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/savestats.php", this::handle);
		server.start();
	}

	/** the address to give the app's stats.url setting */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/savestats.php";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> payloads() {
		return new ArrayList<>(payloads);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 405;
		if (exchange.getRequestMethod().equals("POST")) {
			code = 400;
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2 && parts[0].equals("jsonDataPayload")) {
					synchronized (this) {
						payloads.add(URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
					}
					code = 200;
				}
			}
		}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}
}
