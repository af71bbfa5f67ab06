// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: the callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
