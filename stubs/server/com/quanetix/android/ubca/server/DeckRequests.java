/*
 * Part of the stand-in for the publisher's server (stubs/server): the study (flash-card) categories.
 * It reads their plain text sources stubs/content/decks/<name>.txt (the format is at each file's top)
 * and keeps, per customer key, the decks the key has chosen. It serves the category's page (the URL
 * of the category's FCD resource: it lists the decks and adds or removes one), and gives the
 * database requests (the list and the file) the deck database
 * "<name>.db" of the key's decks, written with the host's own android.database.sqlite.
 */
package com.quanetix.android.ubca.server;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class DeckRequests {
	private static final class Deck {
		int id, compartments = 3;
		String name, creator, description = "";
		boolean added;
		final List<String[]> cards = new ArrayList<>();
	}

	/** Study categories by name, each with its decks by id. */
	private final Map<String, Map<Integer, Deck>> studies = new LinkedHashMap<>();
	/** The decks each key has chosen, per category. */
	private final Map<String, TreeSet<Integer>> chosen = new HashMap<>();
	private final List<String> keys = new ArrayList<>();
	private final File work;

	DeckRequests(File content, File work) throws IOException {
		this.work = work;
		for (String line : lines(new File(content, "users.txt"))) keys.add(line.split("\\|")[0].trim());
		File[] sources = new File(content, "decks").listFiles((d, n) -> n.endsWith(".txt"));
		if (sources == null) return;
		java.util.Arrays.sort(sources);
		for (File source : sources) {
			Map<Integer, Deck> decks = new LinkedHashMap<>();
			Deck deck = null;
			String name = null;
			for (String line : lines(source)) {
				if (line.startsWith("== deck ")) {
					String[] f = line.substring(8).split("\\|");
					deck = new Deck();
					deck.id = Integer.parseInt(f[0].trim());
					deck.name = f[1].trim();
					deck.creator = f[2].trim();
					deck.added = f.length > 3 && f[3].trim().equals("added");
					decks.put(deck.id, deck);
				} else if (line.startsWith("card ")) {
					String[] f = line.substring(5).split("\\|");
					deck.cards.add(new String[] {f[0].trim(), f[1].trim(), f[2].trim()});
				} else if (line.startsWith("name:")) {
					name = line.substring(5).trim();
				} else if (line.startsWith("description:")) {
					deck.description = line.substring(12).trim();
				} else if (line.startsWith("compartments:")) {
					deck.compartments = Integer.parseInt(line.substring(13).trim());
				}
			}
			studies.put(name, decks);
		}
	}

	/** Reads the study categories from the server's content folder and registers their page. */
	static DeckRequests register(StubServer server, HttpServer http) throws IOException {
		File work = Files.createTempDirectory("stub-decks").toFile();
		work.deleteOnExit();
		DeckRequests decks = new DeckRequests(server.content, work);
		http.createContext("/grasp/decks", decks::page);
		return decks;
	}

	private static List<String> lines(File file) throws IOException {
		List<String> out = new ArrayList<>();
		if (!file.exists()) return out;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) out.add(line);
		}
		return out;
	}

	private synchronized TreeSet<Integer> chosen(String key, String study) {
		return chosen.computeIfAbsent(key + "|" + study, k -> {
			TreeSet<Integer> ids = new TreeSet<>();
			for (Deck d : studies.get(study).values()) if (d.added) ids.add(d.id);
			return ids;
		});
	}

	/** The version of a key's deck database: its deck ids, so a change of decks is a new version. */
	private String version(String key, String study) {
		StringBuilder v = new StringBuilder("d");
		for (int id : chosen(key, study)) v.append('-').append(id);
		return v.toString();
	}

	/** The database list: one line a study category, "id|version|deck|<name>|date|size", for a known key. */
	synchronized String databaseList(String key) throws IOException {
		StringBuilder out = new StringBuilder();
		int n = 0;
		for (String study : studies.keySet()) {
			out.append(++n).append('|').append(version(key, study)).append("|deck|").append(study)
					.append("|2026-01-01|").append(build(key, study).length).append('\n');
		}
		return out.toString();
	}

	/**
	 * The database file of type deck: the key's deck database of the category numbered id; false
	 * if not one.
	 */
	synchronized boolean database(HttpExchange ex, String key, Map<String, String> q) throws IOException {
		if (!"deck".equals(q.get("type"))) return false;
		int n = 0;
		for (String study : studies.keySet()) {
			if (String.valueOf(++n).equals(q.get("id"))) {
				StubServer.reply(ex, 200, "application/octet-stream", build(key, study));
				return true;
			}
		}
		return false;
	}

	/** Writes the deck database of a key's decks (tables as flashcard/Deck and Card read them). */
	private byte[] build(String key, String study) throws IOException {
		File file = new File(work, study + ".db");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.execSQL("CREATE TABLE decks (id INTEGER, name TEXT, description TEXT, num_compartments INTEGER, date TEXT, deck_creator TEXT)");
			db.execSQL("CREATE TABLE flashcards (id INTEGER, deck_id INTEGER, question TEXT, question_type TEXT, answer TEXT, answer_type TEXT, answer_id INTEGER, notes TEXT)");
			for (int id : chosen(key, study)) {
				Deck deck = studies.get(study).get(id);
				ContentValues d = new ContentValues();
				d.put("id", deck.id);
				d.put("name", deck.name);
				d.put("description", deck.description);
				d.put("num_compartments", deck.compartments);
				d.put("date", "2026-01-01");
				d.put("deck_creator", deck.creator);
				db.insert("decks", null, d);
				for (String[] card : deck.cards) {
					ContentValues c = new ContentValues();
					c.put("id", Integer.parseInt(card[0]));
					c.put("deck_id", deck.id);
					c.put("question", card[1]);
					c.put("question_type", "text/plain");
					c.put("answer", card[2]);
					c.put("answer_type", "text/plain");
					c.put("answer_id", Integer.parseInt(card[0]));
					db.insert("flashcards", null, c);
				}
			}
		} finally {
			db.close();
		}
		return Files.readAllBytes(file.toPath());
	}

	/** The category's page: ?cat=<name>&id=<key>[&add=<deck id>|&remove=<deck id>]. */
	private void page(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
			String study = q.get("cat"), key = q.get("id");
			if (!studies.containsKey(study) || !keys.contains(key)) {
				StubServer.reply(ex, 404, "text/html", "<html><body>Unknown category or key.</body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringBuilder html = new StringBuilder("<html><body><h3>").append(study).append("</h3><ul>");
			synchronized (this) {
				TreeSet<Integer> ids = chosen(key, study);
				if (q.containsKey("add") && studies.get(study).containsKey(Integer.valueOf(q.get("add")))) ids.add(Integer.valueOf(q.get("add")));
				if (q.containsKey("remove")) ids.remove(Integer.valueOf(q.get("remove")));
				for (Deck d : studies.get(study).values()) {
					boolean has = ids.contains(d.id);
					html.append("<li>").append(d.name).append(" (").append(d.cards.size()).append(" cards) <a href=\"decks?cat=")
							.append(study.replace(" ", "%20")).append("&id=").append(key).append(has ? "&remove=" : "&add=")
							.append(d.id).append("\">").append(has ? "Remove" : "Add").append("</a></li>");
				}
			}
			html.append("</ul></body></html>");
			StubServer.reply(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}
}
