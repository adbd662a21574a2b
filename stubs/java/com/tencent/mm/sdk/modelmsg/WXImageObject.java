// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imageUrl;
}
