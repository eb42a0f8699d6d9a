/*
 * Callback interface through which an SNSMessage is handed to an implementer.
 */
package com.renlario.childrenpalace.app.receiver;

import com.renlario.childrenpalace.app.op.vo.SNSMessage;

public interface Notifiy {
	public void notifiy(SNSMessage snsMessage);
}
