// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// a view that renders the frames of the tracks it is added to as a sink. Between init() and
// release() it takes frames, reports the first one and each change of size to its events, and
// keeps whether the picture is mirrored (getMirror()). It draws no pixels.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private EglBase.Context eglContext;
    private RendererCommon.RendererEvents rendererEvents;
    private volatile boolean mirror;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        eglContext = sharedContext;
        rendererEvents = events;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean getMirror() {
        return mirror;
    }

    public synchronized void release() {
        eglContext = null;
        rendererEvents = null;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (eglContext == null || eglContext.getNativeEglContext() == 0) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (rendererEvents != null) {
                rendererEvents.onFirstFrameRendered();
            }
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            if (rendererEvents != null) {
                rendererEvents.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
    }
}
