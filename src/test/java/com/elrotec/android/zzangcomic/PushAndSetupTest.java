/*
 * Tests push registration, push receipt and push taps, and the settings screen, with the app under
 * Robolectric against a local test server. Each test prepares the host and settles the advertising
 * ID before it starts. startedBefore marks the first-run consents as given and sets the push flag
 * and a token, so tests can skip the intro dialogs. push builds a data-only RemoteMessage, which
 * is handed straight to the messaging service's onMessageReceived. Server reports arrive
 * asynchronously, so the checks poll the server's logs with AppDriver.idleUntil instead of reading
 * them once.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.fcm.MyFirebaseMessagingService;
import com.elrotec.android.zzangcomic.util.AndroidWebViewBridge;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.ZzangStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushAndSetupTest {
    /**
     * Base address of the test server, used both to build push links and to check loaded pages.
     */
    private static final String HOST = "http://127.0.0.1:18080";
    /**
     * The advertising ID the host reports, and the device_id that registrations and
     * unregistrations are expected to carry.
     */
    private static final String AID = "robolectric-host-aid";
    private ZzangStubServer server;

    @Before
    public void host() throws Exception {
        server = AppDriver.startServer();
        AppDriver.prepareHost();
        // Settled before any test runs, so that registrations carry AID.
        AppDriver.settleAdvertisingId();
    }

    @After
    public void stopServer() {
        // One test stops the server early and sets the field to null.
        if (server != null) server.stop();
    }

    private static void startedBefore(String gcmYn) {
        // Marks the install referrer, permission consent and privacy consent as done, so the intro
        // does not ask again.
        for (String key : new String[]{"SP_KEY_INSTALLREFERRER_YN", "SP_KEY_PERMISSION_CONSENT_YN", "SP_KEY_PRIVACY_YN"}) {
            StringUtils.setAppPreferences(AppDriver.app(), key, "Y");
        }
        // "Y" or "N" decides whether a received push is reported and shown, or dropped.
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_GCM_YN", gcmYn);
        StringUtils.setAppPreferences(AppDriver.app(), "registration_id", "fcm-token-1");
    }

    private static RemoteMessage push(String pushId, String message) {
        // A data-only message whose link fields point at a comic detail page.
        RemoteMessage.Builder push = new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("pushId", pushId).addData("title", "새 작품").addData("body", "짱 테스트 만화 3권")
                .addData("linkType", "pageLink").addData("linkUrl", HOST + "/detail_toon.asp?cidx=1201");
        // Without a message field the push is shown; the value "sync" makes it silent.
        if (message != null) push.addData("message", message);
        return push.build();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean reported(String receipt) {
        // Polls for up to 5 s.
        return AppDriver.idleUntil(() -> server.pushReceipts().contains(receipt), 5000);
    }

    private static WebView webView(Activity main) {
        // The web view is the first child of the first child of the content view.
        return (WebView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static SetupActivity openSetupFromThePage(ZzangMainActivity main) throws InterruptedException {
        // Calls the bridge on its own thread, as page JavaScript would, and joins it before
        // reading the started activity.
        final AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(webView(main)).getJavascriptInterface(ZzangMainActivity.JS_BRIDGE_NAME);
        Thread page = new Thread(bridge::showSetupActivity);
        page.start();
        page.join();
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        SetupActivity screen = Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
        // Answers the permission prompt the setup screen raises on start.
        AppDriver.answerTedPermission(screen);
        return screen;
    }

    @Test
    public void pushTokenFromFirebaseIsRegisteredWithTheServer() throws Exception {
        // The token is handed over before Firebase starts, so the intro can register it.
        AppDriver.handFirebaseToken("fcm-token-1");
        AppDriver.startFirebase();
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();

        // Accepts the start dialogs so the intro goes on to the main screen.
        AppDriver.acceptStartDialogs(intro, true);

        assertNotNull(AppDriver.awaitMain(intro));
        Map<String, String> registration = server.pushRegistrations().get(0);
        assertEquals("fcm-token-1", registration.get("reg_id"));
        assertEquals(AID, registration.get("device_id"));
        // A successful registration turns the push flag to "Y".
        assertEquals("Y", StringUtils.getAppPreferences(intro, "SharedPreferences_key_GCM_YN"));
    }

    @Test
    public void failedTokenRequestStillLeadsToTheMainScreen() throws Exception {
        // No token is handed over, so the token request fails, yet the main screen is still
        // reached with nothing registered.
        AppDriver.startFirebase();
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();

        AppDriver.acceptStartDialogs(intro, true);

        assertNotNull(AppDriver.awaitMain(intro));
        assertTrue(server.pushRegistrations().isEmpty());
    }

    @Test
    public void receivedPushIsReportedAndShownInItsChannel() {
        startedBefore("Y");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("501", null));

        assertTrue(server.pushReceipts().toString(), reported("fcm_receive.asp?push_id=501"));
        // The notification's id is the numeric push id.
        Notification shown = shadowOf(notifications()).getNotification(501);
        // A received push is shown on the vibrate channel, which the app creates.
        assertEquals("com.elrotec.android.gcm.channal.vibrate", shown.getChannelId());
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
        assertEquals("새 작품", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("짱 테스트 만화 3권", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void silentPushIsReportedButNotShown() {
        startedBefore("Y");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("502", "sync"));

        assertTrue(reported("fcm_receive.asp?push_id=502"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void pushWithPushTurnedOffIsDropped() {
        startedBefore("N");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("503", null));

        // Idles a full second with a condition that is never true, so any report would have
        // arrived by the check.
        AppDriver.idleUntil(() -> false, 1000);
        assertFalse(server.pushReceipts().toString(), server.pushReceipts().toString().contains("push_id=503"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void tappingThePushOpensTheLinkedPageThroughTheIntro() {
        startedBefore("Y");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("504", null));
        Notification shown = shadowOf(notifications()).getNotification(504);

        // The notification's saved intent opens PopGCM, which forwards to the intro.
        Robolectric.buildActivity(PopGCM.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        Intent toIntro = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ZzangIntroActivity.class.getName(), toIntro.getComponent().getClassName());
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class, toIntro).setup().get();
        AppDriver.answerTedPermission(intro);
        Intent toMain = AppDriver.awaitMain(intro);

        // Opening through the push reports a connection with the same push id.
        assertTrue(server.pushReceipts().toString(), reported("fcm_connected.asp?push_id=504"));
        ZzangMainActivity main = Robolectric.buildActivity(ZzangMainActivity.class, toMain).setup().get();
        // The main screen built from the intro's intent loads the push's link.
        assertEquals(HOST + "/detail_toon.asp?cidx=1201", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void settingsTogglesAreSavedAndReadBackByThePage() throws Exception {
        startedBefore("Y");
        ZzangMainActivity main = Robolectric.buildActivity(ZzangMainActivity.class).setup().get();
        SetupActivity setup = openSetupFromThePage(main);

        // Selects the novel tabs for the library and favourites and unchecks recommendations.
        setup.findViewById(R.id.text_cabinet_novel).performClick();
        setup.findViewById(R.id.text_zzim_novel).performClick();
        setup.findViewById(R.id.check_recommend).performClick();
        AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(webView(main)).getJavascriptInterface(ZzangMainActivity.JS_BRIDGE_NAME);
        // The page asks for the saved settings, and the app answers by loading a JavaScript
        // callback with two "N" flags.
        bridge.ContSaveLaunchAPP();
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:ContSaveAppCallReturn('N', 'N')", shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals("N", StringUtils.getAppPreferences(setup, "SharedPreferences_key_Recommend_YN"));
        // A fresh settings screen reads the saved choices back.
        SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.text_cabinet_novel).isSelected());
        assertFalse(((CheckBox) again.findViewById(R.id.check_recommend)).isChecked());
    }

    @Test
    public void settingsPushOffAndOnUnregistersAndRegisters() throws Exception {
        startedBefore("N");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        View push = setup.findViewById(R.id.check_gcm);

        // Turning push on asks for permission and then registers the token with the server.
        push.performClick();
        AppDriver.answerTedPermission(setup);
        assertTrue(AppDriver.idleUntil(() -> !server.pushRegistrations().isEmpty(), 5000));
        assertEquals("fcm-token-1", server.pushRegistrations().get(0).get("reg_id"));
        assertTrue(AppDriver.idleUntil(() -> "Y".equals(StringUtils.getAppPreferences(setup, "SharedPreferences_key_GCM_YN")), 5000));

        // Turning push off unregisters by advertising ID and sets the flag back to "N".
        push.performClick();
        assertTrue(AppDriver.idleUntil(() -> server.pushRegistrations().isEmpty(), 5000));
        assertEquals(AID, server.pushUnregistrations().get(0).get("device_id"));
        assertTrue(AppDriver.idleUntil(() -> "N".equals(StringUtils.getAppPreferences(setup, "SharedPreferences_key_GCM_YN")), 5000));
    }

    @Test
    public void versionRowOffersTheUpdateWhenTheServerHasANewerOne() {
        startedBefore("N");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        TextView version = setup.findViewById(R.id.text_version);

        // The server reports a newer version than the installed one, so the row shows both.
        assertTrue(AppDriver.idleUntil(() -> version.getText().toString().equals("현재버전 1.10.44 / 최신버전 1.10.50"), 5000));
        View update = setup.findViewById(R.id.btn_version);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.img_new_version).getVisibility());
        // The update button opens the store page for the app's package.
        update.performClick();
        assertEquals("market://details?id=com.andromu.ztcomics", shadowOf(setup).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionRowWithoutNetworkShowsTheInstalledVersionOnly() {
        startedBefore("N");
        // With the server gone, the version check fails.
        server.stop();
        server = null;
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        // Waits until the progress dialog has been shown and dismissed.
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("현재버전 1.10.44", ((TextView) setup.findViewById(R.id.text_version)).getText().toString());
        // The row shows only the installed version, with no update button and nothing started.
        assertEquals(View.GONE, setup.findViewById(R.id.btn_version).getVisibility());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }
}
