/*
 * Volley error listener for search requests that ignores every error, so a failed request leaves
 * the search screen unchanged.
 */
package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import com.android.volley.VolleyError;

public class SearchIgnoreErrorListener implements com.android.volley.Response.ErrorListener {

    public SearchIgnoreErrorListener(SearchActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) { }
}
