/*
 * Posts account requests to the user service. Each method fills AjaxParams with the fields its
 * endpoint expects and posts them to actionUrl plus an action name, leaving the reply to the
 * caller's callback. Every method except GetLoginStatusAction adds the token held by
 * PeibanApplication, and LoginAction also sends device details from collectPhoneInfo. Only
 * registAction and resetPwdAction hash the password with Md5Util; the other methods send it as the
 * caller gave it.
 */
package com.renlario.childrenpalace.app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.common.PeibanApplication;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

public class LoginApi extends PanLvApi {
	/**
	 * Ends with a slash so action names join directly, as in actionUrl + "login"; the parent
	 * constructor gets the same base without it.
	 */
	private String actionUrl = "http://app.example:9992/cpiservices/user/";

	public LoginApi() {
		super("http://app.example:9992/cpiservices/user");
	}

	/**
	 * 获取会员绑定状态action
	 */
	public void GetLoginStatusAction(String userId, String token,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// Sends the token supplied by the caller rather than the one stored in the application.
		params.put("userId", userId);
		params.put("token", token);
		postPanLv(actionUrl + "isLogin", params, callBack);
	}

	/**
	 * 会员登录action
	 */
	public void LoginAction(Context context, String username , String password, String phoneType,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("phoneType", phoneType);
		// The same fixed userType is sent by checkAuthCodeAction, registAction, resetPwdAction and
		// XddLoginAction.
		params.put("userType", "6");
		// Sent unchanged, so the caller decides its form; registAction and resetPwdAction hash
		// theirs here instead.
		params.put("password", password);
		// Adds the token and device fields to the same params, so it has to run before postPanLv
		// sends them.
		collectPhoneInfo(context,params);
		postPanLv(actionUrl + "login", params, callBack);
	}
	
	/**
	 * 收集数据
	 * 
	 * @param params
	 */
	public void collectPhoneInfo(Context ctx, AjaxParams params){
		// Writes six fields into the caller's params in place: the token plus system version, app
		// version, model, storage size and screen size.
		String systemVersion = Build.VERSION.RELEASE; // 手机系统版本号
		PackageManager packageManager = ctx.getPackageManager();

		String appVersion = "";
		try {
			// If the package lookup fails, appVersion stays "" and the request still goes out.
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			appVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String model = Build.MODEL; // 手机型号

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both values are held as long so the product cannot overflow int; for example 4096-byte
		// blocks times 8,000,000 blocks gives 32,768,000,000 bytes, which formatFileSize turns
		// into a readable size.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		String rom = Formatter.formatFileSize(ctx, totalBlocks * blockSize);
		
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Width comes first as reported right now, for example 1080*1920.
		String screenResolution = dm.widthPixels + "*" + dm.heightPixels;// 手机屏幕分辨率
		
		params.put("token", getToken(ctx));
		params.put("version", systemVersion);// 手机系统版本号
		params.put("appversion", appVersion);// App版本号
		params.put("model", model);// 手机型号
		params.put("rom", rom);// 数据分区总容量
		params.put("screenResolution", screenResolution);// 屏幕分辨率
	}
	
	private String getToken(Context ctx){
		// The application object must be a PeibanApplication, or this cast throws
		// ClassCastException.
		PeibanApplication mApplication = (PeibanApplication)ctx.getApplicationContext();
		String token = mApplication.getToken();
		return token;
	}

	/**
	 * 获取验证码
	 */
	public void getCodeAction(Context ctx, String username, ClientAjaxCallback callBack) {
		// Sends only username and token; unlike checkAuthCodeAction, no userType goes with it.
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "authCode", params, callBack);
	}

	/**
	 * 检测验证码
	 * 
	 * @param username
	 * @param authCode
	 * @param type
	 * @param callBack
	 */
	public void checkAuthCodeAction(Context ctx, String username, String authCode, String type,
			ClientAjaxCallback callBack) {
		// type is passed through unchanged, so the same endpoint serves whatever checks the caller
		// names.
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("type", type);
		params.put("authCode", authCode);
		params.put("userType", "6");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "checkAuthCode", params, callBack);
	}

	/**
	 * 注册
	 */
	public void registAction(Context ctx, String username, String password, String picAddr,
			String trueName, String sex, String bornDate, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		// The hash is applied here, so callers pass the plain password; resetPwdAction does the
		// same.
		params.put("password", Md5Util.encode(password));
		params.put("picAddr", picAddr);
		params.put("trueName", trueName);
		params.put("sex", sex);
		params.put("bornDate", bornDate);
		params.put("userType", "6");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "regist", params, callBack);
	}

	/**
	 * 重置密码
	 * 
	 * @param username
	 * @param authCode
	 * @param password
	 * @param callBack
	 */
	public void resetPwdAction(Context ctx, String username, String authCode, String password,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// The authCode from the earlier code request travels with the new hashed password in one
		// call.
		params.put("username", username);
		params.put("authCode", authCode);
		params.put("password", Md5Util.encode(password));
		params.put("userType", "6");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "resetPwd", params, callBack);
	}

	/**
	 * 用户设置
	 * 
	 * @param userId
	 * @param setCode
	 * @param value
	 * @param callBack
	 */
	public void UserSettingAction(Context ctx, String userId, String setCode, String value,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// Each call carries one setCode and value pair; changing several settings takes several
		// requests.
		params.put("userId", userId);
		params.put("setCode", setCode);
		params.put("value", value);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "userSetting", params, callBack);
	}

	/**
	 * 完善信息
	 */
	public void UpdateInformationAction(Context ctx, String userId, String imgUrl, String nickName,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// imgUrl and nickName are sent as given, including null or empty values.
		params.put("userId", userId);
		params.put("imgUrl", imgUrl);
		params.put("nickName", nickName);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "updateInformation", params, callBack);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @param callBack
	 */
	public void XddLoginAction(Context ctx, String username, String password,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		// Unlike LoginAction, no device details are collected and the password is not hashed.
		params.put("password", password);
		params.put("userType", "6");
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "xddLogin", params, callBack);
	}

	/**
	 * 获取验证码
	 * 
	 * @param username
	 * @param uid
	 * @param callBack
	 */
	public void XddAuthCodeAction(Context ctx, String username, String uid,
			ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// Differs from getCodeAction by also sending uid.
		params.put("username", username);
		params.put("uid", uid);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "xddAuthCode", params, callBack);
	}

	/**
	 * 激活校验
	 * 
	 * @param code
	 * @param uid
	 * @param username
	 * @param password
	 * @param callBack
	 */
	public void CheckXddActiveAction(Context ctx, String code, String uid, String username,
			String password, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// code, uid, username and the unhashed password are checked together in one request.
		params.put("code", code);
		params.put("uid", uid);
		params.put("username", username);
		params.put("password", password);
		params.put("token", getToken(ctx));
		postPanLv(actionUrl + "checkXddActive", params, callBack);
	}
}
