// Stand-in backend (see BackendServer): one request's parameters, read from the query string and
// from a form-urlencoded or multipart/form-data body, with the helpers the handlers share.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

	/** A refused request: its code and desc go into the envelope. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static Fail fail(String desc) {
		return new Fail("1", desc);
	}

	static Fail fail(String code, String desc) {
		return new Fail(code, desc);
	}

	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** The path, with repeated and trailing slashes dropped. */
	final String path;
	/** "http://host:port" as the request named it (the app's own host). */
	final String origin;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> fileNames = new HashMap<String, String>();
	private final Store store;
	/** The message of a successful reply. */
	String desc;

	Req(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		URI uri = ex.getRequestURI();
		String p = uri.getPath().replaceAll("/+", "/");
		path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
		origin = "http://" + (uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host"));
		form(uri.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		else
			form(new String(body, StandardCharsets.UTF_8));
	}

	private void form(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = NAME.matcher(headers);
			if (!name.find())
				continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = FILENAME.matcher(headers);
			if (file.find()) {
				files.put(name.group(1), bytes);
				fileNames.put(name.group(1), file.group(1));
			} else
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, null when absent or empty. */
	String str(String key) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	/** The parameter, or def when absent or empty. */
	String str(String key, String def) {
		String v = str(key);
		return v == null ? def : v;
	}

	/** The parameter, refusing the request when it is absent. */
	String need(String key) {
		String v = str(key);
		if (v == null)
			throw fail("2", "缺少参数 " + key);
		return v;
	}

	int num(String key, int def) {
		try {
			return Integer.parseInt(str(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			throw fail("2", "参数 " + key + " 不是数字");
		}
	}

	/** The user the userId parameter (or another key) names, null for "0" or an unknown id. */
	JSONObject userOrNull(String key) {
		String id = str(key);
		JSONObject u = id == null ? null : store.get("users", id);
		return u;
	}

	/** The signed-in user named by userId; refuses the request when there is none. */
	JSONObject user() {
		JSONObject u = userOrNull("userId");
		if (u == null)
			throw fail("3", "请先登录");
		return u;
	}

	String userId() {
		return user().getString("id");
	}

	/** One page of items: startRecord (offset, default 0) and pageCount (default all). */
	JSONArray page(Collection<?> items) {
		int start = Math.max(0, num("startRecord", 0));
		int count = num("pageCount", Integer.MAX_VALUE);
		JSONArray page = new JSONArray();
		int i = 0;
		for (Object item : items) {
			if (i >= start && page.size() < count)
				page.add(item);
			i++;
		}
		return page;
	}

	/** Kilometres from the lat/lng parameters to a place (MAX_VALUE when either is unknown). */
	double km(String lat, String lng) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(params.get("lat"))), lo1 = Math.toRadians(Double.parseDouble(params.get("lng")));
			double la2 = Math.toRadians(Double.parseDouble(lat)), lo2 = Math.toRadians(Double.parseDouble(lng));
			return 6371 * 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((la2 - la1) / 2), 2)
					+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2)));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	/** The distance to a place as the lists show it ("" when unknown). */
	String distance(String lat, String lng) {
		double km = km(lat, lng);
		return km == Double.MAX_VALUE ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}
}
