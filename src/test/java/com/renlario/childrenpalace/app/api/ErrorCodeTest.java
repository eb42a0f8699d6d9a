/*
 * Serves a fixed body from a local HTTP server that every app request reaches as its proxy. It
 * runs the version check through BusinessApi and passes the reply to ErrorCode.isError inside the
 * callback. The proxy properties are saved in setUp and put back in tearDown, so the servers that
 * other tests share keep working. Toasts shown by ErrorCode are read back with ShadowToast.
 */
package com.renlario.childrenpalace.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.renlario.childrenpalace.TestServers;
import com.renlario.childrenpalace.app.api.PanLvApi.ClientAjaxCallback;

/** ErrorCode reading the reply that a real BusinessApi call gets over loopback. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTest {

	@After
	public void drain() throws Exception {
		TestServers.drain();
	}
	private HttpServer server;
	/**
	 * The handler thread reads body on each request, so it must be set before the call starts.
	 */
	private String body;
	private String proxyHost, proxyPort;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// For HttpServer a length of 0 means chunked and -1 means no body, so an empty reply
			// is sent with -1.
			exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, without waiting for exchanges still open.
		server.stop(0);
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Calls the version check with the given reply and answers ErrorCode.isError on it. */
	private boolean isError(String reply) throws Exception {
		body = reply;
		final Context ctx = RuntimeEnvironment.getApplication();
		// A one-slot array lets the anonymous callback publish its result; null means the reply
		// has not arrived yet.
		final Boolean[] result = new Boolean[1];
		new BusinessApi().GetVersionAction(ctx, "0", "1", new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				result[0] = ErrorCode.isError(ctx, t);
			}
		});
		TestServers.waitUntil(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void successIsErrorZeroAndOtherCodesShowTheirDescOrAFallback() throws Exception {
		assertFalse(isError("{\"error\":\"0\",\"desc\":\"\",\"data\":{\"versionNo\":\"2\"}}"));
		// body still holds the reply just served, so getData is checked against the same text.
		assertEquals("{\"versionNo\":\"2\"}", ErrorCode.getData(null, body));

		assertTrue(isError("{\"error\":\"3\",\"desc\":\"密码错误\"}"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		assertTrue(isError("{\"error\":\"7\"}"));
		assertEquals("出错啦(7)!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrNonJsonBodiesAreErrors() throws Exception {
		assertTrue(isError(""));
		assertEquals("网络请求超时!", ShadowToast.getTextOfLatestToast());

		assertTrue(isError("<html>502</html>"));
		assertEquals("网络堵车，请稍后再试!", ShadowToast.getTextOfLatestToast());
	}
}
