/*
 * The requests to the hosts that the app's code fixes, answered by the stand-in for the publisher's
 * server (stubs/server) once the JVM's hosts file points those names at this machine: the registration
 * form's two posts, the push registration and the licence report. Its state: the ids handed out by
 * the first registration post, the users registered (kept with the users of users.txt), the push
 * ids per customer key and the licence reports received.
 */
package com.quanetix.android.ubca.server;

import com.quanetix.android.ubca.utility.BlockCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class RegistrationRequests {
	/** The initial vector that LoginTask.cipherPass sets. */
	private static final byte[] IV = "KEY_HERE".getBytes();
	/** The text with which LoginTask.cipherPass pads the two ids to the cipher key's 56 characters. */
	private static final String PAD = "Northwind Labs develops next-generation knowledge management "
			+ "systems for healthcare. The company's handheld and Web-based "
			+ "technology platform and information architecture services "
			+ "provide the infrastructure and tools to deploy advanced "
			+ "systems for acquiring, managing, and sharing knowledge.";
	/** The user line of users.txt whose categories a registered user gets. */
	private static final String NEW_USER = "*";

	private final Map<String, ContentBuilder.User> users;
	/** The ids that first registration posts handed out, not yet used by a second. */
	private final Set<String> ids = new HashSet<>();
	private int issued, registered;
	/** The push registration ids, per customer key. */
	public final Map<String, String> pushIds = new ConcurrentHashMap<>();
	/** The query strings of the licence reports received, in order. */
	public final List<String> licenceReports = Collections.synchronizedList(new ArrayList<>());

	private RegistrationRequests(Map<String, ContentBuilder.User> users) {
		this.users = users;
	}

	static RegistrationRequests register(SyncRequests sync, HttpServer http) {
		RegistrationRequests requests = new RegistrationRequests(sync.content.users);
		http.createContext("/register/gks", requests::registration);
		http.createContext("/register/gusercheck", requests::licenceReport);
		http.createContext("/apis/gcmnotificationregistration", requests::pushRegistration);
		return requests;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return StubServer.query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * The registration: the first post (no itid) answers a new id; the second, with that id as
	 * itid, answers the new customer key of a user with the categories of users.txt's line for new registrations.
	 * Each answer is 200 bytes: its text, NUL-padded, encoded for the form's iuid and ivid.
	 */
	private void registration(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String itid = form.get("itid");
		String answer = "";
		if (itid == null) {
			answer = "id" + ++issued;
			ids.add(answer);
		} else if (ids.remove(itid) && users.containsKey(NEW_USER)) {
			ContentBuilder.User user = new ContentBuilder.User();
			user.key = "reg" + ++registered;
			user.name = form.get("email");
			user.password = "";
			user.categories = users.get(NEW_USER).categories;
			users.put(user.key, user);
			answer = user.key;
		}
		StubServer.reply(ex, 200, "application/octet-stream", encode(answer, form.get("iuid") + form.get("ivid")));
	}

	/** The text, NUL-padded to 200 bytes and encoded as LoginTask.cipherPass decodes it for these ids. */
	private static byte[] encode(String text, String ids) throws IOException {
		String key = ids.length() >= 56 ? ids.substring(0, 56) : ids + PAD.substring(0, 56 - ids.length());
		BlockCipher cipher = new BlockCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key.getBytes());
		byte[] out = new byte[200];
		try {
			cipher.setIv(IV);
			cipher.processBlocks(Arrays.copyOf(text.getBytes(), out.length), 0, out, 0, out.length / 8);
		} catch (Exception e) {
			throw new IOException(e);
		}
		return out;
	}

	/**
	 * The push registration: subcmd register keeps the key's push id, unregister drops it; HTTP
	 * 200 is the app's success.
	 */
	private void pushRegistration(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String key = form.getOrDefault("ck", "");
		if ("register".equals(form.get("subcmd"))) {
			pushIds.put(key, form.getOrDefault("registrationID", ""));
		} else if ("unregister".equals(form.get("subcmd"))) {
			pushIds.remove(key);
		} else {
			StubServer.reply(ex, 400, "text/plain", new byte[0]);
			return;
		}
		StubServer.replyText(ex, "OK\n");
	}

	/** The licence report (gusercheck): kept; the app ignores the answer. */
	private void licenceReport(HttpExchange ex) throws IOException {
		licenceReports.add(ex.getRequestURI().getRawQuery());
		StubServer.replyText(ex, "OK\n");
	}
}
