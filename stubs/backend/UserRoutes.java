// Stand-in backend (see BackendServer): accounts (user/*), the school (xdd) accounts, areas,
// adverts, version, consulting, and the file server (upload and serving back).
package backend;

import static backend.Store.o;
import static backend.Store.pick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

final class UserRoutes {

	private static final String API = "/cpiservices/";
	/** The eight settings a user has; value "0" is on and "1" off. */
	private static final String[] SETTINGS = { "schedule_notice", "sys_notice", "infor_notice", "join_activity_share",
			"foucus_activity_share", "join_group_share", "foucus_avtivity_share", "join_course_share" };
	private static final SecureRandom RANDOM = new SecureRandom();

	static void add(BackendServer b) {
		Store s = b.store;

		// ---- codes, register, login ----
		b.on(API + "user/authCode", r -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			BackendServer.CODES.put(r.need("username"), code);
			r.desc = "验证码已发送";
			return null;
		});
		b.on("/stand-in/authCode", r -> new BackendServer.Plain(String.valueOf(BackendServer.lastCode(r.need("username")))));
		b.on(API + "user/checkAuthCode", r -> {
			String phone = r.need("username");
			checkCode(phone, r.need("authCode"));
			if ("0".equals(r.str("type", "0")) && s.userByName(phone) != null)
				throw Req.fail("该手机号已注册");
			s.table("verified").put(phone, o("id", phone));
			return null;
		});
		b.on(API + "user/regist", r -> {
			String phone = r.need("username");
			if (s.userByName(phone) != null)
				throw Req.fail("该手机号已注册");
			if (s.get("verified", phone) == null)
				throw Req.fail("请先验证手机号");
			s.remove("verified", phone);
			BackendServer.CODES.remove(phone);
			JSONObject u = newUser(s, phone, r.need("password"), r.str("trueName", phone));
			u.put("headUrl", r.str("picAddr", ""));
			u.put("sex", r.str("sex", "0"));
			u.put("bornDate", r.str("bornDate", ""));
			r.desc = "注册成功";
			return null;
		});
		b.on(API + "user/resetPwd", r -> {
			String phone = r.need("username");
			checkCode(phone, r.need("authCode"));
			JSONObject u = s.userByName(phone);
			if (u == null)
				throw Req.fail("该手机号未注册");
			BackendServer.CODES.remove(phone);
			u.put("password", r.need("password"));
			s.account(u);
			r.desc = "密码已修改";
			return null;
		});
		b.on(API + "user/login", r -> {
			JSONObject u = s.userByName(r.need("username"));
			if (u == null || !u.getString("password").equalsIgnoreCase(r.need("password")))
				throw Req.fail("用户名或密码错误");
			u.put("token", r.str("token", ""));
			return userInfo(s, u);
		});
		b.on(API + "user/isLogin", r -> {
			JSONObject u = r.user();
			return o("isLogin", r.str("token", "").equals(u.getString("token")) ? "1" : "0");
		});
		b.on(API + "user/userSetting", r -> {
			JSONObject u = r.user();
			String code = r.need("setCode");
			if (!u.getJSONObject("settings").containsKey(code))
				throw Req.fail("没有这项设置: " + code);
			String value = r.need("value");
			if (!value.equals("0") && !value.equals("1"))
				throw Req.fail("设置值应为0或1");
			u.getJSONObject("settings").put(code, value);
			return null;
		});
		b.on(API + "user/updateInformation", r -> {
			JSONObject u = r.user();
			if (r.str("imgUrl") == null && r.str("nickName") == null)
				throw Req.fail("没有要修改的内容");
			if (r.str("imgUrl") != null)
				u.put("headUrl", r.str("imgUrl"));
			if (r.str("nickName") != null)
				u.put("nickName", r.str("nickName"));
			return null;
		});

