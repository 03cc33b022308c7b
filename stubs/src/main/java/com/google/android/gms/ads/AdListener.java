/*
 * Stand-in for the ads SDK class of this name, which isn't served here. It does no network work.
 */
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or interstitial. Every one does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
