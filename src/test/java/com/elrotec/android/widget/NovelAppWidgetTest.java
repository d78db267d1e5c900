package com.elrotec.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.security.StringEncrypter;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home-screen widget placed by the user: its update shows the text of the novel volume it
 * names (nidx 26372, vidx 37695, folder 짱만화 on external storage), one list row per line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NovelAppWidgetTest.Launcher.class)
public class NovelAppWidgetTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MyLibraryExternalDBClass.getInstance(context).dbClose();
        new File(Environment.getExternalStorageDirectory(), "짱만화/26372").mkdirs();
    }

    @Test
    public void updateListsTheDecryptedLinesOfTheNamedVolume() throws Exception {
        NovelResMessage volume = new NovelResMessage();
        volume.setNovelIdx("26372");
        volume.setVolumeIdx("37695");
        volume.setVolumeNum("1");
        volume.setTitle("달빛 서점");
        volume.setTitleSub("권");
        volume.setasterPage("1");
        volume.setBeforVolumeIdx("-1");
        volume.setAfterVolumeIdx("-1");
        volume.setFileName("novel26372_1");
        volume.setFileFormat("txt");
        MyLibraryExternalDBClass.getInstance(context).iMyLibraryT(volume);
        StringEncrypter encrypter = new StringEncrypter(context.getString(R.string.security_key), context.getString(R.string.security_iv));
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "짱만화/26372/novel26372_1.txt"))) {
            out.write(encrypter.encrypt("제1권 달빛 서점\n\n비가 그친 저녁이었다.\n").getBytes());
        }

        ListView list = placeWidget();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("제1권 달빛 서점", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("비가 그친 저녁이었다.", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
    }

    @Test
    public void updateWithoutTheVolumeLeavesTheWidgetAsItIs() {
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(context));
        launcher.createWidget(NovelAppWidget.class, R.layout.novel_app_widget);
        assertNull(launcher.shown);
    }

    /** The launcher places the widget, which sends the first update, and shows what it sends. */
    private ListView placeWidget() {
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(context));
        int id = launcher.createWidget(NovelAppWidget.class, R.layout.novel_app_widget);
        AppWidgetHostView host = new AppWidgetHostView(context);
        host.setAppWidget(id, AppWidgetManager.getInstance(context).getAppWidgetInfo(id));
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
            shown = views;
        }
    }
}
