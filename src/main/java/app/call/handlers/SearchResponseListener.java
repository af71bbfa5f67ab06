/*
 * Handles the search server's reply. It reads the "data" array and takes its first user. Unless
 * that user is the local user, it adds one to the free_vcall counter in private preferences and
 * starts CallActivity with the user's id and name. An empty array sets pendingRequest and returns.
 * A result matching the local id shows a dialog whose button closes the search through
 * CloseSearchListener. Any parse error is printed and ignored.
 */
package app.call.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;
import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import net.idik.lib.cipher.so.CipherClient;

public class SearchResponseListener implements com.android.volley.Response.Listener {

    public final SearchActivity activity;

    public SearchResponseListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        try {
            JSONArray users = response.getJSONArray("data");
            if (users.length() == 0) {
                // pendingRequest is set to true only here; CloseSearchListener clears it.
                activity.pendingRequest = true;
                return;
            }
            // Only the first entry is used, so any further users in the array are skipped.
            JSONObject user = users.getJSONObject(0);
            String userId = user.get("uid").toString();
            String userName = user.get("uname").toString();
            SharedPreferences selfPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // With no stored id the local id is 0. For example, if the stored id is 42, a uid of
            // "42" shows the dialog and a uid of "17" starts a call.
            int selfId = selfPref.getInt("user_id", 0);
            // The server uid is compared as text with the decimal form of the local id, so "042"
            // does not match 42.
            if (!userId.equalsIgnoreCase(String.valueOf(selfId))) {

                SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                int freeVcall = prefs.getInt("free_vcall", 0);
                freeVcall++;
                // apply() writes the raised count in the background; the counter goes up before
                // the call screen starts.
                prefs.edit().putInt("free_vcall", freeVcall).apply();

                Intent callIntent = new Intent(activity, CallActivity.class);
                callIntent.putExtra(CipherClient.init(), true);
                // A non-numeric uid such as "abc" makes parseInt throw, and the catch stops before
                // CallActivity starts.
                int userIdInt = Integer.parseInt(userId);
                callIntent.putExtra(CipherClient.cuid(), userIdInt);
                callIntent.putExtra(CipherClient.cuname(), userName);
                // An empty string is passed as the image extra.
                callIntent.putExtra(CipherClient.cuimg(), "");
                callIntent.putExtra(CipherClient.ivcall(), true);
                activity.startActivity(callIntent);
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage("Right Now We didn't find any online user please try in sometime.")
                        .setPositiveButton("OK", new CloseSearchListener(activity)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
