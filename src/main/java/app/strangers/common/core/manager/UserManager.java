/*
 * Sends one GET login request that carries the name and the install uuid as headers, and returns a
 * PendingResult at once. When the reply has an integer id, the id is saved, the signaling socket
 * is closed so it can be registered again under the new id, and the result is marked done. Any
 * failure, whether in building the URL, on the network or a reply without an id, only prints a
 * trace, and the result then stays not done.
 */
package app.strangers.common.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chatapp.main.core.socket.SocketManager;

import app.chat.core.base.common.Globals;
import app.util.crypto.CipherUtil;
import app.util.PendingResult;
import lib.common.net.requests.RequestQueueProvider;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the video-chat name with the backend. The id it hands back is kept as the default
 * preference user_id, which the search requests and the signaling socket send.
 */
public class UserManager {

    public static UserManager instance;

    /**
     * A singleton created lazily; the method is synchronized so two threads cannot each build one.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public PendingResult login(final String name, final Activity activity) {
        final PendingResult result = new PendingResult();
        try {
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // The base address is a stored preference, decrypted; when the preference is absent,
            // the CipherClient default is decrypted instead. The login path is then appended.
            String url = CipherUtil.decrypt(prefs.getString(CipherClient.livetalk(), CipherClient.ip()))
                    + CipherClient.login();
            RequestQueueProvider.getQueue(activity).add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int userId = response.getInt("id");
                                // Stored in the default preferences, where SocketManager.connect
                                // reads it as the uid it registers.
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("user_id", userId).apply();
                                // Closing here leaves no socket registered under the previous id;
                                // a later connect registers the new one.
                                SocketManager.getInstance().disconnect();
                                result.done = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("uname", name);
                    headers.put("uuid", Globals.uuid);
                    return headers;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
