// Stand-in for the app's push server (the owner's back end, not to be had here): an HTTP
// server on this machine, at the app's push_url setting, that takes the app's form posts,
// issues one registration id a device, counts app and push opens and keeps the pictures.
package pushserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PushServer {
	public static final Map<String, String> registrations = new TreeMap<>();
	public static final Map<String, Integer> pushOpens = new TreeMap<>();
	public static final Map<String, String> pictures = new TreeMap<>();
	public static int opens;
	private static HttpServer server;

	public static synchronized void start(String url) throws IOException {
		if (server == null) {
			URI uri = URI.create(url);
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", PushServer::handle);
			server.start();
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		String answer = "ok";
		switch (path) {
			case "/register":
				answer = registrations.computeIfAbsent(form.get("device_id"), device -> "reg-" + (registrations.size() + 1));
				break;
			case "/open":
				opens++;
				break;
			case "/stats":
				pushOpens.merge(form.get("push_id"), 1, Integer::sum);
				break;
			default:
				pictures.put(path + form.get("name"), form.get("picture"));
		}
		byte[] body = answer.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static synchronized String records() {
		return "registrations " + registrations + ", app opens " + opens + ", push opens " + pushOpens + ", pictures " + pictures.keySet();
	}
}
