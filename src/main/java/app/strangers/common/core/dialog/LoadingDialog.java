package app.strangers.common.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.elrevan.randommessage.strangerschat.R;

/**
 * The one "Please wait..." dialog the screens show while an ad or a connection is pending.
 */
public class LoadingDialog {

    public static class Builder {
        public Activity activity;
        public boolean cancelable = true;
        public Dialog dialog;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // A second show() reuses the same dialog, so one dismiss() always closes it.
        public void show() {
            if (dialog == null) {
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_loading);
            }
            dialog.setCancelable(cancelable);
            dialog.show();
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
