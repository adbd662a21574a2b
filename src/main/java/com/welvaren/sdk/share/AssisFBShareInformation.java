/*
 * Shares a document to Facebook through a feed web dialog, using one instance for the whole
 * process. Callers first hand over the activity and the document with FBShareInit, then call
 * shareToFB, which opens or reopens the active Facebook session with the status callback attached.
 * When the callback reports an opening or opened session, shareInit builds the feed parameters
 * from the document and showDialogWithoutNotificationBar shows them in a full-screen dialog. The
 * dialog, its action and its parameters stay on the instance while it is shown and are cleared
 * when it completes.
 */
package com.welvaren.sdk.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class AssisFBShareInformation {
	private static AssisFBShareInformation mFBShareInformation = null;

	public AssisFBShareDoc doc;

	public WebDialog dialog = null;
	public String dialogAction = null;
	public Bundle dialogParams = null;
	public Activity activity = null;

	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	private AssisFBShareInformation() {

	}

	/**
	 * Creates the instance lazily; synchronized so that two threads can't each create one.
	 */
	public static synchronized AssisFBShareInformation getInstance() {
		if (mFBShareInformation == null) {
			mFBShareInformation = new AssisFBShareInformation();
		}

		return mFBShareInformation;
	}
	
	public void setActivity(Activity act){
		this.activity = act;
	}

	public void FBShareInit(Activity act, AssisFBShareDoc doc) {
		this.activity = act;
		this.doc = doc;
	}

	public class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			// The callback can fire for OPENING and again for OPENED, so shareInit may run more
			// than once per login. Only an opened session gets past the guard in
			// showDialogWithoutNotificationBar.
			if (state.equals(SessionState.OPENED)
					|| state.equals(SessionState.OPENING)) {
				shareInit();
			}
		}
	}

	public void onClickLogin(Activity act) {
		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed is opened for reading with the two listed
		// permissions; any other session goes through openActiveSession with the same callback.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(act).setPermissions(
					Arrays.asList("basic_info", "user_friends")).setCallback(
					statusCallback));
		} else {
			Session.openActiveSession(act, true, statusCallback);
		}
	}

	public void shareToFB() {
		onClickLogin(activity);
	}

	public void shareInit() {
		Bundle params = new Bundle();
		String description = null;
		// "{}" in the description is replaced with the invite code wherever it appears, e.g. "Use
		// code {}" becomes "Use code " followed by the code.
		if (doc.getDescription().contains("{}")) {
			description = doc.getDescription().replace("{}",
					AssisFBShareDoc.getInviteCode());
		} else {
			description = doc.getDescription();
		}
		params.putString("name", doc.getName());
		params.putString("caption", " ");// 显示在图的下面
		params.putString("description", description);
		params.putString("picture",  doc.getPicture());
		params.putString("link", AssisFBShareDoc.link);

		showDialogWithoutNotificationBar("feed", params);

	}

	public void showDialogWithoutNotificationBar(String action, Bundle params) {
		Session session = Session.getActiveSession();
		// Without an active, opened session no dialog is built, and the call returns without
		// telling the caller.
		if (session == null || session.isOpened() == false) {
			return;
		}
		this.dialog = (new WebDialog.Builder(activity, session, action,
				params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// Whether the dialog succeeded, failed or was cancelled, the stored dialog
						// state is cleared.
						if (error != null
								&& !(error instanceof FacebookOperationCanceledException)) {
						}
						AssisFBShareInformation.this.dialog = null;
						dialogAction = null;
						dialogParams = null;
					}
				}).build();

		// The full-screen flag is set on the built dialog's window before show, so the status bar
		// is hidden while it is displayed.
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The action and params are recorded only once a dialog exists; the completion listener
		// resets them to null.
		this.dialogAction = action;
		this.dialogParams = params;
		dialog.show();
	}

}
