/*
 * Runs the screen where a user starts a search for a random partner. A tap on the start button
 * passes up to three gates: a free-call limit, an interstitial ad shown on alternate taps, and a
 * blocked flag. It then either searches at once on a ready shared socket, or connects through
 * SocketManager and polls the returned PendingResult before calling requestMatch. onPause and
 * onDestroy cancel the delayed runnables and dismiss the dialogs the click path may have left
 * open. onResume puts the UI back to idle and periodically refreshes the blocked flag, while
 * startCallActivity counts a used free call before opening CallActivity.
 */
package com.elrevan.randommessage.strangerschat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chatapp.main.core.callback.SocketCallback;
import app.util.crypto.CipherUtil;
import app.util.PendingResult;
import app.strangers.common.core.dialog.LoadingDialog;
import com.chatapp.main.core.dialog.WaitingDialog;
import app.call.handlers.SearchIgnoreErrorListener;
import app.call.handlers.SearchNoopResponseListener;
import app.call.handlers.SearchResponseListener;
import app.call.handlers.SearchSilentErrorListener;
import app.call.handlers.SearchUserIdRequest;
import app.call.handlers.SearchUserRequest;
import com.chatapp.main.core.socket.SocketManager;
import app.chat.core.base.common.Globals;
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

import lib.common.net.requests.RequestQueueProvider;

import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocketCallback so the shared SocketManager can report to this activity; it registers
 * itself in onCreate and again right after each connect call.
 */
public class SearchActivity extends AppCompatActivity implements SocketCallback {

    public RippleBackground rippleView;
    public ImageView searchIcon;
    public LinearLayout searchButtonLayout, searchingLayout;
    public Button startButton;

    public SharedPreferences.Editor prefsEditor;
    /**
     * Counts connection polls for the current attempt. It starts at 1 and is reset to 1 on
     * success, on giving up and in onPause, so every new attempt gets the full maxRetries checks.
     */
    public int retryCount = 1;
    public int maxRetries = 6;
    /**
     * Rebuilt before each request from a decrypted base address plus a path suffix from
     * CipherClient; shared by onPause, onResume and requestMatch.
     */
    public String requestUrl;
    /**
     * Private preferences named after the package; most reads elsewhere call getSharedPreferences
     * again for the same file rather than using this field.
     */
    public SharedPreferences prefs =  null;
    public LinearLayout bannerContainer;
    public InterstitialAd interstitialAd;
    public AdView bannerAd;
    /**
     * Handler and runnable for the delay between the loader dialog and the interstitial; kept as
     * fields so onPause and onDestroy can cancel them.
     */
    public Handler adDelayHandler;
    public Runnable adDelayRunnable;