		// ---- school (xdd) accounts ----
		b.on(API + "user/xddLogin", r -> {
			JSONObject account = xddAccount(s, r.need("username"), r.need("password"));
			List<JSONObject> bound = s.where("users", u -> account.getString("id").equals(u.getString("xddUid")));
			JSONArray userList = new JSONArray();
			for (JSONObject u : bound)
				userList.add(o("userId", u.getString("id"), "userName", u.getString("username"), "password", u.getString("password")));
			// no app account yet: "4" asks for the SMS activation (xddAuthCode, checkXddActive)
			return o("status", bound.isEmpty() ? "4" : "1", "uid", account.getString("id"), "userList", userList);
		});
		b.on(API + "user/xddAuthCode", r -> {
			s.need("xdd", r.need("uid"), "学校账号");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			BackendServer.CODES.put(r.need("username"), code);
			r.desc = "验证码已发送";
			return null;
		});
		b.on(API + "user/checkXddActive", r -> {
			JSONObject account = s.need("xdd", r.need("uid"), "学校账号");
			String username = r.need("username");
			if (!account.getString("loginName").equals(username))
				throw Req.fail("账号与学校账号不符");
			checkCode(username, r.need("code"));
			BackendServer.CODES.remove(username);
			String password = r.need("password");
			account.put("password", password);
			JSONObject u = s.userByName(username);
			if (u == null)
				u = newUser(s, username, password, account.getString("name"));
			u.put("xddUid", account.getString("id"));
			r.desc = "激活成功";
			return null;
		});
		b.on(API + "xdd/bindUser", r -> {
			JSONObject u = r.user();
			JSONObject account = xddAccount(s, r.need("xxdUserName"), r.need("xxdPassword"));
			u.put("xddUid", account.getString("id"));
			return pick(account, "loginName", "name", "head_url");
		});
		b.on(API + "xdd/unbindUser", r -> {
			JSONObject u = r.user();
			if (u.remove("xddUid") == null)
				throw Req.fail("没有绑定学校账号");
			return null;
		});
		b.on(API + "xdd/bindInfo", r -> {
			JSONObject account = s.get("xdd", r.user().getString("xddUid"));
			return account == null ? null : pick(account, "loginName", "name", "head_url");
		});
		b.on(API + "xdd/stuList", r -> bound(s, r).getJSONArray("students"));
		b.on(API + "xdd/showList", r -> {
			JSONObject account = bound(s, r);
			String clsId = r.need("clsId");
			if (account.getJSONArray("students").stream().noneMatch(st -> clsId.equals(((JSONObject) st).getString("clsId"))))
				throw Req.fail("不是您孩子所在的班级");
			String start = r.str("startDate", ""), end = r.str("endDate", "99999999999999");
			List<JSONObject> records = s.where("growth", g -> clsId.equals(g.getString("clsId"))
					&& g.getString("updateTime").compareTo(start) >= 0 && g.getString("updateTime").compareTo(end) < 0);
			records.sort((x, y) -> y.getString("updateTime").compareTo(x.getString("updateTime")));
			JSONArray list = new JSONArray();
			for (Object g : r.page(records))
				list.add(pick((JSONObject) g, "name", "nickName", "type", "val", "picAddr", "pics", "updateTime", "commentList"));
			return urlEncoded(list);
		});
		b.on(API + "xdd/noticeHis", r -> {
			JSONObject account = bound(s, r);
			String start = r.need("startDate"), end = r.need("endDate"), types = r.str("types", "0,1");
			JSONArray notices = new JSONArray();
			for (Object item : account.getJSONArray("notices")) {
				JSONObject n = (JSONObject) item;
				String time = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(n.getLongValue("creTime")));
				if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0 && Store.listed(types, n.getString("infoType"))
						&& (r.str("stype") == null || r.str("stype").equals(n.getString("stype"))))
					notices.add(o("topic", n.get("topic"), "contents", n.get("contents"), "coverurl", n.get("coverurl"),
							"loginName", account.get("loginName"), "creTime", o("time", n.getLongValue("creTime")),
							"infoType", n.getIntValue("infoType"), "isNeedReback", n.getIntValue("isNeedReback")));
			}
			notices.sort((x, y) -> Long.compare(((JSONObject) y).getJSONObject("creTime").getLongValue("time"),
					((JSONObject) x).getJSONObject("creTime").getLongValue("time")));
			return urlEncoded(r.page(notices));
		});

		// ---- areas, adverts, version, consulting ----
		b.on(API + "gps/location", r -> {
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			for (JSONObject area : s.all("areas")) {
				double km = r.km(area.getString("lat"), area.getString("lng"));
				if (nearest == null || km < best) {
					nearest = area;
					best = km;
				}
			}
			return nearest == null ? null : o("location", mapVo(nearest));
		});
		b.on(API + "gps/list", r -> {
			JSONArray areas = new JSONArray(), hot = new JSONArray();
			for (JSONObject area : s.all("areas")) {
				areas.add(mapVo(area));
				if (area.getBooleanValue("hot"))
					hot.add(mapVo(area));
			}
			return o("areaList", areas, "hotAreaList", hot);
		});
		b.on(API + "advert/info", r -> {
			String area = r.str("areaCode"), type = r.str("advertType", "0");
			JSONArray ads = new JSONArray();
			for (JSONObject ad : s.all("adverts"))
				if ((area == null || area.equals(ad.getString("areaCode"))) && (type.equals("0") || type.equals(ad.getString("advertType"))))
					ads.add(pick(ad, "advertType", "type", "imgUrl", "url", "msgTopic"));
			return o("adList", ads);
		});
		b.on(API + "version/newVersion", r -> {
			JSONObject v = s.seed.getJSONObject("version");
			boolean newer;
			try {
				newer = Integer.parseInt(v.getString("versionNo")) > Integer.parseInt(r.str("version", "0"));
			} catch (NumberFormatException e) {
				newer = !v.getString("versionNo").equals(r.str("version"));
			}
			return o("newVersion", newer ? "1" : "0", "versionNo", v.get("versionNo"), "memo", v.get("memo"), "url", v.get("url"));
		});
		b.on(API + "consult/init", r -> {
			JSONObject found = null;
			for (JSONObject c : s.all("consult"))
				if (found == null || c.getString("areaCode").equals(r.str("areaCode")))
					found = c;
			return found == null ? null : pick(found, "tel", "consultUrl", "onlineUrl");
		});

		// ---- file server ----
		b.on("/fileserverld/cellPhoneUploadFileFull_upload.jhtml", r -> {
			byte[] file = r.files.get("userfile");
			if (file == null || file.length == 0)
				throw Req.fail("没有上传文件");
			String name = r.fileNames.get("userfile");
			String ext = "2".equals(r.str("type")) ? ".jpg" : name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".amr";
			String path = "/fileserverld/upload/" + s.newId() + ext;
			s.putFile(path, file);
			return o("photoUrl", r.origin + path);
		});
	}

	/** Checks a verification code the server issued for a user name. */
	private static void checkCode(String username, String code) {
		String issued = BackendServer.CODES.get(username);
		if (issued == null)
			throw Req.fail("请先获取验证码");
		if (!issued.equals(code))
			throw Req.fail("验证码错误");
	}

	private static JSONObject newUser(Store s, String phone, String password, String name) {
		JSONObject settings = new JSONObject(true);
		for (String code : SETTINGS)
			settings.put(code, "0");
		JSONObject u = s.add("users", o("username", phone, "password", password, "trueName", name, "nickName", name,
				"headUrl", "", "settings", settings, "balance", "0.00", "beans", 0, "time", Store.now()));
		// the coupons a new account gets (seed "newUserCoupons", valid for their "days")
		for (Object item : s.seed.getJSONArray("newUserCoupons")) {
			JSONObject c = (JSONObject) item;
			s.add("coupons", o("userId", u.getString("id"), "name", c.get("name"), "couponType", c.get("couponType"),
					"num", c.get("num"), "useCondition", c.get("useCondition"), "used", false, "time",
					new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + c.getLongValue("days") * 86400000L))));
		}
		s.account(u);
		return u;
	}

	/** The login reply (UserInfoVo); identity, level and the QR and invite pages come from the seed's "site". */
	private static JSONObject userInfo(Store s, JSONObject u) {
		JSONObject info = o("userId", u.getString("id"), "nickName", Store.nick(u), "trueName", u.get("trueName"),
				"headUrl", u.get("headUrl"), "tel", u.get("username"));
		info.putAll(pick(s.seed.getJSONObject("site"), "identity", "vipLevel", "vipLevelName", "qRCodeUrl", "inviteUrl"));
		JSONObject settings = u.getJSONObject("settings");
		for (String code : SETTINGS)
			info.put(code, o("code", code, "value", settings.get(code)));
		return info;
	}

	/** The school account with this login name, refusing a wrong password. */
	private static JSONObject xddAccount(Store s, String loginName, String password) {
		for (JSONObject account : s.all("xdd"))
			if (account.getString("loginName").equals(loginName)) {
				if (!account.getString("password").equalsIgnoreCase(password))
					break;
				return account;
			}
		throw Req.fail("学校账号或密码错误");
	}

	/** The school account bound to the signed-in user. */
	private static JSONObject bound(Store s, Req r) {
		JSONObject account = s.get("xdd", r.user().getString("xddUid"));
		if (account == null)
			throw Req.fail("请先绑定学校账号");
		return account;
	}

	private static JSONObject mapVo(JSONObject area) {
		return pick(area, "areaCode", "areaName", "areaSpell", "lat", "lng", "isOpen");
	}

	/** The school system's lists come URL-encoded (the app decodes them). */
	private static String urlEncoded(JSONArray list) {
		return URLEncoder.encode(list.toJSONString(), StandardCharsets.UTF_8);
	}
}
