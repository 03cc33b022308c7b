/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

/**
 * Every flow of the stand-in store ends unpaid, so the SKU details are not kept.
 */
public class BillingFlowParams {

	private BillingFlowParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		private Builder() {
		}

		public Builder setSkuDetails(SkuDetails sku_details) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
