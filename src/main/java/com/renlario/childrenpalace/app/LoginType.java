package com.renlario.childrenpalace.app;

/**
 * 项目名称：Childpalaceforandroid 
 * 类名称：LoginType 
 * 类描述：登录状态
 */
public class LoginType {

	/** 未登录 */
	public final static String NOTLOGIN = "mydld";
	/** 正在登录 */
	public final static String LOGINING = "dlld";
	/** 已登录 */
	public final static String LOGINED = "zxld";
}
