package app.chat.core.base.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

public class LeaveErrorListener implements Response.ErrorListener {

    public LeaveErrorListener(SearchingChat activity) {}

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ignored like the video search's leave errors: the screen has already been left.
        error.printStackTrace();
    }
}
