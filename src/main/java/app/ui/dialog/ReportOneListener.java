package app.ui.dialog;

import android.view.View;

/** A tap on the report dialog's reason row 1: closes the dialog and reports with type 4. */
public class ReportOneListener implements View.OnClickListener {

    public final ReportDialog.Builder builder;

    public ReportOneListener(ReportDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        ReportDialog.dialog.dismiss();
        builder.listener.onReport(4);
    }
}
