// Stand-in for the Facebook SDK's cancel signal (com.facebook.FacebookOperationCanceledException).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
		super("Canceled");
	}
}
