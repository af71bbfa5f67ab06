// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// what a capturer reports to the source it feeds.
package org.webrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
