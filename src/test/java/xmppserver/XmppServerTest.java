package xmppserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.Test;

/** Smack 3.2.1, as the app uses it, against the XMPP server stand-in. */
public class XmppServerTest {
	private static final String DOMAIN = "api.service.example";

	@Test
	public void chatsOneToOneAndInARoom() throws Exception {
		XmppServer server = XmppServer.start(0);
		try {
			XmppServer.addAccount("1001", "pw1");
			XmppServer.addAccount("1002", "pw2");
			XMPPConnection a = connect(server);
			a.login("1001", "pw1");
			XMPPConnection b = connect(server);
			PacketCollector chats = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
			b.login("1002", "pw2");

			a.getChatManager().createChat("1002@" + DOMAIN, null).sendMessage("你好");
			assertEquals("你好", ((Message) chats.nextResult(5000)).getBody());

			// kept while 1002 is offline, handed over at the next login
			b.disconnect();
			a.getChatManager().createChat("1002@" + DOMAIN, null).sendMessage("在吗");
			b = connect(server);
			chats = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
			PacketCollector invites = b.createPacketCollector(new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
			b.login("1002", "pw2");
			assertEquals("在吗", ((Message) chats.nextResult(5000)).getBody());

			String room = "g1@conference." + a.getServiceName();
			MultiUserChat mucA = new MultiUserChat(a, room);
			mucA.create("1001@" + DOMAIN);
			mucA.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
			mucA.invite("1002@" + DOMAIN, "一起来聊聊吧");
			MUCUser invite = (MUCUser) invites.nextResult(5000).getExtension("x", "http://jabber.org/protocol/muc#user");
			assertEquals(a.getUser(), invite.getInvite().getFrom());
			mucA.grantMembership("1002@" + DOMAIN);

			MultiUserChat mucB = new MultiUserChat(b, room);
			final CountDownLatch kicked = new CountDownLatch(1);
			mucB.addUserStatusListener(new DefaultUserStatusListener() {
				@Override
				public void kicked(String actor, String reason) {
					kicked.countDown();
				}
			});
			mucB.join("1002@" + DOMAIN);
			mucB.sendMessage("大家好");
			assertEquals("大家好", mucA.nextMessage(5000).getBody());
			assertEquals("大家好", mucB.nextMessage(5000).getBody());

			mucA.revokeMembership("1002@" + DOMAIN);
			mucA.kickParticipant("1002@" + DOMAIN, "看你不爽");
			assertTrue(kicked.await(5, TimeUnit.SECONDS));
			assertFalse(mucB.isJoined());
			a.disconnect();
			b.disconnect();
		} finally {
			server.stop();
		}
	}

	private static XMPPConnection connect(XmppServer server) throws Exception {
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.port(), DOMAIN));
		connection.connect();
		return connection;
	}
}
