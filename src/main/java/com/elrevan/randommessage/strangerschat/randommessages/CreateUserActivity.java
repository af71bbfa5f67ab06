/*
 * Profile form where the user enters a name and picks a gender and a country, saved as the
 * preferences "nm", "gndr" and "ctr". onCreate wires the views, restores any saved values and
 * starts loading a Facebook interstitial. The done button requires a name and a country. With a
 * loaded ad, it shows a loading dialog, shows the ad 2250 ms later and saves when the ad is
 * dismissed; otherwise it saves at once. Both paths end with finish, and onPause and onDestroy
 * cancel the pending ad step and the dialog.
 */
package com.elrevan.randommessage.strangerschat.randommessages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elrevan.randommessage.strangerschat.R;
import com.elrevan.randommessage.strangerschat.application.MainApplication;

import app.strangers.common.core.dialog.LoadingDialog;
import app.util.Utils;
import lib.countrypicker.Country;
import lib.countrypicker.CountryPicker;
import lib.countrypicker.CountryPickerListener;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class CreateUserActivity extends AppCompatActivity {
    public ImageView doneButton;
    public ExtendedEditText nameInput;
    public TextFieldBoxes textFieldBoxes;
    public ConstraintLayout maleLayout;
    public ConstraintLayout femaleLayout;
    public ImageView maleImage;
    public ImageView femaleImage;
    /**
     * 1 marks the male choice and 0 the female; the value is saved as the string "1" or "0" and
     * read back from it.
     */
    public int gender = 1;

    /**
     * Holds the picked country's code, not its name; empty means none chosen, which blocks saving.
     */
    public String country = "";
    public InterstitialAd interstitialAd;
    public Handler handler;
    public LoadingDialog.Builder loadingDialog;
    /**
     * Kept as a field so that onPause and onDestroy can remove exactly this delayed ad step.
     */
    public Runnable pendingRunnable;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile_activity);
        nameInput = findViewById(R.id.user_name);
        textFieldBoxes = findViewById(R.id.text_field_boxes);
        maleLayout = findViewById(R.id.maletch);
        femaleLayout = findViewById(R.id.femaletch);
        maleImage = findViewById(R.id.maleimg);
        femaleImage = findViewById(R.id.femaleimg);
        doneButton = findViewById(R.id.done);
        maleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a change of choice swaps the tick images; tapping the option already chosen
                // does nothing.
                if (gender != 1) {
                    gender = 1;
                    maleImage.setImageResource(R.drawable.blue_tick);
                    femaleImage.setImageResource(R.drawable.blue_notticked);
                }


            }
        });
        femaleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gender != 0) {
                    gender = 0;
                    femaleImage.setImageResource(R.drawable.blue_tick);
                    maleImage.setImageResource(R.drawable.blue_notticked);
                }


            }
        });
        // The same id is looked up again, so this yields the view found earlier.
        textFieldBoxes = findViewById(R.id.text_field_boxes);
        textFieldBoxes.requestFocus();
        nameInput.setOnKeyListener((v, keyCode, e) -> {
            // If the event is a key-down event on the "enter" button
            if ((e.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Hide the soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                // Returning true consumes the Enter key-down; any other key returns false and is
                // handled normally.
                return true;
            }
            return false;
        });
        // Saved values seed the form; the gender default "1" matches the field's starting value,
        // so a first visit leaves gender at 1.
        String name = Utils.getPreference(this, "nm", "");
        String genderSAved = Utils.getPreference(this, "gndr", "1");
        country = Utils.getPreference(this, "ctr", "");

        //Facebook Ads
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fanintid));
        // Loading starts here so the ad may be ready when done is tapped, where isAdLoaded is
        // checked.
        interstitialAd.loadAd();
        interstitialAd.buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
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

        try {
            // Because the restore runs inside try, a failure here only prints a trace and the rest
            // of onCreate still runs.
            if (!TextUtils.isEmpty(name)) {
                nameInput.setText(name);

            }
            if (!TextUtils.isEmpty(genderSAved)) {

                // Only "1" (in any case) restores male; any other non-empty value, such as "0",
                // restores female. Since gender starts at 1, restoring "1" changes no images, and
                // the initial ticks come from the layout.
                if (genderSAved.equalsIgnoreCase("1")) {

                    if (gender != 1) {
                        gender = 1;
                        maleImage.setImageResource(R.drawable.blue_tick);
                        femaleImage.setImageResource(R.drawable.blue_notticked);
                    }


                } else {

                    if (gender != 0) {
                        gender = 0;
                        femaleImage.setImageResource(R.drawable.blue_tick);
                        maleImage.setImageResource(R.drawable.blue_notticked);
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is captured at tap time and saved as is; TextUtils.isEmpty rejects only
                // a zero-length string, so a name of spaces passes.
                final String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    MainApplication.instance.showAlert(CreateUserActivity.this, "Enter Name", "Enter your original Name to create profile");

                } else {

                    if (TextUtils.isEmpty(country)) {
                        MainApplication.instance.showAlert(CreateUserActivity.this, "Select Country", "Select your country where do you belong in");
                    } else {
                        //Facebook Ads

                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                            // With an ad ready, a non-cancelable loading dialog covers the screen
                            // first, and pendingRunnable shows the ad 2250 ms later.
                            loadingDialog = new LoadingDialog.Builder(CreateUserActivity.this);
                            loadingDialog.cancelable = false;
                            loadingDialog.show();

                            handler = new Handler();
                            pendingRunnable = new Runnable() {
                                public void run() {
                                    if (loadingDialog != null)
                                        loadingDialog.dismiss();
                                    interstitialAd.show();
                                    // The listener passed in this loadAd call is the one whose
                                    // onInterstitialDismissed saves the profile and finishes, so
                                    // saving waits for the ad to close.
                                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {

                                            // gender and country are read when the ad closes, not
                                            // when done was tapped, and both are stored as
                                            // strings.
                                            Utils.putPreference(CreateUserActivity.this, "nm", name);
                                            Utils.putPreference(CreateUserActivity.this, "gndr", "" + gender);
                                            Utils.putPreference(CreateUserActivity.this, "ctr", "" + country);
                                            finish();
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
                                }
                            };
                            handler.postDelayed(pendingRunnable, 2250);


                        } else {
                            // Without a loaded ad, the profile is saved and the screen closes
                            // right away, with no dialog.
                            Utils.putPreference(CreateUserActivity.this, "nm", name);
                            Utils.putPreference(CreateUserActivity.this, "gndr", "" + gender);
                            Utils.putPreference(CreateUserActivity.this, "ctr", "" + country);
                            finish();
                        }


                    }
                }


            }
        });

        LinearLayout countryLayout = findViewById(R.id.country);
        ImageView flags = findViewById(R.id.flag);
        TextView countryTxt = findViewById(R.id.counrty);


        try {
            // The saved code is compared case-insensitively with every known country, and a match
            // shows that country's flag and name. The loop does not stop at a match, so if codes
            // repeat, the last match is shown.
            if (!TextUtils.isEmpty(country)){

                for (Country t : Country.getAllCountries()) {
                    if (country.equalsIgnoreCase(t.code)) {
                        flags.setVisibility(View.VISIBLE);
                        flags.setImageResource(t.flag);
                        countryTxt.setText(t.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        countryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                CountryPicker picker =
                        new CountryPicker();

                Bundle mBundle = new Bundle();
                mBundle.putString("dialogTitle", "Select Country");
                picker.setArguments(mBundle);

                picker.listener = new CountryPickerListener() {
                    // A tap in the picker: the pick is shown and saved with the profile.
                    @Override
                    public void onSelectCountry(String name, String code, int flagDrawableResID) {
                        // Only the code goes into country; the name and flag are just displayed.
                        // The code is what gets saved under "ctr" and matched on the next visit.
                        country = code;
                        flags.setVisibility(View.VISIBLE);
                        flags.setImageResource(flagDrawableResID);
                        countryTxt.setText(name);
                    }


                };
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");

            }
        });


        textFieldBoxes.getEndIconImageButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The end icon of the text box clears the name field.
                nameInput.setText("");

            }
        });

    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy; then the delayed step and the dialog are
        // cleared so neither runs against a finished activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during the 2250 ms wait cancels the ad step and dismisses the dialog.
        // Nothing is saved, and tapping done again starts the flow over.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up button acts like Back and leaves without saving.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
