// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// an audio source, made with the constraints it was asked for.
package org.webrtc;

public class AudioSource {

    public final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
