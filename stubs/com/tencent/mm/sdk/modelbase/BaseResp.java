// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (served by no registry):
// the answer WeChat hands back to the app's wxapi entry activity. errCode 0 is success, -1 an
// error, -2 the user cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
