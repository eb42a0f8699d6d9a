// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is served by no registry): the
// callbacks of a FinalHttp request, all run on the main thread; each does nothing by default.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	/** Before the request is sent. */
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/** A network error or an HTTP status outside 2xx; strMsg is the error's message. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
