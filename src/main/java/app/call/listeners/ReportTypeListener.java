/*
 * Declares one callback, reportUser, which takes the picked report type as an int.
 */
package app.call.listeners;

public interface ReportTypeListener {
    void reportUser(int type);
}
