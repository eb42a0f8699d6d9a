/*
 * Receives a single true or false outcome of a request, as AddFriendCallback reports it.
 */
package com.renlario.childrenpalace.app.api;

public interface IHttpBoolResult {
	void onSuccess(boolean success);
}
