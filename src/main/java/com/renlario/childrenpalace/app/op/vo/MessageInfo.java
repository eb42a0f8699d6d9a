package com.renlario.childrenpalace.app.op.vo;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A chat message, kept in the message table. type: 1 picture, 2 voice, 3 text, 4 map (as in
 * vo.MessageType); sendState: 0 not sent, 1 sent. Two messages are equal when they come from the
 * same sender at the same send time, so a copy that comes back from the service finds its
 * original in a list.
 */
@Table(name = "message")
public class MessageInfo extends SNSMessage {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private int id;
	private int sessionId;
	private String fromId;
	private String toId;
	private int type;
	private String content;
	private String sendTime;
	private String pullTime;
	private int sendState;
	private int voiceTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getPullTime() {
		return pullTime;
	}

	public void setPullTime(String pullTime) {
		this.pullTime = pullTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MessageInfo)) {
			return false;
		}
		MessageInfo other = (MessageInfo) o;
		return sendTime != null && sendTime.equals(other.sendTime)
				&& (fromId == null ? other.fromId == null : fromId.equals(other.fromId));
	}

	@Override
	public int hashCode() {
		return sendTime == null ? 0 : sendTime.hashCode();
	}
}
