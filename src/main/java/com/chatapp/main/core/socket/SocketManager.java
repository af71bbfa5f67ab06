/*
 * Keeps one WebSocket to the signaling relay per login. connect closes any earlier socket,
 * registers the stored user id and returns a PendingResult that turns done on the relay's
 * registered reply and back to false on close. Frames arrive on the socket's own thread and are
 * posted to the main thread: offers addressed to this uid go to the callback, and answers and
 * hang-ups go to SignalingClient. Any other type is ignored.
 */
package com.chatapp.main.core.socket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.chatapp.main.core.callback.SocketCallback;

import app.call.webrtc.SignalingClient;
import app.util.crypto.CipherUtil;
import app.util.PendingResult;

import java.net.URI;

import net.idik.lib.cipher.so.CipherClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The video-call signaling socket. It registers this user's id with the relay; offers addressed to
 * it go to the callback, answers and hang-ups to the open call through SignalingClient.
 */
public class SocketManager {

    public static SocketManager instance;

    public SocketCallback callback;
    // Open state of the registered socket: socket.done is true while it is open.
    public volatile PendingResult socket;
    public WebSocketClient client;
    /**
     * The user id read at connect time; the registration and the to-check on offers use it, and
     * SignalingClient sends it as from.
     */
    public int uid;
    /**
     * Posts socket events to the main thread, where the call screens run.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public PendingResult connect(final String name, Activity activity) {
        final PendingResult result = new PendingResult();
        // Closing first keeps one client at a time; the old client's onClose clears only its own
        // result.
        disconnect();
        try {
            String address = CipherUtil.decrypt(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getString(CipherClient.vcptcc(), null));
            // Read now, so a login that stores a new id needs a new connect; the value is 0 when
            // no login has stored one.
            uid = PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_id", 0);
            client = new WebSocketClient(new URI(address)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    try {
                        JSONObject register = new JSONObject();
                        register.put("type", "register");
                        register.put("uid", uid);
                        register.put("uname", name);
                        // The returned result stays not done until the relay answers this frame
                        // with registered.
                        send(register.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    try {
                        final JSONObject json = new JSONObject(message);
                        String type = json.optString("type");
                        if (type.equals("registered")) {
                            socket = result;
                            result.done = true;
                        } else if (type.equals("offer") && json.optInt("to") == uid) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback is checked when the post runs, so a callback
                                    // cleared in the meantime gets nothing; an offer without
                                    // isVideo counts as a video call.
                                    if (callback != null) {
                                        callback.startCallActivity(json, json.optBoolean("isVideo", true));
                                    }
                                }
                            });
                        } else if (type.equals("answer") || type.equals("hangup")) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // receive then drops frames that are not from the open call's
                                    // peer.
                                    SignalingClient.getInstance().receive(json);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A frame that is not JSON is printed and skipped; the socket stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // socket still points at this result, so socket.done reads false after the
                    // close.
                    result.done = false;
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            };
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Closes the socket; a new login gets a new user id, which needs a new registration.
    public void disconnect() {
        if (client != null) {
            client.close();
        }
        socket = null;
    }

    public void send(JSONObject frame) {
        // A frame sent while the socket is closed or not yet open is dropped without notice.
        if (client != null && client.isOpen()) {
            client.send(frame.toString());
        }
    }
}
