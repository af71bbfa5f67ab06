/*
 * Runs the screen where a user searches for a random stranger to chat with. A tap on the search
 * button passes a network check, an MQTT reconnect, a free-chat quota, an every-other-tap
 * interstitial ad and a blocked flag before it sends the search request through Volley and starts
 * the ripple animation. A match arrives as a local broadcast handled by ConnectionReceiver, which
 * records the partner in the users table, creates a message table for that partner, counts the
 * chat against the quota and opens MessagesActivity. The searching flag is shared by the click
 * path, the receiver and onPause, which withdraws a pending search with a leave request when the
 * screen is left.
 */
package com.elrevan.randommessage.strangerschat.randommessages;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elrevan.randommessage.strangerschat.R;
import com.elrevan.randommessage.strangerschat.application.MainApplication;
import com.skyfishjy.library.RippleBackground;

import app.util.crypto.CipherUtil;
import app.util.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import lib.common.net.requests.RequestQueueProvider;
import org.json.JSONException;
import org.json.JSONObject;
import app.strangers.common.core.dialog.LoadingDialog;
import com.chatapp.main.core.dialog.WaitingDialog;
import app.chat.core.base.common.ChatDatabaseHelper;
import app.chat.core.base.common.ChatRequest;
import app.chat.core.base.common.Globals;
import app.chat.core.base.common.LeaveErrorListener;
import app.chat.core.base.common.LeaveRequest;
import app.chat.core.base.common.LeaveResponseListener;
import app.chat.core.base.common.SearchErrorListener;
import app.chat.core.base.common.SearchResponseListener;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Holds the views, ad objects, preferences and delayed-ad state that the click handler, the
 * lifecycle methods and ConnectionReceiver all read and change.
 */
public class SearchingChat extends AppCompatActivity {

    public RippleBackground rippleBackground;
    public LinearLayout searchingLayout;
    public Button searchButton;
    public TextView infoText;
    public ImageView searchIcon;
    public LinearLayout searchButtonLayout;
    /**
     * Created and loaded in onCreate, then reloaded after each showing; isAdLoaded in the click
     * handler decides whether a tap shows it.
     */
    public InterstitialAd interstitialAd;
    /**
     * Built only inside the runnable posted to bannerContainer, so it stays null until that runs;
     * onDestroy checks for null.
     */
    public AdView bannerAd;
    public LinearLayout bannerContainer;

    /**
     * Reused for the leave, blocked-check and search requests; each is the decrypted server base
     * from preferences plus a path from CipherClient.
     */
    public String requestUrl;
    public ConnectionReceiver connectionReceiver;
    /**
     * Same private preferences file that the rest of the class opens with
     * getSharedPreferences(getPackageName()); the kept editor toggles adshownpref.
     */
    public SharedPreferences prefs=null;
    public SharedPreferences.Editor prefsEditor;

    /**
     * These three are set only when an interstitial is scheduled; onPause and onDestroy cancel the
     * runnable and dismiss the dialog so the ad cannot appear after the screen is gone.
     */
    public Handler handler;
    public Runnable showAdRunnable;
    public LoadingDialog.Builder loadingDialog;

    /**
     * True from the moment a search request is sent until a match arrives in ConnectionReceiver;
     * onPause reads it to decide whether to tell the server to drop the search.
     */
    public boolean searching=false;

