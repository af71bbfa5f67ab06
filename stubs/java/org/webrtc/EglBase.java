// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// the shared rendering context. Each EglBase has its own handle; after release() its context
// reads 0 and renderers drop the frames they get.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public class EglBase {

    private static final AtomicLong nextHandle = new AtomicLong(1);

    public static class Context {
        volatile long handle;

        Context(long handle) {
            this.handle = handle;
        }

        public long getNativeEglContext() {
            return handle;
        }
    }

    private final Context context;

    private EglBase() {
        context = new Context(nextHandle.getAndIncrement());
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context.handle = 0;
    }
}
