// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -1;
		public static final int ERR_AUTH_DENIED = -2;
	}

	public int errCode;
	public String transaction;
}
