/*
 * Volley JSON request for the search screen that sends no body. It identifies the local user only
 * through a "uid" header, and the server's reply and errors go to the listeners passed in. The
 * header is built each time Volley asks for headers, so it reflects the preferences at send time.
 */
package app.call.handlers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SearchUserIdRequest extends JsonObjectRequest {

    public final SearchActivity activity;

    public SearchUserIdRequest(
            SearchActivity activity,
            int method,
            String url,
            JSONObject requestBody,
            com.android.volley.Response.Listener listener,
            com.android.volley.Response.ErrorListener errorListener
    ) {
        super(method, url, (JSONObject) null, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With no stored id, the header carries "0".
        int selfUserId = sharedPreferences.getInt("user_id", 0);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(selfUserId));
        return params;
    }
}
