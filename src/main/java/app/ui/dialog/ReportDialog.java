package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

/** The chat's report dialog: MessagesActivity builds it from a Builder and keeps it here. */
public class ReportDialog {

    public static Dialog dialog;

    public static class Builder {
        public Activity activity;
        public boolean cancelable;
        public ReportListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }
    }
}
