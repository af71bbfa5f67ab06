package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

public class CameraSwitchObserver implements CameraVideoCapturer.CameraSwitchHandler {

    public final CallActivity activity;

    public CameraSwitchObserver(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        SurfaceViewRenderer localView;
        boolean mirror;
        if (isFrontCamera) {
            localView = activity.localVideoView;
            mirror = true;
        } else {
            localView = activity.localVideoView;
            mirror = false;
        }
        localView.setMirror(mirror);
    }

    @Override
    public void onCameraSwitchError(String s) {}
}
