// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (served by no registry): the
// pay request built from the merchant's prepay order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
