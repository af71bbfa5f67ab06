// Stand-in for Meta's Audience Network SDK (com.facebook.ads), which no reachable registry
// serves: a banner size in dp (width -1 is the full width of the container).
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
