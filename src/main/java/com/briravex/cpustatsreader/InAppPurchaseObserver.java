/*
 * Tracks whether this app's ".pro" in-app product has been bought, using the Play Billing client,
 * and broadcasts the result to the app. The constructor builds the client and starts connecting.
 * Once connected, it either queries existing purchases or, if buyProVersion(Activity) stored an
 * activity, fetches the product details and launches the purchase flow. Purchase lists go through
 * onPurchasesUpdated, which acknowledges new purchases and records the paid flag with a
 * verification time in ApplicationPreferences. The activity and connecting fields are shared
 * across callbacks and guarded by iSynchronizationObject.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.briravex.utilities.DateTimeUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StringUtilities;

import java.util.Arrays;
import java.util.List;

public class InAppPurchaseObserver implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener{
	/**
	 * Cache lifetime in hasPayedFor when not paid: 3600000 ms is one hour.
	 */
	private static final long HAS_PAYED_FOR_CACHE_TIME_IF_KO = 3600000L;
	/**
	 * Cache lifetime in hasPayedFor when paid: 43200000 ms is twelve hours.
	 */
	private static final long HAS_PAYED_FOR_CACHE_TIME_IF_OK = 43200000L;
	
	/**
	 * The product id is the package name plus this suffix, so package a.b sells product a.b.pro.
	 */
	private static final String PRO_PACKAGE_SUFFIX = ".pro";
	
	/**
	 * Both actions carry a boolean under EXTRA_STATE: paid for this one, billing supported for the
	 * next.
	 */
	public static final String ACTION_PRO_VERSION_STATE_CHANGED = InAppPurchaseObserver.class.getName() + ".PRO_VERSION_STATE_CHANGED";
	public static final String ACTION_BILLING_AVAILABILITY_STATE_CHANGED = InAppPurchaseObserver.class.getName() + ".BILLING_AVAILABILITY_STATE_CHANGED";
	public static final String EXTRA_STATE = "state";
	
	private final Context iContext;
	private final Object iSynchronizationObject;
	private final String iProPackageName;
	private final BillingClient iBillingClient;
	
	/**
	 * iBillingSupported is written only in onBillingSetupFinished, so it stays false until the
	 * first setup completes.
	 */
	private boolean iBillingSupported, iHasPayedFor;
	/**
	 * Non-null while a purchase request waits for a connection or product details;
	 * buyProVersion(SkuDetails) takes it and clears it.
	 */
	private Activity iActivity;
	/**
	 * Stops a second startConnection while one is in progress; cleared when the service connects
	 * or disconnects.
	 */
	private boolean iConnecting;
	
	@SuppressWarnings("deprecation")
	InAppPurchaseObserver(Context context) {
		iSynchronizationObject = new Object();
		iBillingSupported = false;
		iHasPayedFor = false;
		iContext = context;
		iActivity = null;
		iConnecting = false;
		iProPackageName = iContext.getPackageName() + PRO_PACKAGE_SUFFIX;
		showLog("Trying to setup billing service");
		// setListener(this) routes purchase results to the two-argument onPurchasesUpdated.
		iBillingClient = BillingClient.newBuilder(iContext).setListener(this).enablePendingPurchases().build();
		connect();
	}
	
	private void showLog(Exception e) {
		LogUtilities.show(this, e);
	}
	
	private void showLog(String message) {
		LogUtilities.show(this, message);
	}
	
	private void showLog(BillingResult result, String from) {
		String message = result.getDebugMessage();
		// Response code 3 with no debug message logs "Billing setup completion result is 3"; with
		// message "x" it logs "3 (x)".
		showLog(String.format("%s completion result is %s", from, String.format(StringUtilities.isNullOrEmpty(message) ? "%d" : "%d (%s)", result.getResponseCode(), message)));
	}
	
	private void connect() {
		showLog("Trying to connect to billing service");
		synchronized (iSynchronizationObject) {
			// When the client is already connected, this runs the connected handling at once,
			// which is how queryPurchases re-checks purchases without reconnecting.
			if (iBillingClient.isReady()) { onBillingServiceConnected(); }
			else if (iConnecting == false) {
				iConnecting = true;
				iBillingClient.startConnection(this);
			}
		}
	}
	
	private void queryPurchases() { connect(); }
	
	@Override
	public void onBillingSetupFinished(BillingResult result) {
		showLog(result, "Billing setup");
		if (iBillingClient.isReady()) {
			onBillingServiceConnected();
			// Any response other than BILLING_UNAVAILABLE counts as supported, including other
			// error codes.
			iBillingSupported = result.getResponseCode() != BillingResponseCode.BILLING_UNAVAILABLE;
			iContext.sendBroadcast(new Intent(ACTION_BILLING_AVAILABILITY_STATE_CHANGED).putExtra(EXTRA_STATE, iBillingSupported));
		}
	}
	
	private void onBillingServiceConnected() {
		synchronized (iSynchronizationObject) {
			showLog("Billing service connected");
			iConnecting = false;
			// With no waiting purchase request, cached purchases are read synchronously and
			// handled as a query; otherwise the stored purchase request resumes.
			if (iActivity == null) {
				Purchase.PurchasesResult purchasesResult = iBillingClient.queryPurchases(SkuType.INAPP);
				if (purchasesResult != null) {
					onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList(), true);
				}
			} else { buyProVersion(iActivity); }
		}
	}
	
	@Override
	public void onBillingServiceDisconnected() {
		synchronized (iSynchronizationObject) {
			showLog("Billing service disconnected");
			iConnecting = false;
		}
	}
	
	private void onProPackageBuyStateChanged(boolean hasPayedFor) {
		synchronized (iSynchronizationObject) {
			showLog(String.format("PRO package %s been bought", hasPayedFor ? "has" : "hasn't"));
			// Written on every outcome, paid or not; hasPayedFor uses it to decide when to
			// re-query.
			ApplicationPreferences.putLong("last-license-verification-time", System.currentTimeMillis());
			iHasPayedFor = hasPayedFor;
			iContext.sendBroadcast(new Intent(ACTION_PRO_VERSION_STATE_CHANGED).putExtra(EXTRA_STATE, iHasPayedFor));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult result) {
		showLog(result, "Buy acknowledge");
		// This listener is attached only for the pro product, so success here means the pro
		// version is paid.
		if (result.getResponseCode() == BillingResponseCode.OK) { onProPackageBuyStateChanged(true); }
	}
	
	private boolean checkIfPurchaseRefunded(Purchase purchase) {
		// Refund detection isn't implemented; purchases are never considered refunded
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private boolean acknowledgePurchase(Purchase purchase) {
		showLog(String.format("Trying to acknowledge order identified by '%s' and related to SKU identified by '%s' (purchased on %s)",
				purchase.getOrderId(), purchase.getSku(), DateTimeUtilities.getStringDateTime(iContext, 0, purchase.getPurchaseTime(), true)));
		// Other products are still acknowledged but get no callback; true tells the caller the pro
		// purchase awaits acknowledgement.
		boolean result = iProPackageName.equals(purchase.getSku());
		iBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result ? this : null);
		return result;
	}
	
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, boolean fromQueryPurchases) {
		showLog(result, fromQueryPurchases ? "Purchases requested by the app" : "Purchases updated");
		boolean hasPayedFor = false;
		// A null or empty list skips the loop and reports not paid.
		if ((purchases != null) && (purchases.isEmpty() == false)) {
			boolean hasPendingPurchases = false, hasRevokedPurchases = false;
			for (Purchase purchase : purchases) {
				showLog(String.format("State of order identified by '%s' related to SKU identified by '%s' is '%s' (purchased on %s)",
						purchase.getOrderId(), purchase.getSku(), StringUtilities.getStringByIndex(new String[]{"unespecified", "purchased", "pending"}, purchase.getPurchaseState(), "unknown"),
						DateTimeUtilities.getStringDateTime(iContext, 0, purchase.getPurchaseTime(), true)));
				// Purchases still pending payment are only logged.
				if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
					if (purchase.isAcknowledged() == false) { hasPendingPurchases |= acknowledgePurchase(purchase); }
					else {
						boolean refunded = checkIfPurchaseRefunded(purchase);
						if (iProPackageName.equals(purchase.getSku())) {
							if (refunded) { hasRevokedPurchases = true; }
							else { hasPayedFor = true; }
						}
					}
				}
			}
			// If the pro purchase is only awaiting acknowledgement, nothing is reported yet. For
			// example, one unacknowledged pro purchase returns here, and
			// onAcknowledgePurchaseResponse later reports paid.
			if ((hasPayedFor == false) && (hasPendingPurchases || hasRevokedPurchases)) { return; }
		}
		onProPackageBuyStateChanged(hasPayedFor);
	}

	/**
	 * The billing listener callback; a user-driven update, not a query.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) { onPurchasesUpdated(result, purchases, false); }
	
	public void cancelBuyProVersion() {
		// With the activity cleared, a pending connection queries purchases instead of launching
		// the purchase flow.
		synchronized (iSynchronizationObject) { iActivity = null; }
	}
	
	public boolean isBillingSupported() { return iBillingSupported; }
	
	/**
	 * Returns the cached flag at once; a stale cache only triggers a background query whose result
	 * arrives by broadcast.
	 */
	public boolean hasPayedFor() {
		boolean hasPayedFor = iHasPayedFor;
		long currentTime = System.currentTimeMillis(),
				lastVerification = ApplicationPreferences.getLong("last-license-verification-time", 0) + (hasPayedFor ? HAS_PAYED_FOR_CACHE_TIME_IF_OK : HAS_PAYED_FOR_CACHE_TIME_IF_KO);
		// Paid and verified at time T gives T plus 12 hours, so a query runs after that time, or
		// if that time is more than a day ahead, such as after a clock change. With no stored
		// time, 0 plus the cache time is in the past, so the first call queries.
		if ((lastVerification < currentTime) || (lastVerification > currentTime + 86400000L)) { queryPurchases(); }
		return hasPayedFor;
	}
	
	private void buyProVersion(SkuDetails details) {
		Activity activity;
		synchronized (iSynchronizationObject) {
			activity = iActivity;
			iActivity = null;
		}
		// The request is consumed before this check, so a finishing or destroyed activity drops it
		// instead of retrying.
		if ((activity != null) && (activity.isFinishing() == false) && (activity.isDestroyed() == false)) {
			showLog("Launching purchase flow activity");
			iBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
		}
	}
	
	private void buyProVersion() {
		try {
			iBillingClient.querySkuDetailsAsync(
					SkuDetailsParams.newBuilder().setType(SkuType.INAPP).setSkusList(Arrays.asList(iProPackageName)).build(),
					new SkuDetailsResponseListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
							showLog(result, "Querying PRO InApp SKU");
							// Requires exactly one product detail, matching the single id
							// requested.
							if ((result.getResponseCode() == BillingResponseCode.OK ) && (skuDetailsList != null) && (skuDetailsList.size() == 1)) {
								buyProVersion(skuDetailsList.get(0));
							}
						}
					}
			);
		} catch (Exception e) {
			showLog(e);
			// Drops the waiting request so a later connection doesn't try to buy.
			cancelBuyProVersion();
		}
	}
	
	/**
	 * True means the request was accepted while billing is supported, not that a purchase
	 * happened. If the client isn't ready, the stored activity is picked up by
	 * onBillingServiceConnected after connecting.
	 */
	public boolean buyProVersion(Activity activity) {
		boolean result = false;
		if (iBillingSupported) {
			result = true;
			synchronized (iSynchronizationObject) {
				iActivity = activity;
				if (iBillingClient.isReady()) { buyProVersion(); }
				else if (iBillingSupported) { connect(); }
			}
		}
		return result;
	}
}
