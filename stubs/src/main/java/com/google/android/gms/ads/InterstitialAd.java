/*
 * Stand-in for the ads SDK full-screen ad, which isn't served here. It does no network work: a
 * load succeeds at once, and showing closes the ad at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener iAdListener = null;
	private boolean iLoaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * There is no ad network to ask, so the unit id is not kept.
	 */
	public void setAdUnitId(String ad_unit_id) {
	}

	public void setAdListener(AdListener listener) {
		iAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		iLoaded = true;
	}

	public boolean isLoaded() {
		return iLoaded;
	}

	/**
	 * Shown and closed at once: it is no longer loaded and the listener hears onAdClosed. An ad
	 * that isn't loaded shows nothing.
	 */
	public void show() {
		if (iLoaded) {
			iLoaded = false;
			if (iAdListener != null) iAdListener.onAdClosed();
		}
	}
}
