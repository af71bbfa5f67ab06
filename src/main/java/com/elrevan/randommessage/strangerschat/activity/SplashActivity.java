/*
 * Shows a full-screen portrait splash, fetches a remote JSON config, and moves on to DvirActivitiy
 * after a fixed delay. onCreate starts the timer first, then gets the config URL from
 * CipherUtil.decrypt and queues a Volley GET that carries a "key" header. On success, each
 * non-empty entry is decrypted, parsed and spread into the app's SharedPreferences. On failure,
 * the same parsing runs against a second URL. The handler field is shared between onCreate, which
 * posts the navigation, and onDestroy, which cancels it.
 */
package com.elrevan.randommessage.strangerschat.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elrevan.randommessage.strangerschat.R;

import app.util.crypto.CipherUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import lib.common.net.requests.RequestQueueProvider;
import java.util.Map;
import java.util.Random;

import net.idik.lib.cipher.so.CipherClient;

public class SplashActivity extends Activity {


    public String configUrl;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature and flags are set before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The 3250 ms timer does not wait for the config request. Navigation happens on schedule
        // whether or not the response has arrived, and a late response still writes its
        // preferences. Leaving the splash before then drops the move (onDestroy).
        handler = new Handler();
        handler.postDelayed(() -> {
            goToNextScreen(SplashActivity.this);
        }, 3250);
        try {
            // The URL is the decrypted form of the string CipherClient.adtype returns; if
            // decryption throws, only a trace is printed and configUrl keeps its previous value.
            configUrl = CipherUtil.decrypt(CipherClient.adtype());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The GET sends no body and expects a top-level JSON array; the untyped Response.Listener
        // hands back Object, so the response is cast to JSONArray before use.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, configUrl, (JSONArray) null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONArray response = (JSONArray) o;

                try {


                    int i = 0;
                    // Every entry writes the same preference keys, so when several entries carry a
                    // non-empty "value" the last one processed wins; with two filled entries, the
                    // second entry's settings remain.
                    while (i < response.length()) {
                        JSONObject object = response.getJSONObject(i);

                        // An entry whose "value" is the empty string is skipped and writes
                        // nothing.
                        if (!object.get("value").toString().equals("")) {

                            // The "value" is itself an encrypted JSON object; decrypting and
                            // parsing it yields innerObj, which supplies every setting stored
                            // below.
                            JSONObject innerObj = new JSONObject(CipherUtil.decrypt(object.get("value").toString()));

                            JSONArray arry = innerObj.getJSONArray(CipherClient.info_chat());

                            // One element is drawn at random from the chat array: for a length of
                            // 3, nextInt(3) gives index 0, 1 or 2. The pick is encrypted again
                            // before storage, so readers of this preference must decrypt it. An
                            // empty array makes nextInt throw, which jumps to the catch and ends
                            // the loop.
                            SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.livetalk(), CipherUtil.encrypt(arry.getString(new Random().nextInt(arry.length())))).apply();

                            JSONArray arrayartc = innerObj.getJSONArray(CipherClient.info_rtc());
                            // The rtc array gets the same random pick and re-encryption, stored
                            // under its own key.
                            SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.vcptcc(), CipherUtil.encrypt(arrayartc.getString(new Random().nextInt(arrayartc.length())))).apply();
                            JSONArray arraynew = innerObj.getJSONArray(CipherClient.up_info());
                            // up_info is read by position: index 0 is stored as an int, and
                            // indices 1 and 2 each become a boolean that is true only when the
                            // value equals 1. For [12, 1, 0] this stores 12, true and false.
                            SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putInt(CipherClient.version_cd(), arraynew.getInt(0)).apply();

                            if (arraynew.getInt(1) == 1) {
                                SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.up_priority(), true).apply();
                            } else {
                                SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.up_priority(), false).apply();
                            }

                            if (arraynew.getInt(2) == 1) {
                                SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.servicefg(), true).apply();
                            } else {
                                SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.servicefg(), false).apply();
                            }


                            // The redirect string and the integer count are copied as they are,
                            // without encryption, from the innerObj fields named by redir_key and
                            // free_key.
                            SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.redirect_key(), innerObj.getString(CipherClient.redir_key())).apply();

                            SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putInt(CipherClient.trialcallcount(), innerObj.getInt(CipherClient.free_key())).apply();
                        }
                        i++;
                    }


                } catch (Exception e) {
                    // Any JSON or decryption failure lands here and stops the loop; preferences
                    // already applied, whether from earlier entries or earlier in the same entry,
                    // are kept.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry with the fallback config endpoint
                try {
                    // The fallback URL comes from adtypeold in the same way; if it cannot be
                    // decrypted, configUrl still holds the first URL.
                    configUrl = CipherUtil.decrypt(CipherClient.adtypeold());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The retry repeats the success handling above step for step, so a change to the
                // parsing must be made in both places.
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, configUrl, (JSONArray) null, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        JSONArray response = (JSONArray) o;

                        try {


                            int i = 0;
                            while (i < response.length()) {
                                JSONObject object = response.getJSONObject(i);

                                if (!object.get("value").toString().equals("")) {

                                    JSONObject innerObj = new JSONObject(CipherUtil.decrypt(object.get("value").toString()));

                                    JSONArray arry = innerObj.getJSONArray(CipherClient.info_chat());

                                    SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.livetalk(), CipherUtil.encrypt(arry.getString(new Random().nextInt(arry.length())))).apply();

                                    JSONArray arrayartc = innerObj.getJSONArray(CipherClient.info_rtc());
                                    SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.vcptcc(), CipherUtil.encrypt(arrayartc.getString(new Random().nextInt(arrayartc.length())))).apply();
                                    JSONArray arraynew = innerObj.getJSONArray(CipherClient.up_info());
                                    SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putInt(CipherClient.version_cd(), arraynew.getInt(0)).apply();

                                    if (arraynew.getInt(1) == 1) {
                                        SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.up_priority(), true).apply();
                                    } else {
                                        SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.up_priority(), false).apply();
                                    }

                                    if (arraynew.getInt(2) == 1) {
                                        SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.servicefg(), true).apply();
                                    } else {
                                        SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putBoolean(CipherClient.servicefg(), false).apply();
                                    }


                                    SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putString(CipherClient.redirect_key(), innerObj.getString(CipherClient.redir_key())).apply();

                                    SplashActivity.this.getSharedPreferences(getPackageName(), 0).edit().putInt(CipherClient.trialcallcount(), innerObj.getInt(CipherClient.free_key())).apply();
                                }
                                i++;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failure of the fallback request is ignored: no further retry happens and
                    // the stored preferences keep their previous values.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                        Map<String, String> params = new HashMap<>();
                        // Each request sends a single "key" header whose value is
                        // CipherClient.app_name().
                        params.put("key", CipherClient.app_name());
                        return params;
                    }
                };
                // Both requests go through the queue from RequestQueueProvider, obtained with this
                // activity as context.
                RequestQueueProvider.getQueue(SplashActivity.this).add(request);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("key", CipherClient.app_name());
                return params;
            }
        };
        RequestQueueProvider.getQueue(SplashActivity.this).add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every queued callback, including the delayed navigation posted in
        // onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    public static void goToNextScreen(SplashActivity splashActivity) {
        // Launching first and then finishing takes the splash off the back stack, so Back from the
        // next screen does not return to it.
        DvirActivitiy.launch(splashActivity);
        splashActivity.finish();
    }
}
