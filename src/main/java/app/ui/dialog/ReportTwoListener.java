package app.ui.dialog;

import android.view.View;

/** A tap on the report dialog's reason row 2: closes the dialog and reports with type 5. */
public class ReportTwoListener implements View.OnClickListener {

    public final ReportDialog.Builder builder;

    public ReportTwoListener(ReportDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        ReportDialog.dialog.dismiss();
        builder.listener.onReport(5);
    }
}
