// Joins the backend stand-in to the XMPP server stand-in (stubs/xmppserver), as the real backend
// and chat server are joined: every account the backend has can log in to chat with the md5 the
// app sent, and every notice the backend sends a user is pushed over XMPP as a message of type
// normal whose body is the app's NotifiyVo (id, type, time, and the content as JSON text, which the
// app's SystemNotifiy parses as it is).
// What is said in a live room's group chat is kept as the room's messages (/livingRoom/query).
package backend;

import static backend.Store.o;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xmppserver.XmppServer;

public final class ChatPush {

	private ChatPush() {
	}

	/** domain: the XMPP domain the app names (Constants.ApiUrl.XMPP_HOST). */
	public static void wire(BackendServer backend, final XmppServer xmpp, final String domain) {
		backend.onAccount(XmppServer::addAccount);
		backend.onNotice(n -> xmpp.push(domain, n.getString("toUid"), JSON.toJSONString(o("id", n.get("id"),
				"type", n.get("type"), "time", n.get("time"),
				"content", n.getJSONObject("content").toJSONString()))));
		// kept off the chat server's lock: the backend pushes notices holding its store's lock
		final ExecutorService keeper = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "live-room-messages");
			t.setDaemon(true);
			return t;
		});
		xmpp.onRoomMessage((room, body) -> keeper.execute(() -> {
			synchronized (backend.store) {
				SocialRoutes.liveMessage(backend.store, room, body);
			}
		}));
	}
}
