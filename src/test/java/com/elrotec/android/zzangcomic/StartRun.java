/*
 * Drives the app's launch path once, without assertions. It shows the intro screen, answers its
 * start dialogs as StartTest does, then builds the main screen from the intent the intro started,
 * printing where AppDriver saved each screenshot.
 */
package com.elrotec.android.zzangcomic;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.ZzangStubServer;

/**
 * Not a test: starts the app under Robolectric as its host (the launcher activity of the manifest,
 * with the server stand-in up) and writes a screenshot of each screen reached to target/run/.
 * Run it alone: mvn -q test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void run() throws Exception {
        File dir = new File("target/run");
        ZzangStubServer server = AppDriver.startServer();
        try {
            AppDriver.prepareHost();
            ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();
            System.out.println("StartRun: wrote " + AppDriver.screenshot(intro, new File(dir, "1-intro.png")));
            AppDriver.acceptStartDialogs(intro, false);
            Intent main = AppDriver.awaitMain(intro);
            // awaitMain gives null when no main intent was started; throwing here turns that into
            // a failed run instead of a missing file.
            if (main == null) throw new IllegalStateException("the main screen was not started");
            ZzangMainActivity mainActivity = Robolectric.buildActivity(ZzangMainActivity.class, main).setup().get();
            System.out.println("StartRun: wrote " + AppDriver.screenshot(mainActivity, new File(dir, "2-main.png")));
        } finally {
            // The server is stopped in finally, so a failing step does not leave it running.
            server.stop();
        }
    }
}
