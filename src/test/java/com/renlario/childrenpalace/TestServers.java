package com.renlario.childrenpalace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.ChatPush;
import xmppserver.XmppServer;

import com.renlario.childrenpalace.app.Constants;

/**
 * Starts the backend and chat stand-ins once per JVM and points the app's hosts at them: every HTTP
 * request goes through the backend as a proxy; the XMPP host is mapped to 127.0.0.1 by the
 * jdk.net.hosts.file that surefire passes.
 */
public final class TestServers {

	private TestServers() {
	}

	public static synchronized void start() throws Exception {
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		BackendServer backend = BackendServer.start(0);
		ChatPush.wire(backend, XmppServer.start(Constants.ApiUrl.XMPP_POST), Constants.ApiUrl.XMPP_HOST);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	/** Drives the main looper until the condition holds: background HTTP calls back through it. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
