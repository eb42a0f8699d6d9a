/*
 * Builds a signed PayReq from the prepay id in WeiXinPayVo and hands it to the WeChat app through
 * IWXAPI; this class only sends the request and reads no result.
 */
package com.renlario.childrenpalace.app.pay;

import android.app.Activity;

import com.renlario.childrenpalace.app.Constants;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.Md5Util;
import com.renlario.childrenpalace.app.vo.WeiXinPayVo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信支付：用统一下单返回的预支付单调起微信。支付结果由 wxapi.WXPayEntryActivity 以广播
 * ReceiverType.ACTION_MESSAGE_WEIXINPAY 发回支付界面
 */
public class WeixinPay {

	/**
	 * @param newOrder 服务器是否换了新的订单号（支付界面自己记着新订单号，这里只记日志）
	 */
	public static void weixinpay(Activity activity, WeiXinPayVo weixinvo, boolean newOrder) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
		// registerApp comes before sendReq, and the same APP_ID also goes into req.appId and the
		// signature.
		api.registerApp(Constants.APP_ID);

		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = weixinvo.getPrepayid();
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 of a random number from 0 to 9999, and the timestamp is in whole
		// seconds.
		req.nonceStr = Md5Util.encode(String.valueOf(new Random().nextInt(10000)));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 签名：参数按名字排序，末尾接商户密钥，MD5 后转大写
		req.sign = Md5Util.encode("appid=" + req.appId + "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue + "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY).toUpperCase();
		Logger.v("xdyLog.Send", "调起微信支付 订单号:" + weixinvo.getOut_trade_no()
				+ (newOrder ? "（新订单号）" : ""));
		// Every field set above is part of the signature, so none may change after sign is
		// computed.
		api.sendReq(req);
	}
}
