// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: the SDK start-up. This stand-in's ad service has no inventory, so the start-up only
// records that it was done.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
