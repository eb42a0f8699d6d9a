package com.renlario.childrenpalace.app.op.vo;

import java.io.Serializable;

/**
 * A message that comes in through the SNS service: a chat message (MessageInfo) or a notice
 * (NotifiyVo). The notifiers take it and check which one it is.
 */
public abstract class SNSMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
