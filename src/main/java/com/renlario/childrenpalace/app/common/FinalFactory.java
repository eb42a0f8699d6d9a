/*
 * Creates the afinal image loaders and the per-user database used elsewhere; the database name is
 * picked from the user's phone, then user ID, then a fixed fallback.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 创建 FinalBitmap 与 FinalDb
 */
public class FinalFactory {

	public static FinalBitmap createFinalBitmap(Context context) {
		return FinalBitmap.create(context);
	}

	/**
	 * 图片加载中与加载失败时显示默认图
	 */
	public static FinalBitmap createFinalAlbumBitmap(Context context) {
		// Each call builds a new FinalBitmap with the default loading and error pictures set.
		return FinalBitmap.create(context)
				.configLoadingImage(Constants.DefaultPic.LOADING)
				.configLoadfailImage(Constants.DefaultPic.LOADERROR);
	}

	/**
	 * 每个用户一个数据库，以手机号命名（没有手机号时用用户ID）
	 */
	public static FinalDb createFinalDb(Context context, UserInfoVo userInfoVo) {
		String name = userInfoVo.getPhone();
		if (TextUtils.isEmpty(name)) {
			name = userInfoVo.getUserId();
		}
		if (TextUtils.isEmpty(name)) {
			// Users with neither phone nor ID all share the file childrenpalace_0.db.
			name = "0";
		}
		return FinalDb.create(context, "childrenpalace_" + name + ".db");
	}
}
