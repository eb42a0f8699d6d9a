/*
 * Declares one callback that receives a MessageInfo to push.
 */
package com.renlario.childrenpalace.app.op;

import com.renlario.childrenpalace.app.op.vo.MessageInfo;

public interface PushMessage {

	void pushMessage(MessageInfo info);
}
