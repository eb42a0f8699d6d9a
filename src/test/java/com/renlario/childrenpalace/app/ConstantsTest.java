/*
 * Checks that getServiceType labels the two known customer type codes, and gives one shared
 * fallback label for null and for an unknown code.
 */
package com.renlario.childrenpalace.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void customerTypeLabelsKnownCodesAndFallsBackForOthers() {
		assertEquals("独处", Constants.CustomerType.getServiceType(Constants.CustomerType.CHATTING));
		assertEquals("社交", Constants.CustomerType.getServiceType(Constants.CustomerType.WITHCHAT));
		assertEquals("不限", Constants.CustomerType.getServiceType(null));
		assertEquals("不限", Constants.CustomerType.getServiceType("3"));
	}
}
