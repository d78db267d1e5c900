/*
 * Drives the novel widget from start to finish under Robolectric. A stub server feeds the app, the
 * novel viewer opens and saves a volume, and then the shadowed widget manager records the
 * RemoteViews the widget sends. The Launcher shadow replaces AppWidgetManager for the whole class,
 * so its shown field is the only record of an update. Each test reads through the viewer before it
 * checks the widget, since the widget shows nothing until the viewer has saved the volume.
 */
package com.elrotec.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.AppDriver;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

import stubserver.ZzangStubServer;

/**
 * The home-screen widget placed by the user: its update shows the text of the novel volume it
 * names (nidx 26372, vidx 37695) as the novel viewer saved it, one list row per line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NovelAppWidgetTest.Launcher.class)
public class NovelAppWidgetTest {
    private Context context;
    private ZzangStubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started for every test and stopped in tearDown, so each test talks to its own server.
        server = AppDriver.startServer();
        AppDriver.prepareViewerHost();
        // Runs before every test, so both tests begin with the same saved login.
        ZzangApp.saveLoginPrerferences(context, "tester", "pw1234", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateListsTheLinesOfTheNamedVolumeTheNovelViewerSaved() throws Exception {
        readInTheNovelViewer();

        ListView list = placeWidget();
        // Three rows for the volume's three saved lines: row 0 is the volume title and row 2 is
        // the third line of text.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("제1권 창가의 편지", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("아침 햇살이 창가의 편지를 비추었다.", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
    }

    @Test
    public void updateWithoutTheVolumeLeavesTheWidgetAsItIs() throws Exception {
        // shown stays on this shadow across createWidget calls, so a null after the second call
        // means the widget sent no update at all.
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(context));
        launcher.createWidget(NovelAppWidget.class, R.layout.novel_app_widget);
        // Before the viewer has run there is nothing to show, and the widget sends no update.
        assertNull(launcher.shown);

        readInTheNovelViewer();
        // Deletes every file the viewer saved in the volume's folder, and the loop asserts that
        // each deletion worked.
        for (File saved : new File(context.getFilesDir(), ZzangApp.getFileFolder(context) + "/26372").listFiles()) assertTrue(saved.delete());
        launcher.createWidget(NovelAppWidget.class, R.layout.novel_app_widget);
        assertNull("the library row stays but its file is gone", launcher.shown);
    }

    /** The reader opens the volume from the main page, which saves it and writes its library row. */
    private static void readInTheNovelViewer() throws Exception {
        Intent intent = AppDriver.fromMainPage("showNovelView", "{\"tidx\":\"26372\",\"vidx\":\"37695\",\"taster\":\"N\"}", NovelEpubViewActivity.class);
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, intent).setup().get();
        // Waits, with a limit of 10000, until the viewer's list has rows, which means the volume
        // has loaded.
        assertTrue(AppDriver.idleUntil(() -> ((ListView) viewer.findViewById(R.id.listview_novel)).getCount() > 0, 10000));
    }

    /** The launcher places the widget, which sends the first update, and shows what it sends. */
    private ListView placeWidget() {
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(context));
        int id = launcher.createWidget(NovelAppWidget.class, R.layout.novel_app_widget);
        AppWidgetHostView host = new AppWidgetHostView(context);
        host.setAppWidget(id, AppWidgetManager.getInstance(context).getAppWidgetInfo(id));
        // Inflates the recorded RemoteViews inside the host so that the remote list adapter is
        // set; if the widget sent no update, shown is null and this call throws.
        View shown = launcher.shown.apply(context, host);
        return shown.findViewById(R.id.listview_novel);
    }

    /**
     * The launcher's side: a widget's RemoteViews are shown in an AppWidgetHostView, the only parent
     * in which a remote list adapter is set.
     */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        RemoteViews shown;

        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Keeps only the latest views; each new update overwrites the one before it.
            shown = views;
        }
    }
}
