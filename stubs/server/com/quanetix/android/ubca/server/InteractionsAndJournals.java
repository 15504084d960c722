/*
 * Part of the stand-in for the publisher's server (stubs/server): the sample content's tool for
 * two more kinds of category, and the deck data request they need. ContentBuilder hands it the
 * sources of stubs/content/categories/ whose header says "kind: interactions" or "kind: journals"
 * (each source says its format at its top):
 * - interactions: a category of the PDB kind: its drug list becomes an IND resource, its
 *   interactions an INT resource (both served by the resource requests; the INT one also marks
 *   the category as drug interactions), its records the prebuilt i_/z_ files;
 * - journals: a category built from decks: each journal is a deck line of the profile, and its
 *   articles the deck's data, served by the deck data request registered here.
 * Text is stored as the app reads it: compressed with the built-in tree of utility/CompressedText.
 */
package com.quanetix.android.ubca.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class InteractionsAndJournals {
	private InteractionsAndJournals() {
	}

	/** Whether the source is one of the kinds built here (a "kind:" header line). */
	static boolean handles(File source) throws IOException {
		for (String line : lines(source)) {
			if (line.startsWith("kind:")) return true;
		}
		return false;
	}

	/** Builds the category of the source into work/<name>/, adding its resources to the builder. */
	static ContentBuilder.Category build(ContentBuilder builder, File source, File work) throws IOException {
		ContentBuilder.Category c = new ContentBuilder.Category();
		List<String> body = new ArrayList<>();
		for (String line : lines(source)) {
			if (body.isEmpty() && !line.startsWith("== ")) {
				int colon = line.indexOf(':');
				c.header.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			} else {
				body.add(line);
			}
		}
		File dir = new File(work, c.get("name"));
		dir.mkdirs();
		c.indexPdb = new File(dir, "i.pdb");
		c.contentPdb = new File(dir, "z.pdb");
		if (c.get("kind").equals("interactions")) buildInteractions(builder, c, body);
		else buildJournals(c, body, dir);
		return c;
	}

	// ---- drug interactions ----

	private static void buildInteractions(ContentBuilder builder, ContentBuilder.Category c, List<String> body)
			throws IOException {
		TreeMap<String, Integer> drugs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		List<String[]> pairs = new ArrayList<>();
		List<byte[]> records = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		String section = "";
		String[] record = null;
		StringBuilder text = new StringBuilder();
		for (String line : body) {
			if (line.startsWith("== ")) {
				if (record != null) records.add(contentRecord(record[1], record[2], text.toString().trim()));
				record = null;
				section = line.substring(3).trim();
				if (section.startsWith("record ")) {
					String[] f = section.substring(7).split("\\|");
					record = new String[] {f[0].trim(), f[1].trim(), "Summary"};
					ids.add(Integer.valueOf(record[0]));
					text.setLength(0);
				}
			} else if (section.equals("drugs")) {
				drugs.put(line.trim(), 0);
			} else if (section.equals("interactions")) {
				String[] f = line.split("\\|");
				String[] names = f[0].split("\\+");
				pairs.add(new String[] {names[0].trim(), names[1].trim(), f[1].trim(), f[2].trim()});
			} else if (record != null && line.startsWith("heading:")) {
				record[2] = line.substring(8).trim();
			} else if (record != null) {
				text.append(line).append('\n');
			}
		}
		if (record != null) records.add(contentRecord(record[1], record[2], text.toString().trim()));
		// the drug ids are their places in the sorted list, counted from 1
		int n = 0;
		for (Map.Entry<String, Integer> d : drugs.entrySet()) d.setValue(++n);

		String name = c.get("name");
		int version = Integer.parseInt(c.get("version"));
		resource(builder, Integer.parseInt(c.get("ind rid")), "IND", version, name, drugIndex(drugs));
		resource(builder, Integer.parseInt(c.get("int rid")), "INT", version, name, conflictTable(drugs, pairs));

		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(index);
		out.writeInt(ids.size());
		for (int id : ids) out.writeInt(id);
		Files.write(c.indexPdb.toPath(), ContentBuilder.pdb("i_" + name, List.of(index.toByteArray())));
		Files.write(c.contentPdb.toPath(), ContentBuilder.pdb("z_" + name, records));
	}

	private static void resource(ContentBuilder builder, int rid, String type, int version, String extra, byte[] blob) {
		ContentBuilder.Resource r = new ContentBuilder.Resource();
		r.rid = rid;
		r.type = type;
		r.version = version;
		r.extra = extra;
		r.blob = blob;
		builder.resources.put(rid, r);
	}

	/**
	 * The IND resource: one searchable leaf section, Drugs (type 0x20,
	 * which makes the app read the INT table) whose table follows the section list in the same
	 * resource; groups of up to 20 drugs, each its 4-byte entries (short form: the drug id) and then
	 * its names, "|"-separated and compressed.
	 */
	private static byte[] drugIndex(TreeMap<String, Integer> drugs) throws IOException {
		String title = "Drugs";
		List<String> names = new ArrayList<>(drugs.keySet());
		int size = 20;
		int groups = (names.size() + size - 1) / size;
		int tableOffset = 3 + 4 + title.length() + 1;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.write(new byte[] {0, 0, 1, 0x20, 0});
		out.writeShort(tableOffset);
		out.write(title.getBytes(StandardCharsets.US_ASCII));
		out.write(0);
		ByteArrayOutputStream groupData = new ByteArrayOutputStream();
		int tableSize = 3 + 5 * groups;
		out.write(new byte[] {(byte) groups, (byte) size, (byte) (names.size() - (groups - 1) * size)});
		for (int g = 0; g < groups; g++) {
			List<String> group = names.subList(g * size, Math.min(names.size(), (g + 1) * size));
			String first = (group.get(0) + "  ").substring(0, 2);
			out.write(first.getBytes(StandardCharsets.US_ASCII));
			out.write(0);
			out.writeShort(tableSize + groupData.size());
			for (String drug : group) {
				int id = drugs.get(drug);
				groupData.write(new byte[] {1, (byte) (id >> 16), (byte) (id >> 8), (byte) id});
			}
			groupData.write(compress(String.join("|", group)));
		}
		out.write(groupData.toByteArray());
		return data.toByteArray();
	}

	/**
	 * The INT resource, one row: byte 1 the row count,
	 * byte 6 the item size (5), bytes 7-10 the base of the record ids; from byte 11 a 6-byte entry a
	 * drug (id, item count, row, start), then the items: the other drug, the significance and the
	 * record id less the base. Each pair is listed under both drugs.
	 */
	private static byte[] conflictTable(TreeMap<String, Integer> drugs, List<String[]> pairs) throws IOException {
		int base = Integer.MAX_VALUE;
		for (String[] p : pairs) base = Math.min(base, Integer.parseInt(p[3]));
		if (pairs.isEmpty()) base = 0;
		int first = 11 + 6 * drugs.size();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		DataOutputStream iout = new DataOutputStream(index);
		DataOutputStream out = new DataOutputStream(items);
		for (Map.Entry<String, Integer> drug : drugs.entrySet()) {
			int start = first + items.size();
			int count = 0;
			for (String[] p : pairs) {
				String other = p[0].equalsIgnoreCase(drug.getKey()) ? p[1] : p[1].equalsIgnoreCase(drug.getKey()) ? p[0] : null;
				if (other == null) continue;
				out.writeShort(drugs.get(other));
				out.writeByte(Integer.parseInt(p[2]));
				out.writeShort(Integer.parseInt(p[3]) - base);
				count++;
			}
			iout.writeShort(drug.getValue());
			iout.writeByte(count);
			iout.writeByte(0);
			// a drug without items still points at a whole item, as the app reads three bytes there
			iout.writeShort(count == 0 ? first : start);
		}
		if (items.size() == 0) items.write(new byte[5]);
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		DataOutputStream rout = new DataOutputStream(row);
		rout.write(new byte[] {0, 1, 0, 0, 0, 0, 5});
		rout.writeInt(base);
		rout.write(index.toByteArray());
		rout.write(items.toByteArray());
		return row.toByteArray();
	}

	/**
	 * A z_ content record: 8 bytes, "title\0\0\0\0" (empty index,
	 * link and extra), the page count (1), the page offset (the header size), the compressed header
	 * "x|src|x|x|<heading>" and the compressed page.
	 */
	private static byte[] contentRecord(String title, String heading, String text) throws IOException {
		byte[] header = compress("x|src|x|x|" + heading);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.write(new byte[8]);
		out.write((title + "\0\0\0\0").getBytes(StandardCharsets.US_ASCII));
		out.writeInt(1);
		out.writeInt(8 + header.length);
		out.write(header);
		out.write(compress(text));
		return data.toByteArray();
	}

	// ---- journals ----

	/**
	 * Each journal becomes a deck: one profile line in decks.txt and its data (F4: the record count,
	 * then each record's size and bytes) in decks/<id>.edm, one article a record.
	 */
	private static void buildJournals(ContentBuilder.Category c, List<String> body, File dir) throws IOException {
		File decks = new File(dir, "decks");
		decks.mkdirs();
		StringBuilder lines = new StringBuilder();
		String id = null;
		List<byte[]> articles = new ArrayList<>();
		String[] article = null;
		StringBuilder text = new StringBuilder();
		for (String line : body) {
			if (line.startsWith("== ") || line.startsWith("-- ")) {
				if (article != null) articles.add(article(article[1], article[2], text.toString().trim()));
				article = null;
			}
			if (line.startsWith("== journal ")) {
				if (id != null) writeDeck(new File(decks, id + ".edm"), articles);
				articles.clear();
				String[] f = line.substring(11).split("\\|");
				id = f[0].trim();
				// deckName|deckId|description|extra|fileCode|categoryName|flags; the file code's last
				// three digits are its version (001 would mean a single record kept in the deck line)
				lines.append(f[1].trim()).append('|').append(id).append('|').append(f[2].trim()).append("|-|jnl002|")
						.append(c.get("name")).append("|0\n");
			} else if (line.startsWith("-- article ")) {
				article = line.substring(11).split("\\|");
				text.setLength(0);
			} else if (article != null) {
				text.append(line).append('\n');
			}
		}
		if (article != null) articles.add(article(article[1], article[2], text.toString().trim()));
		if (id != null) writeDeck(new File(decks, id + ".edm"), articles);
		Files.write(new File(dir, "decks.txt").toPath(), lines.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * A journal article record: the page count (1), the page
	 * offset (the header size), the compressed header "A|<authors>|<title>", the compressed
	 * citation text.
	 */
	private static byte[] article(String authors, String title, String text) throws IOException {
		byte[] header = compress("A|" + authors.trim() + "|" + title.trim());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeInt(1);
		out.writeInt(8 + header.length);
		out.write(header);
		out.write(compress(text));
		return data.toByteArray();
	}

	private static void writeDeck(File file, List<byte[]> records) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeInt(records.size());
		for (byte[] r : records) {
			out.writeInt(r.length);
			out.write(r);
		}
		Files.write(file.toPath(), data.toByteArray());
	}

	/** The deck lines of the profile for these categories. */
	static String deckLines(List<ContentBuilder.Category> categories) throws IOException {
		StringBuilder lines = new StringBuilder();
		for (ContentBuilder.Category c : categories) {
			File decks = new File(c.contentPdb.getParentFile(), "decks.txt");
			if (decks.exists()) lines.append(new String(Files.readAllBytes(decks.toPath()), StandardCharsets.US_ASCII));
		}
		return lines.toString();
	}

	/**
	 * The deck data request: data/<deckId>/<fileCode>.edm?id=<key>, the deck's data, for a key
	 * whose categories hold it. And a journal category's add/remove page (its UAL resource, with this server's address):
	 * journals/choose?cat=<name>&ck=<key>, the category's journals.
	 */
	static void register(SyncRequests sync, HttpServer http) {
		for (ContentBuilder.Category c : sync.content.categories.values()) {
			if (c.get("ual rid") != null) {
				String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/journals/choose?cat="
						+ c.get("name").replace(" ", "%20") + "&ck=%id%";
				resource(sync.content, Integer.parseInt(c.get("ual rid")), "UAL", 1, c.get("name"),
						url.getBytes(StandardCharsets.US_ASCII));
			}
			File[] decks = new File(c.contentPdb.getParentFile(), "decks").listFiles();
			if (decks == null) continue;
			for (File deck : decks) {
				String id = deck.getName().substring(0, deck.getName().length() - 4);
				http.createContext("/cogniq/update/data/" + id + "/", ex -> deckData(sync, c, deck, ex));
			}
		}
		http.createContext("/journals/choose", ex -> choosePage(sync, ex));
	}

	private static void choosePage(SyncRequests sync, HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
			ContentBuilder.User user = sync.content.users.get(q.get("ck"));
			ContentBuilder.Category c = sync.content.categories.get(q.get("cat"));
			if (user == null || c == null || !user.categories.contains(c.get("name"))) {
				StubServer.reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			StringBuilder page = new StringBuilder("<html><body><h3>").append(c.get("name")).append("</h3><ul>");
			for (String line : deckLines(List.of(c)).split("\n")) {
				if (!line.isEmpty()) page.append("<li>").append(line.split("\\|")[0]).append("</li>");
			}
			page.append("</ul></body></html>");
			StubServer.reply(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void deckData(SyncRequests sync, ContentBuilder.Category c, File deck, HttpExchange ex)
			throws IOException {
		try {
			ContentBuilder.User user = sync.content.users.get(StubServer.query(ex.getRequestURI().getRawQuery()).get("id"));
			if (user != null && user.categories.contains(c.get("name"))) {
				StubServer.reply(ex, 200, "application/octet-stream", Files.readAllBytes(deck.toPath()));
			} else {
				StubServer.reply(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	// ---- compressed text ----

	/** CompressedText's built-in tree: branch n >= 96 goes to ZERO[n-96] or ONE[n-96]; root 190. */
	private static final int[] ONE = {
		1, 60, 63, 91, 95, 97, 98, 10, 101, 4, 103, 3, 105, 107, 30, 2, 58, 7, 57, 28,
		113, 114, 74, 81, 59, 55, 15, 5, 118, 53, 90, 39, 120, 24, 40, 42, 47, 22, 124, 45,
		21, 125, 37, 75, 126, 128, 129, 41, 16, 8, 132, 52, 35, 25, 134, 136, 138, 140, 13, 142,
		144, 14, 147, 12, 87, 149, 151, 153, 71, 155, 157, 158, 160, 77, 85, 72, 164, 165, 166, 167,
		169, 83, 171, 79, 173, 73, 84, 176, 177, 179, 181, 0, 184, 186, 188, 0};
	private static final int[] ZERO = {
		32, 62, 64, 93, 96, 94, 99, 100, 102, 6, 31, 104, 106, 56, 49, 108, 109, 110, 111, 112,
		29, 11, 115, 61, 54, 116, 43, 117, 38, 27, 34, 119, 121, 122, 123, 23, 44, 36, 20, 26,
		50, 46, 88, 19, 127, 92, 48, 130, 131, 9, 18, 33, 133, 51, 135, 137, 139, 141, 17, 143,
		145, 146, 86, 148, 66, 150, 152, 89, 154, 156, 70, 159, 161, 80, 162, 163, 68, 67, 76, 168,
		170, 82, 172, 78, 65, 174, 175, 69, 178, 180, 182, 183, 185, 187, 189, 0};
	private static final String[] CODES = new String[96];

	static {
		codes(190, "");
	}

	private static void codes(int node, String path) {
		if (node < 96) {
			CODES[node] = path;
		} else {
			codes(ZERO[node - 96], path + "0");
			codes(ONE[node - 96], path + "1");
		}
	}

	/**
	 * Text compressed with the built-in tree: the length as a u32
	 * (so the table number, its first two bytes, is 0), then the symbols' codes, high bit first.
	 * Symbol s is the character s + 32, and 95 a newline; other characters are written as entities.
	 */
	static byte[] compress(String text) {
		StringBuilder plain = new StringBuilder();
		for (char ch : text.toCharArray()) {
			if (ch == '\n' || (ch >= 32 && ch < 127)) plain.append(ch);
			else plain.append("&#").append((int) ch).append(';');
		}
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < plain.length(); i++) {
			char ch = plain.charAt(i);
			bits.append(CODES[ch == '\n' ? 95 : ch - 32]);
		}
		byte[] out = new byte[4 + (bits.length() + 7) / 8];
		int length = plain.length();
		out[0] = (byte) (length >>> 24);
		out[1] = (byte) (length >> 16);
		out[2] = (byte) (length >> 8);
		out[3] = (byte) length;
		for (int i = 0; i < bits.length(); i++) {
			if (bits.charAt(i) == '1') out[4 + i / 8] |= (byte) (0x80 >> (i % 8));
		}
		return out;
	}

	/** The non-empty, non-comment lines of a source file. */
	private static List<String> lines(File file) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) out.add(line);
		}
		return out;
	}
}
