/*
 * Receives the result of a WebRTC camera switch and mirrors the local preview only when the front
 * camera is now active. Switch errors are ignored.
 */
package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import org.webrtc.CameraVideoCapturer;

public class CameraSwitchObserver implements CameraVideoCapturer.CameraSwitchHandler {

    public final CallActivity activity;

    public CameraSwitchObserver(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        activity.localVideoView.setMirror(isFrontCamera);
    }

    @Override
    public void onCameraSwitchError(String s) {}
}
