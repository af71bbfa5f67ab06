/*
 * A Volley JSON request that replaces only the headers of JsonObjectRequest; the method, URL, body
 * and both listeners go to the parent unchanged.
 */
package app.chat.core.base.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The text-chat search: this user's uuid and profile go to the server as headers. */
public class ChatRequest extends JsonObjectRequest {

    public ChatRequest(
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
     * The map is built anew each time Volley asks for headers, so it holds the Globals values at
     * send time; nm, ctr and gndr carry name, country and gender.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", Globals.uuid);
        params.put("nm", Globals.name);
        params.put("ctr", Globals.country);
        params.put("gndr", Globals.gender);
        return params;
    }
}
