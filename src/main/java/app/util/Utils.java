package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers the screens share: a null check, the app's string preferences, the emoji
 * popup's keyboard condition, a toast, the network state and a message time.
 */
public class Utils {

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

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

    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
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
