// Stand-in for Google Play services ads: there is no ad server, so a load is only logged and never
// completes, isLoaded() stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + " requested for " + request + "; no ad server, not loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
