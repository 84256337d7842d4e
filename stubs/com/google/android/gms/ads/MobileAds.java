/*
 * Stand-in for the Google Mobile Ads SDK, a service that is not rebuilt here: there is no ad
 * server to initialize, so this does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
