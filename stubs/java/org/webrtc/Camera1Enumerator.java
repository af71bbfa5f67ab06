// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// the cameras. This stand-in's camera rig has a back camera and a front camera, named the way
// the library names them ("Camera <index>, Facing <side>, Orientation <degrees>").
package org.webrtc;

public class Camera1Enumerator {

    static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"
    };

    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        for (String name : DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                return new CameraVideoCapturer(this, deviceName, eventsHandler);
            }
        }
        return null;
    }

    static int orientation(String deviceName) {
        return Integer.parseInt(deviceName.substring(deviceName.lastIndexOf(' ') + 1));
    }
}
