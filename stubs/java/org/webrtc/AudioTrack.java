// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// an audio track (this stand-in carries no sound).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
