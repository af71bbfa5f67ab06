/*
 * SDP observer for answering a call. When WebRTC has created the answer, it sets the answer as the
 * peer connection's local description. It then sends the answer, with its SDP text also packed
 * into a JSON payload, through the SignalingClient singleton to the activity's remote user. The
 * other SDP callbacks are inherited from SimpleSdpObserver.
 */
package app.call.handlers;

import app.call.webrtc.SignalingClient;
import app.call.webrtc.SimpleSdpObserver;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import org.json.JSONObject;

import net.idik.lib.cipher.so.CipherClient;

import org.webrtc.SessionDescription;

public class CreateAnswerObserver extends SimpleSdpObserver {

    public final CallActivity activity;

    public CreateAnswerObserver(CallActivity activity, String observerId) {
        super(observerId);
        this.activity = activity;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // The local-description step reports to its own SimpleSdpObserver, tagged with a
        // CipherClient string, not to this observer.
        final SimpleSdpObserver localObserver = new SimpleSdpObserver(CipherClient.lclsetlcl());
        activity.peerConnection.setLocalDescription(localObserver, sessionDescription);

        try {
            final JSONObject sdpPayload = new JSONObject();
            sdpPayload.put(CipherClient.sdp(), sessionDescription.description);
            SignalingClient.getInstance().sendAnswer(sessionDescription, sdpPayload, activity.remoteUserId);
        } catch (org.json.JSONException e) {
            // A JSON failure only skips sending the answer; the local description has already been
            // applied.
            e.printStackTrace();
        }
    }
}
