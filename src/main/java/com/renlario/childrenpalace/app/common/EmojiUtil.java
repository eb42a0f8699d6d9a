/*
 * Turns emoji names found in chat text into inline images. Each regex match is used as a drawable
 * resource name and shown at the pl_emoji dimension. Surrounding brackets are swallowed into the
 * image span.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.renlario.childrenpalace.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文本中与 regex 匹配的表情名（如 emoji_1）显示为同名的 drawable
 */
public class EmojiUtil {

	/**
	 * 把 text 中的表情名换成图片；表情名外的方括号（发送时加上的 [emoji_1]）一并替换。没有同名图片的保留原文
	 */
	public static CharSequence getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		// Every emoji is drawn as a square of this many pixels.
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// Skips empty matches, which a regex that can match nothing would produce at every
			// position.
			if (matcher.group().length() == 0) {
				continue;
			}
			// The matched text itself is the drawable name, looked up at runtime in this package.
			int resId = context.getResources().getIdentifier(matcher.group(), "drawable",
					context.getPackageName());
			// 0 means no drawable has that name, so the text stays as typed.
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			int start = matcher.start();
			int end = matcher.end();
			// For "a [emoji_1] b" the match covers 3 to 10, the characters at 2 and 10 are the
			// brackets, and the span widens to 2 to 11.
			if (start > 0 && end < text.length() && text.charAt(start - 1) == '['
					&& text.charAt(end) == ']') {
				start--;
				end++;
			}
			spannableString.setSpan(new ImageSpan(drawable), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
