/*
 * Converts Chinese text to pinyin with pinyin4j, one char at a time, in two forms: full lowercase
 * syllables or uppercase initials. Both go through toPinyin. It gives null for any char pinyin4j
 * cannot convert, and the caller then keeps that char. Null input gives an empty string.
 */
package com.renlario.childrenpalace.app.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（多音字取第一个读音，非汉字原样保留）
 */
public class PingYinUtil {

	/**
	 * 全拼，小写，如“张三”得到“zhangsan”
	 */
	public static String getPingYin(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String pinyin = toPinyin(c, HanyuPinyinCaseType.LOWERCASE);
				// Letters, digits and punctuation are appended as they are.
				builder.append(pinyin != null ? pinyin : String.valueOf(c));
			}
		}
		return builder.toString();
	}

	/**
	 * 每个字的拼音首字母，大写，如“张三”得到“ZS”
	 */
	public static String converterToFirstSpell(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String pinyin = toPinyin(c, HanyuPinyinCaseType.UPPERCASE);
				// Only the first letter of each syllable is kept; other chars are uppercased, so
				// "张三a" gives "ZSA".
				builder.append(pinyin != null ? pinyin.charAt(0) : Character.toUpperCase(c));
			}
		}
		return builder.toString();
	}

	private static String toPinyin(char c, HanyuPinyinCaseType caseType) {
		// A new output format per char; WITH_V writes ü as v, so 绿 gives "lv".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(caseType);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				// For a char with several readings, only the first one pinyin4j returns is used.
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Logger.e("PingYinUtil", "拼音格式错误", e);
		}
		return null;
	}
}
