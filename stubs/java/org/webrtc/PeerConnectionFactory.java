// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// makes peer connections, sources and tracks. A peer connection needs no ICE servers here:
// this stand-in connects two peers as soon as their offer and answer are set.
package org.webrtc;

public class PeerConnectionFactory {

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
