package app.call.webrtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Observer of one description step, named by observerId in the log. Subclasses act on a created
 * description; failures are logged.
 */
public class SimpleSdpObserver implements SdpObserver {

    public static final String TAG = "SdpObserver";

    public final String observerId;

    public SimpleSdpObserver(String observerId) {
        this.observerId = observerId;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(TAG, observerId + ": created " + sessionDescription.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(TAG, observerId + ": set");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(TAG, observerId + ": create failed: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(TAG, observerId + ": set failed: " + error);
    }
}
