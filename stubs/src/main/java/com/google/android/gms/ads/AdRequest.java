/*
 * Stand-in for the ads SDK class of this name, which isn't served here. It does no network work:
 * a request carries nothing and is only handed to loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String device_id) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
