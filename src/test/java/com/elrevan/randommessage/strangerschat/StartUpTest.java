/*
 * Robolectric tests of start-up: the splash delay and hand-off to the hub, the config fetch into
 * shared preferences, its fallback and empty cases, CipherUtil round trips, the hub's permission
 * dialogs and buttons, and the policy link that opens the stored page. Each test starts a
 * StandInBackend that serves the config the splash fetches.
 */
package com.elrevan.randommessage.strangerschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrevan.randommessage.strangerschat.activity.DaatMonActivity;
import com.elrevan.randommessage.strangerschat.activity.DvirActivitiy;
import com.elrevan.randommessage.strangerschat.activity.LoginActivity;
import com.elrevan.randommessage.strangerschat.activity.SearchActivity;
import com.elrevan.randommessage.strangerschat.activity.SplashActivity;
import com.elrevan.randommessage.strangerschat.randommessages.CreateUserActivity;
import com.elrevan.randommessage.strangerschat.randommessages.SearchingChat;

import app.util.crypto.CipherUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import lib.common.net.requests.RequestQueueProvider;
import backend.StandInBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start-up jobs: splash, config fetch, hub and policy page. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    StandInBackend backend;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        // This is the same private preferences file that DaatMonActivity reads through
        // getPackageName(), so values written here reach the app.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.elrevan.randommessage.strangerschat", 0);
    }

    @Test
    public void splashShowsItsLayoutAndOpensTheHubAfter3250ms() {
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ArrayList<View> title = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(title, splash.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        // The wait is measured from before setup, so the 3250 ms count from creation. If setup
        // took 10 ms, this idles 3239 ms and stops 1 ms short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3249 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(DvirActivitiy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configIsFetchedAndStored() throws Exception {
        prefs.edit().clear().commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The trial-call count key appearing is taken as the sign that the config answer was
        // stored.
        Waits.until("config", () -> prefs.contains(CipherClient.trialcallcount()));

        // The address values are stored encrypted and compared after decrypting, while the
        // redirect and the counts are stored as plain values.
        assertEquals(CipherClient.get("ip"), CipherUtil.decrypt(prefs.getString(CipherClient.livetalk(), null)));
        assertEquals(CipherClient.get("rtc"), CipherUtil.decrypt(prefs.getString(CipherClient.vcptcc(), null)));
        assertEquals(1, prefs.getInt(CipherClient.version_cd(), -1));
        assertFalse(prefs.getBoolean(CipherClient.up_priority(), true));
        assertTrue(prefs.getBoolean(CipherClient.servicefg(), false));
        assertEquals(CipherClient.get("redir"), prefs.getString(CipherClient.redirect_key(), null));
        assertEquals(Integer.parseInt(CipherClient.get("free")), prefs.getInt(CipherClient.trialcallcount(), -1));
    }

    @Test
    public void aFailingConfigAddressIsRetriedAtTheFallback() throws Exception {
        prefs.edit().clear().commit();
        // With /config gone the first request fails, so the splash must try its fallback address
        // to get the redirect.
        backend.http.removeContext("/config");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Waits.until("config from the fallback", () -> prefs.contains(CipherClient.trialcallcount()));
            assertEquals(CipherClient.get("redir"), prefs.getString(CipherClient.redirect_key(), null));
        } finally {
            // Putting the handler back lets later requests get the normal config.
            backend.http.createContext("/config", backend::config);
        }
    }

    @Test
    public void anEmptyConfigValueWritesNothing() throws Exception {
        prefs.edit().clear().commit();
        backend.http.removeContext("/config");
        // The answer is an array whose only value is empty.
        backend.http.createContext("/config", exchange -> StandInBackend.send(exchange, 200, "application/json", "[{\"value\":\"\"}]"));
        List<Request<?>> done = new ArrayList<>();
        // No preference will appear to wait on, so the test waits for Volley to finish the /config
        // request instead. The listener is removed in finally because the queue is one static
        // instance for the whole process.
        RequestQueue.RequestFinishedListener<Object> finished = done::add;
        RequestQueueProvider.getQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(finished);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Waits.until("the config answer", () -> done.stream().anyMatch(request -> request.getUrl().endsWith("/config")));
            // The preferences were cleared above, so an empty map proves the splash wrote no key
            // at all.
            assertTrue(prefs.getAll().isEmpty());
        } finally {
            RequestQueueProvider.getQueue(RuntimeEnvironment.getApplication()).removeRequestFinishedListener(finished);
            backend.http.removeContext("/config");
            backend.http.createContext("/config", backend::config);
        }
    }

    @Test
    public void cipherUtilRoundTripsAcrossPaddingAndLines() throws Exception {
        // AES output of 16, 32 and 48 bytes leaves 1, 2 and 0 bytes for the last Base64 atom;
        // 96 bytes span two lines of 57.
        for (String plain : new String[]{"a", "0123456789abcdefghij", "0123456789abcdefghij0123456789ab",
                "http://127.0.0.1:18080/api/ and a long tail to pass one line of base64 text, 57 bytes each"}) {
            assertEquals(plain, CipherUtil.decrypt(CipherUtil.encrypt(plain)));
        }
        // 100 plain bytes give at least 100 cipher bytes, more than one 57-byte Base64 line, so
        // the encoded text must contain a line break.
        assertTrue(CipherUtil.encrypt("x".repeat(100)).contains("\n"));
    }

    @Test
    public void hubAsksForCameraAndMicAndLeadsToEachChat() {
        DvirActivitiy hub = Robolectric.buildActivity(DvirActivitiy.class).setup().get();
        String[] asked = shadowOf(hub).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Robolectric records the permission request as a started activity; consuming it here lets
        // the later getNextStartedActivity calls see only the hub's own starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivity().getAction());

        // One denial among the results is enough to show the dialog.
        hub.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + hub.getPackageName(), settings.getData().toString());
        // This toast comes from the Settings path, not from the dialog's own message.
        assertEquals("Go to Permissions & Grant All Permissions", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isShowing());

        hub.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Each click starts one activity, and each check consumes that intent in order.
        hub.findViewById(R.id.btn_video_chat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_text_chat).performClick();
        assertEquals(SearchingChat.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_profile).performClick();
        assertEquals(CreateUserActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyLinkOpensTheStoredPage() {
        String page = CipherClient.get("redir");
        // The stored redirect is what DaatMonActivity loads; without it the WebView would stay
        // blank.
        prefs.edit().putString(CipherClient.redirect_key(), page).commit();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView notice = search.findViewById(R.id.linksdsn);
        Spanned text = (Spanned) notice.getText();
        SearchActivity.UrlClickSpan[] links = text.getSpans(0, text.length(), SearchActivity.UrlClickSpan.class);
        assertEquals(1, links.length);
        // Clicking the single policy span must start DaatMonActivity, which is then built from
        // that same intent.
        links[0].onClick(notice);

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(DaatMonActivity.class.getName(), opened.getComponent().getClassName());
        DaatMonActivity policy = Robolectric.buildActivity(DaatMonActivity.class, opened).setup().get();
        WebView view = policy.findViewById(R.id.policy_view);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}
