/*
 * Holds a Context for subclasses, set once by the constructor.
 */
package com.renlario.childrenpalace.app.action;

import android.content.Context;

public abstract class BaseAction {
	
	protected Context context;

	public BaseAction(Context context) {
		super();
		this.context = context;
	}
}
