/*
 * Callback contract for receiving a notification message as plain text.
 */
package com.renlario.childrenpalace.app.op.service.receiver;

public interface NotifyMessage {
	
	public void notifyMessage(String message);
	
}
