// Stand-in for the app's XMPP chat server (Constants.ApiUrl.XMPP_HOST, which can't be had): a
// small working XMPP server for smack 3.2.1 clients, on plain sockets and the JDK's StAX reader.
// It serves whatever domain a client names in its stream header, without TLS: SASL PLAIN against
// the accounts the backend stand-in adds, resource bind and session, an empty roster, presence,
// one-to-one messages to a full or bare JID (kept while the user is offline and handed over at
// the next login), disco#info, and multi-user chat on conference.<domain> (XEP-0045): join, or
// create with status 201 and the owner's configuration form, groupchat with history, mediated
// invitations, membership grant and revoke, kick (status 307) and leave. Rooms last as long as
// the server. push() sends a user a message from the server: the backend's notices;
// onRoomMessage() tells the backend what is said in rooms (its live rooms keep it).
package xmppserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XmppServer {
	private static final String CLIENT = "jabber:client";
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
	private static final String MUC = "http://jabber.org/protocol/muc";
	private static final String MUC_USER = MUC + "#user";
	private static final String MUC_ADMIN = MUC + "#admin";
	private static final String MUC_OWNER = MUC + "#owner";
	private static final String DATA = "jabber:x:data";
	private static final int HISTORY = 20; // groupchat messages a room keeps for those who join

	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

	private final ServerSocket serverSocket;
	// All state below is guarded by this server's lock; each stanza is handled holding it.
	private final Set<Session> connections = new HashSet<Session>();
	private final Map<String, Session> sessions = new HashMap<String, Session>(); // by full JID
	private final Map<String, List<El>> offline = new HashMap<String, List<El>>(); // by bare JID
	private final Map<String, Room> rooms = new HashMap<String, Room>(); // by room JID
	private BiConsumer<String, String> roomListener; // told each groupchat body, with the room

	private XmppServer(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	/** Lets user log in with password (user names are matched ignoring case, as smack lowercases them). */
	public static void addAccount(String user, String password) {
		accounts.put(user.toLowerCase(Locale.ROOT), password);
	}

	/** Listens on 127.0.0.1 at port (0: any free port). */
	public static XmppServer start(int port) throws IOException {
		final XmppServer server = new XmppServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				server.accept();
			}
		}, "xmpp-server");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Sends user@domain a message of type normal from the server, as the backend pushes a notice;
	 * kept while the user is offline. Unknown users get nothing. */
	public synchronized void push(String domain, String user, String body) {
		if (accounts.containsKey(user.toLowerCase(Locale.ROOT))) {
			String to = user + "@" + domain;
			deliver(new El("message", CLIENT).attr("from", domain).attr("to", to).attr("type", "normal")
					.add(new El("body", CLIENT).add(body)), to, null);
		}
	}

	/** Tells listener (the room JID's local part, body) of every groupchat message a room passes
	 * on; it is called holding this server's lock, so it must not call back into the server. */
	public synchronized void onRoomMessage(BiConsumer<String, String> listener) {
		roomListener = listener;
	}

	public synchronized void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Session s : new ArrayList<Session>(connections)) {
			s.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Session s = new Session(serverSocket.accept());
				synchronized (this) {
					connections.add(s);
				}
				Thread thread = new Thread(s, "xmpp-session");
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// stop() closed the socket
		}
	}

	/** The JID with its user and domain in lower case; null stays null. */
	private static String norm(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return slash < 0 ? jid.toLowerCase(Locale.ROOT)
				: jid.substring(0, slash).toLowerCase(Locale.ROOT) + jid.substring(slash);
	}

	private static String bare(String jid) {
		String n = norm(jid);
		return n == null || n.indexOf('/') < 0 ? n : n.substring(0, n.indexOf('/'));
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? "" : jid.substring(slash + 1);
	}

	/** Whether the JID is on a multi-user chat service, conference.<domain>. */
	private static boolean isMuc(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1).startsWith("conference.");
	}

	private static El delay(String from) {
		return new El("delay", "urn:xmpp:delay").attr("from", from).attr("stamp", Instant.now().toString());
	}

	/** Hands a stanza to its addressee: the session of a full JID, else the available sessions of the
	 * bare JID; a message for a known user who is offline is kept for the next login. */
	private void deliver(El stanza, String to, Session sender) {
		Session s = sessions.get(norm(to));
		if (s != null) {
			s.send(stanza);
			return;
		}
		String bare = bare(to);
		boolean sent = false;
		for (Session other : sessions.values()) {
			if (other.available && bare.equals(bare(other.jid))) {
				other.send(stanza);
				sent = true;
			}
		}
		String type = stanza.attr("type");
		if (sent || !"message".equals(stanza.name) || "error".equals(type)) {
			return;
		}
		if (!bare.contains("@") || !accounts.containsKey(bare.substring(0, bare.indexOf('@')))) {
			sender.error(stanza, "service-unavailable");
		} else if (!"groupchat".equals(type) && !"headline".equals(type)) {
			List<El> kept = offline.get(bare);
			if (kept == null) {
				kept = new ArrayList<El>();
				offline.put(bare, kept);
			}
			kept.add(stanza.add(delay(bare.substring(bare.indexOf('@') + 1))));
		}
	}

	private class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private String domain = "localhost";
		private String user; // set by SASL
		private String jid; // set by resource binding
		private boolean available;
		private boolean closed;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
				factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				XMLStreamReader r = factory.createXMLStreamReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				while (r.hasNext()) {
					int event = r.next();
					if (event == XMLStreamConstants.START_ELEMENT && "stream".equals(r.getLocalName())) {
						open(r.getAttributeValue(null, "to"));
					} else if (event == XMLStreamConstants.START_ELEMENT) {
						El stanza = El.read(r);
						synchronized (XmppServer.this) {
							handle(stanza);
						}
					} else if (event == XMLStreamConstants.END_ELEMENT) {
						break; // </stream:stream>
					}
				}
			} catch (Exception e) {
				// the client went away or sent what is not XML
			}
			synchronized (XmppServer.this) {
				close();
			}
		}

		/** Answers a stream header (the first, and the one the client opens after SASL). */
		private void open(String to) {
			if (to != null) {
				domain = to.toLowerCase(Locale.ROOT);
			}
			String features = user == null
					? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='" + BIND + "'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
			write("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + UUID.randomUUID()
					+ "' from='" + El.escape(domain) + "' version='1.0'><stream:features>" + features
					+ "</stream:features>");
		}

		private synchronized void write(String xml) {
			if (closed) {
				return;
			}
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				try {
					socket.close(); // the reader then ends and closes the session
				} catch (IOException ignored) {
				}
			}
		}

		void send(El stanza) {
			write(stanza.xml(CLIENT));
		}

		/** Ends the session: it leaves its rooms and is no longer reachable. */
		void close() {
			if (closed) {
				return;
			}
			write("</stream:stream>");
			closed = true;
			available = false;
			connections.remove(this);
			if (jid != null) {
				sessions.remove(jid, this);
				leaveRooms();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private void handle(El stanza) {
			if ("auth".equals(stanza.name) && SASL.equals(stanza.ns)) {
				auth(stanza);
			} else if (!"iq".equals(stanza.name) && !"message".equals(stanza.name)
					&& !"presence".equals(stanza.name)) {
				return;
			} else if (jid == null) {
				El bind = stanza.child("bind", BIND);
				if (user != null && bind != null && "set".equals(stanza.attr("type"))) {
					bind(stanza, bind);
				} else {
					error(stanza, "not-authorized");
				}
			} else {
				String to = stanza.attr("to");
				stanza.attrs.put("from", jid);
				if ("message".equals(stanza.name)) {
					message(stanza, to);
				} else if ("presence".equals(stanza.name)) {
					presence(stanza, to);
				} else {
					iq(stanza, to);
				}
			}
		}

		private void auth(El auth) {
			String[] parts = {};
			try {
				parts = new String(Base64.getDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8)
						.split("\0", -1);
			} catch (IllegalArgumentException e) {
				// not base64: refused below
			}
			String name = parts.length == 3 ? parts[1].toLowerCase(Locale.ROOT) : "";
			if (user == null && "PLAIN".equals(auth.attr("mechanism")) && !name.isEmpty()
					&& parts[2].equals(accounts.get(name))) {
				user = name;
				write("<success xmlns='" + SASL + "'/>");
			} else {
				write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
			}
		}

		private void bind(El iq, El bind) {
			El wanted = bind.child("resource", null);
			String res = wanted == null || wanted.text().trim().isEmpty()
					? UUID.randomUUID().toString().substring(0, 8) : wanted.text().trim();
			jid = user + "@" + domain + "/" + res;
			Session older = sessions.put(jid, this);
			if (older != null) { // the older session of the same resource gives way, told of the conflict
				older.write("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
				older.close();
			}
			send(result(iq).add(new El("bind", BIND).add(new El("jid", BIND).add(jid))));
		}

		private El result(El iq) {
			return new El("iq", CLIENT).attr("type", "result").attr("id", iq.attr("id"))
					.attr("from", iq.attr("to")).attr("to", jid);
		}

		/** Answers a stanza with an error of that condition (an error is not answered). */
		void error(El stanza, String condition) {
			if ("error".equals(stanza.attr("type"))) {
				return;
			}
			send(new El(stanza.name, CLIENT).attr("type", "error").attr("id", stanza.attr("id"))
					.attr("from", stanza.attr("to")).attr("to", jid)
					.add(new El("error", CLIENT).attr("type", "cancel").add(new El(condition, STANZAS))));
		}

		private void message(El m, String to) {
			if (to == null) {
				return;
			}
			if (isMuc(to)) {
				roomMessage(m, to);
			} else {
				deliver(m, to, this);
			}
		}

		private void presence(El p, String to) {
			String type = p.attr("type");
			if (to != null) {
				if (isMuc(to)) {
					roomPresence(p, to, type);
				} else {
					deliver(p, to, this);
				}
			} else if ("unavailable".equals(type)) {
				available = false;
				leaveRooms();
			} else if (type == null && !available) {
				// the initial presence: the messages kept while offline come now
				available = true;
				List<El> kept = offline.remove(bare(jid));
				if (kept != null) {
					for (El m : kept) {
						send(m);
					}
				}
			}
		}

		private void iq(El iq, String to) {
			String type = iq.attr("type");
			boolean request = "get".equals(type) || "set".equals(type);
			List<El> payloads = iq.children(null);
			El q = payloads.isEmpty() ? null : payloads.get(0);
			if (to != null && to.contains("@")) {
				if (isMuc(to)) {
					if (request) {
						roomIq(iq, q, to);
					}
				} else if (sessions.containsKey(norm(to))) {
					sessions.get(norm(to)).send(iq);
				} else if (request) {
					error(iq, "service-unavailable");
				}
			} else if (!request) {
				return;
			} else if (q != null && "get".equals(type) && DISCO_INFO.equals(q.ns)) {
				boolean muc = to != null && isMuc(to);
				El info = new El("query", DISCO_INFO).add(new El("identity", DISCO_INFO)
						.attr("category", muc ? "conference" : "server").attr("type", muc ? "text" : "im"))
						.add(new El("feature", DISCO_INFO).attr("var", DISCO_INFO));
				if (muc) {
					info.add(new El("feature", DISCO_INFO).attr("var", MUC));
				}
				send(result(iq).add(info));
			} else if (to != null && isMuc(to)) {
				error(iq, "service-unavailable");
			} else if (q != null && "set".equals(type) && "urn:ietf:params:xml:ns:xmpp-session".equals(q.ns)) {
				send(result(iq));
			} else if (q != null && "get".equals(type) && "jabber:iq:roster".equals(q.ns)) {
				send(result(iq).add(new El("query", "jabber:iq:roster")));
			} else {
				error(iq, "service-unavailable");
			}
		}

		private void roomPresence(El p, String to, String type) {
			Room room = rooms.get(bare(to));
			String nick = resource(to);
			if ("unavailable".equals(type)) {
				Occupant o = room == null ? null : room.occupant(this);
				if (o != null) {
					leave(room, o, null, null);
				}
				return;
			}
			if (type != null) {
				return;
			}
			if (nick.isEmpty()) {
				error(p, "jid-malformed");
				return;
			}
			Occupant taken = room == null ? null : room.occupants.get(nick);
			if (taken != null && taken.session != this && !bare(taken.session.jid).equals(bare(jid))) {
				error(p, "conflict");
				return;
			}
			boolean created = room == null;
			if (created) {
				room = new Room(bare(to));
				rooms.put(room.jid, room);
				room.affiliations.put(bare(jid), "owner");
			}
			Occupant mine = room.occupant(this);
			if (mine != null && !mine.nick.equals(nick)) {
				leave(room, mine, null, null); // a new nick: the old one leaves first
			}
			boolean joins = taken == null || taken.session != this;
			Occupant o = new Occupant(this, nick);
			for (El e : p.children(null)) {
				if (CLIENT.equals(e.ns)) {
					o.payload.add(e); // show, status, priority
				}
			}
			room.occupants.put(nick, o);
			if (joins) {
				for (Occupant other : room.occupants.values()) {
					if (other != o) {
						send(room.presence(other, null, null).attr("to", jid));
					}
				}
			}
			room.broadcast(o, null, created ? "201" : null, null);
			if (joins) {
				El x = p.child("x", MUC);
				El history = x == null ? null : x.child("history", null);
				int max = HISTORY;
				if (history != null && history.attr("maxstanzas") != null) {
					try {
						max = Math.max(0, Integer.parseInt(history.attr("maxstanzas")));
					} catch (NumberFormatException e) {
						// the whole history, then
					}
				}
				int size = room.history.size();
				for (El m : room.history.subList(Math.max(0, size - max), size)) {
					send(m.attr("to", jid));
				}
			}
		}

		private void roomMessage(El m, String to) {
			Room room = rooms.get(bare(to));
			El x = m.child("x", MUC_USER);
			El invite = x == null ? null : x.child("invite", MUC_USER);
			Occupant o = room == null ? null : room.occupant(this);
			if (room == null) {
				error(m, "item-not-found");
			} else if (invite != null && invite.attr("to") != null) {
				// a mediated invitation: the room passes it on, naming who invites
				El forward = new El("invite", MUC_USER).attr("from", jid);
				forward.nodes.addAll(invite.nodes);
				deliver(new El("message", CLIENT).attr("from", room.jid).attr("to", invite.attr("to"))
						.add(new El("x", MUC_USER).add(forward)), invite.attr("to"), this);
			} else if (o == null || !"groupchat".equals(m.attr("type")) || !resource(to).isEmpty()) {
				error(m, "not-acceptable");
			} else {
				m.attrs.put("from", room.jid + "/" + o.nick);
				for (Occupant each : room.occupants.values()) {
					each.session.send(m.attr("to", each.session.jid));
				}
				m.attrs.remove("to");
				room.history.add(m.add(delay(room.jid)));
				if (room.history.size() > HISTORY) {
					room.history.removeFirst();
				}
				El body = m.child("body", CLIENT);
				if (roomListener != null && body != null) {
					roomListener.accept(room.jid.substring(0, room.jid.indexOf('@')), body.text());
				}
			}
		}

		private void roomIq(El iq, El q, String to) {
			Room room = rooms.get(bare(to));
			String type = iq.attr("type");
			String mine = room == null ? "none" : room.affiliation(jid);
			if (room == null || q == null || !resource(to).isEmpty()) {
				error(iq, "item-not-found");
			} else if ("get".equals(type) && DISCO_INFO.equals(q.ns)) {
				send(result(iq).add(new El("query", DISCO_INFO)
						.add(new El("identity", DISCO_INFO).attr("category", "conference").attr("type", "text")
								.attr("name", room.name))
						.add(new El("feature", DISCO_INFO).attr("var", MUC))));
			} else if (MUC_OWNER.equals(q.ns) && !"owner".equals(mine)) {
				error(iq, "forbidden");
			} else if (MUC_OWNER.equals(q.ns) && "get".equals(type)) {
				send(result(iq).add(new El("query", MUC_OWNER).add(new El("x", DATA).attr("type", "form")
						.add(new El("field", DATA).attr("var", "FORM_TYPE").attr("type", "hidden")
								.add(new El("value", DATA).add(MUC + "#roomconfig")))
						.add(new El("field", DATA).attr("var", "muc#roomconfig_roomname")
								.attr("type", "text-single").attr("label", "Room name")
								.add(new El("value", DATA).add(room.name))))));
			} else if (MUC_OWNER.equals(q.ns)) {
				El form = q.child("x", DATA);
				for (El field : form == null ? new ArrayList<El>() : form.children("field")) {
					El value = field.child("value", null);
					if ("muc#roomconfig_roomname".equals(field.attr("var")) && value != null) {
						room.name = value.text();
					}
				}
				send(result(iq));
			} else if (MUC_ADMIN.equals(q.ns) && "set".equals(type)) {
				admin(room, iq, q, mine);
			} else {
				error(iq, "feature-not-implemented");
			}
		}

		/** Affiliation changes by JID (member, none, ...) and kicks by nick, by an owner or admin. */
		private void admin(Room room, El iq, El q, String mine) {
			if (!"owner".equals(mine) && !"admin".equals(mine)) {
				error(iq, "forbidden");
				return;
			}
			for (El item : q.children("item")) {
				String affiliation = item.attr("affiliation");
				El reason = item.child("reason", null);
				if (affiliation != null && item.attr("jid") != null) {
					String who = bare(item.attr("jid"));
					if ("none".equals(affiliation)) {
						room.affiliations.remove(who);
					} else {
						room.affiliations.put(who, affiliation);
					}
					for (Occupant o : new ArrayList<Occupant>(room.occupants.values())) {
						if (who.equals(bare(o.session.jid))) {
							room.broadcast(o, null, null, null);
						}
					}
				} else if ("none".equals(item.attr("role")) && room.occupants.containsKey(item.attr("nick"))) {
					leave(room, room.occupants.get(item.attr("nick")), "307", reason == null ? null : reason.text());
				} else {
					// roles follow affiliations here; only kicking (role none) is asked for by nick
					error(iq, "none".equals(item.attr("role")) ? "item-not-found" : "feature-not-implemented");
					return;
				}
			}
			send(result(iq));
		}

		private void leave(Room room, Occupant o, String code, String reason) {
			room.occupants.remove(o.nick);
			room.broadcast(o, "unavailable", code, reason);
		}

		private void leaveRooms() {
			for (Room room : rooms.values()) {
				Occupant o = room.occupant(this);
				if (o != null) {
					leave(room, o, null, null);
				}
			}
		}
	}

	private static class Occupant {
		final Session session;
		final String nick;
		final List<El> payload = new ArrayList<El>();

		Occupant(Session session, String nick) {
			this.session = session;
			this.nick = nick;
		}
	}

	private static class Room {
		final String jid;
		String name;
		final Map<String, Occupant> occupants = new LinkedHashMap<String, Occupant>(); // by nick
		final Map<String, String> affiliations = new HashMap<String, String>(); // by bare JID
		final LinkedList<El> history = new LinkedList<El>();

		Room(String jid) {
			this.jid = jid;
			this.name = jid.substring(0, jid.indexOf('@'));
		}

		String affiliation(String jid) {
			String a = affiliations.get(bare(jid));
			return a == null ? "none" : a;
		}

		Occupant occupant(Session session) {
			for (Occupant o : occupants.values()) {
				if (o.session == session) {
					return o;
				}
			}
			return null;
		}

		/** The occupant's presence in the room, as the occupants see it. */
		El presence(Occupant o, String type, String reason) {
			String affiliation = affiliation(o.session.jid);
			String role = type != null ? "none"
					: "owner".equals(affiliation) || "admin".equals(affiliation) ? "moderator" : "participant";
			El item = new El("item", MUC_USER).attr("affiliation", affiliation).attr("role", role)
					.attr("jid", o.session.jid);
			if (reason != null) {
				item.add(new El("reason", MUC_USER).add(reason));
			}
			El p = new El("presence", CLIENT).attr("from", jid + "/" + o.nick).attr("type", type);
			if (type == null) {
				p.nodes.addAll(o.payload);
			}
			return p.add(new El("x", MUC_USER).add(item));
		}

		/** Tells the occupants, and o itself (with status 110; smack reads the last status), of o's
		 * presence. */
		void broadcast(Occupant o, String type, String code, String reason) {
			List<Occupant> to = new ArrayList<Occupant>(occupants.values());
			if (!to.contains(o)) {
				to.add(o);
			}
			for (Occupant each : to) {
				El p = presence(o, type, reason);
				El x = p.child("x", MUC_USER);
				if (each == o) {
					x.add(new El("status", MUC_USER).attr("code", "110"));
				}
				if (code != null) {
					x.add(new El("status", MUC_USER).attr("code", code));
				}
				each.session.send(p.attr("to", each.session.jid));
			}
		}
	}
}
