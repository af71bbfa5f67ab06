package app.chat.core.base.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

public class SearchErrorListener implements Response.ErrorListener {

    public SearchErrorListener(SearchingChat activity) {}

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ignored like the video search's errors: the screen stays as it is until onPause resets it.
        error.printStackTrace();
    }
}
