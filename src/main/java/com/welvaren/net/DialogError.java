package com.welvaren.net;

/**
 * Why the login dialog ended without a user (WelvarenDialogListener.onError).
 */
public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
