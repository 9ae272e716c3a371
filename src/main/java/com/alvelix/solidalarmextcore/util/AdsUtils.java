/*
 * Loads banner and interstitial ads with one shared request setup: loadAdView reloads the banner
 * after no-fill or internal errors, and getInterstitial only creates an interstitial that
 * loadInterstitial must then load.
 */
package com.alvelix.solidalarmextcore.util;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {

    public void loadAdView(final AdView adView) {

        // Set before the first load so that request's failure also reaches the listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retry only on no-fill and internal errors
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        // Other error codes, such as network or invalid request, get no retry.
                        adView.loadAd(buildAdRequest());
                        break;
                }
            }
        });

        adView.loadAd(buildAdRequest());
    }

    public static void loadInterstitial(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(buildAdRequest());
    }

    public static InterstitialAd getInterstitial(String adUnitId, Activity context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        return interstitialAd;
    }

    /**
     * Each call builds a new request that marks the emulator and one fixed device as test devices.
     */
    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("2C575093AB8CE0D0A22FBDFF9B4B2929").build();
    }
}
