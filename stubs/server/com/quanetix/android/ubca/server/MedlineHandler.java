/*
 * Stand-in for the publisher's MEDLINE requests, part of the server
 * replacement (StubServer). It answers from the content folder's medline/ files: forms.json (the two
 * search forms) and citations.txt (a small citation set in plain text, which it searches for real),
 * and from its own state: the accounts made through the sign-in and create-account pages.
 *
 *   apis/msfapi                    the search forms (JSON array of two)
 *   apis/mapi?<fields>&start=N     search results (JSON), paged by maxAmount
 *   apis/capi/<pmid>               the full citation (HTML)
 *   apis/tapi/<pmid>               a citation's title (JSON)
 *   apis/gjson/<pmid>, apis/graph/<pmid>.svg, apis/graph/help   the graph toolbar (JSON), its page (SVG), its help
 *   apis/ecittext                  share text (mode=text|html), PDF info (format=pdfinfo), export (format=...)
 *   apis/signin, apis/create-account          the account pages (HTML forms)
 *   apis/medl-login-api?mode=...   the forms' target: a page holding the JSON reply with the customer_key
 *   ucentral_medline, support, feedback_medl, medline_walkthrough_an   the About screen's pages (medline/pages/)
 */
package com.quanetix.android.ubca.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class MedlineHandler {
	private final File folder;
	/** Accounts made through create-account: email to {password, customer_key}. */
	private final Map<String, String[]> accounts = new LinkedHashMap<>();

	MedlineHandler(File content) {
		folder = new File(content, "medline");
	}

	void register(HttpServer http) {
		for (String path : new String[] {"msfapi", "mapi", "capi/", "tapi/", "gjson/", "graph/", "ecittext", "signin",
				"create-account", "medl-login-api"}) {
			http.createContext("/apis/" + path, this::handle);
		}
		for (String page : new String[] {"ucentral_medline", "support", "feedback_medl", "medline_walkthrough_an"}) {
			http.createContext("/" + page, ex -> reply(ex, "text/html; charset=utf-8", read("pages/" + page + ".html")));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/apis/".length());
		Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
		try {
			if (path.equals("msfapi")) {
				reply(ex, "application/json", new JSONObject(read("forms.json")).getJSONArray("forms").toString());
			} else if (path.equals("mapi")) {
				reply(ex, "application/json", search(q));
			} else if (path.startsWith("capi/")) {
				citationPage(ex, find(lastSegment(ex)));
			} else if (path.startsWith("tapi/")) {
				Map<String, String> c = find(lastSegment(ex));
				reply(ex, "application/json", c == null ? "" : new JSONObject().put("TITLE", c.get("TITLE")).toString());
			} else if (path.startsWith("gjson/")) {
				toolbar(ex, find(lastSegment(ex)));
			} else if (path.equals("graph/help")) {
				reply(ex, "text/html; charset=utf-8", "<html><head><title>Help</title></head><body><p>Each tab shows a graph of"
						+ " citations related to this one. Tap a title to open its citation.</p></body></html>");
			} else if (path.startsWith("graph/")) {
				graph(ex, find(lastSegment(ex).replace(".svg", "")));
			} else if (path.equals("ecittext")) {
				export(ex, q);
			} else if (path.equals("signin")) {
				accountPage(ex, "signin", "Sign in");
			} else if (path.equals("create-account")) {
				accountPage(ex, "create", "Create a free account");
			} else if (path.equals("medl-login-api")) {
				login(ex, q);
			} else {
				StubServer.reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	/** The citation set, each a map of field to value, in file order. */
	private List<Map<String, String>> citations() throws IOException {
		List<Map<String, String>> list = new ArrayList<>();
		Map<String, String> current = null;
		for (String line : read("citations.txt").split("\n")) {
			if (line.startsWith("#")) continue;
			int colon = line.indexOf(": ");
			if (line.trim().isEmpty() || colon < 0) {
				current = null;
				continue;
			}
			if (current == null) list.add(current = new LinkedHashMap<>());
			current.put(line.substring(0, colon), line.substring(colon + 2).trim());
		}
		return list;
	}

	private Map<String, String> find(String pmid) throws IOException {
		for (Map<String, String> c : citations()) {
			if (c.get("PMID").equals(pmid)) return c;
		}
		return null;
	}

	private static String lastSegment(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static int year(Map<String, String> c) {
		String source = c.get("SOURCE");
		int dot = source.indexOf(". ");
		return Integer.parseInt(source.substring(dot + 2, dot + 6));
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
			if (!w.isEmpty()) words.add(w);
		}
		return words;
	}

	/** Whether the citation holds every word of term in its title or abstract, and passes each limit. */
	private static boolean matches(Map<String, String> c, Map<String, String> q) {
		List<String> text = words(c.get("TITLE") + " " + c.getOrDefault("ABSTRACT", ""));
		for (String w : words(q.getOrDefault("term", ""))) {
			if (!text.contains(w)) return false;
		}
		String author = q.getOrDefault("author", "");
		if (!author.isEmpty() && !c.get("AUTHORS").toLowerCase(Locale.ROOT).contains(author.toLowerCase(Locale.ROOT))) return false;
		String pt = q.getOrDefault("pt", "");
		if (!pt.isEmpty() && !pt.equalsIgnoreCase(c.get("PUBTYPE"))) return false;
		String since = q.getOrDefault("since", "");
		if (!since.isEmpty() && year(c) < Integer.parseInt(since)) return false;
		String cat = q.getOrDefault("cat", "");
		return cat.isEmpty() || cat.equalsIgnoreCase(c.get("CATEGORY"));
	}

	/** The mapi reply: the page of matches from start, maxAmount long. */
	private String search(Map<String, String> q) throws IOException, JSONException {
		List<Map<String, String>> all = citations();
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> c : all) {
			if (matches(c, q)) hits.add(c);
		}
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		int max = Integer.parseInt(q.getOrDefault("maxAmount", "20"));
		JSONArray rows = new JSONArray();
		for (int i = start; i < Math.min(hits.size(), start + max); i++) {
			Map<String, String> c = hits.get(i);
			JSONObject row = new JSONObject().put("PMID", c.get("PMID")).put("POS", i + 1)
					.put("AUTHORS", c.get("AUTHORS")).put("TITLE", c.get("TITLE"))
					.put("SOURCE", c.get("SOURCE")).put("PUBTYPE", c.get("PUBTYPE"));
			if (c.containsKey("ABSTRACT")) row.put("ABSTRACT", "Y");
			if (c.containsKey("FULLTEXT")) row.put("FULLTEXT", "Y");
			rows.put(row);
		}
		JSONObject results = new JSONObject().put("SEARCH", URLEncoder.encode(describe(q, q.getOrDefault("term", "")), "UTF-8"))
				.put("START", start).put("RETURNED", rows.length()).put("COUNT", hits.size())
				.put("ROWS", new JSONObject().put("MEDCIT", rows));
		if (hits.isEmpty()) {
			results.put("ERROR", new JSONObject().put("TEXT", "No citations were found for " + describe(q, q.getOrDefault("term", "")) + "."));
			String suggestion = suggest(all, q.getOrDefault("term", ""));
			if (suggestion != null) results.put("SPELLING", new JSONObject().put("SEARCH", suggestion));
		}
		return new JSONObject().put("RESULTS", results).toString();
	}

	/** The human search text: the term, then each limit in brackets. */
	private static String describe(Map<String, String> q, String term) {
		StringBuilder s = new StringBuilder(term);
		String[][] limits = {{"author", "au"}, {"pt", "pt"}, {"since", "dp"}, {"cat", "filter"}};
		for (String[] limit : limits) {
			String v = q.getOrDefault(limit[0], "");
			if (!v.isEmpty()) s.append(s.length() > 0 ? " AND " : "").append(v).append('[').append(limit[1]).append(']');
		}
		return s.toString();
	}

	/** The term with each word unknown to the set replaced by a known word one or two edits away, or null. */
	private static String suggest(List<Map<String, String>> all, String term) {
		List<String> known = new ArrayList<>();
		for (Map<String, String> c : all) known.addAll(words(c.get("TITLE") + " " + c.getOrDefault("ABSTRACT", "")));
		StringBuilder s = new StringBuilder();
		boolean changed = false;
		for (String w : words(term)) {
			String best = w;
			if (!known.contains(w)) {
				int bestDistance = 3;
				for (String k : known) {
					int d = distance(w, k);
					if (d < bestDistance) {
						bestDistance = d;
						best = k;
					}
				}
			}
			changed |= !best.equals(w);
			s.append(s.length() > 0 ? " " : "").append(best);
		}
		return changed ? s.toString() : null;
	}

	private static int distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) row[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int diag = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int up = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diag = up;
			}
		}
		return row[b.length()];
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void citationPage(HttpExchange ex, Map<String, String> c) throws IOException, JSONException {
		if (c == null) {
			StubServer.reply(ex, 404, "text/html; charset=utf-8", new byte[0]);
			return;
		}
		String pmid = c.get("PMID");
		reply(ex, "text/html; charset=utf-8", "<html><head><title>" + html(c.get("TITLE")) + "</title></head><body>"
				+ "<h3>" + html(c.get("TITLE")) + "</h3><p>" + html(c.get("AUTHORS")) + "</p><p><i>" + html(c.get("SOURCE"))
				+ "</i> " + html(c.get("PUBTYPE")) + ". PMID " + pmid + "</p>"
				+ "<p>" + html(c.getOrDefault("ABSTRACT", "No abstract available.")) + "</p>"
				+ "<p><a href=\"searchdb://medline?cat=" + c.get("CATEGORY") + "\">More on " + c.get("CATEGORY") + "</a> | "
				+ "<a href=\"viewdb://grapherence?id=" + pmid + "&t=related\">Related citations</a></p></body></html>");
	}

	/** The graph toolbar: one tab, the citations of the same category. */
	private void toolbar(HttpExchange ex, Map<String, String> c) throws IOException, JSONException {
		if (c == null) {
			reply(ex, "application/json", "");
			return;
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/apis/";
		JSONArray links = new JSONArray().put(new JSONObject().put("url", base + "graph/" + c.get("PMID") + ".svg")
				.put("title", "Related").put("selected", true));
		reply(ex, "application/json", new JSONObject().put("title", c.get("TITLE")).put("pmid", c.get("PMID"))
				.put("source", c.get("SOURCE")).put("authors", c.get("AUTHORS")).put("help-url", base + "graph/help")
				.put("graph-link", links).toString());
	}

	/** The graph page: the other citations of the same category, each linking to its citation. */
	private void graph(HttpExchange ex, Map<String, String> c) throws IOException, JSONException {
		if (c == null) {
			StubServer.reply(ex, 404, "image/svg+xml", new byte[0]);
			return;
		}
		StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"600\" height=\"400\">");
		int y = 20;
		for (Map<String, String> other : citations()) {
			if (!other.get("PMID").equals(c.get("PMID")) && other.get("CATEGORY").equals(c.get("CATEGORY"))) {
				svg.append("<a xlink:href=\"viewcit://?id=").append(other.get("PMID")).append("\"><text x=\"10\" y=\"").append(y)
						.append("\">").append(html(other.get("TITLE"))).append("</text></a>");
				y += 20;
			}
		}
		reply(ex, "image/svg+xml", svg.append("</svg>").toString());
	}

	/** Share text, PDF availability and the export formats of one citation. */
	private void export(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		Map<String, String> c = find(q.getOrDefault("pmid", ""));
		String format = q.getOrDefault("format", "");
		if (c == null) {
			reply(ex, "text/plain; charset=utf-8", "");
		} else if (format.equals("pdfinfo")) {
			// The sample set holds no PDF full texts.
			reply(ex, "application/json", new JSONObject().put("pmcids", new JSONObject().put("status", false)).toString());
		} else if (format.equals("XML")) {
			reply(ex, "text/xml; charset=utf-8", "<MedlineCitation><PMID>" + c.get("PMID") + "</PMID><ArticleTitle>"
					+ html(c.get("TITLE")) + "</ArticleTitle><AuthorList>" + html(c.get("AUTHORS")) + "</AuthorList><Journal>"
					+ html(c.get("SOURCE")) + "</Journal><Abstract>" + html(c.getOrDefault("ABSTRACT", "")) + "</Abstract></MedlineCitation>");
		} else if (format.equals("MEDLINE") || format.equals("ASN1")) {
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, String> e : c.entrySet()) s.append(e.getKey()).append(" - ").append(e.getValue()).append('\n');
			reply(ex, "text/plain; charset=utf-8", s.toString());
		} else if (format.equals("Abstract")) {
			reply(ex, "text/plain; charset=utf-8", c.get("TITLE") + "\n" + c.get("AUTHORS") + "\n" + c.get("SOURCE") + "\n\n"
					+ c.getOrDefault("ABSTRACT", "No abstract available.") + "\n");
		} else if (q.getOrDefault("mode", "text").equals("html")) {
			reply(ex, "text/html; charset=utf-8", "<b>" + html(c.get("TITLE")) + "</b><br>" + html(c.get("AUTHORS")) + "<br><i>"
					+ html(c.get("SOURCE")) + "</i><br>PMID " + c.get("PMID"));
		} else {
			reply(ex, "text/plain; charset=utf-8", c.get("TITLE") + "\n" + c.get("AUTHORS") + "\n" + c.get("SOURCE") + "\nPMID " + c.get("PMID"));
		}
	}

	private void accountPage(HttpExchange ex, String mode, String heading) throws IOException {
		reply(ex, "text/html; charset=utf-8", "<html><head><title>" + heading + "</title></head><body>"
				+ "<form action=\"medl-login-api\" method=\"get\"><input type=\"hidden\" name=\"mode\" value=\"" + mode + "\">"
				+ "<p>Email <input type=\"email\" name=\"email\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"" + heading + "\"></p></form></body></html>");
	}

	/** The account forms' target: makes or checks an account and shows the JSON reply in a page. */
	private synchronized void login(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String email = q.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
		String password = q.getOrDefault("password", "");
		String[] account = accounts.get(email);
		JSONObject json = new JSONObject();
		if (q.getOrDefault("mode", "").equals("create") && account == null && email.contains("@") && !password.isEmpty()) {
			account = new String[] {password, UUID.randomUUID().toString().replace("-", "")};
			accounts.put(email, account);
			json.put("status", 1).put("customer_key", account[1]);
		} else if (q.getOrDefault("mode", "").equals("signin") && account != null && account[0].equals(password)) {
			json.put("status", 1).put("customer_key", account[1]);
		} else {
			json.put("status", 0).put("message", "The email address or password is not right.");
		}
		reply(ex, "text/html; charset=utf-8", "<html><body><pre>" + json + "</pre></body></html>");
	}

	private static void reply(HttpExchange ex, String type, String body) throws IOException {
		StubServer.reply(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}
}
