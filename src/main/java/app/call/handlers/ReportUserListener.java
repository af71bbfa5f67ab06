package app.call.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;
import com.elrevan.randommessage.strangerschat.application.MainApplication;

import app.call.listeners.ReportTypeListener;
import app.util.crypto.CipherUtil;

import d.b.b.a_2;
import d.b.b.w.h_2;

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
            String baseUrl = CipherUtil.decrypt(preferences.getString(CipherClient.livetalk(), CipherClient.ip()));
            baseUrl += CipherClient.ru2();

            h_2 request = new h_2(
                    0,
                    baseUrl,
                    null,
                    ReportUserListener::onReportSuccess,
                    NoopErrorListener.INSTANCE) {
                @Override
                public Map<String, String> e() throws a_2 {
                    Map<String, String> params = new HashMap<>();
                    params.put("uuid", activity.remoteUserUuid);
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

            b.a.a.a.a_2.d0(activity).a(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.hangUpButton.performClick();
    }

    public static void onReportSuccess(j.a.c_2 response) {
        Toast.makeText(MainApplication.instance, "User Reported Successfully", Toast.LENGTH_SHORT).show();
    }
}
