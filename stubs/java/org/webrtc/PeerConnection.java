// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// a peer connection. It writes offers and answers as SDP text (one m-section per local track,
// with its msid, and a recvonly section for a kind asked for by OfferToReceiveAudio/Video),
// keeps the signaling state, and "connects" once an offer and its answer are both set: then
// each track the remote description sends arrives through Observer.onAddTrack, on the thread
// that set the last description. Observers are called on the calling thread. No media flows
// between peers.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each added local track with its first stream id, writes offer and answer text from those
 * tracks, and checks every set call against the descriptions already held on both sides.
 * finishSet, run after each set call, re-parses the remote text with sections() the first time
 * both sides hold a description and turns each sending section with an msid into an onAddTrack
 * call. Unlike the library, this Observer has no ICE candidate, signaling-state or
 * connection-state callbacks, and no candidates are gathered.
 */
public class PeerConnection {

    public interface Observer {

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final SecureRandom random = new SecureRandom();

    private final Observer observer;
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final List<String> localStreamIds = new ArrayList<>();
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Returns nothing here, while the library's addTrack returns an RtpSender. Only the first of
     * the given stream ids is kept for the track.
     */
    public synchronized void addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (closed) {
            throw new IllegalStateException("PeerConnection is closed.");
        }
        localTracks.add(track);
        localStreamIds.add(streamIds == null || streamIds.isEmpty() ? "-" : streamIds.get(0));
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String sdp;
        synchronized (this) {
            if (closed) {
                sdp = null;
            } else {
                StringBuilder sb = header();
                int mid = 0;
                boolean audio = false;
                boolean video = false;
                for (int i = 0; i < localTracks.size(); i++) {
                    MediaStreamTrack track = localTracks.get(i);
                    audio |= track.kind().equals(MediaStreamTrack.AUDIO_TRACK_KIND);
                    video |= track.kind().equals(MediaStreamTrack.VIDEO_TRACK_KIND);
                    section(sb, track.kind(), mid++, "sendrecv", localStreamIds.get(i), track.id());
                }
                if (!audio && constraints != null && constraints.isTrue("OfferToReceiveAudio")) {
                    section(sb, MediaStreamTrack.AUDIO_TRACK_KIND, mid++, "recvonly", null, null);
                }
                if (!video && constraints != null && constraints.isTrue("OfferToReceiveVideo")) {
                    section(sb, MediaStreamTrack.VIDEO_TRACK_KIND, mid, "recvonly", null, null);
                }
                sdp = sb.toString();
            }
        }
        if (sdp == null) {
            sdpObserver.onCreateFailure("CreateOffer failed: the peer connection is closed.");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        }
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String sdp = null;
        String error = null;
        synchronized (this) {
            if (closed) {
                error = "CreateAnswer failed: the peer connection is closed.";
            } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER
                    || localDescription != null) {
                error = "CreateAnswer can't be called before SetRemoteDescription with an offer.";
            } else {
                StringBuilder sb = header();
                List<MediaStreamTrack> unused = new ArrayList<>(localTracks);
                int mid = 0;
                for (String[] remote : sections(remoteDescription.description)) {
                    MediaStreamTrack track = null;
                    for (MediaStreamTrack candidate : unused) {
                        if (candidate.kind().equals(remote[0])) {
                            track = candidate;
                            break;
                        }
                    }
                    boolean receive = remote[1].equals("sendrecv") || remote[1].equals("sendonly");
                    String direction;
                    if (track != null) {
                        unused.remove(track);
                        direction = receive ? "sendrecv" : "sendonly";
                        section(sb, remote[0], mid++, direction, localStreamIds.get(localTracks.indexOf(track)), track.id());
                    } else {
                        section(sb, remote[0], mid++, receive ? "recvonly" : "inactive", null, null);
                    }
                }
                sdp = sb.toString();
            }
        }
        if (error != null) {
            sdpObserver.onCreateFailure(error);
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        String error;
        synchronized (this) {
            error = check(description, localDescription, remoteDescription);
            if (error == null) {
                localDescription = description;
            }
        }
        finishSet(sdpObserver, error);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        String error;
        synchronized (this) {
            error = check(description, remoteDescription, localDescription);
            if (error == null) {
                remoteDescription = description;
            }
        }
        finishSet(sdpObserver, error);
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Disabling every local track is this stub's own doing: the library's close leaves each
     * track's enabled flag as it was. After close, every create or set call here reports failure
     * through its observer.
     */
    public synchronized void close() {
        closed = true;
        for (MediaStreamTrack track : localTracks) {
            track.setEnabled(false);
        }
    }

    // An offer may be set on a side while the other side holds nothing; an answer only on the
    // side opposite to the offer.
    private String check(SessionDescription description, SessionDescription sameSide, SessionDescription otherSide) {
        if (closed) {
            return "Failed to set session description: the peer connection is closed.";
        }
        if (description == null || description.description == null) {
            return "SessionDescription is NULL.";
        }
        // Any description already held on the same side blocks a new one. So a provisional answer
        // can't be followed by the final answer, and no new offer can be set once connected,
        // though the library allows both.
        if (sameSide != null) {
            return "Called in wrong state: the " + sameSide.type.canonicalForm() + " is already set.";
        }
        if (description.type == SessionDescription.Type.OFFER && otherSide != null) {
            return "Called in wrong state: have-" + otherSide.type.canonicalForm();
        }
        if (description.type != SessionDescription.Type.OFFER
                && (otherSide == null || otherSide.type != SessionDescription.Type.OFFER)) {
            return "Called in wrong state: stable";
        }
        return null;
    }

    private void finishSet(SdpObserver sdpObserver, String error) {
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        sdpObserver.onSetSuccess();
        List<String[]> remoteSections = null;
        synchronized (this) {
            if (!connected && localDescription != null && remoteDescription != null) {
                connected = true;
                remoteSections = sections(remoteDescription.description);
            }
        }
        if (remoteSections != null && observer != null) {
            for (String[] remote : remoteSections) {
                boolean sends = remote[1].equals("sendrecv") || remote[1].equals("sendonly");
                if (sends && remote[2] != null) {
                    MediaStream stream = new MediaStream(remote[2]);
                    MediaStreamTrack track;
                    if (remote[0].equals(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                        VideoTrack videoTrack = new VideoTrack(remote[3]);
                        stream.videoTracks.add(videoTrack);
                        track = videoTrack;
                    } else {
                        AudioTrack audioTrack = new AudioTrack(remote[3]);
                        stream.audioTracks.add(audioTrack);
                        track = audioTrack;
                    }
                    observer.onAddTrack(new RtpReceiver(track), new MediaStream[] {stream});
                }
            }
        }
    }

    private StringBuilder header() {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(random.nextLong() & Long.MAX_VALUE).append(" 2 IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        return sb;
    }

    private void section(StringBuilder sb, String kind, int mid, String direction, String streamId, String trackId) {
        boolean video = kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND);
        sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(video ? "96" : "111").append("\r\n");
        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
        sb.append("a=ice-pwd:").append(icePwd).append("\r\n");
        sb.append("a=mid:").append(mid).append("\r\n");
        sb.append("a=").append(direction).append("\r\n");
        if (trackId != null) {
            sb.append("a=msid:").append(streamId).append(' ').append(trackId).append("\r\n");
        }
        sb.append(video ? "a=rtpmap:96 VP8/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n");
    }

    // Each m-section as {kind, direction, msid stream id or null, msid track id or null}.
    private static List<String[]> sections(String sdp) {
        List<String[]> result = new ArrayList<>();
        String[] current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new String[] {line.substring(2, line.indexOf(' ')), "sendrecv", null, null};
                result.add(current);
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                current[2] = ids[0];
                current[3] = ids.length > 1 ? ids[1] : ids[0];
            } else if (current != null && (line.equals("a=sendrecv") || line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                current[1] = line.substring(2);
            }
        }
        return result;
    }

    private static String randomToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
