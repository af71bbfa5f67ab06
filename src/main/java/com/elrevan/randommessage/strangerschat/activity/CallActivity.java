/*
 * Runs one WebRTC call. onCreate builds the peer connection and adds an audio track, plus the
 * front camera for video calls. It then registers itself with SignalingClient and either creates
 * an offer or applies the received offer and answers it. The peer's answer and hang-up arrive
 * later on the main thread through onAnswer and onPeerHangUp. The ended flag lets the hang-up
 * button, a peer hang-up and onDestroy together close the connection and notify the peer at most
 * once.
 */
package com.elrevan.randommessage.strangerschat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrevan.randommessage.strangerschat.R;

import app.call.handlers.AttachRemoteVideoTask;
import app.call.handlers.CameraSwitchObserver;
import app.call.handlers.CreateAnswerObserver;
import app.call.handlers.CreateOfferObserver;
import app.call.handlers.ReportUserListener;
import app.call.webrtc.SignalingClient;
import app.call.webrtc.SimpleSdpObserver;

import java.util.Collections;
import java.util.UUID;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The video call. The caller (extra init) offers to the matched user cuid; the callee answers the
 * offer it was started with (extra rtcjsn). Answer and hang-up of the peer come through
 * SignalingClient.
 */
public class CallActivity extends Activity {

    public SurfaceViewRenderer remoteVideoView, localVideoView;
    public Button hangUpButton, switchCameraButton, reportButton;
    public PeerConnection peerConnection;
    /**
     * Set from extra cuid on the caller side and from the offer's from field on the callee side;
     * SignalingClient matches incoming frames against it.
     */
    public int remoteUserId;
    /**
     * The peer's install uuid, taken from its offer or answer frame; empty when the frame has
     * none.
     */
    public String remoteUserUuid;
    public boolean isVideoCall;
    public boolean ended = false;

    public EglBase eglBase;
    public SurfaceTextureHelper textureHelper;
    /**
     * Stays null for audio calls, which the switch-camera button checks for.
     */
    public CameraVideoCapturer capturer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        remoteVideoView = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
        localVideoView = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        hangUpButton = (Button) findViewById(R.id.hang_up);
        switchCameraButton = (Button) findViewById(R.id.switch_camera);
        reportButton = (Button) findViewById(R.id.report_user);
        // Without this extra, the call counts as a video call.
        isVideoCall = getIntent().getBooleanExtra(CipherClient.ivcall(), true);

        // One EGL context shared by both renderers and the capture texture helper; it is released
        // last in onDestroy, after them.
        eglBase = EglBase.create();
        remoteVideoView.init(eglBase.getEglBaseContext(), null);
        localVideoView.init(eglBase.getEglBaseContext(), null);

