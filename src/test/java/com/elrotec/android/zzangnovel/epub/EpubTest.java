/*
 * Exercises the EPUB parser on a small book zipped into a temporary folder, and runs the novel
 * viewer under Robolectric against the stub server. Before each test, setUp starts the server,
 * prepares the viewer host and stores a login; tearDown stops the server. Viewer tests open the
 * volume with openEpub or awaitBook. They then change chapters with volume keys and report each
 * load with pageFinished, and check what the viewer did from the last loadDataWithBaseURL and from
 * its text views. The contents and bookmark tests build the list activity from the intent the
 * viewer recorded, then hand its result back with receiveResult.
 */
package com.elrotec.android.zzangnovel.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ListView;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.AppDriver;
import com.elrotec.android.zzangcomic.EpubBookMarkActivity;
import com.elrotec.android.zzangcomic.EpubViewerIndexActivity;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.epub.parser.Book;
import com.elrotec.android.zzangnovel.epub.parser.ManifestItem;
import com.elrotec.android.zzangnovel.epub.parser.NavPoint;
import com.elrotec.android.zzangnovel.epub.parser.ResourceResponse;
import com.elrotec.android.zzangnovel.epub.webview.EpubWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ZzangStubServer;

/**
 * The EPUB parser on a small book made here, and the EPUB volume of the server stand-in (nidx
 * 2302, volume 23021: three chapters and a stylesheet) in the novel viewer. Robolectric's WebView
 * records what it is given and runs no page, so the tests call the viewer's WebViewClient as the
 * WebView would: shouldInterceptRequest for the page's resources and onPageFinished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h240dp-xhdpi")
public class EpubTest {
    /**
     * Opens the full volume with taster "N". The preview test sends the same tidx and vidx with
     * taster "Y".
     */
    private static final String EPUB = "{\"tidx\":\"2302\",\"vidx\":\"23021\",\"taster\":\"N\"}";

    /**
     * A fresh folder is made for each test and deleted after it, so the hand-built book.epub never
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ZzangStubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and stops it in tearDown.
        server = AppDriver.startServer();
        AppDriver.prepareViewerHost();
        // Stores the same login before every test, so no viewer test depends on an earlier one
        // signing in.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void parserFollowsContainerOpfAndNcxAndServesTheBooksParts() throws Exception {
        File file = folder.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            // The container points at OPS/package.opf, so the parser has to find the package file
            // through container.xml rather than by a fixed path.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                    + "<rootfiles><rootfile full-path=\"OPS/package.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists c2 before c1, while the spine lists c1 first, so the spine order
            // can only come from the itemrefs. One href is percent-encoded ("one%20a"), and one
            // leaves OPS with "../".
            put(zip, "OPS/package.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"css\" href=\"../Styles/main.css\" media-type=\"text/css\"/>"
                    + "<item id=\"c1\" href=\"text/one%20a.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"toc\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "</manifest><spine toc=\"toc\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // n3 is nested inside n2 and points at a fragment of the same file as its parent.
            put(zip, "OPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>하나</text></navLabel><content src=\"text/one%20a.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>둘</text></navLabel><content src=\"text/two.xhtml\"/>"
                    + "<navPoint id=\"n3\"><navLabel><text>둘의 안</text></navLabel><content src=\"text/two.xhtml#in\"/></navPoint></navPoint>"
                    + "</navMap></ncx>");
            // The entry name holds a real space, while the manifest and NCX spell it %20.
            put(zip, "OPS/text/one a.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>first</p></body></html>");
            put(zip, "OPS/text/two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>second</p></body></html>");
            // Lies at the zip root, outside OPS, so reaching it depends on resolving the
            // "../Styles/main.css" href.
            put(zip, "Styles/main.css", "p { color: red; }");
        }

        Book book = new Book(file.getPath());
        ArrayList<String> spine = new ArrayList<>();
        for (ManifestItem item : book.getmSpine()) spine.add(item.getHref());
        // Hrefs come back as zip entry names. "OPS/" is prefixed, %20 is decoded, and the order
        // follows the spine, not the manifest.
        assertEquals("[OPS/text/one a.xhtml, OPS/text/two.xhtml]", spine.toString());
        ArrayList<String> toc = new ArrayList<>();
        for (NavPoint point : book.getIndexData()) toc.add(point.getNavLabel() + "=" + point.getContent());
        // The nested n3 is flattened in right after its parent, and its content keeps the "#in"
        // fragment.
        assertEquals("[하나=OPS/text/one a.xhtml, 둘=OPS/text/two.xhtml, 둘의 안=OPS/text/two.xhtml#in]", toc.toString());

        // The chapter after the first spine item is given as a URL in the same form that
        // resourceName2Url builds.
        assertEquals(Book.resourceName2Url("OPS/text/two.xhtml"), book.nextResource(book.firstChapter()));
        // With the fragment present, the lookup gives the nested label "둘의 안" rather than the
        // parent "둘", even though both point at two.xhtml.
        assertEquals("둘의 안", book.getCurrentCharterName("https://epub.local/OPS/text/two.xhtml#in"));
        // The URL is percent-encoded, yet it still reaches the entry whose name has a real space.
        ResourceResponse chapter = book.fetch(Uri("https://epub.local/OPS/text/one%20a.xhtml"));
        assertEquals("application/xhtml+xml", chapter.getMimeType());
        assertTrue(read(chapter.getData()).contains("<p>first</p>"));
        // The MIME type comes from the manifest item's media-type.
        ResourceResponse css = book.fetch(Book.resourceName2Url("Styles/main.css"));
        assertEquals("text/css", css.getMimeType());
        assertEquals("p { color: red; }", read(css.getData()));
        // An entry missing from the zip gives null from fetch itself. Compare the viewer's client,
        // which still returns a response.
        assertNull(book.fetch(Uri("https://epub.local/OPS/images/cover.png")));
        // A null resource is reported as -1, not as an exception.
        assertEquals(-1, book.getIndexResource(null));
    }

    @Test
    public void epubVolumeIsReadChapterByChapterThroughTheWebView() throws Exception {
        // The size is saved before the viewer opens, so the viewer picks it up while it is being
        // created.
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_Novel_TextSize", "20");
        NovelEpubViewActivity viewer = openEpub(EPUB);
        EpubWebView web = webView(viewer);
        // The downloaded volume is kept under the app's files directory, in a folder named after
        // tidx 2302.
        assertTrue(new File(viewer.getFilesDir(), "짱만화/2302/epub2302_1.zepub").exists());
        assertEquals("the saved 20 is step 4 of the menu", 100, web.getSettings().getTextZoom());

        ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("https://epub.local/OEBPS/chap1.xhtml", page.baseUrl);
        assertTrue(page.data.contains("알람이 울리기 전에 눈이 먼저 떠졌다."));
        // The loaded page has an image-sizing rule inserted just before the closing head tag.
        assertTrue(page.data.contains("img{max-width:100%;height:auto;}</style></head>"));
        // The WebViewClient is called directly, as a device's WebView would call it for the
        // chapter's stylesheet link.
        WebResourceResponse css = web.getWebViewClient().shouldInterceptRequest(web, "https://epub.local/OEBPS/style.css");
        assertEquals("text/css", css.getMimeType());
        assertTrue(read(css.getData()).contains("line-height: 1.6"));
        // Unlike Book.fetch, the client returns a response object for a missing resource, but with
        // null data.
        assertNull(web.getWebViewClient().shouldInterceptRequest(web, "https://epub.local/OEBPS/missing.png").getData());

        // The page counters are read only after the load has been reported.
        pageFinished(web);
        assertEquals("1", text(viewer, R.id.text_novel_page));
        // The total is "/3" because the volume has three chapters.
        assertEquals("/3", text(viewer, R.id.text_novel_totalpage));
        assertEquals("1장 아침", text(viewer, R.id.text_novel_contents));
        assertEquals("a chapter with nothing to scroll reads 100%", 100, ((android.widget.SeekBar) viewer.findViewById(R.id.seekbar_novel)).getProgress());

        // Volume-down moves to the next chapter, which loads as a new page.
        key(viewer, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("https://epub.local/OEBPS/chap2.xhtml", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        pageFinished(web);
        assertEquals("2", text(viewer, R.id.text_novel_page));
        assertEquals("2장 오후", text(viewer, R.id.text_novel_contents));

        // Volume-up moves back. The loading overlay is shown as the new chapter loads (checked
        // next) and is hidden again once pageFinished reports it.
        key(viewer, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("https://epub.local/OEBPS/chap1.xhtml", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_epub_temp_load).getVisibility());
        pageFinished(web);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_epub_temp_load).getVisibility());
        assertEquals("1", text(viewer, R.id.text_novel_page));
    }

    @Test
    public void epubPreviewEndsAtItsLastFreeChapterWithThePurchaseDialogAndIsNotKept() throws Exception {
        // Built through a controller so the test can take the activity through pause, stop and
        // destroy afterwards.
        ActivityController<NovelEpubViewActivity> controller = Robolectric.buildActivity(NovelEpubViewActivity.class,
                AppDriver.fromMainPage("showNovelView", "{\"tidx\":\"2302\",\"vidx\":\"23021\",\"taster\":\"Y\"}", NovelEpubViewActivity.class)).setup();
        NovelEpubViewActivity viewer = controller.get();
        // Unlike openEpub, there is no 2500 ms idle after the book is ready.
        EpubWebView web = awaitBook(viewer);
        pageFinished(web);
        // The preview counts two chapters of the three and hides the table-of-contents button.
        assertEquals("/2", text(viewer, R.id.text_novel_totalpage));
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_top_contents_list).getVisibility());

        // The first volume-down goes to chap2. The second, pressed on the last free chapter, loads
        // nothing new (chap2 is still the last page) and opens the purchase dialog instead.
        key(viewer, KeyEvent.KEYCODE_VOLUME_DOWN);
        pageFinished(web);
        key(viewer, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("https://epub.local/OEBPS/chap2.xhtml", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.dialog_text_one_taster_next), ((TextView) buy.findViewById(R.id.btn_next)).getText().toString());

        File file = new File(viewer.getFilesDir(), "짱만화/2302/epub2302_1.zepub");
        assertTrue(file.exists());
        // The preview's file exists while it is being read and is gone once the activity is
        // destroyed.
        controller.pause().stop().destroy();
        assertFalse(file.exists());
    }

    @Test
    public void tableOfContentsMarksTheCurrentChapterAndATapMovesTheViewer() throws Exception {
        NovelEpubViewActivity viewer = openEpub(EPUB);
        EpubWebView web = webView(viewer);
        pageFinished(web);
        // Robolectric records the started activity instead of launching it, so the test builds
        // EpubViewerIndexActivity from that intent itself.
        viewer.findViewById(R.id.btn_top_contents_list).performClick();
        Intent toc = Shadows.shadowOf(viewer).getNextStartedActivity();
        EpubViewerIndexActivity index = Robolectric.buildActivity(EpubViewerIndexActivity.class, toc).setup().get();
        ListView list = index.findViewById(R.id.epub_viewer_index_list);
        // Lets posted tasks run before the list rows are read.
        idleFor(300);

        assertEquals("목차", text(index, R.id.epub_viewer_index_title));
        assertEquals(3, list.getCount());
        assertEquals("3장 밤", ((TextView) list.getChildAt(2).findViewById(R.id.epub_viewer_index_label)).getText().toString());
        // Row 0, the chapter being read, is marked with 0xffd6e2e4. Row 2 must not carry that
        // colour.
        assertEquals(0xffd6e2e4, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertFalse(list.getChildAt(2).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) list.getChildAt(2).getBackground()).getColor() == 0xffd6e2e4);

        // Tapping row 2 finishes the index activity. Robolectric does not deliver its result, so
        // the next line passes the recorded result intent back to the viewer.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(index.isFinishing());
        Shadows.shadowOf(viewer).receiveResult(toc, Activity.RESULT_OK, Shadows.shadowOf(index).getResultIntent());
        assertEquals("https://epub.local/OEBPS/chap3.xhtml", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void epubBookmarkIsSavedFromTheTitleBarListedAndMovesTheViewerBack() throws Exception {
        NovelEpubViewActivity viewer = openEpub(EPUB);
        EpubWebView web = webView(viewer);
        pageFinished(web);
        // Opened before any bookmark is saved, so the list shows its empty-state view.
        viewer.findViewById(R.id.btn_novel_bookmark).performClick();
        EpubBookMarkActivity empty = Robolectric.buildActivity(EpubBookMarkActivity.class, Shadows.shadowOf(viewer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_bookmark_clear).getVisibility());

        // Moves to chap2 first, so the bookmark records a chapter other than the starting one.
        key(viewer, KeyEvent.KEYCODE_VOLUME_DOWN);
        pageFinished(web);
        viewer.findViewById(R.id.img_novel_bookmark).performClick();
        assertEquals(viewer.getString(R.string.message_bookmark_db_insert_ok), ShadowToast.getTextOfLatestToast());
        // Goes back to chap1, so the later jump from the bookmark shows up as a change to chap2.
        key(viewer, KeyEvent.KEYCODE_VOLUME_UP);
        pageFinished(web);

        viewer.findViewById(R.id.btn_novel_bookmark).performClick();
        Intent listIntent = Shadows.shadowOf(viewer).getNextStartedActivity();
        // The list intent carries the open book's file name under "EPUB_FILENAME".
        assertEquals(web.getBook().getFileName(), listIntent.getStringExtra("EPUB_FILENAME"));
        EpubBookMarkActivity bookmarks = Robolectric.buildActivity(EpubBookMarkActivity.class, listIntent).setup().get();
        ListView list = bookmarks.findViewById(R.id.epub_viewer_index_list);
        idleFor(300);
        assertEquals("책갈피목록", text(bookmarks, R.id.epub_viewer_index_title));
        assertEquals(1, list.getCount());
        // The chapter number is shown zero-padded to two digits, so chapter 2 reads "02".
        assertEquals("02", ((TextView) list.getChildAt(0).findViewById(R.id.epub_viewer_bookmark_chapter_number)).getText().toString());
        assertEquals("2장 오후", ((TextView) list.getChildAt(0).findViewById(R.id.epub_viewer_bookmark_chapter_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // As with the contents list, the result has to be passed back to the viewer by hand.
        Shadows.shadowOf(viewer).receiveResult(listIntent, Activity.RESULT_OK, Shadows.shadowOf(bookmarks).getResultIntent());
        assertEquals("https://epub.local/OEBPS/chap2.xhtml", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    // ------------------------------------------------------------------ helpers

    private static NovelEpubViewActivity openEpub(String json) throws Exception {
        // Builds the intent as the main page would for "showNovelView" with the given JSON. It is
        // asserted non-null before the activity is built from it.
        Intent intent = AppDriver.fromMainPage("showNovelView", json, NovelEpubViewActivity.class);
        assertNotNull(intent);
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, intent).setup().get();
        awaitBook(viewer);
        // Idles 2500 ms more after the book is ready, before the test starts reading the viewer.
        idleFor(2500);
        return viewer;
    }

    /**
     * Waits for the book, then reports its holder's size to the WebView as a device's WebView does
     * once laid out (Robolectric's WebView hands its frame to a provider that keeps it 0x0).
     */
    private static EpubWebView awaitBook(NovelEpubViewActivity viewer) {
        // Polls for up to 10000 ms until the viewer has added its WebView and that WebView holds a
        // parsed book.
        assertTrue("timed out", AppDriver.idleUntil(() -> webView(viewer) != null && webView(viewer).getBook() != null, 10000));
        idleFor(100);
        View holder = viewer.findViewById(R.id.layout_epub_webviewe);
        // Calls View.onSizeChanged by reflection with the holder's width and height, and 0x0 as
        // the old size.
        ReflectionHelpers.callInstanceMethod(View.class, webView(viewer), "onSizeChanged", ClassParameter.from(int.class, holder.getWidth()),
                ClassParameter.from(int.class, holder.getHeight()), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        return webView(viewer);
    }

    private static EpubWebView webView(Activity viewer) {
        ViewGroup holder = viewer.findViewById(R.id.layout_epub_webviewe);
        // The WebView is the holder's first child. The method gives null until the viewer adds it,
        // which is what awaitBook polls for.
        return holder.getChildCount() == 0 ? null : (EpubWebView) holder.getChildAt(0);
    }

    /** What the WebView reports once the chapter it was given has loaded. */
    private static void pageFinished(EpubWebView web) {
        // Reports the URL of the last loaded page, as the WebView would once that page finished
        // loading.
        web.getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        idleFor(500);
    }

    private static void key(Activity activity, int keyCode) {
        // Only ACTION_DOWN is sent, and the assertions after each call show it is enough to change
        // chapters.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idleFor(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static android.net.Uri Uri(String url) {
        return android.net.Uri.parse(url);
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        // Entries are written as UTF-8, so the Korean labels in the NCX reach the parser
        // unchanged.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String read(InputStream in) throws Exception {
        // The try-with-resources closes the stream once it has been read in full.
        try (InputStream data = in) {
            return new String(data.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
