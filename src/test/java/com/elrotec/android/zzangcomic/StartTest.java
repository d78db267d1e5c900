/*
 * Starts the intro activity against a stub server shared by both tests and follows it until it
 * starts ZzangMainActivity. The first test checks the splash labels, that the intro request is
 * sent after the start dialogs, and that its reply reaches the main screen as the
 * "introResMessage" extra. The second test follows the update popup to the store and back.
 * AppDriver answers the start dialogs and waits for the started main intent.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.message.IntroResMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ZzangStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * requests() also holds requests from the other test.
     */
    private static ZzangStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void introShowsSplashThenConsentThenTheIntroCallOpensMain() {
        AppDriver.prepareHost();
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();

        assertEquals("v1.10.44", ((TextView) intro.findViewById(R.id.label_market_version)).getText().toString());
        assertEquals("GOOGLE", ((TextView) intro.findViewById(R.id.market_name)).getText().toString());

        AppDriver.acceptStartDialogs(intro, false);
        Intent main = AppDriver.awaitMain(intro);

        assertNotNull("the intro call leads to the main screen", main);
        IntroResMessage reply = (IntroResMessage) main.getSerializableExtra("introResMessage");
        assertNotNull("the server's intro reply is handed to the main screen", reply);
        // The request log serves as the failure message, so a miss shows every request the server
        // received.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/xml/android/toon_default.asp"));
        // After acceptStartDialogs is given false, the GCM preference reads "N".
        assertEquals("N", com.elrotec.android.zzangcomic.util.StringUtils.getAppPreferences(intro, "SharedPreferences_key_GCM_YN"));
    }

    @Test
    public void olderAppGetsTheUpdatePopupThenGoesOnToMain() {
        AppDriver.prepareHost();
        ActivityController<ZzangIntroActivity> controller = Robolectric.buildActivity(ZzangIntroActivity.class).setup();
        ZzangIntroActivity intro = controller.get();
        AppDriver.acceptStartDialogs(intro, false);

        // Waits up to 20 s for the first alert dialog, which must be the update popup offering
        // 1.10.50 while the version label shows 1.10.44.
        assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 버전 1.10.50이(가) 나왔습니다. 업데이트 하시겠습니까?", Shadows.shadowOf(popup).getMessage().toString());
        // Accepting starts an activity whose data is the store address for the app's package.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.andromu.ztcomics", Shadows.shadowOf(intro).getNextStartedActivity().getDataString());

        // Pausing and resuming models the return from the store; after that, the intro must still
        // start the main screen within 5 s.
        controller.pause().resume();
        assertNotNull(AppDriver.awaitStarted(intro, ZzangMainActivity.class, 5000));
    }
}
