// Stand-in for the in-app billing wrapper's purchase record (Play Store billing is not on this host).
package com.welvaren.billing.util;

public class PurchaseInfo {
	private final String orderId, productId, originalData, signature;

	PurchaseInfo(String orderId, String productId, String originalData, String signature) {
		this.orderId = orderId;
		this.productId = productId;
		this.originalData = originalData;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getOriginalData() {
		return originalData;
	}

	public String getSignature() {
		return signature;
	}
}
