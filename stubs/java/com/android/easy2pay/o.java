// Stand-in for the Easy2Pay carrier-billing SDK's listener (obfuscated here as o).
package com.android.easy2pay;

public interface o {
	/** A purchase event (201-203). */
	void a(String ptxId, String userId, String txId, int code, String message);

	/** An error (301-306); the purchase is not paid. */
	void b(String ptxId, String userId, String txId, int code, String message);

	/** The purchase's result. */
	void a(String ptxId, String userId, String txId, String priceId, int code, String message);
}
