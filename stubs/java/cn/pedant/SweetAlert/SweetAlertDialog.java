// Stand-in for the sweet-alert-dialog library (cn.pedant.SweetAlert), which no reachable registry
// serves: a dialog showing a title, a text and an OK button that closes it. Type 1 (ERROR_TYPE)
// shows the title in red.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    public static final int ERROR_TYPE = 1;

    private final int alertType;
    private String titleText;
    private String contentText;
    private TextView titleView;
    private TextView contentView;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(text);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(titleText);
        // The library marks ERROR_TYPE with an animated red cross icon instead, leaving the
        // title's color alone.
        if (alertType == ERROR_TYPE) {
            titleView.setTextColor(Color.RED);
        }
        layout.addView(titleView);

        contentView = new TextView(context);
        contentView.setPadding(0, padding / 2, 0, padding / 2);
        contentView.setText(contentText);
        layout.addView(contentView);

        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library's confirm button also dismisses, with an animation, unless a confirm
                // listener is set.
                dismiss();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
    }
}