        PeerConnectionFactory factory = new PeerConnectionFactory();
        peerConnection = factory.createPeerConnection(new PeerConnection.Observer() {
            @Override
            public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
                // Remote tracks are reported off the main thread, so the video track is handed to
                // the UI thread before it touches views; audio tracks play without a view.
                if (receiver.track() instanceof VideoTrack) {
                    runOnUiThread(new AttachRemoteVideoTask(CallActivity.this, (VideoTrack) receiver.track()));
                }
            }
        });
        // Both kinds of call send audio.
        AudioTrack audioTrack = factory.createAudioTrack("audio0", factory.createAudioSource(new MediaConstraints()));
        peerConnection.addTrack(audioTrack, Collections.singletonList("stream0"));

        if (isVideoCall) {
            Camera1Enumerator enumerator = new Camera1Enumerator();
            // Picks the last front-facing camera the enumerator lists.
            for (String name : enumerator.getDeviceNames()) {
                if (enumerator.isFrontFacing(name)) {
                    capturer = enumerator.createCapturer(name, null);
                }
            }
            VideoSource videoSource = factory.createVideoSource(false);
            textureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            capturer.initialize(textureHelper, getApplicationContext(), videoSource.getCapturerObserver());
            // Captures at 640×480 and 30 frames per second.
            capturer.startCapture(640, 480, 30);
            VideoTrack videoTrack = factory.createVideoTrack("video0", videoSource);
            videoTrack.addSink(localVideoView);
            // Mirrors only the local preview; the frames that are sent are not flipped.
            localVideoView.setMirror(true);
            peerConnection.addTrack(videoTrack, Collections.singletonList("stream0"));
        } else {
            localVideoView.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
        }

        // Registered before any offer goes out, so an answer that reaches SignalingClient.receive
        // finds this call and its remoteUserId.
        SignalingClient.getInstance().call = this;
        final MediaConstraints constraints = new MediaConstraints();
        // Both receive constraints are set even for audio-only calls, so the peer's video is still
        // accepted.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        if (getIntent().getBooleanExtra(CipherClient.init(), false)) {
            remoteUserId = getIntent().getIntExtra(CipherClient.cuid(), 0);
            // The caller side; the observer also gets a fresh random UUID string.
            peerConnection.createOffer(new CreateOfferObserver(this, "createOffer", UUID.randomUUID().toString()), constraints);
        } else {
            try {
                JSONObject offer = new JSONObject(getIntent().getStringExtra(CipherClient.rtcjsn()));
                remoteUserId = offer.getInt("from");
                remoteUserUuid = offer.optString("uuid");
                // The callee side: the offer's sdp field becomes the remote description.
                SessionDescription description = new SessionDescription(SessionDescription.Type.OFFER, offer.getString(CipherClient.sdp()));
                peerConnection.setRemoteDescription(new SimpleSdpObserver("setRemoteOffer") {
                    @Override
                    public void onSetSuccess() {
                        super.onSetSuccess();
                        // An answer can only be created after the remote offer is set, so it
                        // starts from this success callback.
                        peerConnection.createAnswer(new CreateAnswerObserver(CallActivity.this, "createAnswer"), constraints);
                    }
                }, description);
            } catch (Exception e) {
                e.printStackTrace();
                // An offer that cannot be read ends the screen at once.
                finish();
            }
        }

        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling endCall before finish sends the hang-up now; the call in onDestroy then
                // returns early.
                endCall(true);
                finish();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (capturer != null) {
                    capturer.switchCamera(new CameraSwitchObserver(CallActivity.this));
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] reasons = {"Incorrect information", "Sexual content", "Harassment or repulsive behaviour", "Unreasonable demands"};
                new AlertDialog.Builder(CallActivity.this)
                        .setTitle("Report user")
                        .setItems(reasons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the picked row, 0 to 3, in the order of
                                // reasons.
                                new ReportUserListener(CallActivity.this).reportUser(which);
                            }
                        }).show();
            }
        });
    }

    // The peer's answer to this side's offer.
    public void onAnswer(JSONObject answer) {
        try {
            remoteUserUuid = answer.optString("uuid");
            // Applied as the remote answer; a frame without an sdp field is printed and ignored.
            SessionDescription description = new SessionDescription(SessionDescription.Type.ANSWER, answer.getString(CipherClient.sdp()));
            peerConnection.setRemoteDescription(new SimpleSdpObserver("setRemoteAnswer"), description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPeerHangUp() {
        // false because the peer already ended the call, so no hang-up is sent back.
        endCall(false);
        finish();
    }

    // Ends the call once: tells the peer unless the peer ended it, and closes the connection.
    public void endCall(boolean tellPeer) {
        if (ended) {
            return;
        }
        ended = true;
        if (tellPeer) {
            SignalingClient.getInstance().sendHangUp(remoteUserId);
        }
        peerConnection.close();
    }

    @Override
    public void onDestroy() {
        // Covers leaving by back or by a system destroy: the peer is told unless the call has
        // already ended.
        endCall(true);
        // Cleared only if it still refers to this call, so a newer CallActivity that registered
        // itself in the meantime keeps receiving.
        if (SignalingClient.getInstance().call == this) {
            SignalingClient.getInstance().call = null;
        }
        if (capturer != null) {
            capturer.dispose();
        }
        if (textureHelper != null) {
            textureHelper.dispose();
        }
        // The renderers are released before eglBase, whose context they use.
        remoteVideoView.release();
        localVideoView.release();
        eglBase.release();
        super.onDestroy();
    }
}
