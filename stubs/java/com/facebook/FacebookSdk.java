// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): starting it restores the
// cached access token (see AccessToken).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		AccessToken.loadCache(context.getApplicationContext());
	}
}
