package com.elrevan.randommessage.strangerschat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's example: runs the app under Robolectric, its host. It launches the manifest's launcher
 * activity, lets the clock run, starts each activity the app starts as Android would, taps the
 * views named in -Dtaps (ids, comma separated, one on each screen that stays), and writes a PNG of each
 * screen it shows under target/screens/. Start the backend stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        String[] taps = System.getProperty("taps", "").split(",");
        File dir = new File("target/screens");
        dir.mkdirs();
        int tap = 0;
        for (int screen = 0; next != null && screen < 10; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 20 && (next = nextInApp(activity)) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + png);
            if (next == null && tap < taps.length && !taps[tap].isEmpty()) {
                View view = activity.findViewById(activity.getResources().getIdentifier(taps[tap++], "id", activity.getPackageName()));
                // A person taps a text's link where it has one, else the view itself.
                ClickableSpan[] links = view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                        ? ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).getText().length(), ClickableSpan.class)
                        : new ClickableSpan[0];
                if (links.length > 0) {
                    links[0].onClick(view);
                } else {
                    view.performClick();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                next = nextInApp(activity);
            }
        }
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
