/*
 * Stand-in for Google Mobile Ads' interstitial ad, in place of the ad service, which is not
 * rebuilt here. It never loads an ad, so it never calls its listener or shows anything.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
