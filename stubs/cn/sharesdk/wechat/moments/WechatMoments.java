// Stand-in for ShareSDK (cn.sharesdk.*), served by no registry. A plain stand-in, not rebuilt:
// nothing is ever shared; this only names the platform for ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
