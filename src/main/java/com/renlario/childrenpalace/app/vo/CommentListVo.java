/*
 * Holds one comment as a nickname and the comment text, both plain strings that stay null until
 * set, with no checks in the setters.
 */
package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * A comment on a topic post.
 */
public class CommentListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickName;
	private String content;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
