/*
 * Part of the stand-in for the publisher's server (see StubServer): the in-app purchase, preview
 * and activation requests. It answers from the
 * content folder (in_app_actions.txt: the actions on sale per creator id; users.txt: the customer
 * keys, those of users named preview-N being preview keys) and its own state (the nonces issued,
 * the preview keys handed out). A preview key is "inactive", an account's key "active". The
 * store's signature on a purchase can't be checked here, so a purchase changes no key's status.
 */
package com.quanetix.android.ubca.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InAppRequests {
	private final File content;
	/** The customer keys of users.txt, with their status. */
	private final Map<String, String> keys = new LinkedHashMap<>();
	/** The preview keys not yet handed out. */
	private final List<String> previewKeys = new ArrayList<>();
	/** Purchase nonces issued and not yet used. */
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();

	private InAppRequests(File content) throws IOException {
		this.content = content;
		for (String line : Files.readAllLines(new File(content, "users.txt").toPath(), StandardCharsets.UTF_8)) {
			// customer key|user name|password|categories
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			boolean preview = f[1].trim().startsWith("preview-");
			keys.put(f[0].trim(), preview ? "inactive" : "active");
			if (preview) previewKeys.add(f[0].trim());
		}
	}

	static void register(HttpServer http, File content) throws IOException {
		InAppRequests r = new InAppRequests(content);
		http.createContext("/apis/in_app_action", r::actions);
		http.createContext("/apis/google_in_app_purchase_service", r::purchase);
		http.createContext("/apis/jop", r::previewKey);
		http.createContext("/apis/activate-account", r::activationPage);
	}

	/** The actions on sale for the creator id, as a JSON array. */
	private void actions(HttpExchange ex) throws IOException {
		String cid = StubServer.query(ex.getRequestURI().getRawQuery()).get("cid");
		StringBuilder json = new StringBuilder("[");
		File file = new File(content, "in_app_actions.txt");
		List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
		for (String line : lines) {
			// creator id|product id|type|title (iap) or message|url (other types)
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (!f[0].equals(cid)) continue;
			if (json.length() > 1) json.append(',');
			json.append("{\"product_id\":").append(quote(f[1])).append(",\"type\":").append(quote(f[2]));
			if (f[2].equals("iap")) {
				json.append(",\"title\":").append(quote(f[3]));
			} else {
				json.append(",\"message\":").append(quote(f[3])).append(",\"url\":").append(quote(f[4]));
			}
			json.append('}');
		}
		StubServer.reply(ex, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET with gn=true: a new purchase nonce. POST: the activation of a purchase. */
	private void purchase(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			String nonce = UUID.randomUUID().toString().replace("-", "");
			nonces.add(nonce);
			StubServer.replyText(ex, nonce);
			return;
		}
		Map<String, String> form = StubServer.query(readBody(ex));
		String data = form.getOrDefault("IN_APP_PURCHASE_DATA", "");
		Matcher m = Pattern.compile("\"developerPayload\"\\s*:\\s*\"([^\"]*)\"").matcher(data);
		// the payload is "<nonce>:<activation key>:<device id>"
		String[] payload = m.find() ? m.group(1).split(":", -1) : new String[0];
		if (payload.length < 2 || !nonces.remove(payload[0])) {
			StubServer.replyText(ex, "error: unknown purchase");
			return;
		}
		String key = payload[1];
		if (!keys.containsKey(key)) {
			StubServer.replyText(ex, "error: unknown customer key");
			return;
		}
		StubServer.reply(ex, 200, "application/json", keyJson(key, baseUrl(ex) + "apis/activate-account?akey=" + key)
				.getBytes(StandardCharsets.UTF_8));
	}

	/** The next preview key not yet handed out, for an inventory id. */
	private synchronized void previewKey(HttpExchange ex) throws IOException {
		String ivid = StubServer.query(ex.getRequestURI().getRawQuery()).get("ivid");
		if (ivid == null || ivid.isEmpty() || previewKeys.isEmpty()) {
			StubServer.replyText(ex, "{\"status\":\"0\"}");
		} else {
			StubServer.replyText(ex, "{\"status\":\"1\",\"customer_key\":" + quote(previewKeys.remove(0)) + "}");
		}
	}

	/** The activation page of a key; a known key's page carries its JSON. */
	private void activationPage(HttpExchange ex) throws IOException {
		String key = StubServer.query(ex.getRequestURI().getRawQuery()).get("akey");
		String body = key != null && keys.containsKey(key)
				? "<html><body><script>var result = " + keyJson(key, null) + ";</script></body></html>"
				: "<html><body><p>This activation key is not known.</p></body></html>";
		StubServer.reply(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private String keyJson(String key, String activationUrl) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("customer_key", key);
		fields.put("key_status", keys.get(key));
		if (activationUrl != null) fields.put("activation_url", activationUrl);
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (json.length() > 1) json.append(',');
			json.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return json.append('}').toString();
	}

	private static String baseUrl(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	private static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String quote(String s) {
		StringBuilder q = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') q.append('\\').append(c);
			else if (c < ' ') q.append(String.format("\\u%04x", (int) c));
			else q.append(c);
		}
		return q.append('"').toString();
	}
}
