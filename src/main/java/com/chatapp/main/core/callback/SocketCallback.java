/*
 * Receives the JSON of an incoming call offer and whether it is a video call.
 */
package com.chatapp.main.core.callback;

import org.json.JSONObject;

public interface SocketCallback {
    void startCallActivity(JSONObject result, boolean isVideoCall);
}
