/*
 * Builds a SpannableStringBuilder that colours the first occurrence of one or two substrings of a
 * whole string. Callers create an instance, call fillColor or fillColors, then read the spans
 * through getResult.
 */
package com.renlario.childrenpalace.app.photo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串格式化
 * 
 */
public class StringFormatUtil {
	private String wholeStr;
	private String highlightStr;
	private String secondStr;
	private SpannableStringBuilder spBuilder;
	private int start = 0;
	private int end = 0;
	private int secondStart = 0;
	private int secondEnd = 0;
	private int color;
	private int secondColor;
	private Context mContext;

	/**
	 * Takes the colour as a resource id and resolves it only when a fill method runs.
	 */
	public StringFormatUtil(Context pContext, String pKeyWords,
			String pHighlight, int pResId) {
		this.mContext = pContext;
		this.wholeStr = pKeyWords;
		this.highlightStr = pHighlight;
		this.color = pResId;
	}

	public StringFormatUtil(Context pContext, String pKeyWords,
			String pHighlight, String pHighlight1, int pResId, int pResId1) {
		this.wholeStr = pKeyWords;
		this.highlightStr = pHighlight;
		this.secondStr = pHighlight1;
		this.mContext = pContext;
		this.color = pResId;
		this.secondColor = pResId1;
	}

	/**
	 * Colours only the first match found by indexOf. For "Total: 12" with highlight "12", start is
	 * 7 and end is 9. Returns null when either string is empty or the highlight is absent, and
	 * spBuilder is then left unset.
	 */
	public StringFormatUtil fillColor() {// 颜色填充
		if (!TextUtils.isEmpty(wholeStr) && !TextUtils.isEmpty(highlightStr)) {
			if (wholeStr.contains(highlightStr)) {
				start = wholeStr.indexOf(highlightStr);
				end = start + highlightStr.length();
				spBuilder = new SpannableStringBuilder(wholeStr);
				// Replaces the stored resource id with the resolved colour value.
				color = mContext.getResources().getColor(color);
				CharacterStyle charaStyle = new ForegroundColorSpan(color);
				spBuilder.setSpan(charaStyle, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return this;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Needs both highlights to be present. If either one is empty or missing it returns null
	 * without building spans. The two spans are set independently, so overlapping matches both get
	 * applied.
	 */
	public StringFormatUtil fillColors() {// 双颜色填充
		if (!TextUtils.isEmpty(wholeStr) && !TextUtils.isEmpty(highlightStr)) {
			if (wholeStr.contains(highlightStr)) {
				start = wholeStr.indexOf(highlightStr);
				end = start + highlightStr.length();
				if (!TextUtils.isEmpty(wholeStr)
						&& !TextUtils.isEmpty(secondStr)) {
					if (wholeStr.contains(secondStr)) {
						secondStart = wholeStr.indexOf(secondStr);
						secondEnd = secondStart + secondStr.length();
						spBuilder = new SpannableStringBuilder(wholeStr);
						color = mContext.getResources().getColor(color);
						CharacterStyle charaStyle = new ForegroundColorSpan(
								color);
						spBuilder.setSpan(charaStyle, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						secondColor = mContext.getResources().getColor(
								secondColor);
						CharacterStyle charaStyle1 = new ForegroundColorSpan(
								secondColor);
						spBuilder.setSpan(charaStyle1, secondStart, secondEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						return this;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Returns null until a fill method has succeeded on this instance.
	 */
	public SpannableStringBuilder getResult() {
		if (spBuilder != null) {
			return spBuilder;
		} else {
			return null;
		}
	}

}
