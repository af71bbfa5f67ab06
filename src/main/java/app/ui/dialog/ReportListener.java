package app.ui.dialog;

/** Gets the reason picked in the report dialog: 4, 5 or 6. */
public interface ReportListener {
    void onReport(int type);
}
