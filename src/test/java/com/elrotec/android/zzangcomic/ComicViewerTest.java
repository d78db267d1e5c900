/*
 * Robolectric tests that open the comic viewer the way the app does and check reading,
 * downloading, resuming, bookmarks, view logs and payments against a local ZzangStubServer. setUp
 * starts that server, prepares the host and device through AppDriver, saves a login and reopens
 * the library database. Most tests call open, which starts the main screen, calls its page's
 * JavaScript bridge and waits for the viewer intent. It then builds the viewer from that intent
 * and idles until the volume data has arrived. Every screen is built through start so that
 * tearDown can destroy whatever a test leaves running before it stops the server.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.adapter.ComicImageAdapter;
import com.elrotec.android.zzangcomic.data.CartoonInfoReqData;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.ui.DialogPreNext;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.ui.view.ComicZoomImageView;
import com.elrotec.android.zzangcomic.ui.view2016.ComicMenuView;
import com.elrotec.android.zzangcomic.ui.view2017.ComicPagerView20170417;
import com.elrotec.android.zzangcomic.util.AndroidWebViewBridge;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ZzangStubServer;

/** The comic viewer as the main page and the library open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComicViewerTest {
    /**
     * A volume request as the page's bridge hands it over, with title cidx, volume vidx, group
     * gidx and the taster flag. Tests derive the others from it by replacement. Replacing "\"N\""
     * touches only the taster value, since it is the only quoted N. Replacing "12011" changes only
     * the vidx.
     */
    static final String VOLUME_1 = "{\"cidx\":\"1201\",\"vidx\":\"12011\",\"gidx\":\"11\",\"taster\":\"N\"}";

    /**
     * Tests that stop the server assign a freshly started one at their end, because tearDown calls
     * stop on whatever this field holds.
     */
    ZzangStubServer server;
    /**
     * Set by open and by the logged-out test. The leaving test reads its web view after the viewer
     * has returned.
     */
    ZzangMainActivity main;
    /**
     * Every controller start has built, in build order. close and tearDown walk it.
     * refusedPaymentsShowTheirMessages takes the last entry to reach the viewer it has just
     * opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must run before any screen starts, because the main screen and the viewer
        // send requests as soon as they are set up.
        server = AppDriver.startServer();
        AppDriver.prepareHost();
        // lowStorageStopsTheDownloadAndOpensStorageSettings calls this again with 5 to make the
        // download stop with the storage message.
        AppDriver.prepareDevice(500);
        // The login the payment tests alter. "1001" is also the key the server keeps points under,
        // as givePoints("1001", 100) shows.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
        // The library database is a singleton: switching its mode twice reopens it in this test's app.
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), false);
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true);
    }

    @After
    public void tearDown() {
        // Skips screens close has already destroyed, so no controller is driven through destroy
        // twice.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** The main page's bridge call (handler code 3000) and the viewer it starts, run until its pages are laid out. */
    ComicViewFileListActivity open(String json) {
        // "N" opens the ordinary build, where the menu's next-volume button is enabled.
        return open(json, "N");
    }

    /** The same with the intro's review flag ("Y": the store's inspection build) handed to the main screen. */
    ComicViewFileListActivity open(String json, String review) {
        // The main screen reads the review flag from this message, passed as the "introResMessage"
        // extra.
        IntroResMessage intro = new IntroResMessage();
        intro.setReview(review);
        main = start(ZzangMainActivity.class, new Intent(AppDriver.app(), ZzangMainActivity.class).putExtra("introResMessage", intro));
        // The bridge call only asks the main screen to start the viewer. Robolectric records the
        // started intent and does not launch it.
        bridge(main).showComicView(json);
        // Waits up to 2000 ms for the main screen to start ComicViewFileListActivity, then returns
        // that intent so the test can build the viewer itself.
        Intent intent = AppDriver.awaitStarted(main, ComicViewFileListActivity.class, 2000);
        return run(start(ComicViewFileListActivity.class, intent));
    }

    static WebView webView(ZzangMainActivity main) {
        // Relies on the main layout having the WebView as the first child of the content view's
        // first child. A change to that layout breaks every test that uses bridge or webView.
        return (WebView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The page's JavaScript bridge, as the main screen registers it. */
    static AndroidWebViewBridge bridge(ZzangMainActivity main) {
        // Returns the object the main screen registered on its web view under the name "android",
        // which is the one the page's script calls.
        return (AndroidWebViewBridge) Shadows.shadowOf(webView(main)).getJavascriptInterface("android");
    }

    /** Runs a started viewer until its volume data has come and its user guide has gone. */
    static ComicViewFileListActivity run(final ComicViewFileListActivity viewer) {
        // Stops either when the response message has arrived or when the viewer has begun
        // finishing, so tests of refused or offline volumes still return and can assert
        // isFinishing.
        AppDriver.idleUntil(() -> viewer.isFinishing() || viewer.getComicResMessage() != null, 5000);
        // Only after this wait does the title bar read GONE, as the first test asserts.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return viewer;
    }

    /** Leaves a screen as the system does after it finishes or the user switches away. */
    void close(android.app.Activity screen) {
        for (ActivityController<?> controller : screens) {
            // Pause, stop and destroy give the viewer its lifecycle callbacks, which write or
            // delete the resume file the resume tests look for.
            if (controller.get() == screen && !screen.isDestroyed()) controller.pause().stop().destroy();
        }
    }

    <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and post-resume and makes the window
        // visible, so views are laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The image of the page the pager shows. */
    static ComicZoomImageView shownPage(ComicViewFileListActivity viewer) {
        // The pager keeps neighbouring pages as children as well, and their child order need not
        // match page order. So the shown page is found by comparing each page's image index with
        // the current item.
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ComicPagerView20170417 page = (ComicPagerView20170417) pager.getChildAt(i);
            if (page.getImgIndex() == pager.getCurrentItem()) return page.findViewById(R.id.comic_image);
        }
        // Reached only when no laid-out child holds the current item.
        return null;
    }

    /** A finger down and up at a fraction of the view's width, then the wait for a single tap to count. */
    static void tap(View view, float xFraction) {
        // Down and up share one down time and are 40 ms apart, which the gesture detector takes as
        // a tap rather than a press or fling.
        long t = SystemClock.uptimeMillis();
        // The fraction picks the tap zone: the tests use 0.9 to go to the next page, 0.1 to go
        // back and 0.5 to toggle the bars. The tap is always at half the height.
        float x = view.getWidth() * xFraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // 600 ms of idling lets the double-tap timeout pass, so the gesture detector reports a
        // confirmed single tap before the caller asserts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageModeTapsFlingAndDoubleTapTurnPagesToggleBarsAndZoom() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);

        assertEquals(View.VISIBLE, pager.getVisibility());
        // The server's first volume has three pages, the count several later tests rely on.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("짱 테스트 만화 - 1권", text(viewer, R.id.text_comic_title));
        assertEquals("the bars hide with the user guide", View.GONE, viewer.findViewById(R.id.titleview).getVisibility());

        tap(shownPage(viewer), 0.9f);
        assertEquals(1, pager.getCurrentItem());
        // The page label counts from 1, so item 1 reads "2".
        assertEquals("2", text(viewer, R.id.text_comic_page));
        tap(shownPage(viewer), 0.1f);
        assertEquals(0, pager.getCurrentItem());

        // A tap in the middle zone turns no page and shows the bars that the guide had hidden.
        tap(shownPage(viewer), 0.5f);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.titleview).getVisibility());

        ComicZoomImageView page = shownPage(viewer);
        long t = SystemClock.uptimeMillis();
        float y = page.getHeight() / 2f;
        // Down at x 300, a move to 150 and up at 20 within 20 ms make a fast leftward swipe that
        // the page view takes as a fling.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, y, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("a fling to the left is the next page", 1, pager.getCurrentItem());

        page = shownPage(viewer);
        float[] before = new float[9];
        page.getImageMatrix().getValues(before);
        t = SystemClock.uptimeMillis();
        // Two tap pairs 100 ms apart at the same point, with no idling between them, fall inside
        // the double-tap window and so count as one double tap.
        for (int i = 0; i < 2; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 200, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 200, y, 0));
        }
        float[] after = new float[9];
        page.getImageMatrix().getValues(after);
        // Compares the x scale of the image matrix before and after: with a scale of s before, the
        // result must be 1.5 × s to within 0.001.
        assertEquals("a double tap zooms to 1.5 times", before[Matrix.MSCALE_X] * 1.5f, after[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void aLoggedOutReaderOpensAFreeVolumeFromThePageAndIsAskedToLogInForTheNext() {
        // With no saved login the page calls showComicViewNoUser, and the taster flag becomes "U".
        ZzangApp.clearLoginPrerferences(AppDriver.app());
        // No intro message is passed here; the main screen starts without the review extra.
        main = start(ZzangMainActivity.class, new Intent(AppDriver.app(), ZzangMainActivity.class));
        bridge(main).showComicViewNoUser(VOLUME_1.replace("\"N\"", "\"U\""));
        // Builds the viewer from the intent the main screen started, as open does, but without
        // open's review handling.
        ComicViewFileListActivity viewer = run(start(ComicViewFileListActivity.class, AppDriver.awaitStarted(main, ComicViewFileListActivity.class, 2000)));

        assertTrue(server.requests().contains("POST /xml/android/comic_view_nouser.asp"));
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The volume opens and shows its three pages, yet no folder for title 1201, volume 1 is
        // written.
        assertFalse("nothing is saved without a login", new File(viewer.getFilesDir(), "짱만화/1201/1").exists());
        DialogPreNext dialog = volumeDialog(viewer, R.id.layout_menu_next);
        // For a reader who is not logged in, the next-volume popup shows its no-user text instead
        // of a price.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_no_user).getVisibility());
        dialog.findViewById(R.id.btn_next).performClick();
        // The login screen receives the title's detail URL, built from the url_detail_toon_view
        // pattern with cidx "1201", as the place to return to.
        assertEquals(String.format(viewer.getString(R.string.url_detail_toon_view), "1201"),
                Shadows.shadowOf(viewer).getNextStartedActivity().getStringExtra("INTENT_GO_LOGIN_RETURN_URL"));
    }

    @Test
    public void menuSwitchesToScrollModeAndLandscapeReadsInScrollMode() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // The control-type menu toggles between page mode and scroll mode and stores the choice.
        viewer.findViewById(R.id.layout_menu_control_type).performClick();

        ListView list = viewer.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.viewpager).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Y", ZzangApp.getComicControlTypeScrollYN(viewer));

        // Switches back, which stores "N", before the device turns to landscape.
        viewer.findViewById(R.id.layout_menu_control_type).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        viewer = open(VOLUME_1);
        // In landscape the list shows even though the stored choice is "N", so orientation alone
        // selects scroll mode.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.listview).getVisibility());
        assertEquals("N", ZzangApp.getComicControlTypeScrollYN(viewer));
    }

    @Test
    public void aNewPageListAndAPageBeyondTheOldCountReachTheListAndTheSeekBar() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        viewer.findViewById(R.id.layout_menu_control_type).performClick();
        ComicImageAdapter pages = (ComicImageAdapter) ((ListView) viewer.findViewById(R.id.listview)).getAdapter();
        // Replaces the adapter's list with a one-entry copy, taken from the first URL, to show
        // that the adapter counts the new list at once.
        pages.setImgUrlList(new ArrayList<>(pages.getImgUrlList().subList(0, 1)));
        assertEquals(1, pages.getCount());

        ((ComicMenuView) viewer.findViewById(R.id.menuview)).setPageInfomation(150, 200);
        assertEquals(150, ((SeekBar) viewer.findViewById(R.id.seekbar_comic)).getProgress());
    }

    @Test
    public void menuSettingsSetVolumeKeysSlidingAndAutoView() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Opens the settings panel, whose buttons store viewer preferences.
        viewer.findViewById(R.id.layout_menu_setup).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_comic_setup_menu).getVisibility());

        // Calls the key handler directly. With volume keys on by default, volume down moves from
        // item 0 to item 1.
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("a volume key turns the page", 1, pager.getCurrentItem());
        viewer.findViewById(R.id.btn_volume_off).performClick();
        // After volume keys are switched off, volume up leaves the page at 1, and "N" is stored
        // under the volume preference key.
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("N", StringUtils.getAppPreferences(viewer, "SharedPreferences_key_Setup_Viewer_Volum_YN"));

        viewer.findViewById(R.id.btn_sliding_off).performClick();
        assertEquals("N", StringUtils.getAppPreferences(viewer, "SharedPreferences_key_Setup_Viewer_Sliding_YN"));
        long t = SystemClock.uptimeMillis();
        // With sliding off, the pager does not take the down event, so a drag can no longer turn
        // pages.
        assertFalse("the pager no longer slides", pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        viewer.findViewById(R.id.layout_auto_x4).performClick();
        // Starting at item 1, the x4 auto view must reach item 2 within 6000 ms of idled time.
        assertTrue("auto view x4 turns a page every 2 seconds", AppDriver.idleUntil(() -> pager.getCurrentItem() == 2, 6000));
        // Returns to manual reading at the end of the test.
        viewer.findViewById(R.id.layout_passive).performClick();
    }

    @Test
    public void previewShowsItsPagesOnlyAndExperienceStreamsThem() {
        // Volume 12012 with taster "Y" opens as a preview: one page and the preview menu.
        ComicViewFileListActivity viewer = open("{\"cidx\":\"1201\",\"vidx\":\"12012\",\"gidx\":\"11\",\"taster\":\"Y\"}");
        assertEquals("짱 테스트 만화 - 미리보기", text(viewer, R.id.text_comic_title));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_taster_menu).getVisibility());

        // Volume 12013 with taster "P" opens as an experience, also with one page.
        viewer = open("{\"cidx\":\"1201\",\"vidx\":\"12013\",\"gidx\":\"11\",\"taster\":\"P\"}");
        assertEquals("짱 테스트 만화 - 체험판", text(viewer, R.id.text_comic_title));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The experience page is requested from the server as a plain image file under volume 3
        // instead of being saved.
        assertTrue(AppDriver.idleUntil(() -> server.requests().contains("GET /files/comic/7/3/1201/3/001.jpg"), 3000));
        // No folder is written for volume 3.
        assertFalse("an experience is not saved", new File(viewer.getFilesDir(), "짱만화/1201/3").exists());
    }

    @Test
    public void aPreviewRentedFromItsButtonOpensInFull() {
        // 100 points are exactly the rental price, so a successful rental leaves 0.
        server.givePoints("1001", 100);
        ComicViewFileListActivity viewer = open("{\"cidx\":\"1201\",\"vidx\":\"12012\",\"gidx\":\"11\",\"taster\":\"Y\"}");
        DialogPreNext dialog = volumeDialog(viewer, R.id.btn_taster_next);
        // The pay button's tag holds the price the popup will charge.
        assertEquals("100", dialog.findViewById(R.id.btn_next).getTag());
        dialog.findViewById(R.id.btn_next).performClick();
        // The rental swaps the preview for the full volume in the same viewer. The wait ends once
        // the taster flag is "N", the loading dialog has closed and the title shows volume 2.
        assertTrue(AppDriver.idleUntil(() -> "N".equals(viewer.getTasterYn()) && !LoadingDialog.isShow()
                && "짱 테스트 만화 - 2권".equals(text(viewer, R.id.text_comic_title)), 5000));
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(0, server.points("1001"));
    }

    @Test
    public void inspectionBuildEndsTheVolumeWithTheEndDialog() {
        // The review flag "Y" makes the main screen open the viewer as the inspection build, in
        // which the next-volume menu is disabled.
        ComicViewFileListActivity viewer = open(VOLUME_1, "Y");
        assertFalse(viewer.findViewById(R.id.layout_menu_next).isEnabled());
        // Jumps to item 2, the last of three pages, and idles 100 ms so the pager settles there.
        viewer.onClickMenuViewPageSeek(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Turning past the last page shows the end-page dialog instead of offering the next
        // volume.
        tap(shownPage(viewer), 0.9f);
        assertEquals(viewer.getString(R.string.dialog_end_page_text), shownMessage());
    }

    static void click(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the button's handler posts, such as a started screen or a follow-up
        // dialog, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static String shownMessage() {
        // Idles first so a dialog posted by a finished request is shown before it is looked up.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null result means no alert dialog has been shown yet or the latest one has already
        // been closed.
        return dialog == null || !dialog.isShowing() ? null : Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void downloadsThePagesReportsCompletionAndWritesTheLibraryRow() throws Exception {
        final ComicViewFileListActivity viewer = open(VOLUME_1);
        // Saved pages sit under the app's files directory, in a folder named after the title
        // number 1201 and the volume number 1.
        File folder = new File(viewer.getFilesDir(), "짱만화/1201/1");
        // The viewer reports a finished download to the server, so the first report marks the end
        // of the download.
        assertTrue(AppDriver.idleUntil(() -> !server.downloadReports().isEmpty(), 5000));
        String[] names = folder.list();
        Arrays.sort(names);
        // Each of the three pages is saved under a three-digit name counting from 000, with the
        // .zzang extension.
        assertArrayEquals(new String[]{"000.zzang", "001.zzang", "002.zzang"}, names);
        byte[] page = Files.readAllBytes(Paths.get("stubs/server/catalogue/comic/1201/1/002.png"));
        // Saved file 001.zzang must equal the catalogue file 002.png once passed through
        // imageByteEncrypter. The same call both scrambles and unscrambles.
        assertArrayEquals("saved scrambled, read back through the same call", page, StringUtils.imageByteEncrypter(StringUtils.getFileByte(new File(folder, "001.zzang").getPath())));
        ShadowLooper.idleMainLooper();
        // Once the download is done the progress panel hides, and its label is left at "100%".
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_download).getVisibility());
        assertEquals("100%", text(viewer, R.id.text_download_percent));
        MyLibraryData row = new MyLibraryData();
        row.setCidx(1201);
        row.setVidx(12011);
        // The library table finds the volume by title index 1201 and volume index 12011.
        assertTrue(MyLibraryExternalDBClass.getInstance(viewer, true).isMyLibraryTData(row));
    }

    @Test
    public void aDownloadedVolumeOpensFromTheLibraryOffline() {
        open(VOLUME_1);
        assertTrue(AppDriver.idleUntil(() -> !server.downloadReports().isEmpty(), 5000));
        // Counts requests so far, so only the ones sent after going offline are checked.
        int before = server.requests().size();
        // A null active network is the offline state the viewer checks before it asks the server.
        Shadows.shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MyLibraryActivity library = start(MyLibraryActivity.class, new Intent(AppDriver.app(), MyLibraryActivity.class));
        MyLibraryData row = new MyLibraryData();
        // Type 0 makes showComicNovelViewer start the comic viewer rather than another reader.
        row.setType(0);
        row.setCidx(1201);
        row.setVidx(12011);
        row.setGidx(11);
        CommonUtil.showComicNovelViewer(library, row);
        ComicViewFileListActivity viewer = run(start(ComicViewFileListActivity.class, AppDriver.awaitStarted(library, ComicViewFileListActivity.class, 2000)));

        assertFalse(viewer.isFinishing());
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The page shown has a decoded bitmap, which could only come from the files saved earlier.
        assertNotNull(((BitmapDrawable) shownPage(viewer).getDrawable()).getBitmap());
        // Only requests after the count taken before going offline are searched for the volume
        // request.
        assertFalse("nothing is asked of the server", server.requests().subList(before, server.requests().size()).contains("POST /xml/android/comic_view.asp"));
    }

    @Test
    public void lowStorageStopsTheDownloadAndOpensStorageSettings() {
        // Lowers the device value set up in setUp from 500 to 5, which makes the viewer report a
        // lack of space.
        AppDriver.prepareDevice(5);
        ComicViewFileListActivity viewer = open(VOLUME_1);
        AppDriver.idleUntil(() -> shownMessage() != null, 3000);
        assertEquals("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.", shownMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's manage-storage screen and finishes the viewer.
        assertEquals("android.os.storage.action.MANAGE_STORAGE", Shadows.shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void reopeningAVolumeOffersToResumeWhereTheReaderStopped() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // Moves to item 1 before leaving, so there is a page to resume at.
        tap(shownPage(viewer), 0.9f);
        close(viewer);
        // The resume file is named from the title number 1201 and volume number 1.
        assertTrue(new File(viewer.getFilesDir(), "1201-1- InheritComic.ser").exists());

        viewer = open(VOLUME_1);
        // Reopening the same volume first asks whether to continue where the reader stopped.
        assertEquals(viewer.getString(R.string.message_inherit_content), shownMessage());
        // The negative button is the one that resumes, and the pager lands on item 1 again.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void leavingOnTheLastButOnePageInScrollModeKeepsTheResumePointAndAtTheEndDropsIt() {
        // Stored before opening, so the viewer starts in scroll mode.
        ZzangApp.setComicControlTypeScrollYN(AppDriver.app(), "Y");
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // Seeks to row 1. Row 2, the last one, is then only partly in view.
        viewer.onClickMenuViewPageSeek(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView list = viewer.findViewById(R.id.listview);
        assertEquals(1, list.getFirstVisiblePosition());
        // The last page is visible yet the list can still scroll, so leaving here keeps the resume
        // file.
        assertEquals("the last page partly shown", 2, list.getLastVisiblePosition());
        close(viewer);
        assertTrue(new File(viewer.getFilesDir(), "1201-1- InheritComic.ser").exists());

        viewer = open(VOLUME_1);
        // Accepts the resume offer that the saved file brings up.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        viewer.onClickMenuViewPageSeek(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list = viewer.findViewById(R.id.listview);
        // Seeking to the last row cannot move it to the top, so row 1 stays first and the list is
        // at its end.
        assertEquals("the row before the last keeps the top", 1, list.getFirstVisiblePosition());
        assertFalse("the list is at its end", list.canScrollVertically(1));
        close(viewer);
        // Leaving at the end of the volume deletes the resume file.
        assertFalse(new File(viewer.getFilesDir(), "1201-1- InheritComic.ser").exists());
    }

    @Test
    public void pageBookmarksAreAddedListedJumpedToAndRemoved() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        tap(shownPage(viewer), 0.9f);
        // Bookmarks item 1. The icon's tag then reads "1" while the shown page is bookmarked and
        // "0" while it is not.
        viewer.findViewById(R.id.img_comic_bookmark).performClick();
        assertEquals(viewer.getString(R.string.message_bookmark_db_insert_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("1", viewer.findViewById(R.id.img_comic_bookmark).getTag());
        tap(shownPage(viewer), 0.1f);
        assertEquals("0", viewer.findViewById(R.id.img_comic_bookmark).getTag());

        viewer.findViewById(R.id.btn_comic_bookmark).performClick();
        // The bookmark list is started for a result, carrying the title index 1201 and the volume
        // number 1.
        Intent list = Shadows.shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(1201, list.getIntExtra("comic_idx", 0));
        assertEquals(1, list.getIntExtra("volume_num", 0));
        BookMarkViewActivity bookmarks = start(BookMarkViewActivity.class, list);
        ListView rows = bookmarks.findViewById(R.id.bookmark_listview);
        assertEquals(1, rows.getAdapter().getCount());
        // The one row shows page number "02": item 1, counted from 1, as two digits.
        assertEquals("02", text(rows.getAdapter().getView(0, null, rows), R.id.bookmark_page_number));
        // Choosing a row sets a result and finishes the list.
        rows.performItemClick(null, 0, 0);
        assertTrue(bookmarks.isFinishing());

        // Hands the list's result code and intent back to the viewer, as the system would on
        // return.
        Shadows.shadowOf(viewer).receiveResult(list, Shadows.shadowOf(bookmarks).getResultCode(), Shadows.shadowOf(bookmarks).getResultIntent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The viewer jumps to the bookmarked item 1, and the icon shows it as marked.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("1", viewer.findViewById(R.id.img_comic_bookmark).getTag());
        // Clicking the icon on a bookmarked page removes the bookmark.
        viewer.findViewById(R.id.img_comic_bookmark).performClick();
        assertEquals("0", viewer.findViewById(R.id.img_comic_bookmark).getTag());

        bookmarks = start(BookMarkViewActivity.class, list);
        // With no bookmarks left, the list shows its empty view.
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.bookmark_no_have_bookmark_list).getVisibility());
    }

    @Test
    public void leavingLogsTheViewAndHandsTheVolumeBackToTheMainPage() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        viewer.onBackPressed();
        assertTrue(AppDriver.idleUntil(viewer::isFinishing, 3000));
        // Leaving sends exactly one view log, with type "TOON" and the volume index 12011.
        assertEquals(1, server.viewLogs().size());
        assertEquals("TOON", server.viewLogs().get(0).get("vtype"));
        assertEquals("12011", server.viewLogs().get(0).get("vidx"));
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
        Intent result = Shadows.shadowOf(viewer).getResultIntent();
        // The result hands the main page the volume that was read, in INTENT_DETAIL_VIDX.
        assertEquals("12011", result.getStringExtra("INTENT_DETAIL_VIDX"));

        WebView web = webView(main);
        int reloads = Shadows.shadowOf(web).getReloadInvocations();
        Shadows.shadowOf(main).receiveResult(viewer.getIntent(), android.app.Activity.RESULT_OK, result);
        // The main screen reloads its web view once when the viewer's result comes back.
        assertEquals("the main page reloads", reloads + 1, Shadows.shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aViewLogThatCannotBeSentStillLeaves() throws Exception {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // With the server down the view log cannot be sent, yet back still finishes the viewer
        // within 5000 ms and leaves no loading dialog shown.
        server.stop();
        viewer.onBackPressed();
        assertTrue(AppDriver.idleUntil(viewer::isFinishing, 5000));
        assertFalse(LoadingDialog.isShow());
        // Restarted so tearDown stops a running server.
        server = AppDriver.startServer();
    }

    @Test
    public void aVolumeTheServerDoesNotOpenClosesWithFileNotFound() {
        // Volume 12012 with taster "N" is refused by the server for this reader, so the viewer
        // finishes and shows the file-not-found toast.
        ComicViewFileListActivity viewer = open("{\"cidx\":\"1201\",\"vidx\":\"12012\",\"gidx\":\"11\",\"taster\":\"N\"}");
        assertTrue(viewer.isFinishing());
        assertEquals("파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkAVolumeNotInTheLibraryNeitherOpensNorFollows() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        int before = server.requests().size();
        Shadows.shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Idles so the viewer registers the loss of network before the menu is used.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        viewer.findViewById(R.id.layout_menu_next).performClick();
        // Without network the next-volume menu shows the network-failure message instead of the
        // popup.
        assertEquals(viewer.getString(R.string.dialog_network_fail), shownMessage());

        // Volume 12012 is not in the library, so offline it finishes and sends no volume request.
        viewer = open(VOLUME_1.replace("12011", "12012"));
        assertTrue(viewer.isFinishing());
        assertFalse(server.requests().subList(before, server.requests().size()).contains("POST /xml/android/comic_view.asp"));
    }

    /** The previous/next volume popup as the menu's button opens it. */
    static DialogPreNext volumeDialog(ComicViewFileListActivity viewer, int button) {
        // Idles 300 ms so the viewer has settled before the menu button is clicked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        viewer.findViewById(button).performClick();
        // The wait ends early once the latest dialog is a DialogPreNext that is showing.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogPreNext && ShadowDialog.getLatestDialog().isShowing(), 3000);
        // If none appeared within 3000 ms the cast throws and fails the test.
        return (DialogPreNext) ShadowDialog.getLatestDialog();
    }

    /** Runs the viewer until it shows the given volume number. */
    static void awaitVolume(ComicViewFileListActivity viewer, String volumeNum) {
        // The volume number in the response is compared as a string, and the loading dialog must
        // be closed as well, so the switch is complete.
        assertTrue(AppDriver.idleUntil(() -> viewer.getComicResMessage() != null && volumeNum.equals(viewer.getComicResMessage().getVolumeNum()) && !LoadingDialog.isShow(), 5000));
    }

    /** Buys the next volume through the popup and returns what the viewer then says. */
    String payNext(ComicViewFileListActivity viewer) {
        // Clears earlier toasts so that only one raised by this payment counts.
        ShadowToast.reset();
        // Clicks the pay button as the popup opens it, without the rental toggle, so the volume is
        // bought rather than rented.
        volumeDialog(viewer, R.id.layout_menu_next).findViewById(R.id.btn_next).performClick();
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shownMessage() != null, 3000);
        // A toast is preferred over an alert, since some refusals show a toast and others a
        // dialog.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : shownMessage();
    }

    @Test
    public void withoutPointsTheNextVolumeLeadsToTheChargePage() {
        ComicViewFileListActivity viewer = open(VOLUME_1);
        DialogPreNext dialog = volumeDialog(viewer, R.id.layout_menu_next);
        assertEquals("2권", text(dialog.getWindow().getDecorView(), R.id.text_next_volume));
        // Buying the next volume costs 300, and the reader holds no points.
        assertEquals("300", dialog.findViewById(R.id.btn_next).getTag());

        assertEquals(viewer.getString(R.string.dialog_charge_point_page_move), payNext(viewer));
        // The purchase request reaches the server, which refuses it for lack of points. The viewer
        // then offers the charge page.
        assertTrue(server.requests().contains("POST /xml/android/toon_charge_buy.asp"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent charge = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZzangMainActivity.class.getName(), charge.getComponent().getClassName());
        // The charge page is the main screen, given the volume being read in zzangViewResMessage,
        // and the viewer finishes.
        assertEquals("12011", ((ZzangViewResMessage) charge.getSerializableExtra("zzangViewResMessage")).getVidx());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theNextVolumeIsRentedForPointsAndAVolumeHeldOpensWithoutCharge() {
        server.givePoints("1001", 100);
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // The rental toggle switches the popup's price from the purchase price to the rental price
        // of 100.
        volumeDialog(viewer, R.id.layout_menu_next).findViewById(R.id.toggle_rental).performClick();
        Button pay = ShadowDialog.getLatestDialog().findViewById(R.id.btn_next);
        assertEquals("100", pay.getTag());
        pay.performClick();
        awaitVolume(viewer, "2");
        assertEquals(0, server.points("1001"));
        assertEquals("12012", viewer.getComicResMessage().getVolumeIdx());
        // The rented volume is downloaded like any other, under folder 2.
        assertTrue(AppDriver.idleUntil(() -> new File(viewer.getFilesDir(), "짱만화/1201/2/002.zzang").exists(), 5000));

        int requests = server.requests().size();
        DialogPreNext dialog = volumeDialog(viewer, R.id.layout_menu_before);
        // Volume 1 is already held, so the previous-volume popup shows a price of "0".
        assertEquals("0", dialog.findViewById(R.id.btn_next).getTag());
        dialog.findViewById(R.id.btn_next).performClick();
        awaitVolume(viewer, "1");
        String after = server.requests().subList(requests, server.requests().size()).toString();
        // Substring checks on the logged requests: neither a charge nor a volume request may
        // follow.
        assertFalse("the volume in the library opens as it is: " + after, after.contains("charge") || after.contains("comic_view"));
    }

    @Test
    public void aVolumeHeldButNotInTheLibraryOpensAsAlreadyPaid() {
        server.givePoints("1001", 100);
        ComicViewFileListActivity viewer = open(VOLUME_1);
        volumeDialog(viewer, R.id.layout_menu_next).findViewById(R.id.toggle_rental).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        awaitVolume(viewer, "2");
        // Deletes volume 12012's library row, so the volume is still held on the server but gone
        // from the device.
        for (MyLibraryData row : MyLibraryExternalDBClass.getInstance(viewer, true).sMyLibraryTitle(0, "1201", 3, "1")) {
            if (row.getVidx() == 12012) assertTrue(ZzangApp.delMyLibraryListData(viewer, row));
        }

        viewer = open(VOLUME_1);
        DialogPreNext dialog = volumeDialog(viewer, R.id.layout_menu_next);
        // The popup still shows "0" for a volume already paid for.
        assertEquals("0", dialog.findViewById(R.id.btn_next).getTag());
        dialog.findViewById(R.id.btn_next).performClick();
        awaitVolume(viewer, "2");
        // Opening it sends the rental request a second time, and the points stay at 0.
        assertTrue(server.requests().toString(), server.requests().lastIndexOf("POST /xml/android/toon_charge_rental.asp") > server.requests().indexOf("POST /xml/android/toon_charge_rental.asp"));
        assertEquals(0, server.points("1001"));
    }

    @Test
    public void thePaymentPassRentsTheNextVolumeWithoutThePopup() {
        server.givePoints("1001", 100);
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // The payment-pass icon opens a dialog whose rental checkbox starts checked.
        viewer.findViewById(R.id.img_payment_pass).performClick();
        android.app.AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) pass.findViewById(R.id.checkbox_rental)).isChecked());
        click(pass, DialogInterface.BUTTON_POSITIVE);
        // Accepting turns the pass on and shows the pass-on toast.
        assertEquals(viewer.getString(R.string.toast_payment_pass_on), ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        viewer.findViewById(R.id.layout_menu_next).performClick();
        awaitVolume(viewer, "2");
        // With the pass on, the next-volume menu rents at once and reports the points charged in a
        // toast.
        assertTrue(ShadowToast.showedToast("대여 완료 (100 포인트)"));
        // None of the dialogs shown in this test is a DialogPreNext.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof DialogPreNext);
        assertEquals(0, server.points("1001"));
    }

    @Test
    public void aPriceTheServerCorrectsIsAskedAgainAndPaid() {
        server.givePoints("1001", 100);
        ComicViewFileListActivity viewer = open(VOLUME_1);
        // Lowers the rental price the viewer holds to 50, while the server still charges 100.
        viewer.getComicResMessage().setAfterRentalPrice(50);
        volumeDialog(viewer, R.id.layout_menu_next).findViewById(R.id.toggle_rental).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        AppDriver.idleUntil(() -> shownMessage() != null, 3000);
        // The server's price differs, so the viewer asks again with the server's amount of 100.
        assertEquals("결제 금액은 100포인트입니다. 이 금액으로 결제할까요?", shownMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitVolume(viewer, "2");
        // Accepting pays the 100, leaving 0.
        assertEquals(0, server.points("1001"));
    }

    @Test
    public void refusedPaymentsShowTheirMessages() throws Exception {
        // A wrong password makes the payment return the error_payment_101 message.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "wrong", "1001");
        assertEquals(AppDriver.app().getString(R.string.error_payment_101), payNext(open(VOLUME_1)));
        // A different user name with the same number returns error_payment_102.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "someone", "pw1234", "1001");
        assertEquals(AppDriver.app().getString(R.string.error_payment_102), payNext(open(VOLUME_1)));
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");

        ComicViewFileListActivity viewer = open(VOLUME_1);
        // The next volume's index is changed to 12019, which the server's catalogue does not
        // offer, and the error_payment_105 message follows.
        viewer.getComicResMessage().setAfterVolumeIdx("12019");
        assertEquals("a volume withdrawn since", AppDriver.app().getString(R.string.error_payment_105), payNext(viewer));

        viewer = open(VOLUME_1);
        Bundle state = new Bundle();
        // Saving state puts the viewer's CartoonInfoReqData in the bundle. The assert expects the
        // cidx changed there to 1299 to be what the payment then sends.
        screens.get(screens.size() - 1).saveInstanceState(state);
        ((CartoonInfoReqData) state.getSerializable("cartoonInfoReqData")).setCidx("1299");
        assertEquals("a title withdrawn since", AppDriver.app().getString(R.string.error_payment_103), payNext(viewer));

        viewer = open(VOLUME_1);
        // The popup is closed and the payment listener is called directly with an empty price.
        volumeDialog(viewer, R.id.layout_menu_next).dismiss();
        ShadowToast.reset();
        viewer.onKeyComicPaymentDialogListener(DialogPreNext.PAYMENT_TYPE_ONE_BUY, "");
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        // An empty price gives the error_payment_100 toast.
        assertEquals("no price", AppDriver.app().getString(R.string.error_payment_100), ShadowToast.getTextOfLatestToast());

        viewer = open(VOLUME_1);
        DialogPreNext next = volumeDialog(viewer, R.id.layout_menu_next);
        // The server stops after the popup is open, so the payment request itself gets no answer.
        server.stop();
        ShadowToast.reset();
        next.findViewById(R.id.btn_next).performClick();
        AppDriver.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals("a payment the server never gets", AppDriver.app().getString(R.string.error_payment), ShadowToast.getTextOfLatestToast());
        // The failure still closes the loading dialog. The server is restarted so tearDown has one
        // to stop.
        assertFalse(LoadingDialog.isShow());
        server = AppDriver.startServer();
    }
}
