// Stand-in for the Easy2Pay carrier-billing SDK's client (obfuscated here as com.android.easy2pay.a),
// which charges a price to the phone bill by SMS. No carrier billing is on this host, so it answers
// unpaid: each charge reports its purchase event, then the charge-fail error (306) to the listener.
package com.android.easy2pay;

import android.content.Context;

public class a {
	private final String merchantId;
	private o listener;

	public a(Context context, String merchantId, String secret, int timeoutSeconds, boolean showDialog, f language) {
		this.merchantId = merchantId;
	}

	public void a(o listener) {
		this.listener = listener;
	}

	public void a(String ptxId, String userId, String priceId) {
		String txId = merchantId + "-" + System.currentTimeMillis();
		listener.a(ptxId, userId, txId, 201, "Charge of price " + priceId + " requested");
		listener.b(ptxId, userId, txId, 306, "Charge failed: no carrier billing on this device");
	}
}
