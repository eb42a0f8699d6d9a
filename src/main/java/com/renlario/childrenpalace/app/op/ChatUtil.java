/*
 * Maps a connection-state string to a boolean: only "xsauth" gives true, and every other value,
 * listed or not, gives false.
 */
package com.renlario.childrenpalace.app.op;

import android.util.Log;

public class ChatUtil {
	private static final String TAG = "ChatUtil";
	
	public static boolean getType(String type){
		boolean opconnectState = false;
		if("xsauth".equals(type)){
			opconnectState = true;
			Log.d(TAG,"认证成功");
		}else if("xserauth".equals(type)){
			opconnectState = false;
		}else if("xsreauth".equals(type)){
			opconnectState = false;
		}else if("xsstart".equals(type)){
			opconnectState = false;
		}else if("xsstop".equals(type)){
			opconnectState = false;
		}
		return opconnectState;
	}

}
