package com.renlario.childrenpalace.app;

public class Constants {

	public final static class ApiUrl {
		public final static String HOST_IP = "http://api.service.example";
		public final static String BASE_URL = "http://www.portal.example/ChildpalacePage/work-pages/";
		/**
		 * BASE_URL already ends in a slash, so these joined URLs contain a double slash.
		 */
		public final static String USER_INFO_ACTION = BASE_URL + "/infor/Index/action";
		public final static String FRIEND_ACTION = BASE_URL + "/friend/Index/action";

		public final static String BASE_API = "http://api.service.example:9992/cpiservices";

		public final static String FILE_API = "http://api.service.example:9999/fileserverld/cellPhoneUploadFileFull_upload.jhtml";

		public final static String XMPP_HOST = "api.service.example";
		public final static int XMPP_POST = 5333;

		public final static String WEB_URL = "http://chat.partner.example:6091/xinochatting/group/";

	}

	/**
	 * Placeholder payment settings that must be replaced before payment calls can work.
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
		 * Maps a customer type code to its label; null or any unknown code gives 不限.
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
	 * Raw drawable ids fixed at one build; they become wrong if resources are regenerated, unlike
	 * R.drawable references.
	 */
	public final static class DefaultPic {
		public final static int HEAD_O = 2130837695;
		public final static int ACTIVITY = 2130837702;
		public final static int ACTIVITY_O = 2130837703;
		public final static int CHATGROUP = 2130837704;
		public final static int CHATGROUP_O = 2130837705;
		public final static int COURSE = 2130837706;
		public final static int COURSE_O = 2130837707;
		public final static int GROUP = 2130837708;
		public final static int GROUP_O = 2130837709;
		public final static int LIVE = 2130837710;
		public final static int LIVE_O = 2130837711;
		public final static int ORG = 2130837712;
		public final static int ORG_O = 2130837713;
		public final static int LOADING = 2130837714;
		/**
		 * LOADERROR shares LOADING's id, so both states show the same picture.
		 */
		public final static int LOADERROR = 2130837714;
		public final static int TEACHER = 2130837715;
		public final static int TEACHER_O = 2130837716;
		public final static int TOPIC = 2130837717;
		public final static int TOPIC_O = 2130837718;
	}
}
