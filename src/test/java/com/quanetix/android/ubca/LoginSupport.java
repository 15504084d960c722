/*
 * Holds only the JUnit runner that `LoginTest` uses. The runner keeps Robolectric's default
 * sandbox setup for each test method and changes only where the `org.apache.http` classes are
 * loaded from.
 */
package com.quanetix.android.ubca;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The test side of the requests that the app sends with the Apache HTTP client over https: the
 * user-and-password login (to base_url's host and port) and the registration form.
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

		/**
		 * The builder starts from the default configuration, so all other instrumentation rules
		 * stay in force. Excluded classes are loaded from the parent class loader without changes.
		 */
		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// The class rule repeats the package rule for the sandbox cache's key (a config's equals
			// leaves the package rules out): these tests get a sandbox of their own.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}
}
