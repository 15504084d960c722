/*
 * The media requests of the stand-in for the publisher's server (stubs/server): the audio and
 * video files that record links name, served
 * as stored in the content folder's media/, and the "cmd=audio|video" page that names a file's
 * address in its one link.
 */
package com.quanetix.android.ubca.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class MediaRequests {
	private final StubServer server;

	private MediaRequests(StubServer server) {
		this.server = server;
	}

	static void register(StubServer server, HttpServer http) {
		MediaRequests media = new MediaRequests(server);
		http.createContext("/media/", media::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/media/".length());
		Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
		if (name.equals("play")) {
			// the page of a "cmd=" link: one link to the file it names
			name = q.getOrDefault("f", "");
			File file = file(name);
			if (file == null || !q.containsKey("cmd")) {
				StubServer.reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String page = "<a href=\"" + server.baseUrl() + "media/" + name + "\">" + name + "</a>";
			StubServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = file(name);
		if (file == null) {
			StubServer.reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		StubServer.reply(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** The stored media file of this name, or null. */
	private File file(String name) {
		File file = new File(new File(server.content, "media"), name);
		return name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile() ? null : file;
	}
}
