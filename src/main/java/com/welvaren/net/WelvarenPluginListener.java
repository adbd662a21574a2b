package com.welvaren.net;

/**
 * Told once the assistant plugin can be shown.
 */
public interface WelvarenPluginListener {
	void onSuccess();
}
