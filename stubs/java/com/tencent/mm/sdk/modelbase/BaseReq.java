// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
