package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

/**
 * One message of a live room's history as the server returns it: the message id (the next page
 * starts after the last one) and the message.
 */
public class getMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageId;
	private MessageInfo content;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public MessageInfo getContent() {
		return content;
	}

	public void setContent(MessageInfo content) {
		this.content = content;
	}
}
