package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;

import stubserver.ZzangStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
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
        Intent main = AppDriver.awaitStarted(intro, ZzangMainActivity.class, 20000);

        assertNotNull("the intro call leads to the main screen", main);
        IntroResMessage reply = (IntroResMessage) main.getSerializableExtra("introResMessage");
        assertNotNull("the server's intro reply is handed to the main screen", reply);
        assertTrue(server.requests().toString(), server.requests().toString().contains("/xml/android/toon_default.asp"));
        assertEquals("N", com.elrotec.android.zzangcomic.util.StringUtils.getAppPreferences(intro, "SharedPreferences_key_GCM_YN"));
    }
}
