/*
 * Banner ad listener bound to one activity, passing that activity to AdsUtilities.onAdLoaded
 * whenever a banner finishes loading.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

public class AdLoadedListener extends AdListener {

	private final Activity iActivity;

	public AdLoadedListener(Activity activity) {
		iActivity = activity;
	}

	protected Activity getActivity() {
		return iActivity;
	}

    public void onAdLoaded() {
        AdsUtilities.onAdLoaded(getActivity());
    }
}
