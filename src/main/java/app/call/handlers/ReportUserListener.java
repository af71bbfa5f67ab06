/*
 * Reports the remote user of a call. It builds a GET request from a server base URL, which
 * CipherUtil decrypts from the app's private preferences, plus a CipherClient path. The remote
 * user's uuid and a report type go in the request headers. The request is queued, a toast appears
 * on success and errors are dropped. In every case the hang-up button is clicked afterwards, so
 * the call ends right after a report.
 */
package app.call.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;
import com.elrevan.randommessage.strangerschat.application.MainApplication;

import app.call.listeners.ReportTypeListener;
import app.util.crypto.CipherUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

public class ReportUserListener implements ReportTypeListener {

    public final CallActivity activity;

    public ReportUserListener(CallActivity activity) {
        this.activity = activity;
    }

    public void reportUser(int userReportType) {
        try {

            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // When the preference is missing, the CipherClient default is decrypted instead. If
            // decryption throws, control jumps to the catch: no request is sent, but the call is
            // still hung up.
            String baseUrl = CipherUtil.decrypt(preferences.getString(CipherClient.livetalk(), CipherClient.ip()));
            baseUrl += CipherClient.ru2();

            // The body is null, so the data travels only in the headers.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    baseUrl,
                    (org.json.JSONObject) null,
                    ReportUserListener::onReportSuccess,
                    NoopErrorListener.INSTANCE) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley calls getHeaders when it sends the request, so
                    // activity.remoteUserUuid is read at that point, not when reportUser is
                    // called.
                    Map<String, String> params = new HashMap<>();
                    params.put("uuid", activity.remoteUserUuid);
                    // Codes 0, 1, 2 and 3 each map to their own type string. Any other code, for
                    // example 7, gets the same string as code 1.
                    switch (userReportType) {
                        case 0:
                            params.put("type", "VCall_Incorrect_Info");
                            break;
                        case 3:
                            params.put("type", "VCall_UnresnDemands");
                            break;
                        case 1:
                            params.put("type", "VCall_Sexual_Content");
                            break;
                        case 2:
                            params.put("type", "VCall_HarrasNRepulsive");
                            break;
                        default:
                            params.put("type", "VCall_Sexual_Content");
                            break;
                    }
                    return params;
                }
            };

            lib.common.net.requests.RequestQueueProvider.getQueue(activity).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the call ends even when building or queueing the request
        // failed.
        activity.hangUpButton.performClick();
    }

    /**
     * Static so it can be passed as a method reference. It uses MainApplication.instance as the
     * toast context, so it needs no reference to the call screen.
     */
    public static void onReportSuccess(org.json.JSONObject response) {
        Toast.makeText(MainApplication.instance, "User Reported Successfully", Toast.LENGTH_SHORT).show();
    }
}
