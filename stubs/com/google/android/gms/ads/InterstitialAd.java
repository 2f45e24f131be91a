/*
 * Stand-in for the ad library's InterstitialAd: there is no ad network here, so a request is only
 * logged, no ad is ever filled, so the listener is never called, isLoaded stays false and show
 * does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId + ": no ad network, no ad");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
