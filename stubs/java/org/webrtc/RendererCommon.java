// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// the events a renderer reports.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {

        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
