/*
 * Stand-in for the publisher's server (the app's base_url setting) and for the hosts that the app's
 * code fixes (the JVM's hosts file points their names at this machine). The real servers can't be
 * had here: this is a small HTTP server of the JDK's own behind a front (Front) that answers http
 * and https on a free loopback port (base_url) and on ports 80 and 443, started by the start command
 * (AppLauncher) and by the tests that need it. It answers from a content folder and its own state;
 * each job registers the requests it serves in the constructor below.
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
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
	/** The content folder the server answers from. */
	public final File content;
	private final HttpServer http;
	/** The front's ports: base_url's, then the fixed hosts' 80 and 443. */
	private final List<ServerSocket> fronts = new ArrayList<>();
	/** The study categories (flash-card decks) of the content folder. */
	final DeckRequests decks;
	/** The content sync requests, with the keep records received. */
	public final SyncRequests sync;
	/** The fixed hosts' registration, push registration and licence report requests. */
	public final RegistrationRequests registrations;

	public StubServer(File content) throws IOException {
		this.content = content;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (int port : new int[] {0, 80, 443}) fronts.add(Front.listen(port, http.getAddress()));
		decks = DeckRequests.register(this, http);
		sync = SyncRequests.register(this, http);
		InteractionsAndJournals.register(sync, http);
		registrations = RegistrationRequests.register(sync, http);
		InAppRequests.register(http, content);
		new MedlineHandler(content).register(http);
		MediaRequests.register(this, http);
		http.createContext("/apis", new FavoritesApi(content));
		http.start();
	}

	/** The app's base_url for this server, with its trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + fronts.get(0).getLocalPort() + "/";
	}

	public void stop() {
		for (ServerSocket front : fronts) {
			try {
				front.close();
			} catch (IOException ignored) {
				// closed already
			}
		}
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
