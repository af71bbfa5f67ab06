/*
 * Collects a username and a gender choice, starts a login through UserManager and opens
 * SearchActivity with that username. The start button's click handler checks for an empty name and
 * a network connection, then shows a non-cancelable loading dialog. It then schedules a runnable
 * on a main-thread Handler that polls the login's PendingResult. That runnable, onPause and
 * onDestroy share the fields connecting, retryCount, retryHandler and retryRunnable; the lifecycle
 * methods cancel queued checks and reset that state. A banner ad is built after the layout is set
 * and is added to its container only once it loads.
 */
package com.elrevan.randommessage.strangerschat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elrevan.randommessage.strangerschat.R;
import com.elrevan.randommessage.strangerschat.application.MainApplication;

import app.strangers.common.core.dialog.LoadingDialog;
import app.strangers.common.core.manager.UserManager;
import app.util.PendingResult;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class LoginActivity extends AppCompatActivity {
    public ConstraintLayout maleOption, femaleOption;
    public ImageView maleImage, femaleImage;
    public ExtendedEditText usernameField;
    public TextFieldBoxes usernameBox;
    public Button startButton;
    /**
     * 1 means the male option is selected and 0 the female one, so the screen starts on male; each
     * click handler swaps the icons only when the choice actually changes.
     */
    public int selectedGender = 1;
    public LinearLayout adContainer;
    public AdView adView;
    public LoadingDialog.Builder loader;
    public Handler retryHandler;
    public Runnable retryRunnable;
    /**
     * Counts the checks of the login result for one attempt. Starting at 1 with maxRetries of 6,
     * the runnable runs six times: at 1500 ms, then every 500 ms. If the result never completes,
     * the fallback fires about 4000 ms after the tap.
     */
    public int retryCount = 1;
    public int maxRetries = 6;
    public SharedPreferences prefs = null;
    /**
     * Set on tap and cleared on both completion paths and in onPause; while it is true, further
     * taps start nothing.
     */
    public boolean connecting = false;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        maleOption = findViewById(R.id.maletch);
        femaleOption = findViewById(R.id.femaletch);
        maleImage = findViewById(R.id.maleimg);
        femaleImage = findViewById(R.id.femaleimg);
        adContainer = findViewById(R.id.fabbancontainer);
        usernameField = findViewById(R.id.user_name);
        usernameBox = findViewById(R.id.text_field_boxes);
        startButton = findViewById(R.id.ivLetsGO);
        startButton.setEnabled(true);
        usernameField.requestFocus();

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefs.edit();

        loader = new LoadingDialog.Builder(this);
        // The user cannot dismiss it, so it stays up until the polling runnable, onPause or
        // onDestroy dismisses it.
        loader.cancelable = false;


        maleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedGender != 1) {
                    selectedGender = 1;
                    maleImage.setImageResource(R.drawable.blue_tick);
                    femaleImage.setImageResource(R.drawable.blue_notticked);
                }
            }
        });

        femaleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedGender != 0) {
                    selectedGender = 0;
                    femaleImage.setImageResource(R.drawable.blue_tick);
                    maleImage.setImageResource(R.drawable.blue_notticked);
                }
            }
        });

        usernameBox.getEndIconImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameField.setText("");
            }
        });

        usernameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter's key-down is handled: it hides the soft keyboard and consumes the
                // event. Other keys, and Enter's key-up, return false so the field handles them
                // normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a name made of spaces passes through
                // to login.
                if (usernameField.getText().toString().equals("")) {
                    MainApplication.instance.showAlert(LoginActivity.this, "Username Requires", "Please enter username or nickname to meet the strangers.");
                } else if (MainApplication.instance.isNetworkConnected()) {
                    // Together with disabling the button, this stops repeated taps from starting
                    // overlapping logins and runnables.
                    if (!connecting) {
                        connecting = true;
                        startButton.setEnabled(false);
                        loader.show();

                        final PendingResult loginResult = UserManager.getInstance().login(usernameField.getText().toString(), LoginActivity.this);
                        // Created on the UI thread for each attempt and kept in a field so onPause
                        // and onDestroy can remove the queued runnable.
                        retryHandler = new Handler();
                        // Polls until the login task completes; after the last retry it logs in again and moves on anyway
                        retryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // A null loginResult counts as unfinished, so the fallback path runs
                                // after the last check.
                                if (loginResult == null || !loginResult.done) {
                                    // Trace: retryCount goes 1→2→3→4→5→6 across the first five
                                    // runs, and each run re-posts itself 500 ms later. On the
                                    // sixth run 6 is not below 6, so the else branch ends the
                                    // polling.
                                    if (retryCount < maxRetries) {
                                        retryCount++;
                                        retryHandler.postDelayed(retryRunnable, 500);
                                    } else {
                                        // The counter is reset here, on success and on pause,
                                        // so the next attempt again gets the full set of checks.
                                        retryCount = 1;
                                        if (retryHandler != null && retryRunnable != null) {
                                            retryHandler.removeCallbacks(retryRunnable);
                                        }
                                        UserManager.getInstance().login(usernameField.getText().toString(), LoginActivity.this);
                                        if (loader != null)
                                            loader.dismiss();
                                        connecting = false;
                                        startButton.setEnabled(true);
                                        Intent intentUsersonline = new Intent(LoginActivity.this, SearchActivity.class);
                                        // The name is read from the field when the runnable runs
                                        // and passed to SearchActivity under the key
                                        // self_username.
                                        intentUsersonline.putExtra("self_username", usernameField.getText().toString());
                                        startActivity(intentUsersonline);

                                    }
                                } else {
                                    // The login finished within the checks, so this resets the
                                    // counter, restores the button and navigates just as the
                                    // fallback does.
                                    retryCount = 1;
                                    if (loader != null)
                                        loader.dismiss();
                                    connecting = false;
                                    startButton.setEnabled(true);

                                    Intent intentUsersonline = new Intent(LoginActivity.this, SearchActivity.class);
                                    intentUsersonline.putExtra("self_username", usernameField.getText().toString());
                                    startActivity(intentUsersonline);
                                }
                            }
                        };
                        // The first check waits 1500 ms, longer than the 500 ms between later
                        // checks.
                        retryHandler.postDelayed(retryRunnable, 1500);
                    }




                } else {
                    MainApplication.instance.showAlert(LoginActivity.this, "Internet Requires!", "Internet requires to get connected..");
                }
            }
        });

        // Posted to the container's queue, so the ad is created after onCreate returns. On error
        // the container is left as it is.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                //Create the banner at run time using code and then add to view
                adView = new AdView(LoginActivity.this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
                adView.loadAd(
                        adView.buildLoadAdConfig()
                                .withAdListener(
                                        new AdListener() {
                                            @Override
                                            public void onError(Ad ad, AdError adError) {
                                            }

                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                // Clearing first leaves the container holding only
                                                // this banner.
                                                adContainer.removeAllViews();
                                                adContainer.addView(adView);
                                            }

                                            @Override
                                            public void onAdClicked(Ad ad) {
                                                // Ad clicked callback
                                            }

                                            @Override
                                            public void onLoggingImpression(Ad ad) {
                                                // Ad impression logged callback
                                            }
                                        })
                                .build());


            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the banner, then drops any queued check so the runnable cannot start
        // SearchActivity from a destroyed activity, and closes the dialog.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }

        if (loader != null)
            loader.dismiss();
    }

    @Override
    public void onPause() {
        // Leaving the screen drops the queued check, so a stale attempt never navigates, and the
        // button is re-enabled for a fresh tap.
        connecting = false;
        startButton.setEnabled(true);
        super.onPause();
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
        retryCount = 1;
        if (loader != null)
            loader.dismiss();
    }

    @Override
    public void onResume() {
        // Nothing is restored here; state was already reset in onPause, so the user taps start
        // again to retry.
        super.onResume();
    }
}
