/*
 * Stand-in for the ad library's AdListener: there is no ad network here, so no ad ever loads and
 * onAdLoaded is never called. Only the members that the app calls or overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
