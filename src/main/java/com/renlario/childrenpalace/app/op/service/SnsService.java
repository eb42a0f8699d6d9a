package com.renlario.childrenpalace.app.op.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

/**
 * 消息推送服务：登录后由IndexTabActivity启动，登出时停止
 */
public class SnsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public UserInfoVo getUserInfoVo() {
		return ((PeibanApplication) getApplication()).getUserInfoVo();
	}

	public static void actionStopService(Context ctx) {
		Intent intent = new Intent(ctx, SnsService.class);
		ctx.stopService(intent);
	}
}
