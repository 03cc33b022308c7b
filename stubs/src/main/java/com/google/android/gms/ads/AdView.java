/*
 * Stand-in for the ads SDK banner view, which isn't served here. It does no network work: it is a
 * plain grey strip with the word "Ad", and every load succeeds.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final int HEIGHT_DP = 50;

	private AdListener iAdListener = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		iAdListener = listener;
	}

	/**
	 * The load finishes at once; the listener set at that moment hears onAdLoaded on the main
	 * thread, as a real load would report later.
	 */
	public void loadAd(AdRequest request) {
		final AdListener listener = iAdListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdLoaded();
				}
			});
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Drops the listener, so a destroyed banner reports nothing more.
	 */
	public void destroy() {
		iAdListener = null;
	}
}
