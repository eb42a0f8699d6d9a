/*
 * Shared constants for the app's broadcasts: string action names and extra keys, plus int request,
 * result and group-operation codes. They only match if sender and listener use the same constant.
 */
package com.renlario.childrenpalace.app.receiver;

/**
 * 广播接收类型列表
 */
public class ReceiverType {

    /**
     * Uses a short "intent.action." prefix, unlike most actions here, so it is a distinct string
     * from any package-prefixed name.
     */
    public static final String ACTION_NEW_FRIEND = "intent.action.ACTION_NEW_FRIEND";

    /**
     * 0x4001 is 16385; the matching return code below is one higher, 16386.
     */
    public static final int FLAG_NEW_FRIEND_REQUESTCODE = 0x4001;

    public static final int FLAG_NEW_FRIEND_RETURE_CODE = 0x4002;

    public static final  String ACTION_REFRESH_NOTICE  ="intent.action.ACTION_REFRESH_NOTICE";

    public static final String ACTION_FRIENDED = "com.renlario.childrenpalace.action.ACTION_FRIENDED";

    public static final int FLAG_ADD_FRIEND_RETURN_CODE = 0x5001;

    /**
     * The group codes run consecutively from 0x2000 to 0x2004 (8192 to 8196), so each operation
     * has its own value.
     */
    public static final int GROUP_DEFAULT = 0x2000;

    public static final int GROUP_UPDATE = 0x2001;

    public static final int GROUP_DEL = 0x2002;

    public static final int GROUP_IMPROVE = 0x2003;

    public static final int GROUP_ADD = 0x2004;

    public static final String ACTION_REFRESH_GROUP = "com.renlario.childrenpalace.action.ACTION_REFRESH_GROUP";

    /**
     * Used as an extra key rather than an action, though it shares the action prefix.
     */
    public static final String EXTRA_GROUP = "com.renlario.childrenpalace.action.EXTRA_GROUP";

    public static final String ACTION_CONNECT_LOGIN = "com.renlario.childrenpalace.action.ACTION_CONNECT_LOGIN";

    public static final String ACTION_RELOAD_FRIENDLIST = "com.renlario.childrenpalace.action.ACTION_RELOAD_FRIENDLIST";

    public static final String ACTION_REFRESH_FRIENDLIST = "com.renlario.childrenpalace.action.ACTION_REFRESH_FRIENDLIST";

    public static final String ACTION_REFRESH_SESSION = "com.renlario.childrenpalace.action.ACTION_REFRESH_SESSION";

    public static final int FLAG_CONTACT_REQUEST_CDOE = 0x7001;

    public static final String ACTION_GROUP_LOGOUT = "com.renlario.childrenpalace.action.ACTION_GROUP_LOGOUT";

    public static final String EXTRA_GROUP_UPDATE="com.renlario.childrenpalace.action.EXTRA_GROUP_UPDATE";

    public final static String EXTRA_GROUP_NAME ="com.renlario.childrenpalace.action.EXTRA_GROUP_NAME";

    /**
     * Sits in the 0x5000 range next to FLAG_ADD_FRIEND_RETURN_CODE (0x5001).
     */
    public static final int FLAG_REFRESH_SERVICE = 0x5003;

    /**
     * Together with the next two actions, names a separate broadcast for each download state.
     */
    public static  final  String ACTION_DOWN_POINT ="com.renlario.childrenpalace.action.ACTION_DOWN_POINT";
    public static  final String ACTION_DOWN_FINISH ="com.renlario.childrenpalace.action.ACTION_DOWN_FINISH";
    public static  final String ACTION_DOWN_ERROR ="com.renlario.childrenpalace.action.ACTION_DOWN_ERROR";

    public static final String ACTION_MESSAGE_WEIXINPAY = "com.renlario.childrenpalace.action.ACTION_MESSAGE_WEIXINPAY";

    public static final String ACTION_GROUP_ADD = "com.renlario.childrenpalace.action.ACTION_GROUP_ADD";
    /**
     * Extra key that pairs with ACTION_GROUP_ADD.
     */
    public static final String EXTRAL_GROUP_ADD = "com.renlario.childrenpalace.action.EXTRAL_GROUP_ADD";


}
