/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> sku_details_list);
}
