package app.call.handlers;

import app.call.webrtc.SignalingClient;
import app.call.webrtc.SimpleSdpObserver;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import j.a.c_2;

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
        activity.peerConnection.setLocalDescription(localObserver, sessionDescription);

        try {
            final c_2 sdpPayload = new c_2();
            sdpPayload.l(CipherClient.sdp(), sessionDescription.description);
            SignalingClient.getInstance().sendOffer(
                    sessionDescription,
                    sdpPayload,
                    activity.remoteUserId,
                    true,
                    sessionId
            );
        } catch (j.a.b_2 e) {
            e.printStackTrace();
        }
    }
}
