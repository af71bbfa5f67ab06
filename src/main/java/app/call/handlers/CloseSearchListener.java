/*
 * Dialog button handler that ends the search screen. It clears pendingRequest before finishing the
 * activity, so the flag that SearchResponseListener sets on an empty result does not stay true.
 */
package app.call.handlers;

import android.content.DialogInterface;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

public class CloseSearchListener implements DialogInterface.OnClickListener {

    public final SearchActivity activity;

    public CloseSearchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingRequest = false;
        activity.finish();
    }
}
