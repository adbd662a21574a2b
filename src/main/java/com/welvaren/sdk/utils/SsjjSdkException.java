package com.welvaren.sdk.utils;

/**
 * Failure of an SDK request; network wraps the cause and keeps its message.
 */
public class SsjjSdkException extends Exception {
	private static final long serialVersionUID = 1L;

	public SsjjSdkException(String msg) {
		super(msg);
	}

	public SsjjSdkException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public static SsjjSdkException network(Exception e) {
		return new SsjjSdkException(e.getMessage(), e);
	}
}
