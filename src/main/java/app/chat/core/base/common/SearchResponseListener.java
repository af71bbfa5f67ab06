package app.chat.core.base.common;

import com.android.volley.Response;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import org.json.JSONObject;

/**
 * The search answer names a waiting partner, who is sent a chat request, or none, and this user
 * now waits for someone else's request. Either way the search is running until a chat opens.
 */
public class SearchResponseListener implements Response.Listener {

    public final SearchingChat activity;

    public SearchResponseListener(SearchingChat activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        String partner = response.optString("partner", "");
        if (!partner.isEmpty()) {
            activity.sendNewChatRequest(partner);
        }
    }
}
