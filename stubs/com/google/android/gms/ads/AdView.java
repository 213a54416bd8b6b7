// Stand-in for the Google Mobile Ads SDK: only the members the app calls; no ad ever loads.
// An empty banner view: it takes no room in its container.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No-op here; the SDK's loadAd throws if the ad size or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
    }
}
