/*
 * Sets up the ad and offer-wall SDKs, then builds one column holding a status line, a button for
 * each BUTTONS label and a banner, and sends each tap to the matching SDK call. Results come back
 * through the listener methods this activity implements, and each of them rewrites the status
 * line. onDestroy shuts both SDKs down.
 */
package com.ixvator.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvator.offers.OnAwardPointsListener;
import com.ixvator.offers.OnPointsChangeListener;
import com.ixvator.offers.OnQueryPointsListener;
import com.ixvator.offers.OnSpendPointsListener;
import com.ixvator.offers.SsjjOffersManager;
import com.ixvator.view.OnSsjjAdsListener;
import com.ixvator.view.SsjjAdsManager;
import com.ixvator.view.SsjjAdsView;

/**
 * How an app uses the ad SDK: a banner, the full-screen, pause-screen and sprite ads, the offer
 * wall and its points. Each button's result shows in the line at the top.
 */
public class AdsExample extends Activity implements View.OnClickListener, OnSsjjAdsListener, OnPointsChangeListener,
		OnQueryPointsListener, OnAwardPointsListener, OnSpendPointsListener {
	/**
	 * Both SDKs are started with this same pair of keys.
	 */
	public static final String ID_KEY = "example-id", APP_KEY = "example-app";
	public static final String[] BUTTONS = { "Full screen ad", "Pause ad", "Sprite ad", "Hide ad", "Offer wall", "Query points",
			"Award 10 points", "Spend 30 points" };
	public TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both managers are initialised before any other SDK call here, and the full-screen ad is
		// preloaded before any tap can ask for it.
		SsjjAdsManager.init(this, ID_KEY, APP_KEY);
		SsjjAdsManager.setButtonCloseImage(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
		SsjjAdsManager.preLoadAds(SsjjAdsManager.ADS_TYPE_FULL_SCREEN);
		SsjjOffersManager.init(this, ID_KEY, APP_KEY);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		layout.addView(status);
		for (String name : BUTTONS) {
			Button b = new Button(this);
			b.setText(name);
			b.setOnClickListener(this);
			layout.addView(b);
		}
		SsjjAdsView banner = new SsjjAdsView(this);
		banner.setOnSsjjAdsListener(this);
		layout.addView(banner);
		setContentView(layout);
		// The banner is shown only after the layout has become the content view.
		banner.show();
	}

	@Override
	protected void onDestroy() {
		SsjjOffersManager.close();
		SsjjAdsManager.release();
		super.onDestroy();
	}

	public void onClick(View v) {
		// Buttons are told apart by their label, so each case string must match its BUTTONS entry
		// exactly; any label with no case of its own, including "Spend 30 points", reaches the
		// default spend branch.
		switch (((Button) v).getText().toString()) {
		case "Full screen ad":
			SsjjAdsManager.showAds(SsjjAdsManager.ADS_TYPE_FULL_SCREEN, this);
			break;
		case "Pause ad":
			SsjjAdsManager.showAds(SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN, this);
			break;
		case "Sprite ad":
			SsjjAdsManager.showAds(3, this);
			break;
		case "Hide ad":
			SsjjAdsManager.hideAds();
			break;
		case "Offer wall":
			SsjjOffersManager.show(this, this);
			break;
		case "Query points":
			// The cast picks which of this activity's listener types the query receives.
			SsjjOffersManager.queryPoints((OnQueryPointsListener) this);
			break;
		case "Award 10 points":
			SsjjOffersManager.awardPoints(10, this);
			break;
		default:
			SsjjOffersManager.spendPoints(30, this);
		}
	}

	public void onShow() {
		status.setText("ad shown");
	}

	public void onDismiss() {
		status.setText("ad dismissed");
	}

	public void onShowFailed() {
		status.setText("no ad to show");
	}

	public void onPointsChange(int deltaPoint, int remainPoint) {
		// A negative delta already carries its own minus sign, so only non-negative ones get a
		// plus; e.g. delta -30 with 70 left shows "points: 70 (-30)", and delta 0 shows "(+0)".
		status.setText("points: " + remainPoint + " (" + (deltaPoint < 0 ? "" : "+") + deltaPoint + ")");
	}

	/**
	 * The query, award and spend listeners share this method, so each reports the new total the
	 * same way.
	 */
	public void onSuccess(int curTotalPoint) {
		status.setText("points: " + curTotalPoint);
	}

	public void onFail(int errCode) {
		status.setText("error " + errCode + ": " + SsjjOffersManager.getStringByErrorCode(errCode));
	}
}
