// Stand-in for the Google Mobile Ads SDK: only the members the app calls; no ad ever loads.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdLoaded and onAdOpened.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
