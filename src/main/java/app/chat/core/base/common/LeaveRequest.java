/*
 * Passes the method, URL, body and listeners unchanged to Volley's JsonObjectRequest and differs
 * from it only in its headers.
 */
package app.chat.core.base.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Takes this user off the server's text-chat waiting list. */
public class LeaveRequest extends JsonObjectRequest {

    public LeaveRequest(
            SearchingChat activity,
            int method,
            String url,
            JSONObject requestBody,
            Response.Listener listener,
            Response.ErrorListener errorListener
    ) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * Sends only the uuid header, read from Globals when Volley builds the request; unlike the
     * search request, it carries no name, country or gender.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", Globals.uuid);
        return params;
    }
}
