package com.renlario.childrenpalace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;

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

	/**
	 * Lets the HTTP calls a test left running answer while its application still exists, so that no
	 * reply reaches the next test: call it after each test that starts screens.
	 */
	public static void drain() throws Exception {
		Field field = FinalHttp.class.getDeclaredField("EXECUTOR");
		field.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
		waitUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drives the main looper until the condition holds: background HTTP calls back through it. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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
