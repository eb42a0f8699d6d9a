// Stand-in backend (see BackendServer): friends and friend requests, family (home) and play
// groups with their members and message boards, play-together events with applies and photos,
// topics with articles and comments, moments (dynamic, and a club's space), activity photo
// circles, live rooms, and the chat site's notice post and group list.
package backend;

import static backend.Store.arr;
import static backend.Store.now;
import static backend.Store.o;
import static backend.Store.pick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SocialRoutes {

	private static final String API = "/cpiservices/";

	static void add(BackendServer b) {
		Store s = b.store;

		// ---- friends ----
		b.on(API + "sysFriends/myFriendsList", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject f : s.where("friends", f -> f.getString("userId").equals(uid))) {
				JSONObject u = s.get("users", f.getString("friendId"));
				// userName carries the remark the user gave the friend, as the app shows and edits it
				list.add(o("userId", u.getString("id"), "userName", f.getString("memo"), "nickName", Store.nick(u),
						"imgUrl", u.get("headUrl"), "phoneNum", u.get("username")));
			}
			return list;
		});
		b.on(API + "sysFriends/searchUser", r -> {
			String uid = r.userId(), search = r.need("searchVal");
			Set<String> friends = friends(s, uid);
			JSONArray list = new JSONArray();
			for (JSONObject u : s.where("users", u -> !u.getString("id").equals(uid)
					&& (u.getString("id").equals(search) || u.getString("username").contains(search) || Store.nick(u).contains(search))))
				list.add(searchVo(u, friends));
			return r.page(list);
		});
		b.on(API + "sysFriends/searchUserByUserId", r -> searchVo(s.need("users", r.need("friendId"), "用户"), friends(s, r.userId())));
		b.on(API + "sysFriends/addFriend", r -> {
			JSONObject u = r.user();
			String uid = u.getString("id"), to = r.need("addUserId");
			s.need("users", to, "用户");
			if (to.equals(uid))
				throw Req.fail("不能添加自己为好友");
			if (friends(s, uid).contains(to))
				throw Req.fail("你们已经是好友了");
			String memo = r.str("addMemo", "");
			s.table("friendRequests").put(uid + ">" + to, o("id", uid + ">" + to, "memo", memo, "time", now()));
			s.notice(to, 2003, o("userId", uid, "nickName", Store.nick(u), "headUrl", u.get("headUrl"), "memo", memo, "dateTime", now(), "type", 2003));
			r.desc = "好友请求已发送";
			return null;
		});
		b.on(API + "sysFriends/applyFriendCheck", r -> {
			JSONObject u = r.user();
			String uid = u.getString("id"), from = r.need("applyUserId"), type = r.need("type");
			if (s.table("friendRequests").remove(from + ">" + uid) == null)
				throw Req.fail("没有这个好友请求");
			JSONObject answer = o("userId", uid, "nickName", Store.nick(u), "headUrl", u.get("headUrl"), "dateTime", now());
			if (type.equals("2")) {
				answer.putAll(o("memo", r.str("refusedMemo", ""), "type", 2004));
				s.notice(from, 2004, answer);
				return null;
			}
			for (String[] pair : new String[][] { { uid, from }, { from, uid } })
				if (!friends(s, pair[0]).contains(pair[1]))
					s.add("friends", o("userId", pair[0], "friendId", pair[1], "memo", ""));
			answer.put("type", 2005);
			s.notice(from, 2005, answer);
			return null;
		});
		b.on(API + "sysFriends/upFriendMemo", r -> {
			friendship(s, r.userId(), r.need("friendUserId")).put("memo", r.str("memo", ""));
			return null;
		});
		b.on(API + "sysFriends/deleteFriend", r -> {
			String uid = r.userId(), friend = r.need("friendUserId");
			s.remove("friends", friendship(s, uid, friend).getString("id"));
			for (JSONObject f : s.where("friends", f -> f.getString("userId").equals(friend) && f.getString("friendId").equals(uid)))
				s.remove("friends", f.getString("id"));
			s.notice(friend, 6, o("userId", uid, "dateTime", now(), "type", 6));
			return null;
		});

		// ---- groups: home (family) and play rooms ----
		b.on(API + "home/list", r -> {
			String uid = r.userId();
			JSONArray list = new JSONArray();
			for (JSONObject g : groupsOf(s, uid, "home"))
				list.add(room(g, true));
			return r.page(list);
		});
		b.on(API + "home/createGroup", r -> room(newGroup(s, r.user(), "home", r.need("groupName"), "", r.str("ids")), true));
		b.on(API + "play/createGroup", r -> room(newGroup(s, r.user(), "play", r.need("groupName"), r.str("groupDesc", ""), null), true));
		BackendServer.Handler contacts = r -> {
			String uid = r.userId(), search = r.str("searchVal");
			JSONObject g = r.str("roomId") == null ? null : group(s, r.str("roomId"));
			JSONArray list = new JSONArray();
			for (JSONObject f : s.where("friends", f -> f.getString("userId").equals(uid))) {
				JSONObject u = s.get("users", f.getString("friendId"));
				if ((g == null || member(g, u.getString("id")) == null) && (search == null || shown(f, u).contains(search)))
					list.add(o("userId", u.getString("id"), "nickName", shown(f, u), "imgUrl", u.get("headUrl")));
			}
			return r.page(list);
		};
		b.on(API + "home/linkList", contacts);
		b.on(API + "play/linkManList", contacts);
		b.on(API + "home/updateHomeDetail", r -> {
			String uid = r.userId();
			JSONObject g = group(s, r.need("roomId"));
			JSONObject me = needMember(g, uid);
			if ((r.str("groupName") != null || r.str("groupRemark") != null) && !"1".equals(me.getString("role")))
				throw Req.fail("只有群主能修改群名称和群公告");
			if (r.str("groupName") != null)
				g.put("name", r.str("groupName"));
			if (r.str("groupRemark") != null)
				g.put("desc", r.str("groupRemark"));
			if (r.str("groupNickName") != null)
				me.put("groupNickName", r.str("groupNickName"));
			return null;
		});
		BackendServer.Handler invite = r -> {
			JSONObject u = r.user();
			JSONObject g = group(s, r.need("roomId"));
			needMember(g, u.getString("id"));
			for (String id : r.need("ids").split(",")) {
				JSONObject other = s.get("groups", id.trim());
				for (String who : other != null ? memberIds(other) : List.of(id.trim()))
					join(s, g, u, who);
			}
			r.desc = "邀请已发送";
			return null;
		};
		b.on(API + "home/inviteMember", invite);
		// ids are friends' user ids or the ids of groups whose members are invited
		b.on(API + "play/inviteFriend", invite);
		b.on(API + "home/removeMember", r -> {
			String uid = r.userId();
			JSONObject g = group(s, r.need("roomId"));
			JSONObject me = needMember(g, uid);
			for (String id : r.need("ids").split(",")) {
				JSONObject m = member(g, id.trim());
				if (m == null)
					continue;
				if (id.trim().equals(uid) && "1".equals(me.getString("role")))
					throw Req.fail("群主不能退出，请解散群");
				if (!id.trim().equals(uid) && !"1".equals(me.getString("role")))
					throw Req.fail("只有群主能移除成员");
				arr(g, "members").remove(m);
				if (id.trim().equals(uid))
					s.notice(g.getString("owner"), 2002, o("userId", uid, "roomId", g.get("roomId"), "name", g.get("name"), "type", 2002));
			}
			return null;
		});
		b.on(API + "home/disslove", r -> {
			String uid = r.userId();
			JSONObject g = group(s, r.need("roomId"));
			if (!"1".equals(needMember(g, uid).getString("role")))
				throw Req.fail("只有群主能解散群");
			s.remove("groups", g.getString("id"));
			for (String id : memberIds(g))
				if (!id.equals(uid))
					s.notice(id, 43, o("roomId", g.get("roomId"), "name", g.get("name"), "type", 43));
			r.desc = "\"" + g.getString("name") + "\" 已解散";
			return null;
		});
		b.on(API + "home/init", r -> groupInit(s, group(s, r.str("roomId", r.str("id"))), r.userId()));
		b.on(API + "play/init", r -> groupInit(s, group(s, r.need("roomId")), r.userId()));
		b.on(API + "home/pubMessage", r -> {
			JSONObject u = r.user();
			JSONObject g = group(s, r.need("id"));
			needMember(g, u.getString("id"));
			arr(g, "messages").add(o("id", s.newId(), "userId", u.getString("id"), "content", r.need("comtent"), "publishTime", now()));
			return null;
		});
		BackendServer.Handler board = r -> {
			JSONObject g = group(s, r.str("roomId", r.str("id")));
			needMember(g, r.userId());
			JSONArray list = new JSONArray();
			for (Object item : arr(g, "messages")) {
				JSONObject m = (JSONObject) item, u = s.get("users", m.getString("userId"));
				list.add(0, o("id", m.get("id"), "userId", m.get("userId"), "nickName", Store.nick(u), "headUrl", u.get("headUrl"),
						"content", m.get("content"), "publishTime", m.get("publishTime")));
			}
			return r.page(list);
		};
		b.on(API + "home/messageList", board);
		b.on(API + "play/chatList", board);
		b.on(API + "play/groupList", r -> {
			String uid = r.userId();
			JSONArray home = new JSONArray(), play = new JSONArray();
			for (JSONObject g : groupsOf(s, uid, "home"))
				home.add(room(g, false));
			for (JSONObject g : groupsOf(s, uid, "play"))
				play.add(room(g, false));
			return o("homeRoomList", home, "playRoomList", play);
		});
		b.on(API + "play/joinApply", r -> {
			JSONObject u = r.user();
			JSONObject g = group(s, r.need("roomId"));
			if (member(g, u.getString("id")) != null)
				throw Req.fail("您已在群里");
			arr(g, "members").add(o("userId", u.getString("id"), "role", "0", "groupNickName", Store.nick(u), "reason", r.str("reason", "")));
			return null;
		});
		b.on("/xinochatting/group/getmygrouplist.php", r -> {
			StringBuilder text = new StringBuilder();
			for (JSONObject g : groupsOf(s, r.need("username"), null))
				text.append(text.length() == 0 ? "" : "$").append(g.getString("roomId")).append('|').append(g.getString("name"))
						.append('|').append(g.getString("desc")).append('|').append(member(g, r.str("username")).getString("role"));
			return new BackendServer.Plain(text.toString());
		});
		b.on("/ChildpalacePage/work-pages/notice/Index/action", r -> {
			JSONObject from = r.userOrNull("uid");
			s.need("users", r.need("toUid"), "用户");
			s.notice(r.need("toUid"), r.num("type", 0), o("uid", r.str("uid"), "nickName", Store.nick(from), "content", r.need("content"), "dateTime", now()));
			return null;
		});

		// ---- play-together events ----
		b.on(API + "play/tagList", r -> s.seed.getJSONArray("playTags"));
		b.on(API + "play/create", r -> {
			JSONObject u = r.user();
			String tag = null;
			for (Object t : s.seed.getJSONArray("playTags"))
				if (((JSONObject) t).getString("id").equals(r.str("classId")))
					tag = ((JSONObject) t).getString("name");
			String start = r.need("startTime"), end = r.str("endTime");
			JSONObject g = r.str("roomId") != null ? group(s, r.str("roomId")) : newGroup(s, u, "play", r.need("activityName"), r.str("memo", ""), null);
			JSONObject p = s.add("plays", o("name", r.need("activityName"), "areaCode", r.need("areaCode"), "createUid", u.getString("id"),
					"dateTime", end == null ? start : start + " 至 " + end, "coverImgUrl", r.str("coverImgUrl", ""), "lat", r.str("lat"),
					"lng", r.str("lng"), "memo", r.str("memo", ""), "addressName", r.need("addressName"), "tagName", tag, "roomId", g.get("roomId"),
					"isNeedTel", r.str("isNeedTel", "0"), "applies", new JSONArray()));
			p.put("shareUrl", s.seed.getJSONObject("site").getString("shareUrl") + "?playId=" + p.getString("id"));
			return playDetail(p, u.getString("id"));
		});
		b.on(API + "play/list", r -> {
			String area = r.str("areaCode"), search = r.str("searchVal");
			JSONArray list = new JSONArray();
			// oldest first: the list pages on from the rows it holds, so a new event comes at its end
			for (JSONObject p : s.where("plays", p -> (area == null || area.equals(p.getString("areaCode")))
					&& (search == null || p.getString("name").contains(search))))
				list.add(playVo(p));
			return r.page(list);
		});
		b.on(API + "play/detail", r -> {
			JSONObject u = r.userOrNull("userId");
			return playDetail(s.need("plays", r.need("id"), "活动"), u == null ? null : u.getString("id"));
		});
		b.on(API + "play/applyList", r -> {
			JSONArray list = new JSONArray();
			for (Object item : arr(s.need("plays", r.need("activityId"), "活动"), "applies")) {
				String head = s.get("users", ((JSONObject) item).getString("userId")).getString("headUrl");
				list.add(o("imgUrl", head, "applyImgUrl", head));
			}
			return r.page(list);
		});
		b.on(API + "play/apply", r -> {
			JSONObject u = r.user();
			JSONObject p = s.need("plays", r.need("activityId"), "活动");
			if (apply(p, u.getString("id")) != null)
				throw Req.fail("您已报名");
			if ("1".equals(p.getString("isNeedTel")) && r.str("tel") == null)
				throw Req.fail("请填写联系电话");
			arr(p, "applies").add(o("userId", u.getString("id"), "memo", r.str("memo", ""), "applyNum", r.str("applyNum", "1"),
					"tel", r.str("tel", ""), "time", now()));
			JSONObject g = group(s, p.getString("roomId"));
			if (member(g, u.getString("id")) == null)
				arr(g, "members").add(o("userId", u.getString("id"), "role", "0", "groupNickName", Store.nick(u)));
			s.notice(p.getString("createUid"), 1000, o("nickName", Store.nick(u), "headUrl", u.get("headUrl"), "activityName", p.get("name"),
					"tel", r.str("tel", ""), "dateTime", now(), "type", 1000, "activityId", p.get("id")));
			r.desc = "报名成功";
			return null;
		});
		b.on(API + "play/cancelApply", r -> {
			String uid = r.userId();
			JSONObject p = s.need("plays", r.need("activityId"), "活动");
			JSONObject a = apply(p, uid);
			if (a == null)
				throw Req.fail("您还没有报名");
			arr(p, "applies").remove(a);
			JSONObject g = s.get("groups", groupId(s, p.getString("roomId")));
			JSONObject m = g == null ? null : member(g, uid);
			if (m != null && !"1".equals(m.getString("role")))
				arr(g, "members").remove(m);
			r.desc = "已取消报名";
			return null;
		});
		b.on(API + "play/updatePhoto", r -> {
			String uid = r.userId();
			JSONObject p = s.need("plays", r.need("activityId"), "活动");
			for (String url : r.need("imgurls").split(","))
				if (!url.trim().isEmpty())
					s.add("playPhotos", o("playId", p.getString("id"), "userId", uid, "imgUrl", url.trim(), "publishTime", now(),
							"applause", new JSONArray(), "comments", new JSONArray()));
			return null;
		});
		b.on(API + "play/imgList", r -> {
			JSONObject u = r.userOrNull("userId");
			String playId = r.need("id");
			JSONArray list = new JSONArray();
			for (JSONObject ph : Store.newest(s.where("playPhotos", ph -> ph.getString("playId").equals(playId))))
				list.add(o("imgId", ph.getString("id"), "imgUrl", ph.get("imgUrl"), "applauseNum", String.valueOf(arr(ph, "applause").size()),
						"commentNum", String.valueOf(arr(ph, "comments").size()),
						"isApplause", u != null && arr(ph, "applause").contains(u.getString("id")) ? "1" : "0"));
			return r.page(list);
		});
		b.on(API + "play/photoDetail", r -> {
			JSONObject u = r.userOrNull("userId");
			JSONObject ph = s.need("playPhotos", r.need("photoId"), "照片");
			JSONArray heads = new JSONArray();
			for (Object id : arr(ph, "applause"))
				heads.add(o("headUrl", s.get("users", (String) id).get("headUrl")));
			return o("photoId", ph.getString("id"), "photoUrl", ph.get("imgUrl"), "publishTime", ph.get("publishTime"),
					"applauseNum", String.valueOf(arr(ph, "applause").size()), "commentNum", String.valueOf(arr(ph, "comments").size()),
					"isApplause", u != null && arr(ph, "applause").contains(u.getString("id")) ? "1" : "0",
					"applauseHeadImgList", heads, "commentList", photoComments(s, ph, r));
		});
		b.on(API + "play/commentList", r -> photoComments(s, s.need("playPhotos", r.need("photoId"), "照片"), r));
		b.on(API + "play/applause", r -> {
			applause(arr(s.need("playPhotos", r.need("id"), "照片"), "applause"), r.userId(), r.str("type", "0"));
			return null;
		});
		b.on(API + "play/pubComment", r -> {
			String uid = r.userId();
			arr(s.need("playPhotos", r.need("id"), "照片"), "comments").add(o("userId", uid, "content", r.need("comtent"), "publishTime", now()));
			return null;
		});
		b.on(API + "play/linkList", r -> {
			String uid = r.userId(), type = r.need("type");
			if (type.equals("1")) {
				// apply notices: a comma-separated list of URL-encoded JSON objects
				StringBuilder data = new StringBuilder();
				for (Object item : r.page(Store.newest(s.where("notices", n -> n.getString("toUid").equals(uid) && n.getIntValue("type") == 1000)))) {
					JSONObject n = (JSONObject) item;
					JSONObject vo = pick(n.getJSONObject("content"), "nickName", "headUrl", "activityName", "tel", "dateTime");
					vo.put("id", n.getJSONObject("content").getString("activityId"));
					data.append(data.length() == 0 ? "" : ",").append(URLEncoder.encode(vo.toJSONString(), StandardCharsets.UTF_8));
				}
				return data.toString();
			}
			List<JSONObject> plays = s.where("plays", p -> type.equals("2") ? p.getString("createUid").equals(uid) : apply(p, uid) != null);
			JSONArray list = new JSONArray();
			for (JSONObject p : Store.newest(plays))
				list.add(playVo(p));
			return r.page(list);
		});

		// ---- topics ----
		b.on(API + "topic/list", r -> {
			JSONObject u = r.userOrNull("userId");
			String type = r.str("type", "0"), search = r.str("searchVal");
			List<JSONObject> topics = s.where("topics", t -> (search == null || (t.getString("title") + t.getString("content")).contains(search))
					&& (!type.equals("2") || u != null && arr(t, "fans").contains(u.getString("id"))));
			if (type.equals("0"))
				topics.sort((x, y) -> y.getIntValue("scanNum") - x.getIntValue("scanNum"));
			else if (type.equals("1"))
				topics = Store.newest(topics);
			JSONArray list = new JSONArray();
			for (JSONObject t : topics) {
				JSONObject vo = pick(t, "id", "type", "title", "content", "imgUrl", "scanNum");
				vo.put("commentNum", String.valueOf(talk(s, t)));
				list.add(vo);
			}
			return r.page(list);
		});
		b.on(API + "topic/detail", r -> {
			JSONObject u = r.userOrNull("userId");
			String uid = u == null ? null : u.getString("id");
			JSONObject t = s.need("topics", r.need("topicId"), "话题");
			t.put("scanNum", String.valueOf(t.getIntValue("scanNum") + 1));
			int applause = arr(t, "applause").size();
			for (JSONObject a : articles(s, t))
				applause += arr(a, "applause").size();
			JSONObject vo = pick(t, "id", "type", "title", "imgUrl", "scanNum", "shareUrl");
			vo.putAll(o("contents", t.get("content"), "commentNum", String.valueOf(talk(s, t)), "applauseNum", String.valueOf(applause),
					"fansNum", String.valueOf(arr(t, "fans").size()), "isApplause", arr(t, "applause").contains(uid) ? "1" : "0",
					"isFocus", arr(t, "fans").contains(uid) ? "1" : "0"));
			return vo;
		});
		b.on(API + "topic/articleList", r -> {
			JSONObject u = r.userOrNull("userId");
			JSONArray list = new JSONArray();
			for (JSONObject a : Store.newest(articles(s, s.need("topics", r.need("topicId"), "话题"))))
				list.add(articleVo(s, a, u == null ? null : u.getString("id")));
			return r.page(list);
		});
		b.on(API + "topic/commentList", r -> {
			JSONArray list = new JSONArray();
			for (Object item : arr(s.need("articles", r.need("articleId"), "笔记"), "comments")) {
				JSONObject c = (JSONObject) item;
				list.add(o("nickName", Store.nick(s.get("users", c.getString("userId"))), "content", c.get("content")));
			}
			return r.page(list);
		});
		b.on(API + "topic/pubArticle", r -> {
			JSONObject u = r.user();
			JSONObject t = s.need("topics", r.need("id"), "话题");
			JSONArray images = new JSONArray();
			for (String url : r.str("imgUrl", "").split(","))
				if (!url.trim().isEmpty())
					images.add(url.trim());
			JSONObject a = s.add("articles", o("topicId", t.getString("id"), "userId", u.getString("id"), "content", r.need("content"),
					"imgUrl", images, "publishTime", now(), "applause", new JSONArray(), "comments", new JSONArray()));
			return articleVo(s, a, u.getString("id"));
		});
		b.on(API + "topic/pubComment", r -> {
			String uid = r.userId();
			JSONObject a = s.need("articles", r.need("rootCommentId"), "笔记");
			JSONObject c = o("userId", uid, "content", r.need("content"), "publishTime", now());
			arr(a, "comments").add(c);
			return o("nickName", Store.nick(s.get("users", uid)), "content", c.get("content"));
		});
		b.on(API + "topic/applauseTopic", r -> {
			String uid = r.userId(), article = r.str("rootCommentId", "0");
			JSONObject t = s.need("topics", r.need("id"), "话题");
			applause(arr(article.equals("0") ? t : s.need("articles", article, "笔记"), "applause"), uid, r.str("type", "0"));
			return null;
		});
		b.on(API + "topic/focusTopic", r -> {
			JSONArray fans = arr(s.need("topics", r.need("id"), "话题"), "fans");
			String uid = r.userId();
			if (r.str("type", "0").equals("0")) {
				if (fans.contains(uid))
					throw Req.fail("已经关注了");
				fans.add(uid);
			} else if (!fans.remove(uid))
				throw Req.fail("还没有关注");
			return null;
		});

		// ---- moments (dynamic; a club's space shows its members' moments) ----
		b.on(API + "dynamic/spaceInfo", r -> {
			JSONObject u = r.userOrNull("userId");
			return r.page(spaces(s, r, Store.newest(new ArrayList<JSONObject>(s.all("posts"))), u));
		});
		b.on(API + "space/spaceInfo", r -> {
			JSONObject u = r.userOrNull("userId");
			Set<String> members = ShopRoutes.joinedUsers(s, ShopRoutes.goods(s, r.need("id"), "group"));
			return r.page(spaces(s, r, Store.newest(s.where("posts", p -> members.contains(p.getString("userId")))), u));
		});
		b.on(API + "dynamic/publishInfo", r -> {
			String uid = r.userId();
			JSONArray attach = new JSONArray();
			for (String url : r.str("imgUrl", "").split(","))
				if (!url.trim().isEmpty())
					attach.add(o("type", "imge", "url", url.trim()));
			if (r.str("vedioUrl") != null)
				attach.add(o("type", "vedio", "url", r.str("vedioUrl"), "firstFrame", ""));
			if (r.str("comtent") == null && attach.isEmpty())
				throw Req.fail("请输入内容或选择图片");
			s.add("posts", o("userId", uid, "comment", r.str("comtent", ""), "addrName", r.str("addr", ""), "lat", r.str("lat"), "lng", r.str("lng"),
					"attachList", attach, "publishTime", now(), "applause", new JSONArray(), "comments", new JSONArray()));
			return null;
		});
		BackendServer.Handler momentComment = r -> comment(s, r, s.need("posts", r.need("resId"), "动态"));
		b.on(API + "dynamic/publishComment", momentComment);
		b.on(API + "space/publishComment", momentComment);
		BackendServer.Handler momentApplause = r -> {
			applause(arr(s.need("posts", r.need("resId"), "动态"), "applause"), r.userId(), r.str("type", "0"));
			return null;
		};
		b.on(API + "dynamic/applause", momentApplause);
		b.on(API + "space/applause", momentApplause);
		BackendServer.Handler momentUncomment = r -> {
			String uid = r.userId(), id = r.need("commentId");
			for (JSONObject p : s.all("posts"))
				for (Object item : arr(p, "comments"))
					if (((JSONObject) item).getString("id").equals(id)) {
						if (!((JSONObject) item).getString("userId").equals(uid))
							throw Req.fail("只能删除自己的评论");
						arr(p, "comments").remove(item);
						return null;
					}
			throw Req.fail("评论不存在");
		};
		b.on(API + "dynamic/deleteComment", momentUncomment);
		b.on(API + "space/deleteComment", momentUncomment);

		// ---- an activity's photo circle ----
		b.on(API + "goods/publishInfo", r -> {
			String uid = r.userId();
			JSONObject g = s.need("goods", r.need("id"), "活动");
			s.add("circle", o("goodsId", g.getString("id"), "userId", uid, "photoList", r.need("imgUrl"), "des", r.str("des", ""),
					"publishTime", now(), "comments", new JSONArray()));
			return null;
		});
		b.on(API + "goods/photoList", r -> {
			String id = r.need("id");
			JSONArray list = new JSONArray();
			for (JSONObject c : Store.newest(s.where("circle", c -> c.getString("goodsId").equals(id)))) {
				JSONObject u = s.get("users", c.getString("userId"));
				JSONArray comments = new JSONArray();
				for (Object item : arr(c, "comments"))
					comments.add(commentVo(s, (JSONObject) item));
				list.add(o("commentId", c.getString("id"), "nickName", Store.nick(u), "headImgUrl", u.get("headUrl"), "des", c.get("des"),
						"photoList", c.get("photoList"), "publishTime", c.get("publishTime"), "commentList", comments));
			}
			return r.page(list);
		});
		b.on(API + "goods/photoComment", r -> comment(s, r, s.need("circle", r.need("resId"), "照片")));

		// ---- live rooms ----
		b.on(API + "livingRoom/videoList", r -> rooms(s, r, false));
		b.on(API + "livingRoom/vodlist", r -> rooms(s, r, true));
		b.on(API + "livingRoom/roomInit", r -> {
			JSONObject room = s.need("liveRooms", r.need("id"), "直播间");
			JSONObject vo = pick(room, "id", "roomId", "name", "type", "domin", "livingid", "shareUrl");
			vo.putAll(o("imgUrl", new JSONArray().fluentAdd(room.get("imgUrl")), "attendeetoken", room.get("attendeeToken"),
					"online", String.valueOf(online(room))));
			return vo;
		});
		b.on(API + "livingRoom/query", r -> {
			String id = r.need("id"), start = r.str("startMsgId", "0");
			JSONObject room = null;
			for (JSONObject x : s.all("liveRooms"))
				if (id.equals(x.getString("roomId")) || id.equals(x.getString("id")))
					room = x;
			if (room == null)
				throw Req.fail("直播间不存在");
			List<JSONObject> messages = new ArrayList<JSONObject>();
			for (Object m : arr(room, "messages"))
				if (start.equals("0") || Long.parseLong(((JSONObject) m).getString("messageId")) < Long.parseLong(start))
					messages.add((JSONObject) m);
			messages.sort((x, y) -> Long.compare(y.getLongValue("messageId"), x.getLongValue("messageId")));
			return r.page(messages);
		});
		b.on(API + "livingRoom/heartBreak", r -> {
			JSONObject room = living(s, r.need("livingRoomId"));
			String uid = s.need("users", r.need("senderId"), "用户").getString("id");
			JSONObject seen = room.getJSONObject("viewers");
			if (seen == null)
				room.put("viewers", seen = new JSONObject());
			long now = System.currentTimeMillis();
			JSONObject me = seen.getJSONObject(uid);
			if (me == null)
				seen.put(uid, me = o("first", now));
			me.put("last", now);
			return o("appreciateNum", String.valueOf(room.getIntValue("praise")), "onlineNum", String.valueOf(online(room)));
		});
		b.on(API + "livingRoom/applause", r -> {
			s.need("users", r.need("senderId"), "用户");
			JSONObject room = living(s, r.need("livingRoomId"));
			room.put("praise", room.getIntValue("praise") + 1);
			return null;
		});
		b.on(API + "livingRoom/getCountByLivingId", r -> {
			String uid = r.userId();
			JSONObject room = living(s, r.need("livingId"));
			JSONObject seen = room.getJSONObject("viewers") == null ? new JSONObject() : room.getJSONObject("viewers");
			JSONObject me = seen.getJSONObject(uid);
			long secs = me == null ? 0 : (me.getLongValue("last") - me.getLongValue("first")) / 1000;
			return o("lookCount", String.valueOf(seen.size()), "praiseCount", String.valueOf(room.getIntValue("praise")), "timeCount", String.valueOf(secs));
		});
		b.on(API + "livingRoom/shareRecord", r -> {
			s.add("shares", o("userId", r.userId(), "shareAddress", r.str("shareAddress"), "shareType", r.str("shareType"),
					"shareId", r.str("shareId"), "shareWays", r.str("shareWays"), "time", now()));
			return null;
		});
	}

	// ---- friends ----

	/** The ids of the user's friends. */
	static Set<String> friends(Store s, String uid) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject f : s.where("friends", f -> f.getString("userId").equals(uid)))
			ids.add(f.getString("friendId"));
		return ids;
	}

	private static JSONObject friendship(Store s, String uid, String friend) {
		for (JSONObject f : s.where("friends", f -> f.getString("userId").equals(uid) && f.getString("friendId").equals(friend)))
			return f;
		throw Req.fail("你们还不是好友");
	}

	/** A friend's name as the user sees it: the remark, else the nickname. */
	private static String shown(JSONObject friendship, JSONObject u) {
		String memo = friendship.getString("memo");
		return memo == null || memo.isEmpty() ? Store.nick(u) : memo;
	}

	private static JSONObject searchVo(JSONObject u, Set<String> friends) {
		return o("userId", u.getString("id"), "userName", u.get("username"), "nickName", Store.nick(u), "imgUrl", u.get("headUrl"),
				"isFriends", friends.contains(u.getString("id")) ? "1" : "0");
	}

	// ---- groups ----

	private static JSONObject newGroup(Store s, JSONObject owner, String kind, String name, String desc, String ids) {
		JSONObject g = s.add("groups", o("kind", kind, "name", name, "desc", desc, "imgUrl", "", "owner", owner.getString("id"),
				"members", new JSONArray().fluentAdd(o("userId", owner.getString("id"), "role", "1", "groupNickName", Store.nick(owner))),
				"messages", new JSONArray()));
		g.put("roomId", kind + g.getString("id"));
		if (ids != null)
			for (String id : ids.split(","))
				if (!id.trim().isEmpty())
					join(s, g, owner, id.trim());
		return g;
	}

	/** Adds a user to a group and sends the group invite notice (31). */
	private static void join(Store s, JSONObject g, JSONObject by, String uid) {
		JSONObject u = s.need("users", uid, "用户");
		if (member(g, uid) != null)
			return;
		arr(g, "members").add(o("userId", uid, "role", "0", "groupNickName", Store.nick(u)));
		s.notice(uid, 31, o("uid", by.getString("id"), "nickName", Store.nick(by), "content", g.get("roomId"), "name", g.get("name"), "dateTime", now()));
	}

	private static String groupId(Store s, String idOrRoom) {
		if (s.get("groups", idOrRoom) != null)
			return idOrRoom;
		for (JSONObject g : s.all("groups"))
			if (g.getString("roomId").equals(idOrRoom))
				return g.getString("id");
		return null;
	}

	/** A group by its id or room id. */
	private static JSONObject group(Store s, String idOrRoom) {
		return s.need("groups", groupId(s, idOrRoom), "群");
	}

	private static JSONObject member(JSONObject g, String uid) {
		for (Object m : arr(g, "members"))
			if (((JSONObject) m).getString("userId").equals(uid))
				return (JSONObject) m;
		return null;
	}

	private static JSONObject needMember(JSONObject g, String uid) {
		JSONObject m = member(g, uid);
		if (m == null)
			throw Req.fail("您不是群成员");
		return m;
	}

	private static List<String> memberIds(JSONObject g) {
		List<String> ids = new ArrayList<String>();
		for (Object m : arr(g, "members"))
			ids.add(((JSONObject) m).getString("userId"));
		return ids;
	}

	/** The groups a user is in, of one kind (null: any). */
	private static List<JSONObject> groupsOf(Store s, String uid, String kind) {
		return s.where("groups", g -> (kind == null || kind.equals(g.getString("kind"))) && member(g, uid) != null);
	}

	/** A group as HomeGroupVo (with priority) or HomeRoomList. */
	private static JSONObject room(JSONObject g, boolean priority) {
		JSONObject vo = pick(g, "id", "roomId", "name", "desc", "imgUrl");
		if (priority)
			vo.put("priority", 0);
		return vo;
	}

	private static JSONObject groupInit(Store s, JSONObject g, String uid) {
		JSONObject me = needMember(g, uid);
		JSONArray members = new JSONArray();
		for (Object item : arr(g, "members")) {
			JSONObject m = (JSONObject) item, u = s.get("users", m.getString("userId"));
			members.add(o("userId", u.getString("id"), "nickName", Store.nick(u), "groupNickName", m.get("groupNickName"),
					"headUrl", u.get("headUrl"), "sex", u.get("sex"), "birthday", u.get("bornDate"), "role", m.get("role")));
		}
		return o("name", g.get("name"), "groupNickName", me.get("groupNickName"), "isOwner", me.get("role"), "memberList", members);
	}

	// ---- plays ----

	private static JSONObject apply(JSONObject p, String uid) {
		for (Object a : arr(p, "applies"))
			if (((JSONObject) a).getString("userId").equals(uid))
				return (JSONObject) a;
		return null;
	}

	private static JSONObject playVo(JSONObject p) {
		int members = 0;
		for (Object a : arr(p, "applies"))
			members += Integer.parseInt(((JSONObject) a).getString("applyNum"));
		return o("id", p.getString("id"), "name", p.get("name"), "imgUrl", p.get("coverImgUrl"), "tagName", p.get("tagName"),
				"dateTime", p.get("dateTime"), "address", p.get("addressName"), "members", String.valueOf(members));
	}

	private static JSONObject playDetail(JSONObject p, String uid) {
		JSONObject vo = pick(p, "id", "name", "roomId", "createUid", "coverImgUrl", "tagName", "dateTime", "addressName", "lat", "lng",
				"memo", "isNeedTel", "shareUrl");
		vo.put("isJoin", uid != null && apply(p, uid) != null ? "1" : "0");
		return vo;
	}

	private static JSONArray photoComments(Store s, JSONObject photo, Req r) {
		JSONArray list = new JSONArray();
		for (Object item : arr(photo, "comments")) {
			JSONObject c = (JSONObject) item, u = s.get("users", c.getString("userId"));
			list.add(o("nickName", Store.nick(u), "imgUrl", u.get("headUrl"), "content", c.get("content"), "publishTime", c.get("publishTime")));
		}
		return r.page(list);
	}

	/** Adds (type "0") or takes back (type "1") the user's applause. */
	private static void applause(JSONArray applause, String uid, String type) {
		if (type.equals("1")) {
			if (!applause.remove(uid))
				throw Req.fail("还没有点赞");
		} else if (applause.contains(uid))
			throw Req.fail("已经点过赞了");
		else
			applause.add(uid);
	}

	// ---- topics ----

	private static List<JSONObject> articles(Store s, JSONObject t) {
		return s.where("articles", a -> a.getString("topicId").equals(t.getString("id")));
	}

	/** A topic's talk: its articles and their comments. */
	private static int talk(Store s, JSONObject t) {
		int n = 0;
		for (JSONObject a : articles(s, t))
			n += 1 + arr(a, "comments").size();
		return n;
	}

	private static JSONObject articleVo(Store s, JSONObject a, String uid) {
		JSONObject u = s.get("users", a.getString("userId"));
		JSONArray comments = new JSONArray();
		for (Object item : arr(a, "comments")) {
			JSONObject c = (JSONObject) item;
			comments.add(o("nickName", Store.nick(s.get("users", c.getString("userId"))), "content", c.get("content")));
		}
		return o("id", a.getString("id"), "nickName", Store.nick(u), "headUrl", u.get("headUrl"), "publishTime", a.get("publishTime"),
				"content", a.get("content"), "imgUrl", a.get("imgUrl"), "isApplause", arr(a, "applause").contains(uid) ? "1" : "0",
				"artApplauseNum", String.valueOf(arr(a, "applause").size()), "artCommentNum", String.valueOf(comments.size()),
				"artShareNum", "0", "commentList", comments);
	}

	// ---- moments and comments ----

	private static JSONArray spaces(Store s, Req r, List<JSONObject> posts, JSONObject viewer) {
		JSONArray list = new JSONArray();
		for (JSONObject p : posts) {
			JSONObject u = s.get("users", p.getString("userId"));
			JSONArray comments = new JSONArray();
			for (Object item : arr(p, "comments"))
				comments.add(commentVo(s, (JSONObject) item));
			list.add(o("resId", p.getString("id"), "nickName", Store.nick(u), "headImgUrl", u.get("headUrl"), "comment", p.get("comment"),
					"addrName", p.get("addrName"), "distance", r.distance(p.getString("lat"), p.getString("lng")),
					"publishTime", p.get("publishTime"), "attachList", p.get("attachList"),
					"isApplause", viewer != null && arr(p, "applause").contains(viewer.getString("id")) ? 1 : 0,
					"commendsNum", arr(p, "applause").size(), "commentsNum", String.valueOf(comments.size()), "commentList", comments));
		}
		return list;
	}

	/** Adds a comment (or a reply to anserForCommentId / anserForUserId) to a post; returns it as CommentVo. */
	private static JSONObject comment(Store s, Req r, JSONObject post) {
		String uid = r.userId();
		String to = r.str("anserForUserId");
		if (to != null)
			s.need("users", to, "用户");
		JSONObject c = o("id", s.newId(), "userId", uid, "opUserId", to, "content", r.need("comtent"), "time", now());
		arr(post, "comments").add(c);
		return commentVo(s, c);
	}

	private static JSONObject commentVo(Store s, JSONObject c) {
		String to = c.getString("opUserId");
		return o("commentId", c.get("id"), "realCommentId", c.get("id"), "userId", c.get("userId"),
				"nickName", Store.nick(s.get("users", c.getString("userId"))), "opUserId", to,
				"opNickName", to == null ? null : Store.nick(s.get("users", to)), "comtent", c.get("content"), "commentTime", c.get("time"));
	}

	// ---- live rooms ----

	/** The live (vod false) or recorded rooms; a room that needs a purchase ("3") opens ("1") for a buyer. */
	private static JSONArray rooms(Store s, Req r, boolean vod) {
		JSONObject u = r.userOrNull("userId");
		String search = r.str("searchVal");
		JSONArray list = new JSONArray();
		for (JSONObject room : s.where("liveRooms", x -> x.getBooleanValue("vod") == vod && (search == null || x.getString("name").contains(search)))) {
			JSONObject vo = pick(room, "id", "name", "imgUrl", "type", "tag", "state", "memo", "address", "dateStr", "freeTime", "authority",
					"domin", "livingid", "attendeeToken", "shareUrl");
			vo.put("distance", r.distance(room.getString("lat"), room.getString("lng")));
			JSONObject g = s.get("goods", room.getString("goodsId"));
			if ("3".equals(room.getString("authority")) && u != null && g != null && ShopRoutes.joinedUsers(s, g).contains(u.getString("id")))
				vo.put("authority", "1");
			list.add(vo);
		}
		return r.page(list);
	}

	/** Keeps a message said in a live room's group chat (the app's MessageInfo as JSON) as the room's next message. */
	static void liveMessage(Store s, String roomId, String body) {
		for (JSONObject room : s.all("liveRooms"))
			if (roomId.equals(room.getString("roomId"))) {
				JSONArray messages = arr(room, "messages");
				long last = 0;
				for (Object m : messages)
					last = Math.max(last, ((JSONObject) m).getLongValue("messageId"));
				messages.add(o("messageId", String.valueOf(last + 1), "content", JSON.parseObject(body)));
			}
	}

	private static JSONObject living(Store s, String livingId) {
		for (JSONObject room : s.all("liveRooms"))
			if (livingId.equals(room.getString("livingid")))
				return room;
		throw Req.fail("直播不存在");
	}

	/** Viewers whose last heartbeat came within the last minute. */
	private static int online(JSONObject room) {
		JSONObject seen = room.getJSONObject("viewers");
		int n = 0;
		if (seen != null)
			for (String uid : seen.keySet())
				if (System.currentTimeMillis() - seen.getJSONObject(uid).getLongValue("last") < 60000)
					n++;
		return n;
	}
}
