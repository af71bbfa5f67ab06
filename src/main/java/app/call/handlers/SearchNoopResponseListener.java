package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import org.json.JSONObject;

public class SearchNoopResponseListener implements com.android.volley.Response.Listener {

    public SearchNoopResponseListener(SearchActivity activity) {}

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
    }
}
