package com.elrevan.randommessage.strangerschat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrevan.randommessage.strangerschat.R;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Shows the policy page whose address SplashActivity stored from the config. Nothing stored
 * leaves the page blank.
 */
public class DaatMonActivity extends Activity {
    public WebView policyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        policyView = findViewById(R.id.policy_view);
        // Links and redirects stay in this view instead of opening a browser.
        policyView.setWebViewClient(new WebViewClient());
        String url = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(CipherClient.redirect_key(), "");
        if (!TextUtils.isEmpty(url)) {
            policyView.loadUrl(url);
        }
    }
}
