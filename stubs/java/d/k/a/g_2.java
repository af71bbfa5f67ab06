// Stand-in for an emoji keyboard library (obfuscated package d.k.a), which no reachable registry
// serves: the receiver of InputMethodManager.showSoftInput's result. When the keyboard is shown
// and the popup b waits for it, the popup opens; the keyboard listeners of b hear of it.
package d.k.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public class g_2 extends ResultReceiver {

    public e_2 b;

    public g_2(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        e_2 popup = b;
        if (popup == null) {
            return;
        }
        if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
            if (popup.n != null) {
                popup.n.run();
            }
            if (popup.h) {
                popup.h = false;
                popup.c();
            }
        } else if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
            if (popup.o != null) {
                popup.o.run();
            }
        }
    }
}
