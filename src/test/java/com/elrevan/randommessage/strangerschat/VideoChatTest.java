/*
 * Drives the video-chat flow under Robolectric, from hub to LoginActivity, SearchActivity and
 * CallActivity, against StandInBackend's HTTP API and its WebSocket signaling relay. setUp stores
 * the relay address the app reads, resets the SocketManager and the Volley queue, records each
 * finished request in the sent list, and empties the backend's waiting list. Peer is the other
 * phone: it logs in over HTTP, registers its uid on the relay and collects the frames it receives.
 * The helpers build up state in order (searchScreen logs in and opens search, tapSearch starts a
 * search, callerIntent and calleeCall reach a call), leaving controllers in fields that tests and
 * tearDown use.
 */
package com.elrevan.randommessage.strangerschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elrevan.randommessage.strangerschat.Waits.dialogShows;
import static com.elrevan.randommessage.strangerschat.Waits.idle;
import static com.elrevan.randommessage.strangerschat.Waits.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.chatapp.main.core.dialog.WaitingDialog;
import com.chatapp.main.core.socket.SocketManager;
import com.elrevan.randommessage.strangerschat.activity.CallActivity;
import com.elrevan.randommessage.strangerschat.activity.DvirActivitiy;
import com.elrevan.randommessage.strangerschat.activity.LoginActivity;
import com.elrevan.randommessage.strangerschat.activity.SearchActivity;
import com.facebook.ads.InterstitialAd;

