package app.chat.core.base.common;

import com.android.volley.Response;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import org.json.JSONObject;

public class LeaveResponseListener implements Response.Listener {

    public LeaveResponseListener(SearchingChat activity) {}

    @Override
    public void onResponse(Object o) {
        // The server only confirms ({"error":false}); the screen was already reset in onPause.
        JSONObject response = (JSONObject) o;
    }
}
