/*
 * Application class that initializes the Audience Network ads SDK and exposes itself through the
 * static instance field, together with a connectivity check and a helper that shows a
 * SweetAlertDialog on a given activity.
 */
package com.elrevan.randommessage.strangerschat.application;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.AudienceNetworkAds;

import app.chat.core.util.base.BaseApplication;

public class MainApplication extends BaseApplication {

    public static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);

        // Set after the SDK init; screens such as CreateUserActivity reach showAlert through this
        // field.
        instance = this;
    }
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();

    }
    public void showAlert(Activity context, String title, String content) {
        new SweetAlertDialog(context, 1)
                .setTitleText(title)
                .setContentText(content)
                .show();
    }



}
