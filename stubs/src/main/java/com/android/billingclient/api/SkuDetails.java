/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

/**
 * The store's answer for one SKU.
 */
public class SkuDetails {
	private final String iSku;

	SkuDetails(String sku) {
		iSku = sku;
	}

	public String getSku() {
		return iSku;
	}
}