import app.chat.core.base.common.Globals;
import app.util.crypto.CipherUtil;
import backend.StandInBackend;
import lib.common.net.requests.RequestQueueProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video-chat jobs: log in, search, the gates, receiving and making a call, reporting in a call. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    // What the other phone's stand-in offers and answers: an audio and a video track it sends.
    static final String PEER_SDP = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\na=msid:peer peer-audio\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\na=msid:peer peer-video\r\n";

    /**
     * prefs is the package-named store holding counters and addresses; defaults is the default
     * store, where a successful login writes user_id.
     */
    SharedPreferences prefs, defaults;
    /**
     * Volley's finished-request listener appends every request here, from the queue's thread;
     * sent(path) looks requests up by URL ending.
     */
    final List<Request<?>> sent = new CopyOnWriteArrayList<>();
    final List<Peer> peers = new ArrayList<>();
    /**
     * Set by searchScreen and by the call helpers, so tests can pause, resume or read the screens
     * and tearDown can destroy the call.
     */
    ActivityController<SearchActivity> search;
    ActivityController<CallActivity> call;

    @Before
    public void setUp() throws Exception {
        StandInBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.elrevan.randommessage.strangerschat", 0);
        defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The signaling address as the config stores it.
        prefs.edit().putString(CipherClient.vcptcc(), CipherUtil.encrypt(CipherClient.get("rtc"))).commit();
        // Clears the singleton's socket so tapSearch's wait for a non-null socket sees one made in
        // this test.
        SocketManager.getInstance().disconnect();
        // Stopping and clearing the static queue makes getQueue build a fresh one, so the listener
        // below sees only this test's requests.
        if (RequestQueueProvider.queue != null) {
            RequestQueueProvider.queue.stop();
            RequestQueueProvider.queue = null;
        }
        RequestQueueProvider.getQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(sent::add);
        // Nobody is waiting for a video partner when a test starts.
        String drain = "drain" + UUID.randomUUID();
        // Repeats the search under a throwaway uid until its data array comes back empty, then
        // sends the ncurld request for that uid so it doesn't stay waiting itself.
        while (api(CipherClient.ncurlg(), "uid", drain, "uname", "d").getJSONArray("data").length() > 0) {
        }
        api(CipherClient.ncurld(), "uid", drain);
    }

    @After
    public void tearDown() {
        InterstitialAd.fill = false;
        // Closing every peer's socket keeps its relay registration from carrying into the next
        // test.
        peers.forEach(WebSocketClient::close);
        if (call != null) {
            call.destroy();
        }
    }

    @Test
    public void loginSwapsTheTicksAndOpensSearchWithTheIdTheBackendGave() throws Exception {
        DvirActivitiy hub = Robolectric.buildActivity(DvirActivitiy.class).setup().get();
        // Drops the first intent the hub started so the next one read is the video button's.
        shadowOf(hub).getNextStartedActivity();
        hub.findViewById(R.id.btn_video_chat).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();

        login.femaleOption.performClick();
        assertEquals(0, login.selectedGender);
        assertEquals(R.drawable.blue_tick, drawable(login.femaleImage));
        assertEquals(R.drawable.blue_notticked, drawable(login.maleImage));
        login.maleOption.performClick();
        assertEquals(1, login.selectedGender);
        assertEquals(R.drawable.blue_tick, drawable(login.maleImage));
        assertEquals(R.drawable.blue_notticked, drawable(login.femaleImage));

        // The probe login takes the current id; the app's own login must then get the next one,
        // for example 7 for the probe and 8 stored as user_id.
        int before = api(CipherClient.login(), "uname", "x", "uuid", "x").getInt("id");
        login.usernameField.setText("Ann");
        login.startButton.performClick();
        assertTrue(login.loader.dialog.isShowing());
        assertFalse(login.startButton.isEnabled());
        Waits.until("the login", () -> defaults.contains("user_id"));
        assertEquals(before + 1, defaults.getInt("user_id", 0));
        // The login goes out with the name and this install's uuid as request headers.
        Request<?> asked = sent(CipherClient.login());
        assertEquals("Ann", asked.getHeaders().get("uname"));
        assertEquals(Globals.uuid, asked.getHeaders().get("uuid"));

        // The search screen starts 1500 ms after the login, and only then are the loader hidden
        // and the button enabled again.
        idle(1500);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", next.getStringExtra("self_username"));
        assertFalse(login.loader.dialog.isShowing());
        assertTrue(login.startButton.isEnabled());
    }

    @Test
    public void loginRefusesAnEmptyNameAndAMissingNetworkAndSendsNothing() throws Exception {
        // An empty name stops at "Username Requires" and no network at "Internet Requires!"; even
        // 5000 ms later nothing was sent, the loader was never created and no screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.startButton.performClick();
        assertTrue(dialogShows("Username Requires"));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        login.usernameField.setText("Bo");
        login.startButton.performClick();
        assertTrue(dialogShows("Internet Requires!"));

        idle(5000);
        assertTrue(sent.isEmpty());
        assertNull(login.loader.dialog);
        assertFalse(defaults.contains("user_id"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginThatDoesNotFinishByTheLastCheckMovesOnAllTheSame() throws Exception {
        // Port 1 on the loopback takes no connection, so the login request never succeeds.
        prefs.edit().putString(CipherClient.livetalk(), CipherUtil.encrypt("http://127.0.0.1:1/api/")).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("Cy");
        login.startButton.performClick();

        // At 3999 ms nothing has started and the loader still shows; at 4000 ms search opens with
        // the typed name even though no user_id was stored.
        idle(3999);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.loader.dialog.isShowing());
        idle(1);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cy", next.getStringExtra("self_username"));
        assertFalse(login.loader.dialog.isShowing());
        assertTrue(login.startButton.isEnabled());
        assertFalse(defaults.contains("user_id"));
    }

    @Test
    public void searchWithNobodyWaitingWaitsAndLeavingTakesTheUserOff() throws Exception {
        SearchActivity screen = searchScreen("Dee");
        tapSearch(screen);
        Request<?> asked = sent(CipherClient.ncurlg());
        // The search carries the stored user_id as uid and the login name as uname, and the screen
        // marks itself pending with the ripple running and the button disabled.
        assertEquals(String.valueOf(defaults.getInt("user_id", 0)), asked.getHeaders().get("uid"));
        assertEquals("Dee", asked.getHeaders().get("uname"));
        assertTrue(screen.pendingRequest);
        assertTrue(screen.rippleView.isRippleAnimationRunning());
        assertEquals(View.VISIBLE, screen.searchingLayout.getVisibility());
        assertFalse(screen.startButton.isEnabled());

        // Pausing sends the leave for the same uid; another uid's search then finds no one, which
        // shows the app really left, and that uid is taken off again.
        search.pause();
        Waits.until("the leave", () -> sent(CipherClient.ncurld()) != null);
        assertEquals(asked.getHeaders().get("uid"), sent(CipherClient.ncurld()).getHeaders().get("uid"));
        String other = "other" + UUID.randomUUID();
        assertEquals(0, api(CipherClient.ncurlg(), "uid", other, "uname", "o").getJSONArray("data").length());
        api(CipherClient.ncurld(), "uid", other);
    }

    @Test
    public void searchFindsAWaitingUserAndOpensTheCallAsTheCaller() throws Exception {
        // Eve waits first, so the app's search finds her and starts CallActivity as caller: the
        // intent carries her uid and name, an empty image, and both flags set.
        Peer eve = new Peer("Eve");
        Intent caller = callerIntent(eve);
        assertEquals(CallActivity.class.getName(), caller.getComponent().getClassName());
        assertTrue(caller.getBooleanExtra(CipherClient.init(), false));
        assertEquals(eve.uid, caller.getIntExtra(CipherClient.cuid(), 0));
        assertEquals("Eve", caller.getStringExtra(CipherClient.cuname()));
        assertEquals("", caller.getStringExtra(CipherClient.cuimg()));
        assertTrue(caller.getBooleanExtra(CipherClient.ivcall(), false));
        // callerIntent sets free_vcall to 3, so opening this call brings it to 4.
        assertEquals(4, prefs.getInt("free_vcall", 0));
        assertFalse(search.get().pendingRequest);
    }

    @Test
    public void aTapWithAnInterstitialLoadedShowsItInsteadOfSearchingAndTheNextOneLoads() throws Exception {
        InterstitialAd.fill = true;
        SearchActivity screen = searchScreen("Ida");
        // Runs the main looper so the interstitial finishes loading before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        screen.startButton.performClick();
        // With an ad loaded the tap shows the loader and the ad instead of searching: after 2250
        // ms adshownpref is set, the next ad is loaded, and the search timer's dialog was never
        // created.
        assertTrue(screen.loaderHelper.dialog.isShowing());
        idle(2250);
        assertFalse(screen.loaderHelper.dialog.isShowing());
        assertTrue(prefs.getBoolean("adshownpref", false));
        assertTrue(screen.interstitialAd.isAdLoaded());
        assertNull(screen.searchTimer.dialog);
    }

    @Test
    public void searchThatFindsOnlyThisUserShowsTheAlertWhoseOkClosesTheScreen() throws Exception {
        SearchActivity screen = searchScreen("Fay");
        // This user is still on the list from a search whose leave never reached the backend.
        api(CipherClient.ncurlg(), "uid", String.valueOf(defaults.getInt("user_id", 0)), "uname", "Fay");
        tapSearch(screen);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Right Now We didn't find any online user please try in sometime.", shadowOf(alert).getMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(screen.pendingRequest);
    }

    @Test
    public void searchSaysSomethingWentWrongWhenTheSocketCannotConnect() throws Exception {
        SearchActivity screen = searchScreen("Gus");
        // Changed after the screen is built, so the tap's socket tries loopback port 1 and never
        // connects.
        prefs.edit().putString(CipherClient.vcptcc(), CipherUtil.encrypt("ws://127.0.0.1:1")).commit();
        screen.startButton.performClick();
        assertTrue(screen.searchTimer.dialog.isShowing());

        // The timer dialog stays up through 3499 ms and closes at 3500 ms with "Something went
        // wrong!"; retryCount is 1 and no search request was sent.
        idle(3499);
        assertTrue(screen.searchTimer.dialog.isShowing());
        idle(1);
        assertFalse(screen.searchTimer.dialog.isShowing());
        assertTrue(dialogShows("Something went wrong!"));
        assertEquals(1, screen.retryCount);
        assertNull(sent(CipherClient.ncurlg()));
    }

    @Test
    public void theTrialLimitAndABlockedInstallStopTheTapAtTheirDialog() throws Exception {
        // With the CipherClient.trialcallcount() key and free_vcall both at 20, the tap shows a
        // WaitingDialog, and its OK dismisses it without starting the search timer.
        prefs.edit().putInt(CipherClient.trialcallcount(), 20).putInt("free_vcall", 20).commit();
        SearchActivity screen = searchScreen("Hal");
        screen.startButton.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof WaitingDialog && waiting.isShowing());
        waiting.findViewById(R.id.waiting_ok).performClick();
        assertFalse(waiting.isShowing());
        assertNull(screen.searchTimer.dialog);

        // Another user reports this install; the sixth resume asks the backend.
        prefs.edit().putInt("free_vcall", 19).commit();
        api(CipherClient.ru2(), "uuid", Globals.uuid, "type", "VCall_Sexual_Content");
        // setup's resume counts once, and these four cycles reach 5 with no iub2 request yet; the
        // sixth resume resets the counter to 0 and sends iub2 with this install's uuid, whose
        // answer sets blckedcheck.
        for (int resume = 2; resume <= 5; resume++) {
            search.pause().resume();
        }
        assertEquals(5, prefs.getInt(CipherClient.routine_check(), 0));
        assertNull(sent(CipherClient.iub2()));
        search.pause().resume();
        assertEquals(0, prefs.getInt(CipherClient.routine_check(), -1));
        Waits.until("the blocked check", () -> prefs.getBoolean(CipherClient.blckedcheck(), false));
        assertEquals(Globals.uuid, sent(CipherClient.iub2()).getHeaders().get("uuid"));

        // With blckedcheck set, the tap shows the violation dialog, starts no timer and sends no
        // search.
        screen.startButton.performClick();
        assertTrue(dialogShows(screen.getString(R.string.violation_title)));
        assertNull(screen.searchTimer.dialog);
        assertNull(sent(CipherClient.ncurlg()));
    }

    @Test
    public void anOfferForThisUserOpensTheCallAsTheCalleeWhichAnswers() throws Exception {
        Peer ivy = new Peer("Ivy");
        // Ivy's offer starts the call as callee; free_vcall has no preset value here, so one call
        // brings it to 1.
        CallActivity callee = calleeCall(ivy);
        assertEquals(ivy.uid, callee.remoteUserId);
        assertEquals(ivy.uuid, callee.remoteUserUuid);
        assertEquals(1, prefs.getInt("free_vcall", 0));
        assertFalse(search.get().pendingRequest);

        // The callee answers on its own: the answer frame carries this user's user_id and uuid and
        // an SDP with the local stream, and the remote video is shown.
        JSONObject answer = ivy.take("answer");
        assertEquals(defaults.getInt("user_id", 0), answer.getInt("from"));
        assertEquals(Globals.uuid, answer.getString("uuid"));
        assertTrue(answer.getString(CipherClient.sdp()).contains("a=msid:stream0 video0"));
        assertEquals(View.VISIBLE, callee.remoteVideoView.getVisibility());

        // A hangup frame addressed to this user's id closes the callee's call.
        ivy.send(new JSONObject().put("type", "hangup").put("to", answer.getInt("from")).put("from", ivy.uid).toString());
        Waits.until("the call to close", callee::isFinishing);
    }

    @Test
    public void theCallersOfferIsAnsweredThroughTheRelayAndHangingUpEndsBothSides() throws Exception {
        Peer jo = new Peer("Jo");
        call = Robolectric.buildActivity(CallActivity.class, callerIntent(jo)).setup();
        CallActivity caller = call.get();
        int self = defaults.getInt("user_id", 0);
        // The caller's offer frame carries user_id, uuid, isVideo, a non-empty sessionId and the
        // local SDP; the remote video stays hidden until an answer arrives.
        JSONObject offer = jo.take("offer");
        assertEquals(self, offer.getInt("from"));
        assertEquals(Globals.uuid, offer.getString("uuid"));
        assertTrue(offer.getBoolean("isVideo"));
        assertFalse(offer.getString("sessionId").isEmpty());
        assertTrue(offer.getString(CipherClient.sdp()).contains("a=msid:stream0 video0"));
        assertEquals(View.GONE, caller.remoteVideoView.getVisibility());

        jo.send(new JSONObject().put("type", "answer").put("to", self).put("from", jo.uid).put("uuid", jo.uuid)
                .put(CipherClient.sdp(), PEER_SDP).toString());
        Waits.until("the remote video", () -> caller.remoteVideoView.getVisibility() == View.VISIBLE);
        // The answer's SDP becomes the remote description verbatim, which then shows the remote
        // video.
        assertEquals(PEER_SDP, caller.peerConnection.getRemoteDescription().description);
        assertEquals(jo.uuid, caller.remoteUserUuid);

        // The local view starts mirrored, and each camera switch flips the mirror.
        assertTrue(caller.localVideoView.getMirror());
        caller.switchCameraButton.performClick();
        assertFalse(caller.localVideoView.getMirror());
        caller.switchCameraButton.performClick();
        assertTrue(caller.localVideoView.getMirror());

        // Hanging up sends a hangup frame from this user and finishes the call.
        caller.hangUpButton.performClick();
        assertEquals(self, jo.take("hangup").getInt("from"));
        assertTrue(caller.isFinishing());
    }

    @Test
    public void aReportInACallSendsTheReasonToastsAndHangsUp() throws Exception {
        Peer kim = new Peer("Kim");
        CallActivity callee = calleeCall(kim);
        callee.reportButton.performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers four reasons; item 2 is sent to the CipherClient.ru2() path as type
        // VCall_HarrasNRepulsive with Kim's uuid.
        assertEquals(4, shadowOf(reasons).getItems().length);
        shadowOf(reasons).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        Waits.until("the report", () -> sent(CipherClient.ru2()) != null);
        assertEquals(kim.uuid, sent(CipherClient.ru2()).getHeaders().get("uuid"));
        assertEquals("VCall_HarrasNRepulsive", sent(CipherClient.ru2()).getHeaders().get("type"));
        assertEquals("User Reported Successfully", ShadowToast.getTextOfLatestToast());
        // After the report the backend's CipherClient.iub2() lookup for Kim answers error true,
        // Kim receives a hangup frame and the call finishes.
        assertTrue(api(CipherClient.iub2(), "uuid", kim.uuid).getBoolean("error"));
        kim.take("hangup");
        assertTrue(callee.isFinishing());
    }

    /** Logs in from the hub and opens the search screen with the intent the login started. */
    SearchActivity searchScreen(String name) throws Exception {
        // Runs the whole login from the hub, waits for user_id, then lets the 1500 ms delay pass
        // so the login has started the search screen before it is built.
        DvirActivitiy hub = Robolectric.buildActivity(DvirActivitiy.class).setup().get();
        shadowOf(hub).getNextStartedActivity();
        hub.findViewById(R.id.btn_video_chat).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        login.usernameField.setText(name);
        login.startButton.performClick();
        Waits.until("the login", () -> defaults.contains("user_id"));
        idle(1500);
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return search.get();
    }

    /** Taps search, lets the socket register and the first check run, and waits for the search's answer. */
    void tapSearch(SearchActivity screen) throws Exception {
        // The tap shows the timer dialog; once the socket exists, 1000 ms later the dialog closes
        // and the search request is sent.
        screen.startButton.performClick();
        assertTrue(screen.searchTimer.dialog.isShowing());
        Waits.until("the socket", () -> SocketManager.getInstance().socket != null);
        idle(1000);
        assertFalse(screen.searchTimer.dialog.isShowing());
        Waits.until("the search", () -> sent(CipherClient.ncurlg()) != null);
    }

    /** The peer waits first; this user's search finds it. */
    Intent callerIntent(Peer peer) throws Exception {
        // The peer's search finds no one and leaves the peer waiting; free_vcall at 3 gives a
        // known starting value for the counter check.
        assertEquals(0, api(CipherClient.ncurlg(), "uid", "" + peer.uid, "uname", peer.name).getJSONArray("data").length());
        prefs.edit().putInt("free_vcall", 3).commit();
        tapSearch(searchScreen("Lee"));
        return started(search.get());
    }

    /** This user waits; the peer's search finds it and the peer offers a call. */
    CallActivity calleeCall(Peer peer) throws Exception {
        tapSearch(searchScreen("Max"));
        // This user is the first entry of the data array, and its uid addresses the offer on the
        // relay.
        JSONObject found = api(CipherClient.ncurlg(), "uid", "" + peer.uid, "uname", peer.name).getJSONArray("data").getJSONObject(0);
        peer.send(new JSONObject().put("type", "offer").put("to", found.getInt("uid")).put("from", peer.uid)
                .put("uuid", peer.uuid).put(CipherClient.sdp(), PEER_SDP).put("isVideo", true).put("sessionId", "s1").toString());
        Intent callee = started(search.get());
        assertEquals(CallActivity.class.getName(), callee.getComponent().getClassName());
        assertTrue(callee.getBooleanExtra(CipherClient.ivcall(), false));
        // The callee intent carries the offer frame as a JSON string under rtcjsn, whose "from" is
        // the peer's uid.
        assertEquals(peer.uid, new JSONObject(callee.getStringExtra(CipherClient.rtcjsn())).getInt("from"));
        call = Robolectric.buildActivity(CallActivity.class, callee).setup();
        return call.get();
    }

    /**
     * Returns the last finished request whose URL ends with "/" plus path, or null if none did;
     * with two searches sent, the second one comes back.
     */
    Request<?> sent(String path) {
        Request<?> last = null;
        for (Request<?> request : sent) {
            if (request.getUrl().endsWith("/" + path)) {
                last = request;
            }
        }
        return last;
    }

    static int drawable(ImageView view) {
        // The resource id the drawable was created from, which lets tests compare tick images.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A backend call as the other phone makes it: GET with the parameters as headers. */
    static JSONObject api(String path, String... headers) throws Exception {
        // Unlike the app, this reads the plain address CipherClient.get("ip") gives; headers are
        // name-value pairs in consecutive slots.
        HttpURLConnection connection = (HttpURLConnection) new URL(CipherClient.get("ip") + path).openConnection();
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The other phone: logged in over HTTP and registered on the signaling relay. */
    class Peer extends WebSocketClient {
        final String name;
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final int uid;
        final List<JSONObject> frames = new CopyOnWriteArrayList<>();

        Peer(String name) throws Exception {
            super(URI.create(CipherClient.get("rtc")));
            this.name = name;
            // Logs in first so the backend assigns uid, which is then used to register on the
            // relay and to address frames.
            uid = api(CipherClient.login(), "uname", name, "uuid", uuid).getInt("id");
            // Added to peers before connecting, so tearDown closes it even when the connect
            // assertion fails.
            peers.add(this);
            assertTrue(connectBlocking());
            // Registers the uid and waits for the relay's "registered" reply before the peer is
            // used.
            send(new JSONObject().put("type", "register").put("uid", uid).toString());
            take("registered");
        }

        /**
         * Waits for any frame of the type and returns the earliest one; repeated calls return that
         * same frame, not later ones.
         */
        JSONObject take(String type) throws Exception {
            Waits.until(type, () -> frames.stream().anyMatch(f -> f.optString("type").equals(type)));
            return frames.stream().filter(f -> f.optString("type").equals(type)).findFirst().get();
        }

        @Override
        public void onMessage(String message) {
            // A frame that isn't JSON throws on the socket's thread, not in the test, so the test
            // only sees a take that times out.
            try {
                frames.add(new JSONObject(message));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * WebSocketClient requires these callbacks; the constructor checks connectBlocking's
         * result instead of using onOpen, and take waits on frames alone.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
