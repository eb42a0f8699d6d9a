// Stand-in backend (see BackendServer): the catalogue (goods: activities, courses, clubs;
// organisations, teachers), collections, the cart, orders with goods lines, payment (balance, and
// the pay providers' order and notify calls), refunds, top-up, bank cards and withdrawal, coupons
// and beans, the schedule (events and booked lessons), contests and sign-in.
package backend;

import static backend.Store.arr;
import static backend.Store.dec;
import static backend.Store.money;
import static backend.Store.now;
import static backend.Store.o;
import static backend.Store.pick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopRoutes {

	private static final String API = "/cpiservices/";

	static void add(BackendServer b) {
		Store s = b.store;

		// ---- catalogue ----
		b.on(API + "goods/infoList", r -> {
			String area = r.str("areaCode"), search = r.str("searchVal"), claInfo = r.str("claInfo");
			boolean people = "2".equals(r.str("teacheres"));
			boolean goodsOnly = claInfo != null || r.str("freeExp") != null || r.str("hot") != null;
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (!people)
				for (JSONObject g : s.all("goods"))
					if ((claInfo == null || claInfo.equals(g.getString("claInfo")))
							&& (r.str("freeExp") == null || "1".equals(g.getString("freeExp")) || dec(g.getString("price")).signum() == 0))
						found.add(baseInfo(s, r, g, g.getString("type"), g.getString("title"), g.getString("imgUrl")));
			if (people || !goodsOnly) {
				for (JSONObject org : s.all("orgs"))
					found.add(baseInfo(s, r, org, "org", org.getString("title"), org.getString("logoImgUrl")));
				for (JSONObject t : s.all("teachers")) {
					JSONObject info = baseInfo(s, r, org(s, t), "teacher", t.getString("teacherName"), t.getString("imgUrl"));
					info.putAll(pick(t, "subTitle", "brief", "sex", "orgId"));
					info.put("goodInfoId", t.getString("id"));
					found.add(info);
				}
			}
			found.removeIf(i -> {
				Object code = i.remove("areaCode");
				String text = i.getString("title") + " " + i.getString("subTitle") + " " + i.getString("brief");
				return (area != null && !area.equals(code)) || (search != null && !text.contains(search));
			});
			if ("asc".equals(r.str("distance")))
				found.sort(Comparator.comparingDouble(i -> r.km(i.getJSONObject("address").getString("lat"), i.getJSONObject("address").getString("lng"))));
			else if ("desc".equals(r.str("hot")))
				found.sort((x, y) -> y.getIntValue("hot") - x.getIntValue("hot"));
			for (JSONObject i : found)
				i.remove("hot");
			return r.page(found);
		});
		b.on(API + "goods/activityInfo", r -> {
			JSONObject g = goods(s, r.need("id"), "activity");
			JSONObject u = r.userOrNull("userId");
			String uid = u == null ? null : u.getString("id");
			JSONArray joined = new JSONArray();
			for (String id : joinedUsers(s, g)) {
				JSONObject j = s.get("users", id);
				joined.add(o("userId", id, "nickName", Store.nick(j), "imgUrl", j.get("headUrl"), "userSex", j.get("sex"),
						"isFriend", uid != null && SocialRoutes.friends(s, uid).contains(id) ? "1" : "0"));
			}
			JSONObject info = pick(g, "id", "title", "activityTime", "activityRequire", "addressName", "lat", "lng", "memo",
					"commentNum", "price", "isNeedCheck", "joinType", "shareUrl", "commentUrl", "pubCommentUrl", "contentUrl", "contentImgUrl");
			info.put("backImgUrl", arr(g, "backImgUrl").toJSONString());
			info.put("partInNum", String.valueOf(partIn(s, g)));
			info.put("partInList", joined.toJSONString());
			info.put("deadTime", g.containsKey("endTime") ? String.valueOf((Store.millis(g.getString("endTime")) - System.currentTimeMillis()) / 1000) : "0");
			info.put("isCollect", collected(s, uid, g.getString("id")));
			info.put("state", uid != null && signup(s, uid, g.getString("id")) != null ? "1" : "0");
			// the activity's album: who takes part may add photos to it and save its photos
			String takesPart = uid != null && joinedUsers(s, g).contains(uid) ? "1" : "0";
			info.put("isUpload", takesPart);
			info.put("isDownload", takesPart);
			return info;
		});
		b.on(API + "goods/courseInfo", r -> {
			JSONObject g = goods(s, r.need("id"), "course");
			JSONObject u = r.userOrNull("userId");
			JSONObject info = pick(g, "imgUrl", "price", "priceDesc", "classNum", "pkgNum", "courseTime", "teachType", "teachWay",
					"teacherName", "teacherMemo", "sex", "memo", "addressName", "lat", "lng", "shareUrl", "commentUrl", "pubCommentUrl");
			info.put("goodsId", g.getString("id"));
			info.put("goodsName", g.getString("title"));
			info.put("isCollect", collected(s, u == null ? null : u.getString("id"), g.getString("id")));
			return info;
		});
		b.on(API + "goods/courseInfoList", r -> {
			String id = r.need("id"), key = "1".equals(r.str("type")) ? "teacherId" : "orgId";
			JSONArray courses = new JSONArray();
			for (JSONObject g : s.where("goods", g -> "course".equals(g.getString("type")) && id.equals(g.getString(key))))
				courses.add(baseInfo(s, r, g, "course", g.getString("title"), g.getString("imgUrl")));
			return o("courseList", r.page(courses));
		});
		b.on(API + "goods/interestGoupInfo", r -> {
			JSONObject g = goods(s, r.need("id"), "group");
			JSONObject u = r.userOrNull("userId");
			JSONObject info = pick(g, "title", "subTitle", "logoImgUrl", "starLevel", "commentNum", "memo", "linkMan", "tel",
					"addressName", "lat", "lng", "isNeedCheck", "honorList", "shareUrl", "commentUrl", "pubCommentUrl");
			info.put("backImgUrl", arr(g, "backImgUrl"));
			info.put("partInNum", String.valueOf(partIn(s, g)));
			info.put("isCollect", collected(s, u == null ? null : u.getString("id"), g.getString("id")));
			return info;
		});
		b.on(API + "org/info", r -> {
			JSONObject org = s.need("orgs", r.need("id"), "机构");
			org.put("scanNum", String.valueOf(org.getIntValue("scanNum") + 1));
			JSONObject u = r.userOrNull("userId");
			JSONObject info = pick(org, "title", "subTitle", "logoImgUrl", "backImgUrl", "starLevel", "commentNum", "scanNum", "memo",
					"addressName", "lat", "lng", "authList", "honorList", "tagList", "shareUrl", "commentUrl", "pubCommentUrl");
			JSONArray teachers = new JSONArray();
			for (JSONObject t : s.where("teachers", t -> org.getString("id").equals(t.getString("orgId"))))
				teachers.add(o("name", t.get("teacherName"), "imgUrl", t.get("imgUrl")));
			info.put("teacherList", teachers);
			info.put("isCollect", collected(s, u == null ? null : u.getString("id"), org.getString("id")));
			return info;
		});
		b.on(API + "teacher/info", r -> {
			JSONObject t = s.need("teachers", r.need("id"), "老师");
			JSONObject org = org(s, t);
			JSONObject u = r.userOrNull("userId");
			List<JSONObject> courses = s.where("goods", g -> t.getString("id").equals(g.getString("teacherId")));
			java.util.Set<String> students = new java.util.HashSet<String>();
			for (JSONObject g : courses)
				students.addAll(joinedUsers(s, g));
			JSONObject info = pick(t, "teacherName", "imgUrl", "subTitle", "sex", "starLevel", "goodRate", "teacherHour", "memo",
					"authList", "honorList", "tagList", "backImgUrl", "shareUrl", "commentUrl", "pubCommentUrl");
			info.putAll(pick(org, "addressName", "lat", "lng"));
			info.put("orgName", org.get("title"));
			info.put("courseNum", String.valueOf(courses.size()));
			info.put("studentNum", String.valueOf(t.getIntValue("studentNum") + students.size()));
			info.put("isCollect", collected(s, u == null ? null : u.getString("id"), t.getString("id")));
			return info;
		});
		b.on(API + "space/showBa", r -> r.page(arr(s.need("1".equals(r.str("type")) ? "teachers" : "orgs", r.need("id"), "机构或老师"), "show")));
		b.on(API + "space/groupNews", r -> r.page(arr(goods(s, r.need("id"), "group"), "news")));
		b.on(API + "space/memberInfo", r -> {
			JSONObject g = goods(s, r.need("id"), "group");
			JSONArray members = new JSONArray();
			members.addAll(arr(g, "members"));
			for (String id : joinedUsers(s, g)) {
				JSONObject m = s.get("users", id);
				members.add(o("nickName", Store.nick(m), "headImgUrl", m.get("headUrl"), "age", age(m.getString("bornDate")), "desc", ""));
			}
			return r.page(members);
		});
		b.on(API + "goods/myCourse", r -> {
			JSONArray courses = new JSONArray();
			for (JSONObject[] ol : paidLines(s, r.userId(), "0")) {
				JSONObject g = s.get("goods", ol[1].getString("goodsId"));
				JSONObject c = o("courseId", ol[1].get("goodsId"), "courseName", ol[1].get("goodsName"), "orgName", ol[1].get("orgName"),
						"imgUrl", ol[1].get("imgUrl"), "price", ol[1].get("price"), "courseTotal", ol[1].getString("courseTotal"),
						"courseNum", String.valueOf(ol[1].getIntValue("aboutNum")));
				if (g != null) {
					c.putAll(pick(g, "courseArrange", "begDate", "endDate"));
					c.put("location", g.get("addressName"));
					c.put("distance", r.distance(g.getString("lat"), g.getString("lng")));
				}
				courses.add(c);
			}
			return r.page(courses);
		});
		b.on(API + "goods/myInterGroup", r -> {
			JSONArray groups = new JSONArray();
			for (JSONObject[] ol : paidLines(s, r.userId(), "1")) {
				JSONObject g = s.get("goods", ol[1].getString("goodsId"));
				JSONObject i = o("interId", ol[1].get("goodsId"), "interName", ol[1].get("goodsName"), "imgUrl", ol[1].get("imgUrl"),
						"price", ol[1].get("price"));
				if (g != null) {
					i.putAll(pick(g, "interArrange", "interState"));
					i.put("location", g.get("addressName"));
					i.put("distance", r.distance(g.getString("lat"), g.getString("lng")));
					i.put("applyNum", String.valueOf(partIn(s, g)));
					i.put("total", g.getString("stock"));
				}
				groups.add(i);
			}
			return r.page(groups);
		});

		// ---- collections (objType 0 org, 1 teacher, 2 club, 3 activity, 4 course, 5 topic) ----
		b.on(API + "consult/collect", r -> {
			String uid = r.userId(), id = r.need("objInfoId"), type = r.need("objType");
			collectable(s, type, id);
			List<JSONObject> had = s.where("collections", c -> c.getString("userId").equals(uid) && c.getString("objInfoId").equals(id));
			if (!had.isEmpty()) {
				// the same call takes a collection back (ActivityDetailsGroupActivity toggles with it)
				s.remove("collections", had.get(0).getString("id"));
				r.desc = "已取消收藏";
				return null;
			}
			s.add("collections", o("userId", uid, "objInfoId", id, "objType", type, "orgId", r.str("orgId"), "time", now()));
			r.desc = "收藏成功";
			return null;
		});
		b.on(API + "consult/cancelCollect", r -> {
			String uid = r.userId(), id = r.need("objInfoId");
			List<JSONObject> had = s.where("collections", c -> c.getString("userId").equals(uid) && c.getString("objInfoId").equals(id));
			if (had.isEmpty())
				throw Req.fail("没有收藏");
			s.remove("collections", had.get(0).getString("id"));
			return null;
		});
		b.on(API + "consult/myCollection", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject c : Store.newest(s.where("collections", c -> c.getString("userId").equals(uid)))) {
				String type = c.getString("objType"), id = c.getString("objInfoId");
				JSONObject obj = collectable(s, type, id);
				JSONObject v = o("id", id, "type", type, "orgId", c.getString("orgId"));
				if (type.equals("0"))
					v.putAll(o("title", obj.get("title"), "imgUrl", obj.get("logoImgUrl"), "location", obj.get("addressName"),
							"commentNum", obj.get("commentNum"), "visitorsNum", obj.get("scanNum")));
				else if (type.equals("1"))
					v.putAll(o("title", obj.get("teacherName"), "imgUrl", obj.get("imgUrl"), "orgId", obj.get("orgId")));
				else if (type.equals("5"))
					v.putAll(o("title", obj.get("title"), "imgUrl", obj.get("imgUrl"), "message", obj.get("content")));
				else
					v.putAll(o("title", obj.get("title"), "imgUrl", obj.get("imgUrl"), "price", obj.get("price"), "location", obj.get("addressName"),
							"timeArrange", obj.getString(obj.containsKey("activityTime") ? "activityTime" : "courseTime"),
							"state", ended(obj) ? "已结束" : "进行中", "applyNum", String.valueOf(partIn(s, obj)), "total", obj.getString("stock"),
							"commentNum", obj.get("commentNum"), "orgId", obj.get("orgId")));
				v.put("distance", r.distance(obj.getString("lat"), obj.getString("lng")));
				list.add(v);
			}
			return r.page(list);
		});

		// ---- cart (one row per goods: its id is the goods id) ----
		b.on(API + "shoppingCar/joinCar", r -> {
			String uid = r.userId();
			JSONObject g = s.need("goods", r.need("id"), "商品");
			int num = r.num("num", 1);
			buyable(s, g, num);
			for (JSONObject c : cart(s, uid))
				if (c.getString("goodsId").equals(g.getString("id")))
					s.remove("cart", c.getString("id"));
			s.add("cart", o("userId", uid, "goodsId", g.getString("id"), "num", num, "student", r.str("student"), "tel", r.str("tel"),
					"bornDate", r.str("bornDate"), "sex", r.str("Sex")));
			r.desc = "已加入购物车";
			return null;
		});
		b.on(API + "shoppingCar/list", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : cart(s, r.userId())) {
				JSONObject g = s.get("goods", c.getString("goodsId"));
				int num = c.getIntValue("num");
				list.add(g == null ? o("id", c.get("goodsId"), "price", "0", "invalidFlag", "1")
						: o("id", g.getString("id"), "goodsName", g.get("title"), "imgUrl", g.get("imgUrl"),
								"price", money(dec(g.getString("price")).multiply(BigDecimal.valueOf(num))),
								"classHour", "course".equals(g.getString("type")) ? String.valueOf(g.getIntValue("pkgNum") * num) : "",
								"addressName", g.get("addressName"), "invalidFlag", ended(g) || placesLeft(s, g) < num ? "1" : "0"));
			}
			return list;
		});
		b.on(API + "shoppingCar/removeCar", r -> {
			String ids = r.need("ids");
			for (JSONObject c : cart(s, r.userId()))
				if (Store.listed(ids, c.getString("goodsId")))
					s.remove("cart", c.getString("id"));
			return null;
		});
		b.on(API + "shoppingCar/payOrder", r -> {
			JSONObject u = r.user();
			String ids = r.need("ids");
			JSONArray gone = new JSONArray(), more = new JSONArray(), soldOut = new JSONArray(), lines = new JSONArray();
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			BigDecimal amount = BigDecimal.ZERO;
			for (JSONObject c : cart(s, u.getString("id"))) {
				if (!Store.listed(ids, c.getString("goodsId")))
					continue;
				chosen.add(c);
				JSONObject g = s.get("goods", c.getString("goodsId"));
				int num = c.getIntValue("num");
				if (g == null || ended(g))
					gone.add(c.getString("goodsId"));
				else if (placesLeft(s, g) == 0)
					soldOut.add(g.getString("id"));
				else if (placesLeft(s, g) < num)
					more.add(g.getString("id"));
				else {
					JSONObject line = line(s, g, num, c.getString("student"), c.getString("tel"), c.getString("bornDate"), c.getString("sex"));
					lines.add(line);
					amount = amount.add(dec(line.getString("amount")));
				}
			}
			if (chosen.isEmpty())
				throw Req.fail("购物车里没有所选的商品");
			if (!gone.isEmpty() || !more.isEmpty() || !soldOut.isEmpty())
				return o("state", "1", "goodsId", gone, "moreGoodsId", more, "soldOutIds", soldOut);
			for (JSONObject c : chosen)
				s.remove("cart", c.getString("id"));
			return payReply(newOrder(s, r, u, "goods", amount, lines, false));
		});

		// ---- orders ----
		b.on(API + "order/payOrder", r -> {
			JSONObject u = r.user();
			JSONObject g = s.need("goods", r.need("id"), "商品");
			int num = r.num("num", 1);
			buyable(s, g, num);
			JSONObject line = line(s, g, num, r.str("student", u.getString("trueName")), r.str("tel", u.getString("username")), r.str("bornDate"), r.str("sex"));
			boolean review = "1".equals(r.str("isReqchk"));
			JSONObject order = newOrder(s, r, u, "goods", dec(line.getString("amount")), new JSONArray().fluentAdd(line), review);
			if (review) {
				r.desc = "您的申请已提交，请等待审核";
				return o("state", "0");
			}
			return payReply(order);
		});
		b.on(API + "order/myOrder", r -> {
			String uid = r.userId(), type = r.str("type", "0");
			JSONArray list = new JSONArray();
			for (JSONObject order : Store.newest(s.where("orders", x -> x.getString("userId").equals(uid) && x.getString("kind").equals("goods")))) {
				String status = order.getString("status");
				JSONArray goods = new JSONArray();
				for (Object item : order.getJSONArray("lines")) {
					JSONObject line = (JSONObject) item;
					if (type.equals("2") ? line.containsKey("refund") : type.equals("1") ? status.equals("paid")
							: status.equals("unpaid") || status.equals("review"))
						goods.add(goodsVo(order, line));
				}
				if (!goods.isEmpty())
					list.add(o("mainOrderId", order.getString("id"), "orderNo", order.get("orderNo"), "orderTime", order.get("orderTime"),
							"amount", order.get("amount"), "alipayrenmsgurl", order.get("alipayrenmsgurl"), "goodsList", goods));
			}
			return r.page(list);
		});
		b.on(API + "order/cancelOrder", r -> {
			JSONObject order = order(s, r.userId(), r.need("orderId"));
			if (!order.getString("status").equals("unpaid") && !order.getString("status").equals("review"))
				throw Req.fail(order.getString("status").equals("paid") ? "订单已支付，不能取消" : "订单已取消");
			order.put("status", "cancelled");
			r.desc = "订单已取消";
			return null;
		});
		b.on(API + "order/applyRefund", r -> {
			JSONObject u = r.user();
			JSONObject order = order(s, u.getString("id"), r.need("orderId"));
			JSONObject line = null;
			for (Object item : order.getJSONArray("lines"))
				if (((JSONObject) item).getString("id").equals(r.need("childOrderId")))
					line = (JSONObject) item;
			if (line == null)
				throw Req.fail("订单中没有这件商品");
			if (!goodsVo(order, line).getString("refundTag").equals("0"))
				throw Req.fail("这件商品不能退款");
			BigDecimal refund = dec(line.getString("amount"));
			String time = now();
			line.put("refund", o("applyTime", time, "refundNum", money(refund), "reason", r.need("reason")));
			// no one reviews refunds here: the money goes back to the balance at once
			arr(line, "progress").add(o("applyTime", time, "refundNum", money(refund), "status", "退款申请已提交"));
			arr(line, "progress").add(o("applyTime", time, "refundNum", money(refund), "status", "已退款至余额"));
			u.put("balance", money(dec(u.getString("balance")).add(refund)));
			history(s, u, "退款", "余额", refund);
			return goodsVo(order, line);
		});
		b.on(API + "order/refundSchdule", r -> {
			String uid = r.userId(), id = r.need("orderId");
			for (JSONObject order : s.where("orders", x -> x.getString("userId").equals(uid)))
				for (Object item : order.getJSONArray("lines"))
					if (((JSONObject) item).getString("id").equals(id))
						return arr((JSONObject) item, "progress");
			throw Req.fail("订单不存在");
		});

		// ---- payment ----
		b.on(API + "order/accountBalancePay", r -> {
			JSONObject u = r.user();
			JSONObject order = payable(s, u.getString("id"), r.need("orderNo"));
			if (order.getString("kind").equals("topup"))
				throw Req.fail("充值不能使用余额支付");
			BigDecimal amount = dec(order.getString("amount")), balance = dec(u.getString("balance"));
			if (balance.compareTo(amount) < 0)
				throw Req.fail("余额不足");
			u.put("balance", money(balance.subtract(amount)));
			history(s, u, "消费", "余额", amount.negate());
			paid(s, order, "余额");
			r.desc = "支付成功";
			return null;
		});
		b.on(API + "weixin/sendOrder", r -> {
			JSONObject order = payable(s, r.userId(), r.need("orderNo"));
			// The prepayid is built here from a timestamp and the order id, whereas WeChat Pay
			// issues a real one from its unified order API. WeChat Pay therefore holds no payment
			// for this order. Nothing on the WeChat path calls paid, so weixin/orderQuery answers
			// "1" only after one of three other paths has marked the order paid: a balance
			// payment, the Alipay notify, or a free order paid at creation.
			order.put("prepayid", "wx" + Store.stamp() + order.getString("id"));
			return o("out_trade_no", order.get("orderNo"), "prepayid", order.get("prepayid"));
		});
		b.on(API + "weixin/orderQuery", r -> order(s, r.userId(), byNo(s, r.need("orderNo")).getString("id")).getString("status").equals("paid") ? "1" : "0");
		b.on(API + "unionpay/unionpayOrder", r -> {
			JSONObject order = payable(s, r.userId(), r.need("orderNo"));
			// The tn is also made up locally from a timestamp and the order id, whereas a real
			// UnionPay transaction number comes from UnionPay's servers. No UnionPay call here
			// ever marks the order paid.
			order.put("tn", Store.stamp() + order.getString("id"));
			return o("tn", order.get("tn"));
		});
		// the notify URL given to Alipay as alipayrenmsgurl: the provider posts the paid order here
		b.on(API + "alipay/notify", r -> {
			// Alipay signs each asynchronous notification. This stub reads only trade_status and
			// out_trade_no, and checks neither the signature nor the amount before it marks the
			// order paid.
			String status = r.need("trade_status");
			if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED")) {
				JSONObject order = byNo(s, r.need("out_trade_no"));
				if (!order.getString("status").equals("paid"))
					paid(s, order, "支付宝");
			}
			return new BackendServer.Plain("success");
		});
		b.on(API + "order/accountTopUp", r -> {
			BigDecimal amount = dec(r.need("topUpNum"));
			if (amount.signum() <= 0)
				throw Req.fail("请输入充值金额");
			return payReply(newOrder(s, r, r.user(), "topup", amount, new JSONArray(), false));
		});

		// ---- wallet: balance, beans, coupons, bank cards ----
		b.on(API + "cardBag/myCardBag", r -> {
			JSONObject u = r.user();
			return o("remainSum", u.get("balance"), "couponNum", String.valueOf(coupons(s, u.getString("id"), "1").size()),
					"beansNum", String.valueOf(u.getIntValue("beans")));
		});
		b.on(API + "cardBag/remainSumChnHis", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject h : Store.newest(s.where("balanceHis", h -> h.getString("userId").equals(uid))))
				list.add(pick(h, "serialNumber", "cardNo", "typeName", "topUpMethod", "changeNum", "time"));
			return r.page(list);
		});
		b.on(API + "cardBag/beansHisRecord", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject h : Store.newest(s.where("beans", h -> h.getString("userId").equals(uid))))
				list.add(pick(h, "num", "memo", "time"));
			JSONObject info = pick(s.seed.getJSONObject("site"), "consumeUrl", "gainUrl", "helpUrl");
			info.put("recordList", r.page(list));
			return info;
		});
		b.on(API + "coupon/myCoupon", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject c : coupons(s, uid, r.str("type", "1")))
				list.add(pick(c, "name", "couponType", "num", "useCondition", "time"));
			return o("couponList", r.page(list), "validNum", String.valueOf(coupons(s, uid, "1").size()),
					"pastNum", String.valueOf(coupons(s, uid, "2").size()), "useNum", String.valueOf(coupons(s, uid, "3").size()));
		});
		b.on(API + "order/bindBankNo", r -> {
			String uid = r.userId(), no = r.need("bankNo").replace(" ", "");
			if (!no.matches("\\d{12,19}"))
				throw Req.fail("银行卡号有误");
			if (!cards(s, uid, no).isEmpty())
				throw Req.fail("这张卡已绑定");
			JSONObject bank = null;
			for (Object item : s.seed.getJSONArray("banks"))
				if (no.startsWith(((JSONObject) item).getString("prefix")))
					bank = (JSONObject) item;
			if (bank == null)
				throw Req.fail("暂不支持这家银行的卡");
			JSONObject card = s.add("bankCards", o("userId", uid, "cardno", no, "bankName", bank.get("bankName"), "bankUrl", bank.get("bankUrl"),
					"certifId", r.need("certifId"), "customerNm", r.need("customerNm"), "phoneNo", r.need("phoneNo")));
			return cardVo(card);
		});
		b.on(API + "order/getBindCardNo", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : cards(s, r.userId(), null))
				list.add(cardVo(card));
			return list;
		});
		b.on(API + "order/delBindCardNo", r -> {
			String uid = r.userId(), id = r.need("cardnoId");
			JSONObject card = s.need("bankCards", id, "银行卡");
			if (!card.getString("userId").equals(uid))
				throw Req.fail("银行卡不存在");
			s.remove("bankCards", id);
			return null;
		});
		b.on(API + "order/enchashment", r -> {
			JSONObject u = r.user();
			List<JSONObject> card = cards(s, u.getString("id"), r.need("bankNo"));
			if (card.isEmpty())
				throw Req.fail("请先绑定这张银行卡");
			BigDecimal yuan = dec(r.need("amount")).movePointLeft(2), balance = dec(u.getString("balance"));
			if (yuan.signum() <= 0)
				throw Req.fail("请输入提现金额");
			if (balance.compareTo(yuan) < 0)
				throw Req.fail("余额不足");
			u.put("balance", money(balance.subtract(yuan)));
			history(s, u, "提现", card.get(0).getString("bankName"), yuan.negate());
			r.desc = "提现申请已提交";
			return null;
		});

		// ---- schedule: events and booked lessons ----
		b.on(API + "schedule/listEvent", r -> {
			String uid = r.userId(), day = r.str("sbyday");
			String prefix = r.need("sbymonth") + (day == null ? "" : (day.length() == 1 ? "0" : "") + day);
			JSONArray list = new JSONArray();
			for (JSONObject e : s.where("events", e -> e.getString("userId").equals(uid) && e.getString("evenTime").startsWith(prefix)))
				list.add(evenVo(s, e));
			return o("evenlist", r.page(list));
		});
		b.on(API + "schedule/monthEven", r -> {
			String uid = r.userId(), month = r.need("evenMonth");
			Map<String, Integer> days = new LinkedHashMap<String, Integer>();
			for (JSONObject e : s.where("events", e -> e.getString("userId").equals(uid) && e.getString("evenTime").startsWith(month))) {
				String d = e.getString("evenTime");
				days.merge(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8), 1, Integer::sum);
			}
			JSONArray list = new JSONArray();
			days.forEach((d, n) -> list.add(o("schdate", d, "evennum", String.valueOf(n))));
			return list;
		});
		b.on(API + "schedule/addEvent", r -> {
			String uid = r.userId();
			String time = digits(r.need("evenTime"));
			JSONObject e = s.get("events", r.str("evenId"));
			if (e == null || !e.getString("userId").equals(uid))
				e = s.add("events", o("userId", uid, "isfinish", "0"));
			e.putAll(o("evenName", r.need("evenName"), "evenTime", time, "evenType", r.need("evenType"), "memo", r.str("memo", "")));
			return null;
		});
		b.on(API + "schedule/askForSchedule", r -> {
			String uid = r.userId();
			JSONObject[] ol = line(s, uid, r.need("orderId"));
			JSONObject line = ol[1];
			if (!ol[0].getString("status").equals("paid") || line.containsKey("refund") || !line.getString("goodsType").equals("0"))
				throw Req.fail("这件商品不能约课");
			int hours = r.num("courseHour", 1);
			if (hours < 1 || line.getIntValue("courseTotal") - line.getIntValue("aboutNum") < hours)
				throw Req.fail("剩余课时不足");
			line.put("aboutNum", line.getIntValue("aboutNum") + hours);
			JSONObject e = s.add("events", o("userId", uid, "evenType", "培训课程", "evenName", line.get("goodsName"),
					"evenTime", digits(r.need("begtime")), "endTime", r.str("endtime"), "courseId", line.get("goodsId"),
					"orderId", line.getString("id"), "orderDetId", line.getString("id"), "courseHour", String.valueOf(hours),
					"operator", uid, "isconfirm", "0", "isfinish", "0", "memo", r.str("memo", ""), "lesson_location", r.str("lessonLocation", ""),
					"longitude", r.str("longitude", ""), "latitude", r.str("latitude", ""), "teachWay", line.get("goodsType")));
			e.put("stuCourseId", e.getString("id"));
			r.desc = "约课请求已发送，等待对方确认";
			return null;
		});
		b.on(API + "schedule/courseComplete", r -> {
			String uid = r.userId();
			JSONObject e = lesson(s, uid, r.need("stuCourseId"));
			if (!e.getString("isconfirm").equals("1"))
				throw Req.fail("对方还没有确认这次约课");
			if (e.getString("isfinish").equals("1"))
				throw Req.fail("这节课已经完成");
			e.put("isfinish", "1");
			JSONObject line = line(s, uid, e.getString("orderDetId"))[1];
			line.put("finished", line.getIntValue("finished") + e.getIntValue("courseHour"));
			return null;
		});
		b.on(API + "schedule/confirmCourse", r -> {
			String uid = r.userId(), flag = r.need("confirmFlag");
			JSONObject e = lesson(s, uid, r.need("stuCourseId"));
			if (e.getString("operator").equals(uid))
				throw Req.fail("不能确认自己发出的约课请求");
			if (!e.getString("isconfirm").equals("0"))
				throw Req.fail("这次约课已经处理过了");
			if (!flag.equals("1") && !flag.equals("2"))
				throw Req.fail("confirmFlag 应为1或2");
			e.put("isconfirm", flag);
			if (flag.equals("2")) {
				JSONObject line = line(s, uid, e.getString("orderDetId"))[1];
				line.put("aboutNum", line.getIntValue("aboutNum") - e.getIntValue("courseHour"));
			}
			return null;
		});
		// the teacher's side (the teacher's own app, not this one): answers a parent's lesson
		// request, or asks a parent for a lesson of the course they bought
		b.on("/stand-in/teacherReply", r -> {
			JSONObject e = s.need("events", r.need("stuCourseId"), "约课记录");
			if (!e.getString("isconfirm").equals("0"))
				throw Req.fail("这次约课已经处理过了");
			e.put("isconfirm", r.need("confirmFlag"));
			if (e.getString("isconfirm").equals("2")) {
				JSONObject line = line(s, e.getString("userId"), e.getString("orderDetId"))[1];
				line.put("aboutNum", line.getIntValue("aboutNum") - e.getIntValue("courseHour"));
			}
			return null;
		});
		b.on("/stand-in/teacherAsk", r -> {
			String uid = r.need("userId");
			JSONObject line = line(s, uid, r.need("orderId"))[1];
			if (line.getIntValue("courseTotal") - line.getIntValue("aboutNum") < 1)
				throw Req.fail("剩余课时不足");
			line.put("aboutNum", line.getIntValue("aboutNum") + 1);
			JSONObject e = s.add("events", o("userId", uid, "evenType", "培训课程", "evenName", line.get("goodsName"),
					"evenTime", digits(r.need("begtime")), "courseId", line.get("goodsId"), "orderId", line.getString("id"),
					"orderDetId", line.getString("id"), "courseHour", "1", "operator", r.need("teacherId"), "isconfirm", "0",
					"isfinish", "0", "memo", "", "lesson_location", "", "teachWay", line.get("goodsType")));
			e.put("stuCourseId", e.getString("id"));
			return e.getString("id");
		});
		b.on(API + "common/coder", r -> {
			JSONArray items = s.seed.getJSONObject("coder").getJSONArray(r.need("objId"));
			if (items == null)
				throw Req.fail("没有这类代码: " + r.str("objId"));
			return items;
		});

		// ---- contests and sign-in ----
		b.on(API + "library/signUp", r -> {
			String uid = r.userId();
			JSONObject g = goods(s, r.need("goodsInfoId"), "activity");
			if (!"1".equals(g.getString("joinType")))
				throw Req.fail("这个活动不用报名，请直接加入");
			if (ended(g))
				throw Req.fail("活动已结束");
			if (signup(s, uid, g.getString("id")) != null)
				throw Req.fail("您已报名");
			s.add("signups", o("userId", uid, "goodsId", g.getString("id"), "time", now()));
			r.desc = "报名成功，请上传作品";
			return null;
		});
		b.on(API + "library/joinApp", r -> {
			String uid = r.userId(), id = r.need("goodsInfoId");
			if (signup(s, uid, id) == null)
				throw Req.fail("请先报名");
			// the recording (workurl) is optional; the pages are not
			s.add("works", o("userId", uid, "goodsId", id, "workname", r.need("workname"), "author", r.str("author", ""),
					"workurl", r.str("workurl", ""), "workUrlSets", r.need("workUrlSets"), "time", now()));
			r.desc = "作品已提交";
			return null;
		});
		b.on(API + "activityInfo/scanSignInfo", r -> {
			String activity = r.need("activityId");
			JSONArray list = new JSONArray();
			for (JSONObject[] ol : paidLines(s, r.userId(), "2"))
				if (ol[1].getString("goodsId").equals(activity))
					list.add(o("orderId", ol[1].get("id"), "name", ol[1].get("student"), "signFlag", ol[1].get("signFlag")));
			return list;
		});
		b.on(API + "activityInfo/signConfirm", r -> {
			String activity = r.need("activityId"), ids = r.need("orderId");
			int signed = 0;
			for (JSONObject[] ol : paidLines(s, r.userId(), "2"))
				if (ol[1].getString("goodsId").equals(activity) && Store.listed(ids, ol[1].getString("id"))) {
					ol[1].put("signFlag", "1");
					signed++;
				}
			if (signed == 0)
				throw Req.fail("没有可签到的报名");
			r.desc = "签到成功";
			return null;
		});
	}

	// ---- catalogue helpers ----

	/** The goods of one type (activity, course, group). */
	static JSONObject goods(Store s, String id, String type) {
		JSONObject g = s.get("goods", id);
		if (g == null || !type.equals(g.getString("type")))
			throw Req.fail("活动或课程不存在");
		return g;
	}

	private static JSONObject org(Store s, JSONObject withOrgId) {
		JSONObject org = s.get("orgs", withOrgId.getString("orgId"));
		return org == null ? new JSONObject() : org;
	}

	/** A list row (BaseInfoVo) for goods, an organisation or a teacher's organisation. */
	private static JSONObject baseInfo(Store s, Req r, JSONObject item, String type, String title, String img) {
		JSONObject info = pick(item, "subTitle", "brief", "tips", "price", "orgId", "areaCode");
		info.putAll(o("goodInfoId", item.getString("id"), "type", type, "title", title, "imgUrl", img,
				"distance", r.distance(item.getString("lat"), item.getString("lng")),
				"address", o("name", item.get("addressName"), "lat", item.get("lat"), "lng", item.get("lng")),
				"hot", s.get("goods", item.getString("id")) == item ? partIn(s, item) : 0));
		return info;
	}

	private static boolean ended(JSONObject g) {
		return g.containsKey("endTime") && Store.millis(g.getString("endTime")) < System.currentTimeMillis();
	}

	/** The users with a paid line (not refunded) for the goods, and the contest's sign-ups. */
	static java.util.Set<String> joinedUsers(Store s, JSONObject g) {
		java.util.Set<String> users = new java.util.LinkedHashSet<String>();
		for (JSONObject order : s.where("orders", o -> o.getString("status").equals("paid")))
			for (Object item : order.getJSONArray("lines"))
				if (((JSONObject) item).getString("goodsId").equals(g.getString("id")) && !((JSONObject) item).containsKey("refund"))
					users.add(order.getString("userId"));
		for (JSONObject signup : s.where("signups", x -> x.getString("goodsId").equals(g.getString("id"))))
			users.add(signup.getString("userId"));
		return users;
	}

	/** How many take part: the seed's count plus the places bought and the sign-ups. */
	private static int partIn(Store s, JSONObject g) {
		return g.getIntValue("partInNum") + taken(s, g, "paid") + s.where("signups", x -> x.getString("goodsId").equals(g.getString("id"))).size();
	}

	/** Places held by orders of a status (null: any order not cancelled), refunded lines left out. */
	private static int taken(Store s, JSONObject g, String status) {
		int taken = 0;
		for (JSONObject order : s.all("orders"))
			if (status == null ? !order.getString("status").equals("cancelled") : order.getString("status").equals(status))
				for (Object item : order.getJSONArray("lines"))
					if (((JSONObject) item).getString("goodsId").equals(g.getString("id")) && !((JSONObject) item).containsKey("refund"))
						taken += ((JSONObject) item).getIntValue("num");
		return taken;
	}

	/** Places left (the seed's stock less those held), or MAX_VALUE when the goods has no limit. */
	private static int placesLeft(Store s, JSONObject g) {
		return g.containsKey("stock") ? Math.max(0, g.getIntValue("stock") - taken(s, g, null)) : Integer.MAX_VALUE;
	}

	private static void buyable(Store s, JSONObject g, int num) {
		if (num < 1)
			throw Req.fail("请选择数量");
		if (ended(g))
			throw Req.fail("已经结束了");
		int left = placesLeft(s, g);
		if (left < num)
			throw Req.fail(left == 0 ? "名额已满" : "名额不足，还剩" + left + "个");
	}

	private static String collected(Store s, String uid, String id) {
		return uid != null && !s.where("collections", c -> c.getString("userId").equals(uid) && c.getString("objInfoId").equals(id)).isEmpty() ? "1" : "0";
	}

	private static JSONObject collectable(Store s, String type, String id) {
		String table = type.equals("0") ? "orgs" : type.equals("1") ? "teachers" : type.equals("5") ? "topics" : "goods";
		return s.need(table, id, "收藏的内容");
	}

	private static String age(String bornDate) {
		try {
			return String.valueOf(java.time.Period.between(java.time.LocalDate.parse(bornDate.substring(0, 10)), java.time.LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	// ---- order helpers ----

	private static List<JSONObject> cart(Store s, String uid) {
		return s.where("cart", c -> c.getString("userId").equals(uid));
	}

	/** A goods line of a new order. */
	private static JSONObject line(Store s, JSONObject g, int num, String student, String tel, String bornDate, String sex) {
		String type = g.getString("type");
		return o("id", s.newId(), "goodsId", g.getString("id"), "goodsName", g.get("title"),
				"goodsType", type.equals("course") ? "0" : type.equals("group") ? "1" : "2", "imgUrl", g.get("imgUrl"),
				"orgName", org(s, g).get("title"), "price", g.get("price"), "num", num,
				"amount", money(dec(g.getString("price")).multiply(BigDecimal.valueOf(num))), "student", student, "tel", tel,
				"bornDate", bornDate, "sex", sex, "courseTotal", type.equals("course") ? g.getIntValue("pkgNum") * num : 0,
				"aboutNum", 0, "finished", 0, "signFlag", "0");
	}

	private static JSONObject newOrder(Store s, Req r, JSONObject u, String kind, BigDecimal amount, JSONArray lines, boolean review) {
		JSONObject order = s.add("orders", o("userId", u.getString("id"), "kind", kind, "orderTime", now(), "amount", money(amount),
				"lines", lines, "status", review ? "review" : "unpaid", "alipayrenmsgurl", r.origin + API + "alipay/notify"));
		order.put("orderNo", "CP" + Store.stamp() + order.getString("id"));
		if (!review && amount.signum() == 0)
			paid(s, order, "免费");
		return order;
	}

	private static JSONObject payReply(JSONObject order) {
		return o("state", "0", "orderNum", order.get("orderNo"), "alipayrenmsgurl", order.get("alipayrenmsgurl"), "account", order.get("amount"));
	}

	/** Marks an order paid: a top-up adds to the balance, a purchase earns a bean a yuan. */
	private static void paid(Store s, JSONObject order, String method) {
		order.put("status", "paid");
		order.put("payTime", now());
		JSONObject u = s.get("users", order.getString("userId"));
		BigDecimal amount = dec(order.getString("amount"));
		if (order.getString("kind").equals("topup")) {
			u.put("balance", money(dec(u.getString("balance")).add(amount)));
			history(s, u, "充值", method, amount);
		} else if (amount.intValue() > 0) {
			u.put("beans", u.getIntValue("beans") + amount.intValue());
			s.add("beans", o("userId", u.getString("id"), "num", "+" + amount.intValue(), "memo", "消费赠送", "time", now()));
		}
	}

	private static void history(Store s, JSONObject u, String typeName, String method, BigDecimal change) {
		JSONObject h = s.add("balanceHis", o("userId", u.getString("id"), "cardNo", u.get("username"), "typeName", typeName,
				"topUpMethod", method, "changeNum", (change.signum() > 0 ? "+" : "") + money(change), "time", now()));
		h.put("serialNumber", "SN" + Store.stamp() + h.getString("id"));
	}

	private static JSONObject byNo(Store s, String orderNo) {
		for (JSONObject order : s.all("orders"))
			if (order.getString("orderNo").equals(orderNo))
				return order;
		throw Req.fail("订单不存在");
	}

	/** The user's order by its id. */
	private static JSONObject order(Store s, String uid, String id) {
		JSONObject order = s.get("orders", id);
		if (order == null || !order.getString("userId").equals(uid))
			throw Req.fail("订单不存在");
		return order;
	}

	/** The user's order by its number, while it waits for payment. */
	private static JSONObject payable(Store s, String uid, String orderNo) {
		JSONObject order = order(s, uid, byNo(s, orderNo).getString("id"));
		String status = order.getString("status");
		if (!status.equals("unpaid"))
			throw Req.fail(status.equals("paid") ? "订单已支付" : status.equals("review") ? "订单审核中，请等待通知" : "订单已取消");
		return order;
	}

	/** The user's order and its line with this line id. */
	private static JSONObject[] line(Store s, String uid, String lineId) {
		for (JSONObject order : s.where("orders", x -> x.getString("userId").equals(uid)))
			for (Object item : order.getJSONArray("lines"))
				if (((JSONObject) item).getString("id").equals(lineId))
					return new JSONObject[] { order, (JSONObject) item };
		throw Req.fail("订单不存在");
	}

	/** The user's paid lines, not refunded, of a goods type ("0" course, "1" club, "2" activity). */
	private static List<JSONObject[]> paidLines(Store s, String uid, String goodsType) {
		List<JSONObject[]> lines = new ArrayList<JSONObject[]>();
		for (JSONObject order : s.where("orders", x -> x.getString("userId").equals(uid) && x.getString("status").equals("paid")))
			for (Object item : order.getJSONArray("lines"))
				if (((JSONObject) item).getString("goodsType").equals(goodsType) && !((JSONObject) item).containsKey("refund"))
					lines.add(new JSONObject[] { order, (JSONObject) item });
		return lines;
	}

	/** A goods line as the order lists show it (GoodsVo). */
	private static JSONObject goodsVo(JSONObject order, JSONObject line) {
		boolean paid = order.getString("status").equals("paid"), refunded = line.containsKey("refund");
		int total = line.getIntValue("courseTotal"), about = line.getIntValue("aboutNum"), finished = line.getIntValue("finished");
		String stu = refunded ? "已退款" : paid ? "已付款" : order.getString("status").equals("review") ? "待审核" : "待付款";
		return o("goodsId", line.get("goodsId"), "goodsType", line.get("goodsType"), "goodsName", line.get("goodsName"),
				"imgUrl", line.get("imgUrl"), "orgName", line.get("orgName"), "price", line.get("amount"), "orderId", line.get("id"),
				"orderStu", stu, "refundNum", line.get("amount"),
				"refundTag", paid && !refunded && finished == 0 && dec(line.getString("amount")).signum() > 0 ? "0" : "1",
				"classTag", paid && !refunded && total - about > 0 ? "0" : "1",
				"courseSchdule", finished + "/" + total, "courseTotal", String.valueOf(total),
				"courseNum", String.valueOf(total - about), "aboutNum", String.valueOf(about));
	}

	/** The user's coupons of a state: "1" unused, "2" past, "3" used. */
	private static List<JSONObject> coupons(Store s, String uid, String state) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return s.where("coupons", c -> c.getString("userId").equals(uid) && state.equals(
				c.getBooleanValue("used") ? "3" : c.getString("time").compareTo(today) < 0 ? "2" : "1"));
	}

	private static List<JSONObject> cards(Store s, String uid, String cardno) {
		return s.where("bankCards", c -> c.getString("userId").equals(uid) && (cardno == null || c.getString("cardno").equals(cardno)));
	}

	private static JSONObject cardVo(JSONObject card) {
		JSONObject vo = pick(card, "cardno", "bankName", "bankUrl");
		vo.put("cardnoId", card.getString("id"));
		return vo;
	}

	private static JSONObject signup(Store s, String uid, String goodsId) {
		List<JSONObject> found = s.where("signups", x -> x.getString("userId").equals(uid) && x.getString("goodsId").equals(goodsId));
		return found.isEmpty() ? null : found.get(0);
	}

	// ---- schedule helpers ----

	private static String digits(String time) {
		String d = time.replaceAll("\\D", "");
		if (d.length() < 8)
			throw Req.fail("时间有误: " + time);
		return d;
	}

	/** A booked lesson of the user. */
	private static JSONObject lesson(Store s, String uid, String id) {
		JSONObject e = s.get("events", id);
		if (e == null || !e.getString("userId").equals(uid) || !e.containsKey("stuCourseId"))
			throw Req.fail("约课记录不存在");
		return e;
	}

	/** An event as the calendar reads it (EvenVo); a lesson adds its course's progress. */
	private static JSONObject evenVo(Store s, JSONObject e) {
		JSONObject vo = pick(e, "evenType", "evenName", "evenTime", "isfinish", "memo", "courseId", "orderId", "orderDetId", "courseHour",
				"stuCourseId", "operator", "isconfirm", "lesson_location", "longitude", "latitude", "teachWay");
		if (e.containsKey("stuCourseId")) {
			JSONObject line = line(s, e.getString("userId"), e.getString("orderDetId"))[1];
			vo.put("percent", line.getIntValue("finished") + "/" + line.getIntValue("courseTotal"));
			vo.put("iscourse", line.getIntValue("courseTotal") - line.getIntValue("aboutNum"));
		}
		return vo;
	}
}
