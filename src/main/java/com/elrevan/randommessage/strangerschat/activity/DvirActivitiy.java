/*
 * Home screen that asks at run time for the camera and microphone when either is missing and wires
 * three buttons to the video-chat login, the text-chat search and the text-chat profile screens.
 * The system returns the user's answer through onRequestPermissionsResult, which shows one dialog
 * offering Settings or Cancel when any permission is refused. The buttons are wired whether or not
 * the permissions were granted.
 */
package com.elrevan.randommessage.strangerschat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.elrevan.randommessage.strangerschat.R;
import com.elrevan.randommessage.strangerschat.randommessages.CreateUserActivity;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import app.call.handlers.DismissDialogListener;
import app.call.handlers.OpenSettingsListener;

/**
 * Home screen: asks for the camera and microphone a video call needs and leads to the video chat,
 * the text chat and the text-chat profile.
 */
public class DvirActivitiy extends Activity {

    /**
     * Entry point for other activities; the hub needs no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DvirActivitiy.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvir);

        // Below API 23 the permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23
                && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are asked even when only one is missing; onRequestPermissionsResult
            // treats any request code the same way.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
        }

        // The video chat opens LoginActivity first rather than a call screen.
        findViewById(R.id.btn_video_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DvirActivitiy.this, LoginActivity.class));
            }
        });
        findViewById(R.id.btn_text_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DvirActivitiy.this, SearchingChat.class));
            }
        });
        findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DvirActivitiy.this, CreateUserActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: results {DENIED, GRANTED} show the dialog once, while an empty array, as from
        // an interrupted request, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setTitle("Permissions needed")
                        .setMessage("Video chat needs the camera and the microphone. Allow both in Settings.")
                        .setPositiveButton("Settings", new OpenSettingsListener(this))
                        .setNegativeButton("Cancel", new DismissDialogListener(this))
                        .show();
                // Returning after the first refusal keeps a second denied result from stacking a
                // second dialog.
                return;
            }
        }
    }
}
