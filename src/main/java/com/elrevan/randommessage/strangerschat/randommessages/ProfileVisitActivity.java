/*
 * Reads the peer's name, gender code and country code from the extras "nm", "gndr" and "ctr". It
 * then fills the name, picks the gender icon and, only when a country code is given, shows the
 * matching flag and country name.
 */
package com.elrevan.randommessage.strangerschat.randommessages;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevan.randommessage.strangerschat.R;

import lib.countrypicker.Country;

/** The chat peer's profile: name, gender icon and country from MessagesActivity's extras. */
public class ProfileVisitActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_visit);
        String name = getIntent().getStringExtra("nm");
        String gender = getIntent().getStringExtra("gndr");
        String country = getIntent().getStringExtra("ctr");

        ((TextView) findViewById(R.id.visit_name)).setText(name);
        // As in MessagesActivity, only "1" shows the boy icon.
        ((ImageView) findViewById(R.id.visit_gender)).setImageResource(
                "1".equalsIgnoreCase(gender) ? R.drawable.new_boy : R.drawable.new_girl);
        // A null or empty country code leaves the flag and country views as the layout defines
        // them.
        if (!TextUtils.isEmpty(country)) {
            ImageView flag = findViewById(R.id.visit_flag);
            TextView countryName = findViewById(R.id.visit_country);
            // Codes are compared ignoring case, so "us" matches "US". The loop does not stop at a
            // match, so if two entries shared a code the later one would win; with no match
            // nothing changes.
            for (Country item : Country.getAllCountries()) {
                if (country.equalsIgnoreCase(item.code)) {
                    flag.setVisibility(View.VISIBLE);
                    flag.setImageResource(item.flag);
                    countryName.setText(item.name);
                }
            }
        }
    }
}
