/*
 * The front of the stand-in for the publisher's server (stubs/server): loopback ports that answer
 * http and https alike (TLS ended here, with a certificate made by the JDK's keytool for 127.0.0.1
 * and the host names of the JVM's hosts file, jdk.net.hosts.file, and trusted by this JVM), passing
 * each request on to the JDK's HTTP server behind. The app sends some request lines with characters
 * that the JDK's server refuses (the keep request's raw "|", "<", ">", '"'); the front
 * percent-encodes those in each request line before it hands the request on.
 */
package com.quanetix.android.ubca.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Front {
	private static SSLContext tls;

	private Front() {}

	/** Listens on this loopback port (0: a free one) and passes each connection on to the server behind. */
	static ServerSocket listen(int port, InetSocketAddress back) throws IOException {
		ServerSocket front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		tls();
		daemon(() -> {
			while (true) {
				Socket client = front.accept();
				daemon(() -> serve(client, back));
			}
		});
		return front;
	}

	/** The TLS context of the fronts, made once a JVM; its certificate becomes the JVM's trust store. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null) return tls;
		try {
			StringBuilder names = new StringBuilder("ip:127.0.0.1");
			String hosts = System.getProperty("jdk.net.hosts.file");
			if (hosts != null) {
				for (String line : Files.readAllLines(Paths.get(hosts))) {
					String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
					for (int i = 1; i < fields.length; i++) names.append(",dns:").append(fields[i]);
				}
			}
			File store = new File(Files.createTempDirectory("stub-tls").toFile(), "server.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
					"-ext", "SAN=" + names, "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (keytool.waitFor() != 0) throw new IOException("keytool failed");
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

			char[] pass = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, pass);
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			// The JDK's TLS sets up its tables once a JVM, from the first providers listed; a test's
			// Conscrypt (Robolectric's default) can't give the EC parameters it needs.
			Provider conscrypt = Security.getProvider("Conscrypt");
			if (conscrypt != null) Security.removeProvider("Conscrypt");
			try {
				tls.createSSLEngine();
			} finally {
				if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
			}
			return tls;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** One connection: TLS or plain, its requests passed on one by one, the replies piped back. */
	private static void serve(Socket client, InetSocketAddress back) throws IOException {
		try (client; Socket server = new Socket(back.getAddress(), back.getPort())) {
			BufferedInputStream in = new BufferedInputStream(client.getInputStream());
			in.mark(1);
			boolean handshake = in.read() == 0x16;
			in.reset();
			Socket app = handshake ? tls.getSocketFactory().createSocket(client, in, true) : client;
			InputStream fromApp = handshake ? new BufferedInputStream(app.getInputStream()) : in;
			daemon(() -> pipe(server.getInputStream(), app.getOutputStream(), app, server));
			OutputStream toServer = new BufferedOutputStream(server.getOutputStream());
			for (String head = head(fromApp); head != null; head = head(fromApp)) {
				toServer.write(encodeRequestLine(head).getBytes(StandardCharsets.ISO_8859_1));
				long length = contentLength(head);
				for (int b; length > 0 && (b = fromApp.read()) >= 0; length--) toServer.write(b);
				toServer.flush();
			}
		}
	}

	/** The request line and headers, up to and with the blank line; null at the end of the stream. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		for (int b; matched < 4 && (b = in.read()) >= 0; ) {
			head.write(b);
			matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : b == '\r' ? 1 : 0;
		}
		return head.size() == 0 ? null : head.toString(StandardCharsets.ISO_8859_1);
	}

	/** The head with the request target's characters that a URI can't hold percent-encoded. */
	private static String encodeRequestLine(String head) {
		int end = head.indexOf("\r\n");
		int from = head.indexOf(' ') + 1;
		int to = head.lastIndexOf(' ', end);
		if (from <= 0 || to < from) return head;
		StringBuilder out = new StringBuilder(head.substring(0, from));
		for (char c : head.substring(from, to).toCharArray()) {
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) out.append(c);
			else out.append(String.format("%%%02X", (int) c));
		}
		return out.append(head.substring(to)).toString();
	}

	private static long contentLength(String head) {
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) return Long.parseLong(line.substring(15).trim());
		}
		return 0;
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ignored) {
				// the connection or the server ended
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) throws IOException {
		try {
			in.transferTo(out);
		} finally {
			a.close();
			b.close();
		}
	}
}
