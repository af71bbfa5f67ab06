// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: an ad unit, handed back to the listeners.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
