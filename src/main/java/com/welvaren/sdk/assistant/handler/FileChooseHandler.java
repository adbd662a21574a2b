package com.welvaren.sdk.assistant.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

/**
 * Picks one image for a web page or the chat: SdkActivity shows the system picker and the
 * picked Uri (or null) goes to the callback kept by openFileChooser.
 */
public class FileChooseHandler extends ActivityHandler {

	private static final int REQUEST_CHOOSE = 1;

	private static ValueCallback<Uri> mUploadMsg = null;

	public FileChooseHandler(Activity activity) {
		super(activity);
	}

	/**
	 * Keeps the callback and opens SdkActivity to choose the file.
	 */
	public static void openFileChooser(Context context, ValueCallback<Uri> uploadMsg) {
		release();
		mUploadMsg = uploadMsg;
		Intent intent = new Intent();
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		openSdkActivity(context, intent, "openFileChooser");
	}

	/**
	 * Answers a pending callback with null and drops it.
	 */
	public static void release() {
		if (mUploadMsg != null) {
			ValueCallback<Uri> msg = mUploadMsg;
			mUploadMsg = null;
			msg.onReceiveValue(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		getActivity().startActivityForResult(intent, REQUEST_CHOOSE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHOOSE) {
			Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
			ValueCallback<Uri> msg = mUploadMsg;
			mUploadMsg = null;
			if (msg != null) {
				msg.onReceiveValue(uri);
			}
			getActivity().finish();
		}
	}
}
