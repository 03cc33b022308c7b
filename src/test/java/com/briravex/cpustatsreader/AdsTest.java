/*
 * Robolectric tests of the ad flow: the banner around the consent screen, a pro purchase and a
 * registration key, the interstitial count when opening settings, and the consent reset when
 * preferences from version 1.0 are upgraded. Before each test the clock gains an hour of uptime
 * and the screen is reported as not interactive. After each test, BillingClient's static list of
 * owned purchases is emptied so that a purchase added by one test does not reach another.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The app's own classes are instrumented so that their wall clock is the Robolectric clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.briravex")
public class AdsTest {
	/**
	 * Application shared by the setup and the upgrade test, which calls its onCreate directly.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void upAnHour() {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
	}

	@After
	public void nothingOwned() {
		BillingClient.OWNED_PURCHASES.clear();
	}

	/**
	 * Builds MainActivity through setup and waits until the list's empty view is set.
	 * Host.runUntil gives up after 1000 rounds without failing, so the caller's assertions catch a
	 * list that never loads.
	 */
	ActivityController<MainActivity> mainLoaded() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.speeds_data_list);
		Host.runUntil(() -> list.getEmptyView() != null);
		return main;
	}

	@Test
	public void bannerNeedsConsentAndGoesWhenBoughtButNotForARegistrationKey() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the services MainActivity started, then takes the consent screen it launched as its
		// next activity.
		Host.runStartedServices();
		ActivityController<HtmlActivity> consent = Robolectric.buildActivity(HtmlActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		// The banner is expected to be hidden on the consent screen itself.
		assertEquals(View.GONE, consent.get().findViewById(R.id.ads).getVisibility());
		consent.get().findViewById(R.id.accept_button).performClick();
		consent.pause().stop().destroy();
		// An account and a registration key are stored, yet the assertions below expect the banner
		// to stay visible and pro features to stay off.
		ApplicationPreferences.putString(ApplicationPreferences.PRO_VERSION_ACCOUNT_KEY, "user@example.com");
		ApplicationPreferences.putString(ApplicationPreferences.PRO_VERSION_KEY, "0123-4567-89AB");
		// Resuming after the consent screen closes is the point where the banner and list are
		// expected to update.
		main.pause().resume();
		final View ads = main.get().findViewById(R.id.ads);
		final ListView list = (ListView) main.get().findViewById(R.id.speeds_data_list);
		Host.runUntil(() -> list.getEmptyView() != null);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertFalse(Main.getInstance().canUseProFeatures());
		// An owned purchase of the pro product with an empty signature.
		BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"com.briravex.cpustatsreader.pro\",\"purchaseToken\":\"token\"}", ""));
		// Two more hours pass before the next resume, and the test expects the purchase to take
		// effect only after that resume.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		main.pause().resume();
		Host.runUntil(() -> ads.getVisibility() == View.GONE);
		assertEquals(View.GONE, ads.getVisibility());
		assertTrue(Main.getInstance().canUseProFeatures());
	}

	@Test
	public void interstitialShowsOnOneAttemptInThree() throws Exception {
		// Consent is stored up front, so no consent screen starts and the settings intent is the
		// next activity each time.
		ApplicationPreferences.putBoolean("cookies-consent-obtained", true);
		MainActivity main = mainLoaded().get();
		StringBuilder showed = new StringBuilder();
		// Records the shown counter after each of four openings of settings: "1112" means an ad
		// showed on attempts 1 and 4, one attempt in three.
		for (int attempt = 1; attempt <= 4; attempt++) {
			shadowOf(main).clickMenuItem(R.id.settings);
			// Waits for the settings activity to start, since the interstitial step runs before
			// it.
			Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent settings = shadowOf(main).getNextStartedActivity();
			assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
			showed.append(ApplicationPreferences.getInteger("number-of-interstitial-ads-showed", 0));
		}
		assertEquals("1112", showed.toString());
		assertEquals(4, ApplicationPreferences.getInteger("number-of-interstitial-ads-show-attempts", 0));
	}

	@Test
	public void upgradeFromPreferencesBefore1_1AsksForConsentAgain() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Writes preferences as version 1.0 with consent given, then reruns the application's
		// onCreate to trigger the upgrade.
		preferences.edit().putFloat("version", 1.0f).putBoolean("cookies-consent-obtained", true).commit();
		((Main) app).onCreate();
		assertFalse(preferences.contains("cookies-consent-obtained"));
		assertEquals(1.1f, preferences.getFloat("version", 0), 0);
		// Consent given again under version 1.1 survives the next onCreate.
		preferences.edit().putBoolean("cookies-consent-obtained", true).commit();
		((Main) app).onCreate();
		assertTrue(AdsUtilities.isCookiesConsentObtained(app));
	}
}
