package com.ssj.ssjsdklib;

/**
 * Carries the SDK library's answers to the game: func names the game's method, param its argument.
 */
public abstract class SDKCallBack {
	public abstract void CallBack(String func, String param);
}
