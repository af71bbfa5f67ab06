// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: the callbacks of an ad load.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
