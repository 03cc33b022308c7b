package com.briravex.cpustatsreader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.briravex.licensing.RegistrationKeyService;

import java.io.IOException;
import java.util.Locale;

/**
 * The application. It sets up the preferences and the purchase observer for the whole process and
 * answers which features and ads apply.
 */
public class Main extends Application {
	private static final String REGISTRATION_ACCOUNTS_TYPE = "com.google";

	private static Main iInstance = null;

	private InAppPurchaseObserver iInAppPurchaseObserver;
	/**
	 * Set by terminate() and kept for the life of the process, so every screen shown later
	 * finishes itself.
	 */
	private boolean iTerminated = false;

	public static Main getInstance() {
		return iInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		iInstance = this;
		ApplicationPreferences.initialize(this);
		iInAppPurchaseObserver = new InAppPurchaseObserver(this);
	}

	public boolean hasPayedFor() {
		return iInAppPurchaseObserver.hasPayedFor();
	}

	public boolean canBuyProVersion() {
		return iInAppPurchaseObserver.isBillingSupported();
	}

	public boolean buyProVersion(Activity activity) {
		return iInAppPurchaseObserver.buyProVersion(activity);
	}

	public boolean canUseProFeatures() {
		return hasPayedFor() || isRegistrationKeyValid();
	}

	public boolean isShowingAds() {
		return ! canUseProFeatures();
	}

	/**
	 * Returns true when the activity may go on. A terminated app finishes it; a missing cookies
	 * consent opens the consent screen over it instead.
	 */
	public boolean checkRunnable(Activity activity) {
		boolean runnable = false;
		if (terminated()) {
			activity.finish();
		} else if (! AdsUtilities.showCookiesConsentDialogIfNeeded(activity)) {
			runnable = true;
		}
		return runnable;
	}

	/**
	 * True when every asked permission was granted. An empty answer, as when the request was
	 * interrupted, grants nothing.
	 */
	public boolean onRequestPermissionsResult(Activity activity, int request_code, String[] requested_permissions, int[] grant_results) {
		boolean granted = grant_results.length > 0;
		for (int grant_result : grant_results) {
			if (grant_result != PackageManager.PERMISSION_GRANTED) granted = false;
		}
		return granted;
	}

	public void terminate() {
		iTerminated = true;
	}

	public boolean terminated() {
		return iTerminated;
	}

	/**
	 * "name-<language>.extension" when the assets hold it for the device's language, else
	 * "name.extension". E.g. ("changelog", "html") gives "changelog-es.html" in Spanish.
	 */
	public String getLocalizedAsset(String name, String extension) {
		String localized_name = String.format("%s-%s.%s", name, Locale.getDefault().getLanguage(), extension);
		try {
			getAssets().open(localized_name).close();
			return localized_name;
		} catch (IOException e) {
			return String.format("%s.%s", name, extension);
		}
	}

	/**
	 * Names of the device's accounts that registration accepts. Needs the accounts permission;
	 * from API 26 only the accounts the user let the app see are listed.
	 */
	@SuppressLint("MissingPermission")
	public String[] getRegistrationAvailableAccounts() {
		Account[] accounts = AccountManager.get(this).getAccountsByType(REGISTRATION_ACCOUNTS_TYPE);
		String[] names = new String[accounts.length];
		for (int i=0; i<accounts.length; i++) names[i] = accounts[i].name;
		return names;
	}

	public void clearRegistrationData() {
		ApplicationPreferences.removeKey(ApplicationPreferences.PRO_VERSION_ACCOUNT_KEY);
		ApplicationPreferences.removeKey(ApplicationPreferences.PRO_VERSION_KEY);
	}

	public boolean isRegistrationKeyValid() {
		return RegistrationKeyService.isValid(this,
				ApplicationPreferences.getString(ApplicationPreferences.PRO_VERSION_ACCOUNT_KEY, null),
				ApplicationPreferences.getString(ApplicationPreferences.PRO_VERSION_KEY, null));
	}
}
