// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// a camera capturer. Once initialized with a helper (its thread) and the observer of a
// VideoSource, startCapture(width, height, fps) sends a frame of that size, turned by the
// camera's orientation, every 1000/fps ms until stopCapture(); switchCamera flips between the
// front and the back camera and reports the new side.
package org.webrtc;

import android.content.Context;
import android.os.Handler;

/**
 * Sends frames from a Handler timer instead of from camera hardware. Unlike the library, where
 * CameraVideoCapturer is an interface that camera capturers implement, this is a concrete class,
 * and its stopCapture declares no InterruptedException.
 */
public class CameraVideoCapturer {

    public interface CameraSwitchHandler {

        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    public interface CameraEventsHandler {

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    private final Camera1Enumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private volatile String deviceName;
    private Handler handler;
    private CapturerObserver capturerObserver;
    private volatile boolean capturing;
    private boolean firstFrameSent;
    private int width;
    private int height;
    private long frameIntervalMs;

    private final Runnable captureFrame = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            capturerObserver.onFrameCaptured(new VideoFrame(width, height, Camera1Enumerator.orientation(deviceName)));
            if (!firstFrameSent) {
                firstFrameSent = true;
                if (eventsHandler != null) {
                    eventsHandler.onFirstFrameAvailable();
                }
            }
            handler.postDelayed(this, frameIntervalMs);
        }
    };

    CameraVideoCapturer(Camera1Enumerator enumerator, String deviceName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.handler = surfaceTextureHelper.getHandler();
        this.capturerObserver = capturerObserver;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (handler == null) {
            throw new IllegalStateException("CameraVideoCapturer must be initialized before startCapture");
        }
        if (capturing) {
            return;
        }
        this.width = width;
        this.height = height;
        // Frames come on a fixed timer. At 30 fps the interval is 1000/30 = 33 ms. A rate of 0 or
        // below counts as 1 fps (1000 ms), and a rate above 1000 gives 1 ms.
        this.frameIntervalMs = Math.max(1, 1000 / Math.max(1, framerate));
        capturing = true;
        firstFrameSent = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
        capturerObserver.onCapturerStarted(true);
        handler.post(captureFrame);
    }

    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        handler.removeCallbacks(captureFrame);
        capturerObserver.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    public void switchCamera(CameraSwitchHandler switchHandler) {
        boolean front = !enumerator.isFrontFacing(deviceName);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) == front) {
                deviceName = name;
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchDone(front);
                }
                return;
            }
        }
        if (switchHandler != null) {
            switchHandler.onCameraSwitchError("No camera to switch to.");
        }
    }

    public void dispose() {
        stopCapture();
    }
}