    @Override
    public void onPause() {
        super.onPause();
        // Only a search still waiting for a match is withdrawn; once a match arrives searching is
        // false and no leave request is sent.
        if (searching) {
            try {
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                String master = sp.getString(CipherClient.livetalk(), CipherClient.ip());
                // The base URL is stored encrypted under a preference key, with CipherClient.ip()
                // as the default when none is saved; if decryption throws, the catch logs it and
                // no leave request is queued.
                requestUrl = CipherUtil.decrypt(master) + CipherClient.cturld();

                RequestQueueProvider.getQueue(this).add(new LeaveRequest(this, Request.Method.GET, requestUrl, null,
                        new LeaveResponseListener(this),
                        new LeaveErrorListener(this)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The views are reset to the idle layout whether or not a search was running, so coming
        // back shows the search button again.
        searchingLayout.setVisibility(View.GONE);
        searchButton.setEnabled(true);
        searchButtonLayout.setVisibility(View.VISIBLE);
        rippleBackground.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        // Stop the ripple animation if it is running
        if(rippleBackground.isRippleAnimationRunning()){
            rippleBackground.stopRippleAnimation();
        }
        infoText.setVisibility(View.INVISIBLE);
        // A pending delayed ad is cancelled so it cannot show while paused; the null checks cover
        // the case where no ad was ever scheduled.
        if (handler != null && showAdRunnable != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Traced from a count of 0: resumes one to five raise the stored value to 5, and the sixth
        // resume sees 5, sends the check and resets it to 0.
        int pref = sp.getInt(CipherClient.routine_check(), 0);
        // Every fifth resume the server is asked whether this user is blocked
        if (pref >= 5) {
            try {
                String master = sp.getString(CipherClient.livetalk(), CipherClient.ip());
                // If decryption throws, requestUrl keeps its previous value and the request below
                // is still queued with it.
                requestUrl = CipherUtil.decrypt(master) + CipherClient.iub2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestQueueProvider.getQueue(this).add(new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            JSONObject response = (JSONObject) o;
                            try {
                                // The reply's error field is stored as the blocked flag, which the
                                // search button reads before it sends a search.
                                boolean blocked = response.getBoolean("error");
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                                        .putBoolean(CipherClient.blckedcheck(), blocked).apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are ignored, so the stored blocked flag keeps its last value.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The server identifies the user by this uuid header rather than by anything
                    // in the URL.
                    params.put("uuid", Globals.uuid);
                    return params;
                }
            });
            // The counter resets as soon as the request is queued, not when the reply arrives, so
            // a failed check waits for the next full cycle.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                    .putInt(CipherClient.routine_check(), 0).apply();
        } else {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                    .putInt(CipherClient.routine_check(), pref + 1).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchingchat);
        rippleBackground= findViewById(R.id.fdvdgv);
        searchIcon= findViewById(R.id.search_icon);
        searchButtonLayout = findViewById(R.id.searchbutt);
        searchingLayout = findViewById(R.id.searching);
        searchButton = findViewById(R.id.splashimage);
        infoText = findViewById(R.id.info);

        prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // adshownpref starts false each time the screen is created, so the first tap after opening
        // it is one that may show an interstitial.
        prefsEditor.putBoolean("adshownpref", false);
        prefsEditor.apply();

        // Profile fields are copied into Globals here and again before each outgoing MQTT message,
        // with gender defaulting to "1".
        Globals.name=Utils.getPreference(getApplicationContext(), "nm", "");
        Globals.gender=Utils.getPreference(getApplicationContext(), "gndr", "1");
        Globals.country=Utils.getPreference(getApplicationContext(), "ctr", "");

        bannerContainer = findViewById(R.id.fabbancontainer);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fanintid));
        // Loading starts at once so an ad can be ready by the first tap.
        interstitialAd.loadAd();
        interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Banner creation is posted to the container's message queue, so it runs after onCreate
        // returns rather than inside it.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                bannerAd = new AdView(SearchingChat.this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The container is emptied before the loaded banner is added, so it holds
                        // a single ad view.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAd);
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }
                };
                bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(adListener).build());
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing and shows no message.
                if(!MainApplication.instance.isNetworkConnected()){
                    return;
                }
                // Matches arrive over MQTT, so the client is reconnected if it is absent or
                // disconnected; a failed connect is only logged and the search goes on.
                if(MqttService.client==null||!MqttService.client.isConnected()){
                    try {
                        Globals.mqttConnector.connect(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // When a trial limit is set, stop once the free random chats are used up
                int count = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(CipherClient.trialcallcount(), -1);
                if(count!=-1){
                    count = getSharedPreferences(SearchingChat.this.getPackageName(), MODE_PRIVATE).getInt("free_rchat", 0);
                    if (count >= getSharedPreferences(SearchingChat.this.getPackageName(), MODE_PRIVATE).getInt(CipherClient.trialcallcount(), -1)) {
                        Dialog dloptions = new WaitingDialog(SearchingChat.this);
                        // The width and height are copied from the dialog's window, then applied
                        // after show() so the shown dialog spans the screen width.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dloptions.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dloptions.show();
                        dloptions.getWindow().setAttributes(lp);
                        dloptions.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dloptions.getWindow().setDimAmount(0.6f);
                        dloptions.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dloptions.setCancelable(true);
                        dloptions.setCanceledOnTouchOutside(false);
                        return;
                    }
                }
                // The interstitial is shown on every other search, after a short loading dialog
                if (!prefs.getBoolean("adshownpref", false)) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        loadingDialog = new LoadingDialog.Builder(SearchingChat.this);
                        // The loading dialog cannot be cancelled, so the user waits through the
                        // whole delay.
                        loadingDialog.cancelable = false;
                        loadingDialog.show();

                        // The runnable is kept in a field so onPause and onDestroy can remove it
                        // before it fires.
                        handler = new Handler();
                        showAdRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }

                                interstitialAd.show();
                                // After showing, a fresh ad is requested with a listener that
                                // loads yet another one when the current ad is dismissed.
                                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }
                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        interstitialAd.loadAd();
                                    }
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                    }
                                    @Override
                                    public void onAdClicked(Ad ad) {
                                    }
                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                    }
                                }).build());
                                // commit writes synchronously, so the flag is stored before the
                                // next tap reads it.
                                prefsEditor.putBoolean("adshownpref", true);
                                prefsEditor.commit();
                            }
                        };
                        // The loading dialog stays up for 2250 ms before the ad is shown.
                        handler.postDelayed(showAdRunnable, 2250);
                        // Returning here means the tap that shows an ad does not also start a
                        // search; the user must tap again.
                        return;
                    }
                } else {
                    prefsEditor.putBoolean("adshownpref", false);
                    prefsEditor.commit();
                }

                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // A blocked user gets the violation alert and no search is sent; the flag comes
                // from the periodic check in onResume.
                if(sp.getBoolean(CipherClient.blckedcheck(), false)){
                    MainApplication.instance.showAlert(SearchingChat.this, getResources().getString(R.string.violation_title), getResources().getString(R.string.violation_description));
                    return;
                }
                // The button stays disabled while a search runs, which keeps a second tap from
                // sending a duplicate request. onPause enables it again and withdraws the search.
                searching = true;
                searchButton.setEnabled(false);
                searchingLayout.setVisibility(View.VISIBLE);
                searchButtonLayout.setVisibility(View.GONE);
                rippleBackground.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                rippleBackground.startRippleAnimation();
                try {
                    // Same encrypted base as the leave request with the search path appended; if
                    // building it throws, the screen stays in its searching state with no request
                    // queued.
                    String master = sp.getString(CipherClient.livetalk(), CipherClient.ip());
                    requestUrl = CipherUtil.decrypt(master) + CipherClient.cturlg();

                    RequestQueueProvider.getQueue(SearchingChat.this).add(new ChatRequest(SearchingChat.this, Request.Method.GET, requestUrl, null,
                            new SearchResponseListener(SearchingChat.this),
                            new SearchErrorListener(SearchingChat.this)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // One receiver serves both actions through two registrations, and onDestroy unregisters it
        // once.
        connectionReceiver = new ConnectionReceiver();
        registerLocalReceiver(connectionReceiver, new IntentFilter("CONNECTION_ESTABLISH"));
        registerLocalReceiver(connectionReceiver, new IntentFilter("CONNECTION_ACKNOWLEDGE"));
        // At creation the MQTT connection is opened if the network is up, so it exists before the
        // first search is sent.
        if(MainApplication.instance.isNetworkConnected()){
            if(MqttService.client==null||!MqttService.client.isConnected()){
                try {
                    Globals.mqttConnector.connect(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API 33 and up the receiver is registered as not exported; below that, senders must hold
     * the package's INTERNAL_BROADCAST permission.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    @Override
    public void onDestroy() {
        // bannerAd may still be null here if the posted banner runnable never ran.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        if (handler != null && showAdRunnable != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Publishes an ack with this user's uuid, name, country and gender to the topic uuidrec and
     * returns the JSON text; it returns an empty string only when building the JSON fails, and
     * still returns the text if publish throws.
     */
    public String sendAcknowledge(String uuidrec){
        String msg="";
        Context context = getApplicationContext();
        // msg is still empty at this point, so a missing name preference becomes an empty string.
        Globals.name=Utils.getPreference(context,"nm",msg);
        Globals.gender=Utils.getPreference(context, "gndr", "1");
        Globals.country=Utils.getPreference(context, "ctr", "");
        JSONObject jb = new JSONObject();
        try {
            jb.put("c", "ack");
            jb.put("uuid", Globals.uuid);
            jb.put("nm", Globals.name);
            jb.put("ctr", Globals.country);
            jb.put("gndr", Globals.gender);
            msg=jb.toString();
            // QoS 1 asks the broker for at-least-once delivery, and retained is false so later
            // subscribers do not receive this message.
            MqttService.publish(uuidrec, msg,1,false);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return msg;
    }

    /**
     * Builds the same profile message as sendAcknowledge but with c set to new, publishes it to
     * uuidfrm, and follows the same rules for what it returns.
     */
    public String sendNewChatRequest(String uuidfrm) {
        String msg="";
        Context context = getApplicationContext();
        Globals.name=Utils.getPreference(context, "nm", msg);
        Globals.gender=Utils.getPreference(context, "gndr", "1");
        Globals.country=Utils.getPreference(context, "ctr", "");
        JSONObject jb = new JSONObject();
        try {
            jb.put("c", "new");
            jb.put("uuid", Globals.uuid);
            jb.put("nm", Globals.name);
            jb.put("ctr", Globals.country);
            jb.put("gndr", Globals.gender);
            msg=jb.toString();
            MqttService.publish(uuidfrm, msg,1,false);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return msg;
    }

    /**
     * Handles the two match broadcasts. Both branches store the partner and open the chat; only
     * CONNECTION_ESTABLISH replies to the sender with an ack.
     */
    public class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CONNECTION_ESTABLISH")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    String msgPayload = bundle.getString("data");
                    try {
                        // A payload missing any of uuid, nm, ctr or gndr throws JSONException,
                        // which the catch logs, and no chat is opened.
                        JSONObject jb = new JSONObject(msgPayload);
                        String mid = jb.get("uuid").toString();
                        String name = jb.get("nm").toString();
                        String ctr = jb.get("ctr").toString();
                        String gndr = jb.get("gndr").toString();
                        String TimeStamp = "" + System.currentTimeMillis();
                        ChatDatabaseHelper chatroomhelper = new ChatDatabaseHelper(context);
                        SQLiteDatabase chatroomdb = chatroomhelper.getWritableDatabase();
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("fuuid", mid);
                        initialValues.put("fname", name);
                        initialValues.put("fgender", gndr);
                        initialValues.put("fcountry", ctr);
                        initialValues.put("time", TimeStamp);
                        initialValues.put("message", "");
                        // Delete then insert keeps one users row per partner uuid; a repeat match
                        // replaces it and resets message to empty and time to now.
                        chatroomdb.delete("users", "fuuid = ?", new String[]{mid});
                        chatroomdb.insert("users", null, initialValues);

                        chatroomdb.close();
                        chatroomhelper.close();

                        // The ack goes out only after the partner row is stored, and it carries
                        // this user's profile back to the partner's uuid.
                        sendAcknowledge(mid);

                        ChatDatabaseHelper chathelper = new ChatDatabaseHelper(getApplicationContext());
                        // The user id comes from the remote payload, so the table name is quoted
                        String tablename = "\"user"+mid.replace("\"", "\"\"")+"\"";
                        SQLiteDatabase chatdb = chathelper.getWritableDatabase();
                        // IF NOT EXISTS keeps an earlier conversation's messages when the same
                        // partner is matched again.
                        String messagetable = "CREATE TABLE IF NOT EXISTS "+tablename+" (id INTEGER PRIMARY KEY,type INTEGER," +
                                "message TEXT,time TEXT,delivery INTEGER,isread INTEGER DEFAULT 0)";
                        chatdb.execSQL(messagetable);
                        chatdb.close();
                        chathelper.close();

                        // Each opened chat raises free_rchat by one; the search button compares
                        // this with the trial limit.
                        int count = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("free_rchat", 0);
                        count++;
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("free_rchat", count)
                                .apply();

                        // searching is cleared before MessagesActivity starts, so the onPause that
                        // follows does not send a leave request.
                        searching = false;
                        Intent intent1 = new Intent(SearchingChat.this, MessagesActivity.class);
                        intent1.putExtra("uuid", mid);
                        intent1.putExtra("nm", name);
                        intent1.putExtra("ctr", ctr);
                        intent1.putExtra("gndr", gndr);
                        startActivity(intent1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("CONNECTION_ACKNOWLEDGE")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("data")) {
                    String msgPayload = bundle.getString("data");
                    try {
                        // Same parsing, storage and quota steps as the establish branch, without
                        // sending an ack.
                        JSONObject jb = new JSONObject(msgPayload);
                        String mid = jb.get("uuid").toString();
                        String name = jb.get("nm").toString();
                        String ctr = jb.get("ctr").toString();
                        String gndr = jb.get("gndr").toString();
                        String TimeStamp = "" + System.currentTimeMillis();
                        ChatDatabaseHelper chatroomhelper = new ChatDatabaseHelper(context);
                        SQLiteDatabase chatroomdb = chatroomhelper.getWritableDatabase();
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("fuuid", mid);
                        initialValues.put("fname", name);
                        initialValues.put("fgender", gndr);
                        initialValues.put("fcountry", ctr);
                        initialValues.put("time", TimeStamp);
                        initialValues.put("message", "");
                        chatroomdb.delete("users", "fuuid = ?", new String[]{mid});
                        chatroomdb.insert("users", null, initialValues);

                        chatroomdb.close();
                        chatroomhelper.close();

                        ChatDatabaseHelper chathelper = new ChatDatabaseHelper(getApplicationContext());
                        // The user id comes from the remote payload, so the table name is quoted
                        String tablename = "\"user"+mid.replace("\"", "\"\"")+"\"";
                        SQLiteDatabase chatdb = chathelper.getWritableDatabase();
                        String messagetable = "CREATE TABLE IF NOT EXISTS "+tablename+" (id INTEGER PRIMARY KEY,type INTEGER," +
                                "message TEXT,time TEXT,delivery INTEGER,isread INTEGER DEFAULT 0)";
                        chatdb.execSQL(messagetable);
                        chatdb.close();
                        chathelper.close();

                        // Both branches count toward free_rchat, so a match uses one free chat
                        // whichever broadcast this device received.
                        int count = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("free_rchat", 0);
                        count++;
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("free_rchat", count)
                                .apply();

                        // As in the other branch, the flag must drop before startActivity, or the
                        // resulting onPause would withdraw a search that has already matched.
                        searching = false;
                        Intent intent1 = new Intent(SearchingChat.this, MessagesActivity.class);
                        intent1.putExtra("uuid", mid);
                        intent1.putExtra("nm", name);
                        intent1.putExtra("ctr", ctr);
                        intent1.putExtra("gndr", gndr);
                        startActivity(intent1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
