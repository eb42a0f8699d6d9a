/*
 * Orders customers by the pinyin form of their display name from TextdescTool.
 */
package com.renlario.childrenpalace.app.common;

import android.text.TextUtils;

import com.renlario.childrenpalace.app.vo.CustomerVo;

import java.util.Comparator;

/**
 * 拼音排序算法.
 *
 */
public class PinyinComparator implements Comparator<CustomerVo> {

	@Override
	public int compare(CustomerVo lhs, CustomerVo rhs) {

		String str1 = TextdescTool.getCusName(lhs);
		String str2 = TextdescTool.getCusName(rhs);


		// An empty name becomes "#" before conversion, so getPingYin never receives an empty
		// string and compareTo gets a non-empty value to compare.
		if( TextUtils.isEmpty(str1)){
			str1 = "#";
		}
		if( TextUtils.isEmpty(str2)){
			str2 = "#";
		}

		str1 = PingYinUtil.getPingYin(str1);
		str2 = PingYinUtil.getPingYin(str2);

		return str1.compareTo(str2);
	}

}
