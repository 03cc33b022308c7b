/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

/**
 * The stand-in store acknowledges any token, so the token is not kept.
 */
public class AcknowledgePurchaseParams {

	private AcknowledgePurchaseParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {

		private Builder() {
		}

		public Builder setPurchaseToken(String purchase_token) {
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
