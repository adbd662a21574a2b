/*
 * Passes activity lifecycle events (create, new intent, activity result) to a list of platform
 * handlers, which currently holds only the Weixin handler. Each event goes to the handlers in list
 * order. The first handler whose hasHandle returns true after the call decides the return value.
 * If no handler claims the event, the result is true. The instance and the handler list are
 * static, so every EventHandler shares them.
 */
package com.welvaren.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvaren.sdk.utils.LogUtil;

import java.util.ArrayList;

public class EventHandler implements IEventHandler {

	private static IEventHandler mEventHandler = null;
	private static ArrayList<IEventHandler> mEventHandlerList = null;

	/**
	 * Constructing an EventHandler directly also replaces the shared instance and rebuilds the
	 * list.
	 */
	public static IEventHandler getInstance() {
		if (mEventHandler == null) {
			mEventHandler = new EventHandler();
			mEventHandlerList = new ArrayList<IEventHandler>();
			mEventHandlerList.add(EventHandlerWeixin.getInstance());
		}
		return mEventHandler;
	}

	public EventHandler() {
		mEventHandler = this;

		mEventHandlerList = new ArrayList<IEventHandler>();
		mEventHandlerList.add(EventHandlerWeixin.getInstance());
	}

	@Override
	public boolean doOnCreate(Context context, Intent intent,
			Bundle savedInstanceState) {
		LogUtil.i("EventHandler", "doOnCreate(), intent = " + intent + "\n intent.getExtras() = " + intent.getExtras());

		boolean ret = true;
		// hasHandle is read after each call because a handler decides during the call whether it
		// took the event; the Weixin handler, for example, sets it from the intent's extras.
		for (IEventHandler eventHandle : mEventHandlerList) {
			ret = eventHandle.doOnCreate(context, intent, savedInstanceState);
			if (eventHandle.hasHandle()) {
				return ret;
			}
		}
		return true;
	}

	@Override
	public boolean doOnNewIntent(Intent intent) {
		LogUtil.i("EventHandler", "doOnNewIntent(), intent = " + intent + "\n intent.getExtras() = " + intent.getExtras());

		boolean ret = true;
		for (IEventHandler eventHandle : mEventHandlerList) {
			ret = eventHandle.doOnNewIntent(intent);
			if (eventHandle.hasHandle()) {
				return ret;
			}
		}
		return true;
	}

	@Override
	public boolean hasHandle() {
		return true;
	}

	@Override
	public boolean doOnActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// An activity result can carry a null intent, so extras are read only when an intent is
		// present.
		LogUtil.i("EventHandler",
				"doOnActivityResult(), intent = " + intent + "\n intent.getExtras() = " + (intent == null ? null : intent.getExtras()) );

		boolean ret = true;
		for (IEventHandler eventHandle : mEventHandlerList) {
			ret = eventHandle.doOnActivityResult(requestCode, resultCode,
					intent);
			if (eventHandle.hasHandle()) {
				return ret;
			}
		}
		return true;
	}
}
