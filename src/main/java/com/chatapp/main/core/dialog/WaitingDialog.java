/*
 * A dialog without a title, built from the dialog_waiting layout; its waiting_ok button only
 * dismisses it and starts nothing else.
 */
package com.chatapp.main.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elrevan.randommessage.strangerschat.R;

/**
 * Shown instead of a search once the free chats are used up.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        findViewById(R.id.waiting_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
