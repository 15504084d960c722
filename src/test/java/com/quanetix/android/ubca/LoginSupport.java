package com.quanetix.android.ubca;

import android.app.Application;

import com.quanetix.android.ubca.server.StubServer;
import com.quanetix.android.ubca.utility.AppSettings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The host side of the user-and-password login (request R2), which LoginTask sends over https to
 * base_url's host and port, and the rest of the sync over http to the same.
 */
public final class LoginSupport {
	private LoginSupport() {}

	/**
	 * The Robolectric runner of the login tests: the app's org.apache.http classes come from the
	 * httpclient and httpcore jars only. Inside the sandbox, android-all's few org.apache.http.conn
	 * classes are found ahead of the jars', and DefaultHttpClient fails on them over https; left to
	 * the test classpath, where the pom puts android-all last, the jars' are found.
	 */
	public static final class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// The class rule repeats the package rule for the sandbox cache's key (a config's equals
			// leaves the package rules out): these tests get a sandbox of their own.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	/**
	 * Opens a loopback port that answers http and https (TLS ended here, with a certificate for
	 * 127.0.0.1 made by the JDK's keytool and trusted by this JVM), both passed on to the server;
	 * and points base_url at it. Close it at the end.
	 */
	public static ServerSocket listenBoth(StubServer server) throws Exception {
		File dir = Files.createTempDirectory("login-tls").toFile();
		File store = new File(dir, "server.p12");
		char[] pass = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);

		URI target = URI.create(server.baseUrl());
		ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = front.accept();
				daemon(() -> {
					BufferedInputStream in = new BufferedInputStream(client.getInputStream());
					in.mark(1);
					boolean handshake = in.read() == 0x16;
					in.reset();
					Socket app = handshake ? tls.getSocketFactory().createSocket(client, in, true) : client;
					InputStream fromApp = handshake ? app.getInputStream() : in;
					Socket back = new Socket(target.getHost(), target.getPort());
					daemon(() -> pipe(fromApp, back.getOutputStream(), app, back));
					pipe(back.getInputStream(), app.getOutputStream(), app, back);
				});
			}
		});
		Application context = RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(context);
		settings.setProperty("base_url", "http://127.0.0.1:" + front.getLocalPort() + "/");
		settings.save(context);
		return front;
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ignored) {
				// the connection or the test ended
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
