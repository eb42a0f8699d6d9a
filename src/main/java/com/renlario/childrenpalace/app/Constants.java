/*
 * Holds app-wide constants: server and page addresses in ApiUrl, payment identifiers, codes for
 * photo and customer types, and drawable ids used as default pictures. Nothing here changes at run
 * time; callers read the values directly.
 */
package com.renlario.childrenpalace.app;

import com.renlario.childrenpalace.R;

public class Constants {

	public final static class ApiUrl {
		public final static String HOST_IP = "http://api.service.example";
		public final static String BASE_URL = "http://www.portal.example/ChildpalacePage/work-pages/";
		/**
		 * BASE_URL already ends with a slash, so each joined path holds a double slash at the
		 * join.
		 */
		public final static String USER_INFO_ACTION = BASE_URL + "/infor/Index/action";
		public final static String FRIEND_ACTION = BASE_URL + "/friend/Index/action";

		public final static String BASE_API = "http://api.service.example:9992/cpiservices";

		public final static String FILE_API = "http://api.service.example:9999/fileserverld/cellPhoneUploadFileFull_upload.jhtml";

		public final static String XMPP_HOST = "api.service.example";
		/**
		 * Kept as an int to go with XMPP_HOST, unlike the other string entries.
		 */
		public final static int XMPP_POST = 5333;

		public final static String WEB_URL = "http://chat.partner.example:6091/xinochatting/group/";

	}

	/**
	 * These three identifiers are compile-time strings that ship inside the app.
	 */
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";

	// 商户号
	public final static String MCH_ID = "YOUR_MCH_ID";

	// API密钥
	public final static String API_KEY = "YOUR_API_KEY";

	public final static class PhotoType {
		/** 头像照片 */
		public final static String PHOTO_HEAD = "1";
		/** 普通照片 */
		public final static String PHOTO_NORMAL = "2";
	}

	public final static class CustomerType {
		/** 独处聊天 */
		public final static String CHATTING = "1";
		/** 社交 */
		public final static String WITHCHAT = "2";

		/**
		 * Maps a type code to its display label; any other value, null included, gets the
		 * unrestricted label, because equals on the constant never throws for a null argument.
		 */
		public static String getServiceType(String type) {
			if (CHATTING.equals(type)) {
				return "独处";
			} else if (WITHCHAT.equals(type)) {
				return "社交";
			} else {
				return "不限";
			}
		}
	}

	/**
	 * Most kinds come in pairs: a plain drawable and a circle drawable whose field ends in _O.
	 */
	public final static class DefaultPic {
		public final static int HEAD_O = R.drawable.default_head;
		public final static int ACTIVITY = R.drawable.df_activity;
		public final static int ACTIVITY_O = R.drawable.df_activity_circle;
		public final static int CHATGROUP = R.drawable.df_chatgroup;
		public final static int CHATGROUP_O = R.drawable.df_chatgroup_circle;
		public final static int COURSE = R.drawable.df_course;
		public final static int COURSE_O = R.drawable.df_course_circle;
		public final static int GROUP = R.drawable.df_group;
		public final static int GROUP_O = R.drawable.df_group_circle;
		public final static int LIVE = R.drawable.df_live;
		public final static int LIVE_O = R.drawable.df_live_circle;
		public final static int ORG = R.drawable.df_org;
		public final static int ORG_O = R.drawable.df_org_circle;
		/**
		 * LOADING and LOADERROR point to the same drawable, so a failed load looks the same as one
		 * still loading.
		 */
		public final static int LOADING = R.drawable.df_pic;
		public final static int LOADERROR = R.drawable.df_pic;
		public final static int TEACHER = R.drawable.df_teacher;
		public final static int TEACHER_O = R.drawable.df_teacher_circle;
		public final static int TOPIC = R.drawable.df_topic;
		public final static int TOPIC_O = R.drawable.df_topic_circle;
	}
}
