// Stand-in for the in-app billing wrapper over the Google Play Store's billing service, which is not
// on this host. It answers as the Play Store does when no payment is made: setup succeeds and every
// purchase flow ends cancelled, its result coming back to the activity as the store page's result does.
// Items bought and not yet consumed stay owned for the process's life.
package com.welvaren.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
	/** Set only by tests: purchase flows then end paid. */
	static boolean paid;
	static final List<PurchaseInfo> owned = new ArrayList<PurchaseInfo>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private boolean debug;
	private int requestCode;
	private String sku;
	private PurchaseFinishedListener purchaseListener;

	/** base64Key checks the store's signatures, which this stand-in cannot make. */
	public BillingHelper(Context context, String base64Key) {
		this.context = context;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	private void log(String msg) {
		if (debug) {
			Log.d("BillingHelper", msg);
		}
	}

	public void startSetup(final SetupFinishedListener listener) {
		log("Starting in-app billing setup.");
		handler.post(() -> listener.onSetupFinished(true, "Setup successful."));
	}

	/**
	 * The store's purchase page ends: the system hands its result to the activity's onActivityResult,
	 * which passes it on to handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(String sku, final int requestCode, PurchaseFinishedListener listener) {
		log("Launching purchase flow for " + sku);
		this.sku = sku;
		this.requestCode = requestCode;
		purchaseListener = listener;
		handler.post(() -> {
			try {
				Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				result.setAccessible(true);
				result.invoke(context, requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (!paid || resultCode != Activity.RESULT_OK) {
			log("Purchase canceled, result " + resultCode);
			listener.onPurchaseFinished(false, "User canceled.", null);
			return true;
		}
		long now = System.currentTimeMillis();
		String orderId = "GPA." + now;
		PurchaseInfo purchase = new PurchaseInfo(orderId, sku, "{\"orderId\":\"" + orderId + "\",\"productId\":\""
				+ sku + "\",\"purchaseTime\":" + now + ",\"purchaseState\":0}", "");
		owned.add(purchase);
		listener.onPurchaseFinished(true, "Success", purchase);
		return true;
	}

	/** Answers the items owned and not yet consumed. */
	public void queryInventory(final QueryListener listener) {
		final List<PurchaseInfo> list = new ArrayList<PurchaseInfo>(owned);
		handler.post(() -> listener.onQueryFinished(true, "Inventory refresh successful.", list));
	}

	public void consume(final PurchaseInfo purchase, final ConsumeListener listener) {
		final boolean ok = owned.remove(purchase);
		handler.post(() -> listener.onConsumeFinished(ok, ok ? "Consumed " + purchase.getProductId()
				: "Item not owned", purchase));
	}

	/** Consumes every given item; answers those that were owned. */
	public void consume(List<PurchaseInfo> purchases, final InventoryListener listener) {
		final List<PurchaseInfo> consumed = new ArrayList<PurchaseInfo>();
		for (PurchaseInfo p : purchases) {
			if (owned.remove(p)) {
				consumed.add(p);
			}
		}
		handler.post(() -> listener.onInventoryConsumed(consumed));
	}

	/** Drops the pending purchase and every answer not yet given. */
	public void dispose() {
		log("Disposing.");
		purchaseListener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
