/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): told when an ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
