// Stand-in for the Facebook Audience Network ad SDK: only the members the app calls; no ad ever loads.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250
}
