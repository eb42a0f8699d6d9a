// Stand-in backend (see BackendServer): the in-memory store. Records are JSON objects kept in
// named tables by id; the seed file's arrays (areas, goods, orgs, teachers, liveRooms, adverts,
// topics, xdd school accounts, growth records, ...) fill the tables of the same names at start,
// and its "pages" are served as files. Stored uploads are served back by path.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Store {

	final JSONObject seed;
	final List<BiConsumer<String, String>> accountListeners = new ArrayList<BiConsumer<String, String>>();
	final List<Consumer<JSONObject>> noticeListeners = new ArrayList<Consumer<JSONObject>>();
	private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long nextId = 1000;

	Store(Path seedFile) throws IOException {
		seed = JSON.parseObject(Files.readString(seedFile, StandardCharsets.UTF_8), Feature.OrderedField);
		for (String name : seed.keySet()) {
			if (!(seed.get(name) instanceof JSONArray))
				continue;
			for (Object item : seed.getJSONArray(name)) {
				if (!(item instanceof JSONObject) || !((JSONObject) item).containsKey("id"))
					continue;
				JSONObject record = (JSONObject) item;
				table(name).put(record.getString("id"), record);
				try {
					nextId = Math.max(nextId, Long.parseLong(record.getString("id")) + 1);
				} catch (NumberFormatException e) {
					// ids need not be numbers
				}
			}
		}
		for (JSONObject account : all("xdd"))
			account.put("password", md5(account.getString("password")));
		JSONObject pages = seed.getJSONObject("pages");
		if (pages != null)
			for (String path : pages.keySet())
				files.put(path, pages.getString(path).getBytes(StandardCharsets.UTF_8));
	}

	// ---- tables ----

	Map<String, JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<String, JSONObject>());
	}

	JSONObject get(String table, String id) {
		return id == null ? null : table(table).get(id);
	}

	/** The record, refusing the request with "<what>不存在" when there is none. */
	JSONObject need(String table, String id, String what) {
		JSONObject record = get(table, id);
		if (record == null)
			throw Req.fail(what + "不存在");
		return record;
	}

	Collection<JSONObject> all(String table) {
		return table(table).values();
	}

	List<JSONObject> where(String table, Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : all(table))
			if (test.test(record))
				found.add(record);
		return found;
	}

	/** The records, newest first. */
	static List<JSONObject> newest(List<JSONObject> records) {
		List<JSONObject> list = new ArrayList<JSONObject>(records);
		java.util.Collections.reverse(list);
		return list;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** Stores a new record under a new id (its "id"). */
	JSONObject add(String table, JSONObject record) {
		record.put("id", newId());
		table(table).put(record.getString("id"), record);
		return record;
	}

	void remove(String table, String id) {
		table(table).remove(id);
	}

	// ---- files ----

	/** A stored file; any path under /img/ is a small generated picture. */
	byte[] file(String path) {
		byte[] file = files.get(path);
		if (file == null && path.startsWith("/img/"))
			file = png(path.hashCode());
		return file;
	}

	void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".html"))
			return "text/html; charset=UTF-8";
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".amr"))
			return "audio/amr";
		return "application/octet-stream";
	}

	private static byte[] png(int seed) {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.4f, 0.9f);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- users, accounts and notices ----

	JSONObject userByName(String username) {
		for (JSONObject u : all("users"))
			if (u.getString("username").equals(username))
				return u;
		return null;
	}

	/** The user's name as others see it. */
	static String nick(JSONObject u) {
		if (u == null)
			return "";
		String nick = u.getString("nickName");
		return nick == null || nick.isEmpty() ? u.getString("trueName") : nick;
	}

	/** Tells the account listeners (the chat server) of a new or changed password. */
	void account(JSONObject u) {
		for (BiConsumer<String, String> listener : accountListeners)
			listener.accept(u.getString("id"), u.getString("password"));
	}

	/** Keeps a notice for a user and hands it to the notice listeners (the push). */
	JSONObject notice(String toUid, int type, JSONObject content) {
		JSONObject notice = add("notices", o("toUid", toUid, "type", type, "content", content, "time", now()));
		for (Consumer<JSONObject> listener : noticeListeners)
			listener.accept(notice);
		return notice;
	}

	// ---- values ----

	/** An object from key, value pairs (kept in order). */
	static JSONObject o(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2)
			o.put((String) keyValues[i], keyValues[i + 1]);
		return o;
	}

	/** The listed fields of a record (those it has). */
	static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys)
			if (from.containsKey(key))
				o.put(key, from.get(key));
		return o;
	}

	static JSONArray arr(JSONObject record, String key) {
		JSONArray a = record.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			record.put(key, a);
		}
		return a;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time (0 when it does not parse). */
	static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static BigDecimal dec(String value) {
		try {
			return new BigDecimal(value == null ? "0" : value.trim());
		} catch (NumberFormatException e) {
			throw Req.fail("2", "金额有误: " + value);
		}
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether a csv parameter lists the value. */
	static boolean listed(String csv, String value) {
		if (csv == null)
			return false;
		for (String item : csv.split(","))
			if (item.trim().equals(value))
				return true;
		return false;
	}
}
