/*
 * Dialog button handler that only cancels the dialog that was clicked and does nothing else to the
 * activity.
 */
package app.call.handlers;

import android.content.DialogInterface;

import com.elrevan.randommessage.strangerschat.activity.DvirActivitiy;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(DvirActivitiy activity) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
