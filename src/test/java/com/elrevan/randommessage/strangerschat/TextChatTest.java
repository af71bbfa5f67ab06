/*
 * Drives the text-chat screens under Robolectric against StandInBackend's MQTT broker and HTTP
 * endpoints, while Peer plays the other phone as a plain MQTT client on its own uuid topic. setUp
 * starts the backend, records every broker subscription into the static subs list, empties the
 * backend's chatWaiting list, and binds paho's Android service so the app's client can connect.
 * Tests reach screens through the hub's started intents, run the search handshake through match,
 * and check results in SharedPreferences, the app's SQLite tables and the backend's private
 * fields. Asynchronous steps are awaited through Waits, and tearDown disconnects every peer and
 * the app's client.
 */
package com.elrevan.randommessage.strangerschat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elrevan.randommessage.strangerschat.Waits.dialogShows;
import static com.elrevan.randommessage.strangerschat.Waits.idle;
import static com.elrevan.randommessage.strangerschat.Waits.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chatapp.main.core.dialog.WaitingDialog;
import com.elrevan.randommessage.strangerschat.activity.DvirActivitiy;
import com.elrevan.randommessage.strangerschat.randommessages.CreateUserActivity;
import com.elrevan.randommessage.strangerschat.randommessages.MessagesActivity;
import com.elrevan.randommessage.strangerschat.randommessages.MqttService;
import com.elrevan.randommessage.strangerschat.randommessages.ProfileVisitActivity;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;
import com.facebook.ads.InterstitialAd;

import app.chat.core.base.common.ChatDatabaseHelper;
import app.chat.core.base.common.Globals;
import app.ui.dialog.ReportDialog;
import app.util.crypto.CipherUtil;
import backend.StandInBackend;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.idik.lib.cipher.so.CipherClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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

/** The text-chat jobs: profile, search, gates, messages, clear and report, emoji and profile visit. */
@RunWith(RobolectricTestRunner.class)
public class TextChatTest {

    /** "clientId topic" of each subscription the broker took. */
    static List<String> subs;

