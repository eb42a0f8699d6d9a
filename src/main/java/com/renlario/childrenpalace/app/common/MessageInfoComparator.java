/*
 * Sorts MessageInfo objects by send time, earliest first, reading each send time as a decimal
 * long.
 */
package com.renlario.childrenpalace.app.common;

import com.renlario.childrenpalace.app.op.vo.MessageInfo;

import java.util.Comparator;

public class MessageInfoComparator implements Comparator<MessageInfo> {

	@Override
	public int compare(MessageInfo lhs, MessageInfo rhs) {
		int result = 0;
		// Any other exception, such as a null MessageInfo argument, is caught here and makes the
		// pair compare as equal.
		try {
			Long st1 = parseSendTime(lhs.getSendTime());
			Long st2 = parseSendTime(rhs.getSendTime());
			// Explicit comparison instead of subtraction avoids overflow: Long.MIN_VALUE minus a
			// positive time would wrap around to a large positive result.
			if(st1<st2)
				result = -1;
			else if(st1>st2)
				result = 1;
			else
				result = 0;
		} catch (Exception e) {
			// Missing or non-numeric sendTime values are ordered first by parseSendTime.
			result = 0;
		}
		return result;
	}

	private static long parseSendTime(String sendTime) {
		try {
			return Long.parseLong(sendTime);
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

}
