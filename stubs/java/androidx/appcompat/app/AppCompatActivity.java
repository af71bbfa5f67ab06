// Stand-in for the AppCompat library (androidx.appcompat), which no reachable registry serves:
// the platform Activity with the one AppCompat member the app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
