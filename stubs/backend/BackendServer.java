// Stand-in for the app's backend (the cpiservices API on api.example/app.example, the file server
// behind cellPhoneUploadFileFull_upload.jhtml, the notice and group-list pages of the chat site),
// which can't be had. A small working HTTP server over an in-memory store (Store), with the
// catalogue read from stubs/backend/seed.json. The app's URLs keep their hosts: the JVM's
// http.proxyHost/http.proxyPort send every request here, so the server routes on the path of the
// absolute request URI and ignores the host. Replies are HTTP 200 with the envelope
// {"error":"0","desc":"…","data":…}; a refused request carries error "1" and a desc.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BackendServer {

	/** One path's work: returns the reply's data (JSONObject, JSONArray, String, Plain or null). */
	interface Handler {
		Object on(Req r);
	}

	/** A reply that is plain text, not the JSON envelope. */
	static final class Plain {
		final String text;

		Plain(String text) {
			this.text = text;
		}
	}

	/** The verification codes issued, by the user name (phone or school login) they were sent to. */
	static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

	private final HttpServer http;
	final Store store;
	final Map<String, Handler> routes = new HashMap<String, Handler>();

	private BackendServer(int port, Store store) throws IOException {
		this.store = store;
		UserRoutes.add(this);
		ShopRoutes.add(this);
		SocialRoutes.add(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) with the seed read from stubs/backend/seed.json. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, new Store(Path.of("stubs", "backend", "seed.json")));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code issued for a phone (no SMS here). */
	public static String lastCode(String phone) {
		return CODES.get(phone);
	}

	/** The chat accounts: user id to the password the app logs in with (the md5 it sent). */
	public Map<String, String> users() {
		synchronized (store) {
			Map<String, String> users = new HashMap<String, String>();
			for (JSONObject u : store.all("users"))
				users.put(u.getString("id"), u.getString("password"));
			return users;
		}
	}

	/** Tells listener every account (user id, password) now and every one made or changed later. */
	public void onAccount(BiConsumer<String, String> listener) {
		synchronized (store) {
			store.accountListeners.add(listener);
			users().forEach(listener);
		}
	}

	/** Tells listener every notice the server sends a user ({toUid, type, content}, as the push would). */
	public void onNotice(Consumer<JSONObject> listener) {
		synchronized (store) {
			store.noticeListeners.add(listener);
		}
	}

	void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, store);
			Handler handler = routes.get(r.path);
			byte[] body;
			synchronized (store) {
				if (handler == null) {
					byte[] file = store.file(r.path);
					if (file != null || "GET".equals(ex.getRequestMethod())) {
						if (file == null)
							send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
						else
							send(ex, 200, Store.contentType(r.path), file);
						return;
					}
				}
				JSONObject reply = new JSONObject(true);
				try {
					if (handler == null)
						throw Req.fail("404", "没有这个接口: " + r.path);
					Object data = handler.on(r);
					if (data instanceof Plain) {
						send(ex, 200, "text/plain; charset=UTF-8", ((Plain) data).text.getBytes(StandardCharsets.UTF_8));
						return;
					}
					reply.put("error", "0");
					reply.put("desc", r.desc == null ? "" : r.desc);
					reply.put("data", data == null ? "" : data);
				} catch (Req.Fail f) {
					reply.put("error", f.code);
					reply.put("desc", f.getMessage());
				}
				body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			}
			send(ex, 200, "application/json; charset=UTF-8", body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server alone: args[0] is the port (default 9992). */
	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9992);
		System.out.println("backend stand-in on 127.0.0.1:" + server.port()
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
	}
}
