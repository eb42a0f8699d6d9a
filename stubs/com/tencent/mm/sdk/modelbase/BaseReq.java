// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (served by no registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
