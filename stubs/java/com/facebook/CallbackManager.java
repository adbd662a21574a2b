// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager): hands an activity
// result to the callback registered for its request code (the stand-in's login dialog ends with
// such a result, see com.facebook.login.LoginManager).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public class CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final HashMap<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	/** true when a registered callback took the result */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
