package com.renlario.childrenpalace.app.vo;

import com.renlario.childrenpalace.app.op.vo.SNSMessage;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A system notice pushed to the user; type tells what it is about and content carries its data.
 */
public class NotifiyVo extends SNSMessage {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private int type;
	private String content;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
