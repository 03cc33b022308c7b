/*
 * Manages banner and interstitial ads, gated on Main.isShowingAds and a cookies-consent flag kept
 * in ApplicationPreferences. Activities call setAdsVisibility to show and load the banner in view
 * R.id.ads. They forward pause, resume and destroy to the matching methods, and use
 * loadInterstitialAd followed by showInterstitialAd for interstitials. Every loadAd call here
 * requires both ads enabled and consent stored. The Mobile Ads SDK is initialized once through a
 * static flag, and show times and interstitial counters are written to ApplicationPreferences as
 * side effects.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.ThreadUtilities;

@SuppressWarnings("deprecation")
public class AdsUtilities {
	public static final String GOOGLE_DATA_POLICY_LOCATION = "http://www.google.com/policies/privacy/partners/";

	private static final String COOKIES_CONSENT_OBTAINED_KEY = "cookies-consent-obtained";

	private static final String LAST_BANNER_ADS_SHOW_TIME_KEY = "last-banner-ads-show-time";

	private static final String NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY = "number-of-interstitial-ads-show-attempts";
	private static final String NUMBER_OF_INTERSTITIAL_SHOWED_KEY = "number-of-interstitial-ads-showed";
	private static final String LAST_INTERSTITIALS_SHOW_TIME_KEY = "last-interstitial-ads-show-time";

	/**
	 * Static, so SDK initialization happens once per process however many activities call
	 * initialize.
	 */
	private static boolean iInitialized = false;
	
	/**
	 * Banner last attached by setAdsVisibility; destroyAds clears it only when destroying that
	 * same view.
	 */
	private static AdView iCurrentAdView = null;

	private static void initialize(Activity activity) {
		if (!iInitialized) {
			MobileAds.initialize(activity, activity.getString(R.string.ad_unit_id));
	    	iInitialized = true;
		}
	}

	@SuppressWarnings("unused")
	public static void onAdLoaded(Activity activity) {
		// Reached through AdLoadedListener after a banner load. Only isShowingAds is rechecked
		// here, and the show time is recorded only when the banner is made visible.
		boolean show = Main.getInstance().isShowingAds();
		AdView adView = (AdView) activity.findViewById(R.id.ads);
    	if (show) ApplicationPreferences.putLong(LAST_BANNER_ADS_SHOW_TIME_KEY, System.currentTimeMillis());
    	adView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
	
	public synchronized static void setAdsVisibility(Activity activity, AdLoadedListener listener) {
		AdView adView = (AdView) activity.findViewById(R.id.ads);
		iCurrentAdView = adView;
    	// Visibility is applied before any load, so a banner hidden for missing consent or
    	// disabled ads stays GONE and no request is sent.
    	boolean show = Main.getInstance().isShowingAds() && isCookiesConsentObtained(activity);

		initialize(activity);

    	adView.setVisibility(show ? View.VISIBLE : View.GONE);
    	adView.setAdListener(listener);
    	
    	if (show && isCookiesConsentObtained(activity)) {
	        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
	        adView.loadAd(adRequestBuilder.build());
    	}
    }

	public synchronized static void destroyAds(Activity activity) {
		try {
	        // If the layout has no R.id.ads view, findViewById returns null and the resulting
	        // exception is logged rather than thrown; pauseAds and resumeAds behave the same way.
	        AdView adView = (AdView) activity.findViewById(R.id.ads);
	        if (iCurrentAdView == adView) iCurrentAdView = null;
			adView.destroy();
		} catch(Exception e) {
			LogUtilities.show(AdsUtilities.class, e);
		}
	}

    public synchronized static void pauseAds(Activity activity) {
		try {
	        AdView adView = (AdView) activity.findViewById(R.id.ads);
			adView.pause();
		} catch(Exception e) {
			LogUtilities.show(AdsUtilities.class, e);
		}
    }

    public synchronized static void resumeAds(Activity activity) {
		try {
	        AdView adView = (AdView) activity.findViewById(R.id.ads);
			adView.resume();
		} catch(Exception e) {
			LogUtilities.show(AdsUtilities.class, e);
		}
    }

	public static boolean isCookiesConsentObtained(Context context) {
		return ApplicationPreferences.getBoolean(COOKIES_CONSENT_OBTAINED_KEY, false);
	}
	
	public static void setCookiesConsentObtained(Context context) {
		ApplicationPreferences.putBoolean(COOKIES_CONSENT_OBTAINED_KEY, true);
	}
	
	/**
	 * Returns true after opening the localized cookies_policy HTML asset, passing the consent key
	 * and the accept and exit labels to HtmlActivity. Returns false when consent is already
	 * stored.
	 */
	public static boolean showCookiesConsentDialogIfNeeded(Activity activity) {
		boolean showed = false;
		if (!isCookiesConsentObtained(activity)) {
			HtmlActivity.show(activity, "file:///android_asset/" + Main.getInstance().getLocalizedAsset("cookies_policy", "html"), COOKIES_CONSENT_OBTAINED_KEY, R.string.accept_button, R.string.exit_button, true);
			showed = true;
		}
		return showed;
	}
	
	public static void refreshInterstitialAd(Activity activity, InterstitialAd interstitialAd) {
		// Does nothing when interstitialAd is null, ads are disabled or consent is missing, which
		// leaves the ad unloaded.
		if ((interstitialAd != null) && Main.getInstance().isShowingAds() && isCookiesConsentObtained(activity)) {
	        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
	        interstitialAd.loadAd(adRequestBuilder.build());
		}
	}

	public static InterstitialAd loadInterstitialAd(Activity activity) {
		// Returns null when ads are disabled. Without consent it returns an ad that was created
		// but never loaded, which showInterstitialAd then treats as not shown.
		InterstitialAd interstitialAd = null;
		initialize(activity);
		if (Main.getInstance().isShowingAds()) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
			refreshInterstitialAd(activity, interstitialAd);
		}
		return interstitialAd;
	}
	
	public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd, AdListener listener) {
		boolean show = (interstitialAd != null) && interstitialAd.isLoaded() && Main.getInstance().isShowingAds();
		if (show) {
			// The counter is read before it is incremented, so stored values 0, 3, 6 and so on
			// show the ad. The first attempt shows, the next two are skipped, and the fourth shows
			// again. Attempts are counted only when a loaded ad exists and ads are enabled.
			int count = ApplicationPreferences.getInteger(NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY, 0);
			ApplicationPreferences.putInteger(NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY, count + 1);
			// Only one of every three attempts actually shows the interstitial
			show = (count % 3 == 0);
			if (show) {
				ApplicationPreferences.putLong(LAST_INTERSTITIALS_SHOW_TIME_KEY, System.currentTimeMillis());
				ApplicationPreferences.putInteger(NUMBER_OF_INTERSTITIAL_SHOWED_KEY, ApplicationPreferences.getInteger(NUMBER_OF_INTERSTITIAL_SHOWED_KEY, 0) + 1);
				AsyncTaskUtilities.execute(new ShowInterstitialTask(interstitialAd, listener));
			}
		}
		// When nothing is shown the listener still receives onAdClosed at once, so callers can
		// continue the same way as after a real close.
		if (!show && (listener != null)) {
			listener.onAdClosed();
		}
	}

	private static class ShowInterstitialTask extends AsyncTask<Void, Void, Void> {
		/**
		 * 100 ms pause taken on a background thread before the ad is shown.
		 */
		private final static long DELAY_BEFORE_SHOW_INTERSTITIAL = 100l;

        private final InterstitialAd iInterstitialAd;

        /**
         * Attaching the listener here means only ads that are actually shown route their callbacks
         * to it; skipped attempts get the direct onAdClosed call instead.
         */
        ShowInterstitialTask(InterstitialAd interstitialAd, AdListener listener) {
        	iInterstitialAd = interstitialAd;
        	interstitialAd.setAdListener(listener);
        }

		protected Void doInBackground(Void... params) {
			ThreadUtilities.sleep(DELAY_BEFORE_SHOW_INTERSTITIAL);
			return null;
		}
		
        /**
         * onPostExecute runs on the main thread, so show is called there once the background delay
         * ends.
         */
        protected void onPostExecute(final Void result) {
			iInterstitialAd.show();
        }
	}
}