    StandInBackend backend;
    Application app;
    SharedPreferences prefs;
    /**
     * Every Peer made through peer() lands here so tearDown can disconnect it, including peers
     * from a test that failed partway.
     */
    List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The store named after the package, where the app's profile keys ("nm", "gndr", "ctr")
        // and chat counters ("free_rchat") are read back for assertions.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // subs is static, so the intercept handler is added only on the first setUp in this JVM,
        // and later tests append to the same list.
        if (subs == null) {
            subs = new CopyOnWriteArrayList<>();
            backend.broker.addInterceptHandler(new AbstractInterceptHandler() {
                public String getID() {
                    return "TextChatTest";
                }

                public void onSessionLoopError(Throwable error) {
                }

                public void onSubscribe(InterceptSubscribeMessage message) {
                    // Each entry reads "clientId topicFilter"; subscriptions() counts only the
                    // entries where both parts are Globals.uuid, which is the app subscribing to
                    // its own topic.
                    subs.add(message.getClientID() + " " + message.getTopicFilter());
                }
            });
        }
        // The list is cleared while holding the backend's monitor, the same lock waiting() takes,
        // so the clear doesn't interleave with other code that synchronizes on the backend.
        synchronized (backend) {
            ((List<?>) backendField("chatWaiting")).clear();
        }
        // Drops any static client left from a previous test, so the connection checks in this test
        // read the client this test's screens create.
        MqttService.client = null;
        // The host binds paho's service, as Android would.
        org.eclipse.paho.android.service.MqttService paho =
                Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        // Robolectric answers bindService for this component with the binder the created paho
        // service returned, so the app's bind reaches a live service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, paho.getClass()),
                paho.onBind(new Intent(app, paho.getClass())));
    }

    @After
    public void tearDown() throws Exception {
        // fill is static, so resetting it keeps one test's loaded interstitial from carrying into
        // the next.
        InterstitialAd.fill = false;
        for (Peer peer : peers) {
            // The 100 ms quiesce and disconnect timeouts keep tearDown from blocking long on a
            // peer whose connection is already gone.
            peer.mqtt.disconnectForcibly(100, 100);
        }
        if (MqttService.client != null) {
            MqttService.client.disconnect();
        }
    }

    @Test
    public void profileIsCheckedSavedAndRestored() throws Exception {
        CreateUserActivity profile = open(CreateUserActivity.class, fromHub(R.id.btn_profile));
        // Done is checked in order: with no name it stops at "Enter Name"; with a name but no
        // country it stops at "Select Country"; nothing reaches "nm" until both pass.
        profile.doneButton.performClick();
        assertTrue(dialogShows("Enter Name"));
        profile.nameInput.setText("Ann");
        profile.doneButton.performClick();
        assertTrue(dialogShows("Select Country"));
        assertFalse(prefs.contains("nm"));

        profile.findViewById(R.id.country).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) profile.getFragmentManager().findFragmentByTag("COUNTRY_PICKER")).getDialog();
        assertEquals("Select Country", shadowOf(picker).getTitle());
        // The picker lists display names in the default locale, so the loop scans the adapter for
        // France's name to find the row to click.
        String france = new Locale("", "FR").getDisplayCountry();
        int at = 0;
        while (!france.equals(picker.getListView().getAdapter().getItem(at))) {
            at++;
        }
        shadowOf(picker).clickOnItem(at);
        idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.flag).getVisibility());
        assertEquals(france, text(profile, R.id.counrty));

        profile.femaleLayout.performClick();
        profile.doneButton.performClick();
        assertTrue(profile.isFinishing());
        // The female option saves gender "0", and the country is saved as the code "FR" even
        // though the screen shows the display name.
        assertEquals("Ann|0|FR", prefs.getString("nm", "") + "|" + prefs.getString("gndr", "") + "|" + prefs.getString("ctr", ""));

        // A second profile screen fills its fields from the saved values, marks the stored gender
        // with blue_tick, and the end icon of the name box clears the name.
        CreateUserActivity again = open(CreateUserActivity.class, fromHub(R.id.btn_profile));
        assertEquals("Ann 0 " + france, again.nameInput.getText() + " " + again.gender + " " + text(again, R.id.counrty));
        assertEquals(R.drawable.blue_tick, shadowOf(again.femaleImage.getDrawable()).getCreatedFromResId());
        again.textFieldBoxes.getEndIconImageButton().performClick();
        assertEquals("", again.nameInput.getText().toString());
    }

    @Test
    public void waitingSideLeavesTheListAndIsFound() throws Exception {
        ActivityController<SearchingChat> controller = openSearch();
        SearchingChat search = controller.get();
        search.searchButton.performClick();
        Waits.until("waiting for a partner", () -> waiting().contains(Globals.uuid));
        assertTrue(search.rippleBackground.isRippleAnimationRunning());
        assertEquals(View.VISIBLE, search.searchingLayout.getVisibility());
        assertFalse(search.searchButton.isEnabled());
        assertEquals(List.of(Globals.uuid), waiting());

        // Pausing the search screen takes the app off the backend's waiting list and resets the
        // button and animation; resuming lets the next tap search again.
        controller.pause();
        Waits.until("off the waiting list", () -> waiting().isEmpty());
        assertTrue(search.searchButton.isEnabled());
        assertFalse(search.rippleBackground.isRippleAnimationRunning());

        controller.resume();
        search.searchButton.performClick();
        Waits.until("on the waiting list again", () -> waiting().contains(Globals.uuid));
        // The peer's HTTP search returns the waiting app's uuid as partner; the peer then sends
        // "new" with its profile and the app must answer "ack" with the Ann/FR/0 profile
        // openSearch stored.
        Peer peer = peer();
        assertEquals(Globals.uuid, peer.search());
        peer.send(Globals.uuid, peer.profile("new"));
        assertEquals("ack|" + Globals.uuid + "|Ann|FR|0", join(peer.next(), "c", "uuid", "nm", "ctr", "gndr"));

        assertOpenedWith(peer, open(MessagesActivity.class, started(search)));
    }

    @Test
    public void findingSideAsksTheWaitingPartner() throws Exception {
        Peer peer = peer();
        // Here the peer searches first and waits, so the app's tap finds it and sends "new";
        // afterwards nobody is left on the waiting list.
        MessagesActivity chat = chatWith(peer);
        assertEquals("new|" + Globals.uuid + "|Ann|FR|0", join(peer.received.get(0), "c", "uuid", "nm", "ctr", "gndr"));
        assertEquals(List.of(), waiting());
        assertOpenedWith(peer, chat);
    }

    /** The chat with the peer is open, its users row and empty table are stored, one free chat is used. */
    void assertOpenedWith(Peer peer, MessagesActivity chat) {
        assertEquals(peer.uuid + "|Bob|" + new Locale("", "DE").getDisplayCountry(),
                chat.uuid + "|" + chat.nameText.getText() + "|" + chat.countryName.getText());
        assertEquals(List.of("Bob|1|DE|"), rows("SELECT fname, fgender, fcountry, message FROM users WHERE fuuid = ?", peer.uuid));
        assertEquals(List.of(), rows("SELECT * FROM user" + peer.uuid));
        assertEquals(1, prefs.getInt("free_rchat", 0));
    }

    @Test
    public void gatesStopATap() throws Exception {
        ActivityController<SearchingChat> controller = openSearch();
        SearchingChat search = controller.get();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap opens no dialog and never shows the searching layout; the
        // saved NetworkInfo is put back for the next gates.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.searchButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, search.searchingLayout.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);

        // With the CipherClient.trialcallcount() key and free_rchat both at 3, the tap shows a
        // WaitingDialog instead of searching; lowering free_rchat to 2 lets later taps past this
        // gate.
        prefs.edit().putInt(CipherClient.trialcallcount(), 3).putInt("free_rchat", 3).commit();
        search.searchButton.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof WaitingDialog && shown.isShowing());
        shown.dismiss();
        prefs.edit().putInt("free_rchat", 2).commit();

        // Files a Chat_Inappropriate report against this install's uuid, so the later blocked
        // check has something to find.
        http(CipherClient.ru2(), "uuid", Globals.uuid, "type", "Chat_Inappropriate");
        // setup's resume counts once, and these four pause/resume cycles bring the routine_check
        // counter to 5 with no blckedcheck stored; the sixth resume below resets the counter to 0
        // and starts the check that sets the flag.
        for (int resume = 2; resume <= 5; resume++) {
            controller.pause().resume();
        }
        assertEquals(5, prefs.getInt(CipherClient.routine_check(), 0));
        assertFalse(prefs.contains(CipherClient.blckedcheck()));
        controller.pause().resume();
        Waits.until("the blocked check", () -> prefs.getBoolean(CipherClient.blckedcheck(), false));
        assertEquals(0, prefs.getInt(CipherClient.routine_check(), -1));

        // Once blckedcheck is true, the tap shows the violation dialog and never searches, so the
        // app stays off the waiting list.
        search.searchButton.performClick();
        assertTrue(dialogShows(app.getString(R.string.violation_title)));
        assertEquals(View.GONE, search.searchingLayout.getVisibility());
        assertFalse(search.searching);
        assertEquals(List.of(), waiting());
    }

    @Test
    public void aLoadedInterstitialShowsBehindTheLoaderAndItsCloseCarriesOn() throws Exception {
        InterstitialAd.fill = true;
        // A stored country lets the profile form pass with only the name typed in.
        prefs.edit().putString("ctr", "FR").commit();
        CreateUserActivity profile = open(CreateUserActivity.class, fromHub(R.id.btn_profile));
        idle();
        profile.nameInput.setText("Ann");
        profile.doneButton.performClick();
        // With an ad loaded, Done shows the loading dialog first; only after 2250 ms of
        // main-looper time is the name saved and the screen finished.
        assertTrue(profile.loadingDialog.dialog.isShowing());
        idle(2250);
        assertEquals("Ann", prefs.getString("nm", ""));
        assertTrue(profile.isFinishing());

        Peer peer = peer();
        SearchingChat search = openSearch().get();
        idle();
        search.searchButton.performClick();
        idle(2250);
        // A tap with an ad loaded doesn't put the app on the waiting list; the next tap, inside
        // match, searches as usual.
        assertTrue(search.interstitialAd.isAdLoaded());
        assertEquals(List.of(), waiting());
        MessagesActivity chat = match(search, peer);
        idle();
        // Back doesn't finish the chat at once; it finishes only after the same 2250 ms delay.
        chat.backButton.performClick();
        assertFalse(chat.isFinishing());
        idle(2250);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void messagesAreSentReceivedAndMarkedRead() throws Exception {
        Peer peer = peer();
        MessagesActivity chat = chatWith(peer);
        // The sent text is trimmed: "  hello " goes out as "hello", and the users row keeps it as
        // the last message.
        chat.messageInput.setText("  hello ");
        chat.sendButton.performClick();
        assertEquals("ch|hello|" + Globals.uuid, join(peer.next(), "c", "ms", "uuid"));
        assertEquals("", chat.messageInput.getText().toString());
        assertEquals(List.of("hello"), rows("SELECT message FROM users WHERE fuuid = ?", peer.uuid));

        peer.say("hi");
        Waits.until("the answer shown", () -> chat.adapter.getCount() == 2);
        // Rows store type 1 for sent and 2 for received, isread 1 for both while this chat is
        // open, and the send time in milliseconds as the last column.
        List<String> stored = rows("SELECT type, message, isread, time FROM user" + peer.uuid);
        assertTrue(stored.get(0).startsWith("1|hello|1|") && stored.get(1).startsWith("2|hi|1|"));
        assertEquals(List.of("hi"), rows("SELECT message FROM users WHERE fuuid = ?", peer.uuid));
        View sent = chat.adapter.getView(0, null, chat.chatList);
        View received = chat.adapter.getView(1, null, chat.chatList);
        // GONE is 8, VISIBLE 0 and INVISIBLE 4, so the sum reaches 16 only when both layouts are
        // GONE: the sent row hides the received layout and the received row hides the sent layout.
        assertEquals(2 * View.GONE, sent.findViewById(R.id.receivedLayout).getVisibility() + received.findViewById(R.id.sentLayout).getVisibility());
        assertEquals("hello " + timeOf(stored.get(0)), text(sent, R.id.message_body) + " " + text(sent, R.id.time1));
        assertEquals("hi " + timeOf(stored.get(1)), text(received, R.id.message_their) + " " + text(received, R.id.time2));

        // A blank message is rejected with a toast and never published.
        chat.messageInput.setText("   ");
        chat.sendButton.performClick();
        assertEquals("Enter message.", ShadowToast.getTextOfLatestToast());

        // After the broker drops the app's client, a send toasts the not-connected text and stores
        // nothing, so the table still holds 2 rows; the client then reconnects and subscribes a
        // second time.
        backend.broker.disconnectClient(Globals.uuid);
        Waits.until("the connection lost", () -> !MqttService.client.isConnected());
        chat.messageInput.setText("later");
        chat.sendButton.performClick();
        assertEquals("You are not connected to our server. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("SELECT * FROM user" + peer.uuid).size());
        Waits.until("subscribed again", () -> subscriptions() >= 2);
        assertTrue(MqttService.client.isConnected());
    }

    @Test
    public void clearAndReport() throws Exception {
        Peer peer = peer();
        MessagesActivity chat = chatWith(peer);
        peer.say("rude");
        Waits.until("the message shown", () -> chat.adapter.getCount() == 1);

        // Clearing asks for confirmation naming the partner; the positive button empties the
        // per-peer table and the adapter but keeps the users row.
        chat.deleteButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you Want to clear Chat with Bob ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), rows("SELECT * FROM user" + peer.uuid));
        assertEquals(0, chat.adapter.getCount());

        chat.reportButton.performClick();
        Dialog report = ReportDialog.dialog;
        assertTrue(report.isShowing());
        assertTrue(report.findViewById(R.id.report_issue_0).hasOnClickListeners() && report.findViewById(R.id.report_issue_2).hasOnClickListeners());
        // Picking issue 1 closes the dialog, finishes the chat, deletes the users row and drops
        // the per-peer table, and the backend records Chat_Sexual_Content against the peer's uuid.
        report.findViewById(R.id.report_issue_1).performClick();
        assertFalse(report.isShowing());
        assertTrue(chat.isFinishing());
        assertEquals(List.of(), rows("SELECT * FROM users WHERE fuuid = ?", peer.uuid));
        assertFalse(hasTable(peer));
        Waits.until("the report answer", () -> "User Reported & Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            assertEquals(List.of("Chat_Sexual_Content"), ((Map<?, ?>) backendField("reports")).get(peer.uuid));
        }
        // The CipherClient.iub2() lookup for the reported peer now answers with error set to true.
        assertTrue(http(CipherClient.iub2(), "uuid", peer.uuid).getBoolean("error"));
    }

    @Test
    public void emojiPopupAndProfileVisit() throws Exception {
        MessagesActivity chat = chatWith(peer());
        // The popup isn't shown on the tap itself: it waits for the keyboard's result, sent below
        // through the receiver the chat passed to InputMethodManager.
        chat.emojiButton.performClick();
        assertTrue(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // The keyboard answers through the receiver the chat handed it.
        chat.keyboardPopup.resultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
        idle();
        assertTrue(chat.keyboardPopup.isShowing());
        ((GridView) chat.keyboardPopup.popupWindow.getContentView()).performItemClick(null, 0, 0);
        assertEquals("\uD83D\uDE00", chat.messageInput.getText().toString());
        chat.messageInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(chat.keyboardPopup.isShowing());

        // The profile image and the info layout both start ProfileVisitActivity, which shows Bob,
        // the new_boy drawable for gender "1" and Germany.
        chat.profileImage.performClick();
        ProfileVisitActivity visit = open(ProfileVisitActivity.class, started(chat));
        assertEquals("Bob", text(visit, R.id.visit_name));
        assertEquals(R.drawable.new_boy, shadowOf(((ImageView) visit.findViewById(R.id.visit_gender)).getDrawable()).getCreatedFromResId());
        assertEquals(new Locale("", "DE").getDisplayCountry(), text(visit, R.id.visit_country));
        chat.infoLayout.performClick();
        assertEquals(ProfileVisitActivity.class.getName(), started(chat).getComponent().getClassName());
    }

    @Test
    public void aMessageOfAnotherChatStaysUnread() throws Exception {
        MessagesActivity chat = chatWith(peer());
        Peer other = peer();
        // A message from a peer whose chat isn't open is stored in that peer's table with isread 0
        // and isn't added to the open chat's list.
        other.say("psst");
        Waits.until("stored", () -> hasTable(other));
        idle();
        assertEquals(List.of("2|psst|0"), rows("SELECT type, message, isread FROM user" + other.uuid));
        assertEquals(0, chat.adapter.getCount());
    }

    @Test
    public void aRepeatMatchKeepsOneUsersRowAndTheHistory() throws Exception {
        Peer peer = peer();
        ActivityController<SearchingChat> search = openSearch();
        MessagesActivity first = match(search.get(), peer);
        // The search is paused while the chat is in front and resumed after the chat finishes, as
        // Android would run them.
        search.pause();
        first.messageInput.setText("remember me");
        first.sendButton.performClick();
        // Consumes the chat message so the peer's read index is past it; otherwise the second
        // match's peer.next() would read "ch" instead of "new".
        peer.next();
        first.backButton.performClick();
        assertTrue(first.isFinishing());
        search.resume();
        MessagesActivity second = match(search.get(), peer);
        // The second match keeps one users row for the peer, with its last message emptied, while
        // the table still holds the earlier message; free_rchat goes to 2.
        assertEquals(List.of("Bob|"), rows("SELECT fname, message FROM users WHERE fuuid = ?", peer.uuid));
        assertEquals(1, second.adapter.getCount());
        assertEquals(2, prefs.getInt("free_rchat", 0));
    }

    @Test
    public void malformedRequestsOpenNoChat() throws Exception {
        SearchingChat search = openSearch().get();
        search.searchButton.performClick();
        Waits.until("waiting for a partner", () -> waiting().contains(Globals.uuid));
        Peer peer = peer();
        // The app waits first here; a non-JSON payload and a "new" lacking ctr and gndr are both
        // ignored, so only the complete request is acked.
        peer.search();
        peer.send(Globals.uuid, "not json");
        peer.send(Globals.uuid, "{\"c\":\"new\",\"uuid\":\"" + peer.uuid + "\",\"nm\":\"Bob\"}");
        peer.send(Globals.uuid, peer.profile("new"));
        assertEquals("ack", peer.next().getString("c"));
        // started consumes the one chat the complete request opened; no further start follows, the
        // peer got one message, and users holds a single row.
        started(search);
        idle();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(1, peer.received.size());
        assertEquals(1, rows("SELECT * FROM users").size());
    }

    @Test
    public void aDroppedClientReconnectsAndSubscribesAgain() throws Exception {
        openSearch();
        backend.broker.disconnectClient(Globals.uuid);
        // After the drop the app's client subscribes to its own topic a second time, and a peer
        // message sent afterwards still gets stored.
        Waits.until("subscribed again", () -> subscriptions() == 2);
        Peer peer = peer();
        peer.say("back?");
        Waits.until("the message stored", () -> hasTable(peer));
    }

    /** The other phone: a plain MQTT client on its own uuid, and the HTTP search. */
    static class Peer {
        /**
         * The uuid, prefixed "peer", serves as this client's MQTT id and as the topic it
         * subscribes to and the app publishes to.
         */
        final String uuid = "peer" + UUID.randomUUID().toString().replace("-", "");
        final MqttClient mqtt;
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        /**
         * Index of the next unread message: next() waits until received grows past it and then
         * advances it, so messages come back in arrival order, each once.
         */
        int read;

        Peer() throws Exception {
            mqtt = new MqttClient(CipherClient.mqtt(), uuid, new MemoryPersistence());
            mqtt.connect();
            mqtt.subscribe(uuid, 1, (topic, message) -> received.add(new JSONObject(new String(message.getPayload(), UTF_8))));
        }

        String search() throws Exception {
            // Sends the search as the HTTP headers uuid, nm, ctr and gndr; "partner" is "" when
            // nobody waits and otherwise the waiting uuid.
            return http(CipherClient.cturlg(), "uuid", uuid, "nm", "Bob", "ctr", "DE", "gndr", "1").getString("partner");
        }

        String profile(String command) throws Exception {
            return new JSONObject().put("c", command).put("uuid", uuid).put("nm", "Bob").put("ctr", "DE").put("gndr", "1").toString();
        }

        void say(String text) throws Exception {
            send(Globals.uuid, new JSONObject().put("c", "ch").put("ms", text).put("uuid", uuid).toString());
        }

        void send(String to, String message) throws Exception {
            // QoS 1, not retained, on the recipient's uuid topic.
            mqtt.publish(to, message.getBytes(UTF_8), 1, false);
        }

        JSONObject next() throws Exception {
            Waits.until("a message to the peer", () -> received.size() > read);
            return received.get(read++);
        }
    }

    Peer peer() throws Exception {
        Peer peer = new Peer();
        peers.add(peer);
        return peer;
    }

    /**
     * Drains every intent the hub started on setup (the permission request) so the intent returned
     * is the one the clicked button started.
     */
    Intent fromHub(int button) {
        DvirActivitiy hub = Robolectric.buildActivity(DvirActivitiy.class).setup().get();
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // the permission request
        }
        hub.findViewById(button).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The search screen from the hub, once it listens on this install's uuid. */
    ActivityController<SearchingChat> openSearch() throws Exception {
        // A complete stored profile lets the search gates pass; the wait ensures the app is
        // subscribed before a test sends to it.
        prefs.edit().putString("nm", "Ann").putString("ctr", "FR").putString("gndr", "0").commit();
        ActivityController<SearchingChat> controller = Robolectric.buildActivity(SearchingChat.class, fromHub(R.id.btn_text_chat)).setup();
        Waits.until("subscribed", () -> subscriptions() > 0);
        return controller;
    }

    /** This app finds the waiting peer; the peer acks; the chat the app opens. */
    MessagesActivity chatWith(Peer peer) throws Exception {
        return match(openSearch().get(), peer);
    }

    MessagesActivity match(SearchingChat search, Peer peer) throws Exception {
        // An empty partner means the peer is now the one waiting; the app's tap finds it and sends
        // "new", the peer acks with its profile, and the chat that search started is opened.
        assertEquals("", peer.search());
        search.searchButton.performClick();
        assertEquals("new", peer.next().getString("c"));
        peer.send(Globals.uuid, peer.profile("ack"));
        return open(MessagesActivity.class, started(search));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    boolean hasTable(Peer peer) {
        // The per-peer table is named "user" plus the peer's uuid, and sqlite_master lists it only
        // while it exists.
        return !rows("SELECT name FROM sqlite_master WHERE name = ?", "user" + peer.uuid).isEmpty();
    }

    static long subscriptions() {
        return subs.stream().filter((Globals.uuid + " " + Globals.uuid)::equals).count();
    }

    static String text(Object parent, int id) {
        // An Activity is searched from its decor view; anything else must be a View.
        View view = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String timeOf(String row) {
        // Parses the millisecond time after the last bar, so "2|hi|1|5000" formats 5000, in the
        // same "hh:mm a" pattern the chat rows are checked against.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(Long.parseLong(row.substring(row.lastIndexOf('|') + 1))));
    }

    static String join(JSONObject json, String... keys) {
        // optString gives "" for a missing key, so a message lacking a field still joins, leaving
        // an empty slot between the bars.
        return Stream.of(keys).map(json::optString).collect(Collectors.joining("|"));
    }

    /** Each row's columns joined by "|". */
    List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // Each call opens the database through a new ChatDatabaseHelper on the application, and
        // the cursor is closed by try-with-resources.
        try (Cursor cursor = new ChatDatabaseHelper(app).getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    static JSONObject http(String path, String... headers) throws Exception {
        // The base address is CipherClient.ip() decrypted through CipherUtil; headers come as
        // name-value pairs, two array slots per header.
        HttpURLConnection connection = (HttpURLConnection) new URL(CipherUtil.decrypt(CipherClient.ip()) + path).openConnection();
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        try (InputStream in = connection.getInputStream()) {
            // The response body is read as UTF-8 and must be a JSON object; HttpURLConnection
            // throws from getInputStream on an error status.
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    Object backendField(String name) {
        try {
            // Reads a private field of the backend by reflection; a missing name surfaces as
            // IllegalStateException.
            Field field = StandInBackend.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(backend);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    List<String> waiting() {
        synchronized (backend) {
            // Returns a copy made under the backend's lock, so callers can compare and iterate it
            // without holding the lock.
            return new ArrayList<>((List<String>) backendField("chatWaiting"));
        }
    }
}