    /**
     * Non-cancelable loader shown during the 2250 ms wait before the interstitial appears.
     */
    public LoadingDialog.Builder loaderHelper;
    /**
     * Defaults to a single space until onCreate reads the intent extra; getStringExtra returns
     * null when that extra is absent, so the field can end up null.
     */
    public String selfUsername = " ";
    /**
     * Non-cancelable dialog shown while the socket connection is being polled.
     */
    public LoadingDialog.Builder searchTimer;
    /**
     * When true, onPause sends an extra request whose response and errors are both discarded;
     * startCallActivity sets it back to false.
     */
    public boolean pendingRequest = false;
    /**
     * Handler and runnable for the connection-polling loop, held so onPause and onDestroy can stop
     * it.
     */
    public Handler timeoutHandler;
    public Runnable timeoutRunnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);

        rippleView = findViewById(R.id.fdvdgv);
        searchIcon = findViewById(R.id.search_icon);
        searchButtonLayout = findViewById(R.id.searchbutt);
        searchingLayout = findViewById(R.id.searching);
        startButton = findViewById(R.id.splashimage);


        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Resetting the flag on each creation makes the first eligible tap on a freshly opened
        // screen the one that shows an interstitial.
        prefsEditor.putBoolean("adshownpref",false);
        prefsEditor.apply();
        SocketManager.getInstance().callback = SearchActivity.this;
        searchTimer = new LoadingDialog.Builder(this);
        searchTimer.cancelable = false;

        // Starts loading an interstitial for the placement id in the fanintid string resource, so
        // one may be ready by the time the button is tapped.
        interstitialAd = new InterstitialAd(SearchActivity.this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();
        interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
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
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        bannerContainer = findViewById(R.id.fabbancontainer);
        // Posting queues the banner setup on the UI thread after the current layout work instead
        // of running it inside onCreate.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                bannerAd = new AdView(SearchActivity.this, getResources().getString(R.string.fanbanid)
                        , AdSize.BANNER_HEIGHT_90);

                com.facebook.ads.AdListener bannerListener = new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Clearing the container first means a repeated load replaces the banner
                        // rather than adding a second view.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAd);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };


                AdView.AdViewLoadConfig loadAdConfig = bannerAd.buildLoadAdConfig().withAdListener(bannerListener).build();
                bannerAd.loadAd(loadAdConfig);
            }
        });

        TextView textView = findViewById(R.id.linksdsn);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast needs the TextView's text to be styled, for example a resource string with a
        // link, because a plain String is not Spanned.
        Spanned s = (Spanned) textView.getText();
        UrlClickSpan.OnSpanClickListener listener = new UrlClickSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick() {
                startActivity(new Intent(SearchActivity.this, DaatMonActivity.class));
            }
        };
        // Replace the text's URL spans so that a tap opens DaatMonActivity instead of the link
        SpannableString spannableString = new SpannableString(s);
        URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        if (spans.length > 0) {
            for (URLSpan span : spans) {
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                int flags = spannableString.getSpanFlags(span);
                spannableString.removeSpan(span);
                // Each replacement keeps the original start, end and flags, so the same characters
                // stay clickable; the URL is stored but the click handler never opens it.
                UrlClickSpan clickable = new UrlClickSpan(span.getURL(), listener);
                spannableString.setSpan(clickable, start, end, flags);
            }
        }
        textView.setText(spannableString);

        try {
            // A missing extra yields null here rather than an exception, so the catch only guards
            // against errors from getIntent itself.
            selfUsername = getIntent().getStringExtra("self_username");
        } catch (Exception e) {
            e.printStackTrace();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A stored limit of -1 (the default) switches the gate off. Otherwise, with a
                // limit of 3 and free_vcall at 3, the waiting dialog appears and no search starts,
                // while free_vcall at 2 lets the tap continue.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(CipherClient.trialcallcount(), -1) != -1 &&
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("free_vcall", 0)
                                >= getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(CipherClient.trialcallcount(), -1))
                {
                    // Back dismisses this dialog but a touch outside does not; the early return
                    // leaves the search UI untouched.
                    Dialog mDialog = new WaitingDialog(SearchActivity.this);
                    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
                    localLayoutParams.copyFrom(mDialog.getWindow().getAttributes());
                    // The full width and wrapped height are copied over the dialog's own
                    // attributes and applied after show().
                    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    mDialog.show();
                    mDialog.getWindow().setAttributes(localLayoutParams);
                    mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mDialog.getWindow().setDimAmount(0.6f);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mDialog.setCancelable(true);
                    mDialog.setCanceledOnTouchOutside(false);
                    return;
                }

            // Every other tap shows the interstitial first, if one is loaded
            if (!prefs.getBoolean("adshownpref", false)) {
                // If no interstitial is loaded, the flag stays false and the tap goes straight on
                // to search, so the next tap tries the ad again. When an ad is shown, this tap
                // ends without searching and the user has to tap again.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                    loaderHelper = new LoadingDialog.Builder(SearchActivity.this);
                    loaderHelper.cancelable = false;
                    loaderHelper.show();

                    adDelayHandler = new Handler();
                    adDelayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (loaderHelper != null) {
                                loaderHelper.dismiss();
                            }

                            // After showing, a new load starts at once with a listener that loads
                            // again on dismissal, so another ad can be ready for the next eligible
                            // tap.
                            interstitialAd.show();
                            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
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
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Handle ad dismissed
                                    interstitialAd.loadAd();
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            }).build());
                            // The flag is set only after the ad actually shows; commit writes
                            // synchronously, so the next tap sees true, resets it and proceeds to
                            // search.
                            prefsEditor.putBoolean("adshownpref", true);
                            prefsEditor.commit();
                        }
                    };
                    adDelayHandler.postDelayed(adDelayRunnable, 2250);
                    return;
                }
            } else {
                prefsEditor.putBoolean("adshownpref", false);
                prefsEditor.commit();
            }

                // This flag is written by the server check in onResume. While it is true, every
                // tap that gets past the ad step shows the violation alert and never searches.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(CipherClient.blckedcheck(), false)) {
                    MainApplication.instance.showAlert(SearchActivity.this
                            , getResources().getString(R.string.violation_title)
                            , getResources().getString(R.string.violation_description));
                } else {
                    // If the shared socket exists and its done flag is set, the search starts at once
                    // without the connecting dialog. Otherwise the code falls through to connect.
                    if (SocketManager.getInstance().socket != null) {
                        if (SocketManager.getInstance().socket.done) {


                            // Disabling the button prevents a second search while this one runs;
                            // onResume re-enables it and restores the idle layout.
                            startButton.setEnabled(false);
                            searchingLayout.setVisibility(View.VISIBLE);
                            searchButtonLayout.setVisibility(View.GONE);
                            rippleView.setVisibility(View.VISIBLE);
                            searchIcon.setVisibility(View.VISIBLE);
                            rippleView.startRippleAnimation();


                            requestMatch();
                            return;
                        }


                    }
                    searchTimer.show();
                    // The PendingResult's done flag is what the polling runnable below checks; a
                    // null result counts as not connected.
                    final PendingResult connection = SocketManager.getInstance().connect(selfUsername, SearchActivity.this);
                    SocketManager.getInstance().callback = SearchActivity.this;
                    timeoutHandler = new Handler();
                    // Polls the connection state until it succeeds or the retries run out
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (connection != null && connection.done) {
                                retryCount = 1;

                                if (searchTimer != null) {
                                    searchTimer.dismiss();
                                }

                                startButton.setEnabled(false);
                                searchingLayout.setVisibility(View.VISIBLE);
                                searchButtonLayout.setVisibility(View.GONE);
                                rippleView.setVisibility(View.VISIBLE);
                                searchIcon.setVisibility(View.VISIBLE);
                                rippleView.startRippleAnimation();


                                requestMatch();
                            } else {
                                if (retryCount < maxRetries) {
                                    retryCount++;
                                    // The first check runs after 1000 ms, then one every 500 ms.
                                    // With maxRetries at 6, checks happen at 1.0, 1.5, 2.0, 2.5,
                                    // 3.0 and 3.5 s, and the sixth check finds retryCount equal to
                                    // 6 and gives up.
                                    timeoutHandler.postDelayed(timeoutRunnable, 500);
                                } else {
                                    retryCount = 1;
                                    // Removes any copy of the runnable still queued on the handler
                                    // before the error alert is shown.
                                    if (timeoutHandler != null && timeoutRunnable != null) {
                                        timeoutHandler.removeCallbacks(timeoutRunnable);
                                    }

                                    if (searchTimer != null) {
                                        searchTimer.dismiss();
                                    }

                                    MainApplication.instance.showAlert(SearchActivity.this,
                                            "Something went wrong!"
                                            , "Please try again to get connected");
                                }
                            }
                        }
                    };
                    timeoutHandler.postDelayed(timeoutRunnable, 1000);
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the ad delay and connection polling from firing while the activity
        // is not in the foreground; retryCount is reset so the next tap starts counting from 1.
        if (adDelayHandler != null && adDelayRunnable != null) {
            adDelayHandler.removeCallbacks(adDelayRunnable);
        }
        if (loaderHelper != null) {
            loaderHelper.dismiss();
        }
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        retryCount = 1;
        if (searchTimer != null) {
            searchTimer.dismiss();
        }

        if (pendingRequest) {
            try {
                // The base address is decrypted from the value stored under the livetalk key, with
                // the ip value as fallback. Any exception, including a decrypt failure, is logged
                // and no request is queued.
                requestUrl = CipherUtil.decrypt(getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .getString(CipherClient.livetalk(), CipherClient.ip()))
                        + CipherClient.ncurld();
                RequestQueueProvider.getQueue(this)
                        .add(new SearchUserIdRequest(this, Request.Method.GET, requestUrl, null
                                        , new SearchNoopResponseListener(this)
                                        , new SearchIgnoreErrorListener(this)
                                )
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the screen to its idle state each time it comes back, undoing the searching
        // layout the click path set up. The ripple is stopped only if it is running.
        searchingLayout.setVisibility(View.GONE);
        startButton.setEnabled(true);
        searchButtonLayout.setVisibility(View.VISIBLE);
        if (rippleView.isRippleAnimationRunning()) {
            rippleView.stopRippleAnimation();
        }
        rippleView.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);

        // Every fifth resume refreshes the blocked flag from the server
        int resumeCount = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(CipherClient.routine_check(), 0);
        if (resumeCount >= 5) {
            try {
                requestUrl = CipherUtil.decrypt(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(CipherClient.livetalk(), CipherClient.ip()))
                        + CipherClient.iub2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestQueueProvider.getQueue(this).add(new JsonObjectRequest(Request.Method.GET, requestUrl, (JSONObject) null,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject result = (JSONObject) response;
                            try {
                                // The response's "error" boolean becomes the blocked flag read by
                                // the start button. A response without that key throws
                                // JSONException, which is logged and leaves the flag unchanged,
                                // and a network error also leaves it as it was.
                                boolean blocked = result.getBoolean("error");
                                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(CipherClient.blckedcheck(), blocked).apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Each check carries the uuid header taken from Globals.uuid.
                    headers.put("uuid", Globals.uuid);
                    return headers;
                }
            });

            // The counter resets as soon as the request is queued, whether or not the server
            // answers.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt(CipherClient.routine_check(), 0).apply();
        } else {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt(CipherClient.routine_check(), resumeCount + 1).apply();
        }

    }

    /**
     * Builds the match URL from the decrypted base address plus the ncurlg suffix and queues a
     * SearchUserRequest with its response and silent error listeners. Without a network connection
     * it only shows an alert and queues nothing.
     */
    public void requestMatch() {
        if (MainApplication.instance.isNetworkConnected()) {
            try {
                requestUrl = new String(CipherUtil.decrypt(getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .getString(CipherClient.livetalk(), CipherClient.ip()))
                        + CipherClient.ncurlg());
                RequestQueueProvider.getQueue(this)
                        .add(new SearchUserRequest(this, Request.Method.GET, requestUrl, null
                                        , new SearchResponseListener(this)
                                        , new SearchSilentErrorListener(this)
                                )
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MainApplication.instance.showAlert(SearchActivity.this,
                    "Internet Requires!"
                    , "Internet requires to get connected..");
        }

    }

    /**
     * Clears pendingRequest and adds one to free_vcall, the count the start button compares
     * against the trial limit. For example, 2 becomes 3, and with a limit of 3 the next tap shows
     * the waiting dialog. The result JSON is passed to CallActivity as a string under the rtcjsn
     * key, along with the video flag.
     */
    public final void startCallActivity(JSONObject result, boolean isVideoCall) {
        pendingRequest = false;
        int freeCalls = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("free_vcall", 0);
        freeCalls = freeCalls + 1;
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("free_vcall", freeCalls).apply();
        Intent intent = new Intent(SearchActivity.this, CallActivity.class);
        intent.putExtra(CipherClient.rtcjsn(), result.toString());
        intent.putExtra(CipherClient.ivcall(), isVideoCall);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Both ad objects are destroyed before super.onDestroy, and pending runnables and dialogs
        // are cleared after it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }


        super.onDestroy();

        if (adDelayHandler != null && adDelayRunnable != null) {
            adDelayHandler.removeCallbacks(adDelayRunnable);
        }
        if (loaderHelper != null) {
            loaderHelper.dismiss();
        }
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (searchTimer != null) {
            searchTimer.dismiss();
        }
    }


    /**
     * A clickable span that stores a URL but, on click, only calls its listener; with a null
     * listener a tap does nothing. Since updateDrawState is not overridden, ClickableSpan's
     * default link styling still applies.
     */
    public static class UrlClickSpan extends ClickableSpan {

        public interface OnSpanClickListener {
            void onSpanClick();
        }

        public String url;
        public OnSpanClickListener listener;

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onSpanClick();
            }
        }

        public UrlClickSpan(String url, OnSpanClickListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }
}
