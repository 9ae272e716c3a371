// Stand-in for Google Play services ads: there is no ad server, so a load is only logged, never
// completes and shows nothing.
package com.google.android.gms.ads;

import android.util.Log;

public class AdView {

    private AdListener adListener;

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested for " + request + "; no ad server, not loaded");
    }
}
