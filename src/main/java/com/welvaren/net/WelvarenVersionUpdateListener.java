/*
 * Callbacks for a version check and update: check failed, no new version, a normal or forced
 * download started or cancelled, no network or no SD card.
 */
package com.welvaren.net;

public interface WelvarenVersionUpdateListener {
	void onCheckVersionFailure();

	void onNotNewVersion();

	void onNormalUpdateLoading();

	void onCancelNormalUpdate();

	void onForceUpdateLoading();

	void onCancelForceUpdate();

	void onNetWorkError();

	void onNotSDCard();

	void onWelvarenException(WelvarenException e);
}
