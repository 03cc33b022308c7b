/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One owned purchase, read from its JSON: orderId, productId, purchaseTime, purchaseToken,
 * purchaseState (a PurchaseState value, PURCHASED when missing) and acknowledged.
 */
public class Purchase {
	private final JSONObject iJson;

	public Purchase(String original_json, String signature) throws JSONException {
		iJson = new JSONObject(original_json);
	}

	public String getOrderId() {
		return iJson.optString("orderId");
	}

	public String getSku() {
		return iJson.optString("productId");
	}

	public long getPurchaseTime() {
		return iJson.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return iJson.optString("purchaseToken");
	}

	public int getPurchaseState() {
		return iJson.optInt("purchaseState", PurchaseState.PURCHASED);
	}

	public boolean isAcknowledged() {
		return iJson.optBoolean("acknowledged", false);
	}

	public static class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	/**
	 * The answer of BillingClient.queryPurchases.
	 */
	public static class PurchasesResult {
		private final BillingResult iBillingResult;
		private final List<Purchase> iPurchasesList;

		PurchasesResult(BillingResult billing_result, List<Purchase> purchases_list) {
			iBillingResult = billing_result;
			iPurchasesList = purchases_list;
		}

		public BillingResult getBillingResult() {
			return iBillingResult;
		}

		public List<Purchase> getPurchasesList() {
			return iPurchasesList;
		}
	}
}
