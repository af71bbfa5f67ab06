package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers the screens share: the app's string preferences, the emoji popup's keyboard
 * condition and a message time.
 */
public class Utils {

    public static String getPreference(Context context, String key, String def) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putPreference(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * True when the keyboard would open as a full-screen editor (landscape) and the field does not
     * already ask for IME_FLAG_NO_EXTRACT_UI, so the caller has to add that flag.
     */
    public static boolean needsNoExtractUi(Context context, EditText editText) {
        if ((editText.getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A time in milliseconds, as a string, shown as a time of day; "" when it is not a number. */
    public static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
