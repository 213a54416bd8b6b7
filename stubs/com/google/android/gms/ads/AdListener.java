// Stand-in for the Google Mobile Ads SDK: only the members the app calls, under the names it calls them; no ad ever loads.
// c() is called when an ad is closed, d() when one leaves the app.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }
}
