// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// the receiving side of a remote track.
package org.webrtc;

public class RtpReceiver {

    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
