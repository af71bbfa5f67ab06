package com.elrevan.randommessage.strangerschat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's example: runs the app under Robolectric, its host. It binds paho's MQTT service as
 * Android would, launches the manifest's launcher activity, lets the clock run, starts each
 * activity the app starts, and writes a PNG of each screen (and of a dialog it shows) under
 * target/screens/. On a screen that stays, it does what -Dtaps says in turn (comma separated):
 * "id" taps that view (a text's link where it has one), "id=text" types text into it.
 * Start the backend stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        String[] taps = System.getProperty("taps", "").split(",");
        new File("target/screens").mkdirs();
        int tap = 0;
        for (int screen = 0; next != null && screen < 10; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = settle(activity);
            String name = screen + "-" + activity.getClass().getSimpleName();
            draw(activity.getWindow().getDecorView(), name);
            while (next == null && tap < taps.length && !taps[tap].isEmpty()) {
                String[] step = taps[tap++].split("=", 2);
                View view = activity.findViewById(activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()));
                CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
                ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
                if (step.length == 2) {
                    ((TextView) view).setText(step[1]);
                } else if (links.length > 0) {
                    links[0].onClick(view);
                } else {
                    view.performClick();
                }
                next = settle(activity);
                draw(activity.getWindow().getDecorView(), name + "-after-" + step[0]);
            }
        }
    }

    static Dialog drawn;

    /** Lets the clock run up to five seconds, until the activity starts another of this app. */
    static Intent settle(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 20 && (next = nextInApp(activity)) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != drawn) {
            drawn = dialog;
            draw(dialog.getWindow().getDecorView(), "dialog-" + SystemClock.uptimeMillis());
        }
        return next;
    }

    static void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + png);
    }

    /** The next activity of this app that the activity started; what Android shows outside it is only named. */
    static Intent nextInApp(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                return next;
            }
            System.out.println("Outside the app: " + next);
        }
        return null;
    }
}
