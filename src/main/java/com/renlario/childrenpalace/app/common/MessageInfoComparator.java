package com.renlario.childrenpalace.app.common;

import com.renlario.childrenpalace.app.op.vo.MessageInfo;

import java.util.Comparator;

/**
 * Orders messages by sendTime parsed as a long number, oldest first.
 */
public class MessageInfoComparator implements Comparator<MessageInfo> {

	@Override
	public int compare(MessageInfo lhs, MessageInfo rhs) {
		int result = 0;
		try {
			Long st1 = Long.parseLong(lhs.getSendTime());
			Long st2 = Long.parseLong(rhs.getSendTime());
			if(st1<st2)
				result = -1;
			else if(st1>st2)
				result = 1;
			else
				result = 0;
		} catch (Exception e) {
			// A missing or non-numeric sendTime makes the pair compare equal, which can break
			// transitivity within one sort.
			result = 0;
		}
		return result;
	}

}
