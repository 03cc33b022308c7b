/*
 * Stand-in for the billing library client, which isn't served here. It does no network work: it
 * acts as a store in which nothing was bought. The connection succeeds, queryPurchases finds only
 * OWNED_PURCHASES (empty; only test code adds to it), the SKU query answers for each SKU asked and
 * every billing flow ends unpaid with USER_CANCELED. Answers reach their listeners on the main
 * thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	/**
	 * The purchases the store reports as owned. No main code adds to it.
	 */
	public static final List<Purchase> OWNED_PURCHASES = new ArrayList<Purchase>();

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int BILLING_UNAVAILABLE = 3;
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener iListener;
	private final Handler iHandler;
	private boolean iReady = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		iListener = listener;
		iHandler = new Handler(Looper.getMainLooper());
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener iListener = null;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			iListener = listener;
			return this;
		}

		/**
		 * Nothing is ever pending in the stand-in store, so this changes nothing.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(iListener);
		}
	}

	private static BillingResult getResult(int response_code) {
		return new BillingResult(response_code, "");
	}

	public boolean isReady() {
		return iReady;
	}

	/**
	 * Ready once the setup answer is delivered, like a connection that has just been made.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		iHandler.post(new Runnable() {
			@Override
			public void run() {
				iReady = true;
				listener.onBillingSetupFinished(getResult(BillingResponseCode.OK));
			}
		});
	}

	public Purchase.PurchasesResult queryPurchases(String sku_type) {
		return new Purchase.PurchasesResult(getResult(BillingResponseCode.OK), new ArrayList<Purchase>(OWNED_PURCHASES));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<SkuDetails> sku_details_list = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) sku_details_list.add(new SkuDetails(sku));
		iHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSkuDetailsResponse(getResult(BillingResponseCode.OK), sku_details_list);
			}
		});
	}

	/**
	 * The flow starts and the user leaves it at once: the listener hears USER_CANCELED and no
	 * purchases.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		iHandler.post(new Runnable() {
			@Override
			public void run() {
				if (iListener != null) iListener.onPurchasesUpdated(getResult(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return getResult(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		if (listener != null) {
			iHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAcknowledgePurchaseResponse(getResult(BillingResponseCode.OK));
				}
			});
		}
	}
}
