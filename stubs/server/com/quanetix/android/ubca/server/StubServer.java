/*
 * Stand-in for the publisher's server (the app's base_url setting). The real server can't be had
 * here: this is a small HTTP server of the JDK's own, on a loopback port, started by the start
 * command (AppLauncher) and by the tests that need it. It answers from a content folder and its own
 * state; each job registers the requests it serves in the constructor below.
 */
package com.quanetix.android.ubca.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
	/** The content folder the server answers from. */
	public final File content;
	private final HttpServer http;
	/** The study categories (flash-card decks) of the content folder. */
	final DeckRequests decks;

	public StubServer(File content) throws IOException {
		this.content = content;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		decks = DeckRequests.register(this, http);
		InteractionsAndJournals.register(SyncRequests.register(this, http), http);
		InAppRequests.register(http, content);
		new MedlineHandler(content).register(http);
		MediaRequests.register(this, http);
		http.createContext("/apis", new FavoritesApi(content));
		http.start();
	}

	/** The app's base_url for this server, with its trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The query string's parameters, decoded; a repeated name keeps its last value. */
	static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void replyText(HttpExchange ex, String text) throws IOException {
		reply(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
