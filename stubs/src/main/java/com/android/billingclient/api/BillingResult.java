/*
 * Stand-in for the billing library class of this name, which isn't served here. It does no
 * network work.
 */
package com.android.billingclient.api;

/**
 * A response code from BillingClient.BillingResponseCode and a debug message.
 */
public class BillingResult {
	private final int iResponseCode;
	private final String iDebugMessage;

	BillingResult(int response_code, String debug_message) {
		iResponseCode = response_code;
		iDebugMessage = debug_message;
	}

	public int getResponseCode() {
		return iResponseCode;
	}

	public String getDebugMessage() {
		return iDebugMessage;
	}
}
