// Stand-in for the Google Mobile Ads SDK: only the members the app calls, under the names it calls them; no ad ever loads.
// a() tells whether an ad is loaded, b() shows it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
