/*
 * Volley response listener for search requests that discards whatever the server returns.
 */
package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

public class SearchNoopResponseListener implements com.android.volley.Response.Listener {

    public SearchNoopResponseListener(SearchActivity activity) {}

    @Override
    public void onResponse(Object o) {
    }
}
