package app.ui.dialog;

import android.view.View;

/** A tap on the report dialog's reason row 3: closes the dialog and reports with type 6. */
public class ReportThreeListener implements View.OnClickListener {

    public final ReportDialog.Builder builder;

    public ReportThreeListener(ReportDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        ReportDialog.dialog.dismiss();
        builder.listener.onReport(6);
    }
}
