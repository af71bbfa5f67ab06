package app.call.webrtc;

import com.chatapp.main.core.socket.SocketManager;
import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import app.chat.core.base.common.Globals;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * Sends the call's offer, answer and hang-up to the peer through the signaling socket, and hands
 * the peer's answer and hang-up to the open call.
 */
public class SignalingClient {

    public static SignalingClient instance;

    // The open call; set by CallActivity while it runs.
    public CallActivity call;

    public static synchronized SignalingClient getInstance() {
        if (instance == null) {
            instance = new SignalingClient();
        }
        return instance;
    }

    public void sendOffer(SessionDescription sdp, JSONObject payload, int remoteUserId, boolean isVideo, String sessionId) {
        try {
            JSONObject frame = frame(sdp.type.canonicalForm(), payload, remoteUserId);
            frame.put("isVideo", isVideo);
            frame.put("sessionId", sessionId);
            SocketManager.getInstance().send(frame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAnswer(SessionDescription sdp, JSONObject payload, int remoteUserId) {
        try {
            SocketManager.getInstance().send(frame(sdp.type.canonicalForm(), payload, remoteUserId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendHangUp(int remoteUserId) {
        try {
            SocketManager.getInstance().send(frame("hangup", new JSONObject(), remoteUserId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The payload addressed to the peer, with this user's id and install uuid.
    public JSONObject frame(String type, JSONObject payload, int remoteUserId) throws JSONException {
        JSONObject frame = new JSONObject(payload.toString());
        frame.put("type", type);
        frame.put("to", remoteUserId);
        frame.put("from", SocketManager.getInstance().uid);
        frame.put("uuid", Globals.uuid);
        return frame;
    }

    // Called on the main thread with an answer or hang-up frame; frames of an earlier peer are dropped.
    public void receive(JSONObject frame) {
        if (call == null || frame.optInt("from") != call.remoteUserId) {
            return;
        }
        if (frame.optString("type").equals("answer")) {
            call.onAnswer(frame);
        } else {
            call.onPeerHangUp();
        }
    }
}
