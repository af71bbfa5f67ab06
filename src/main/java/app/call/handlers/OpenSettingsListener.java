/*
 * Dialog button handler that closes the dialog, opens the system app-details settings page and
 * shows a toast asking the user to grant all permissions there.
 */
package app.call.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elrevan.randommessage.strangerschat.activity.DvirActivitiy;

public class OpenSettingsListener implements DialogInterface.OnClickListener {

    public final DvirActivitiy activity;

    public OpenSettingsListener(DvirActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package" scheme URI carrying this app's package name makes the settings intent open
        // this app's own details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        settingsIntent.setData(uri);
        activity.startActivity(settingsIntent);
        Toast.makeText(activity, "Go to Permissions & Grant All Permissions", Toast.LENGTH_SHORT).show();
    }
}
