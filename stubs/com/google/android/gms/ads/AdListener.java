// Stand-in for the ad service's AdListener (no ad library is served here): hears what InterstitialAd does.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdClosed() {}
}
