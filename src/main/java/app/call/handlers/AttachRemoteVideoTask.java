/*
 * Runnable that makes the call screen's remote video view visible and routes frames of a remote
 * WebRTC video track into it. Because it changes views, it has to run on the main thread.
 */
package app.call.handlers;

import android.view.View;

import com.elrevan.randommessage.strangerschat.activity.CallActivity;

import org.webrtc.VideoTrack;

public class AttachRemoteVideoTask implements Runnable {

    public final CallActivity activity;
    public final VideoTrack remoteTrack;

    public AttachRemoteVideoTask(CallActivity activity, VideoTrack remoteTrack) {
        this.activity = activity;
        this.remoteTrack = remoteTrack;
    }

    @Override
    public void run() {
        try {
            activity.remoteVideoView.setVisibility(View.VISIBLE);
            // The view is made visible before it is added as a sink, so the first frames are drawn
            // into a view that is already showing. Any exception is printed and swallowed.
            remoteTrack.addSink(activity.remoteVideoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
