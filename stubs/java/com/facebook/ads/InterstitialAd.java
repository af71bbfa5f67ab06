// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: a full-screen ad. The stand-in ad service has no inventory: every load ends in
// onError(NO_FILL) on the main looper, so no ad is ever loaded or shown and the app's no-ad
// paths run. The ad keeps the listener as soon as withAdListener is called (the app sets it
// without build()), and a load reports to the listener set when the load finishes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    public final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    // Every load ends without fill, so there is never an ad to show.
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return isAdLoaded();
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public class InterstitialAdLoadConfigBuilder {

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }
    }
}
