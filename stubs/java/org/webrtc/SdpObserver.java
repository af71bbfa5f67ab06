// Stand-in for the WebRTC Android library (org.webrtc), which no reachable registry serves:
// the callbacks of creating and setting session descriptions.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
