// Stand-in for the WeChat SDK (the WeChat app is not on this host): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** What a message carries: a page, an image, app data, a file or text. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
