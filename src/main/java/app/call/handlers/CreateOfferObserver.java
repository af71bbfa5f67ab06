/*
 * SDP observer for placing a call. When WebRTC has created the offer, it sets the offer as the
 * local description of the activity's peer connection. It then sends the offer through the
 * SignalingClient singleton to the remote user, together with a JSON payload that holds the SDP
 * text, the literal flag true and the session id given at construction.
 */
package app.call.handlers;

import app.call.webrtc.SignalingClient;
import app.call.webrtc.SimpleSdpObserver;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import org.json.JSONObject;

import net.idik.lib.cipher.so.CipherClient;

import org.webrtc.SessionDescription;

public class CreateOfferObserver extends SimpleSdpObserver {

    public final CallActivity activity;
    public final String sessionId;

    public CreateOfferObserver(CallActivity activity, String observerId, String sessionId) {
        super(observerId);
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        final SimpleSdpObserver localObserver = new SimpleSdpObserver(CipherClient.lclsetlcldes());
        // As on the answer path, the local description is set first, so the offer is applied
        // locally even if sending it fails.
        activity.peerConnection.setLocalDescription(localObserver, sessionDescription);

        try {
            final JSONObject sdpPayload = new JSONObject();
            sdpPayload.put(CipherClient.sdp(), sessionDescription.description);
            SignalingClient.getInstance().sendOffer(
                    sessionDescription,
                    sdpPayload,
                    activity.remoteUserId,
                    true,
                    sessionId
            );
        } catch (org.json.JSONException e) {
            // On a JSON error no offer is sent, but the peer connection already holds it as its
            // local description.
            e.printStackTrace();
        }
    }
}
