// Stand-in for an emoji keyboard library, which no reachable registry serves in the form the app
// calls: the receiver of InputMethodManager.showSoftInput's result. When the keyboard is shown
// and the popup waits for it, the popup opens; the keyboard listeners of the popup hear of it.
package lib.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public class EmojiResultReceiver extends ResultReceiver {

    public EmojiPopup popup;

    public EmojiResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        EmojiPopup popup = this.popup;
        if (popup == null) {
            return;
        }
        if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
            if (popup.onKeyboardOpen != null) {
                popup.onKeyboardOpen.run();
            }
            if (popup.showWhenKeyboardOpens) {
                popup.showWhenKeyboardOpens = false;
                popup.showAtBottom();
            }
        } else if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
            if (popup.onKeyboardClose != null) {
                popup.onKeyboardClose.run();
            }
        }
    }
}
