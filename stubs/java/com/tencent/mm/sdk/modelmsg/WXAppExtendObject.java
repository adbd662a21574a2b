// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
