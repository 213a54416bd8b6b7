// Stand-in for the Facebook Audience Network ad SDK: only the members the app calls; no ad ever loads.
// An empty banner view: it takes no room in its container.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * The listener is dropped; unlike the SDK, even onError is never called.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
