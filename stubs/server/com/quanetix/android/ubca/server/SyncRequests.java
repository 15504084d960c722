/*
 * The content sync requests of the stand-in for the publisher's server (stubs/server): profile,
 * login, resources, databases, keep records, prebuilt category files. It answers per customer key
 * from the users file
 * and the content that ContentBuilder makes from stubs/content at the server's start; the kept
 * records are its own state.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SyncRequests {
	final ContentBuilder content;
	/** The study categories, whose deck databases the database requests list and serve too. */
	DeckRequests decks;
	/** The entries of the keep requests received, in order. */
	public final List<String> kept = Collections.synchronizedList(new ArrayList<>());

	SyncRequests(ContentBuilder content) {
		this.content = content;
	}

	/** Builds the sample content from the server's content folder and registers the requests. */
	static SyncRequests register(StubServer server, HttpServer http) throws IOException {
		File work = Files.createTempDirectory("stub-content").toFile();
		work.deleteOnExit();
		SyncRequests sync = new SyncRequests(new ContentBuilder(server.content, work, server.baseUrl()));
		sync.decks = server.decks;
		http.createContext("/cogniq/update/profile", ex -> sync.handle(ex, sync::profile));
		http.createContext("/cogniq/update/resource", ex -> sync.handle(ex, sync::resource));
		http.createContext("/cogniq/update/data/", ex -> sync.handle(ex, sync::categoryFile));
		http.createContext("/cogniq/update/keep", ex -> sync.handle(ex, sync::keep));
		http.createContext("/syncdb/profile", ex -> sync.handle(ex, sync::database));
		http.createContext("/login/ub", ex -> sync.handle(ex, sync::login));
		return sync;
	}

	private interface Request {
		void answer(HttpExchange ex, Map<String, String> q) throws IOException;
	}

	private void handle(HttpExchange ex, Request request) throws IOException {
		try {
			request.answer(ex, StubServer.query(ex.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.reply(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private ContentBuilder.User user(String key) {
		return key == null ? null : content.users.get(key);
	}

	private List<ContentBuilder.Category> categories(ContentBuilder.User user) {
		List<ContentBuilder.Category> out = new ArrayList<>();
		for (String name : user.categories) {
			if (content.categories.containsKey(name)) out.add(content.categories.get(name));
		}
		return out;
	}

	/** The profile: OK, the category count, one line a category, one separator line (no decks). */
	private void profile(HttpExchange ex, Map<String, String> q) throws IOException {
		ContentBuilder.User user = user(q.get("id"));
		if (user == null) {
			StubServer.replyText(ex, "badkey\n");
			return;
		}
		List<ContentBuilder.Category> cats = categories(user);
		StringBuilder reply = new StringBuilder("OK\n").append(cats.size()).append('\n');
		for (ContentBuilder.Category c : cats) {
			reply.append(c.get("name")).append('|').append(c.get("version")).append("|x|")
					.append(c.get("catcode")).append('|').append(c.get("metaid")).append('\n');
		}
		reply.append("0\n");
		reply.append(InteractionsAndJournals.deckLines(cats));
		StubServer.replyText(ex, reply.toString());
	}

	/** Without rid, the resource list; with rid, one resource's blob. */
	private void resource(HttpExchange ex, Map<String, String> q) throws IOException {
		if (user(q.get("id")) == null) {
			StubServer.replyText(ex, "badkey\n");
			return;
		}
		String rid = q.get("rid");
		if (rid == null) {
			StringBuilder reply = new StringBuilder("OK\nrid|type|version|extra\n");
			for (ContentBuilder.Resource r : content.resources.values()) {
				reply.append(r.rid).append('|').append(r.type).append('|').append(r.version).append('|')
						.append(r.extra.replace("{base_url}", "http://" + ex.getRequestHeaders().getFirst("Host") + "/")).append('\n');
			}
			StubServer.replyText(ex, reply.toString());
			return;
		}
		ContentBuilder.Resource r = content.resources.get(Integer.valueOf(rid));
		if (r == null) StubServer.reply(ex, 404, "text/plain", new byte[0]);
		else StubServer.reply(ex, 200, "application/octet-stream", r.blob);
	}

	/** With type nall, the list of databases of the key's categories; else one database file. */
	private void database(HttpExchange ex, Map<String, String> q) throws IOException {
		ContentBuilder.User user = user(q.get("key"));
		if (user == null) {
			StubServer.replyText(ex, "badkey\n");
			return;
		}
		if ("nall".equals(q.get("type"))) {
			StringBuilder reply = new StringBuilder("OK\nid|version|type|extra|date|size\n");
			for (ContentBuilder.Category c : categories(user)) {
				if (c.db == null) continue;
				reply.append(c.get("catcode")).append('|').append(c.get("dbversion")).append("|cat|")
						.append(c.get("catcode")).append("|2026-01-01|").append(c.db.length()).append('\n');
			}
			reply.append(decks.databaseList(user.key));
			StubServer.replyText(ex, reply.toString());
			return;
		}
		for (ContentBuilder.Category c : categories(user)) {
			if ("cat".equals(q.get("type")) && c.get("catcode").equals(q.get("id"))) {
				StubServer.reply(ex, 200, "application/octet-stream", Files.readAllBytes(c.db.toPath()));
				return;
			}
		}
		if (decks.database(ex, user.key, q)) return;
		StubServer.reply(ex, 404, "text/plain", new byte[0]);
	}

	/** data/<metaid>/<i|z>.edm: the prebuilt file with its size in front ("<size>|"). */
	private void categoryFile(HttpExchange ex, Map<String, String> q) throws IOException {
		ContentBuilder.User user = user(q.get("id"));
		String[] path = ex.getRequestURI().getPath().substring("/cogniq/update/data/".length()).split("/");
		if (user != null && path.length == 2) {
			for (ContentBuilder.Category c : categories(user)) {
				if (!c.get("metaid").equals(path[0])) continue;
				File file = path[1].equals("i.edm") ? c.indexPdb : path[1].equals("z.edm") ? c.contentPdb : null;
				if (file == null) break;
				byte[] pdb = Files.readAllBytes(file.toPath());
				byte[] size = (pdb.length + "|").getBytes(StandardCharsets.US_ASCII);
				byte[] body = new byte[size.length + pdb.length];
				System.arraycopy(size, 0, body, 0, size.length);
				System.arraycopy(pdb, 0, body, size.length, pdb.length);
				StubServer.reply(ex, 200, "application/octet-stream", body);
				return;
			}
		}
		StubServer.reply(ex, 404, "text/plain", new byte[0]);
	}

	/** The keep request: keeps the entries sent ("e1|e2|...|", each entry itself of five "|" fields). */
	private void keep(HttpExchange ex, Map<String, String> q) throws IOException {
		if (user(q.get("id")) == null) {
			StubServer.replyText(ex, "badkey\n");
			return;
		}
		String[] fields = q.getOrDefault("keep", "").split("\\|");
		for (int i = 0; i + 4 < fields.length; i += 5) {
			kept.add(String.join("|", fields[i], fields[i + 1], fields[i + 2], fields[i + 3], fields[i + 4]));
		}
		StubServer.replyText(ex, "OK\n");
	}

	/** The login: form u, p; "ok" and the user's key, or the invalid-username message. */
	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, String> form = q;
		if ("POST".equals(ex.getRequestMethod())) {
			try (InputStream in = ex.getRequestBody()) {
				form = StubServer.query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		for (ContentBuilder.User user : content.users.values()) {
			if (user.name.equals(form.get("u")) && user.password.equals(form.get("p"))) {
				StubServer.replyText(ex, "ok\n" + user.key + "\n");
				return;
			}
		}
		StubServer.replyText(ex, "invalid username or password\n");
	}
}
