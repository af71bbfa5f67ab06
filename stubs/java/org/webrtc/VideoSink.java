// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// a consumer of video frames.
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}
