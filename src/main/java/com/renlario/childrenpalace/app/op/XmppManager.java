package com.renlario.childrenpalace.app.op;

import org.jivesoftware.smack.XMPPConnection;

import com.renlario.childrenpalace.app.op.service.SnsService;

/**
 * XMPP连接管理：持有SnsService与它建立的连接
 */
public class XmppManager {
	private SnsService snsService;
	private XMPPConnection connection;

	public XmppManager(SnsService snsService) {
		this.snsService = snsService;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public SnsService getSnsService() {
		return snsService;
	}
}
