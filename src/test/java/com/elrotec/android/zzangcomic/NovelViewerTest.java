/*
 * Drives the novel viewer end to end under Robolectric against a local test server that is started
 * and stopped around each test. The tests cover first and offline opening of encrypted text
 * volumes, page and scroll movement, font and colour settings, previews and purchases, bookmarks
 * and resume, and the ways of leaving. Each test builds its launch intent through the main page's
 * bridge and opens the viewer with openText, which waits for rows or for the activity to finish.
 * It then acts through taps, clicks and key events, each of which idles the main looper for a
 * fixed time so that delayed handlers run. Files and preferences written by one open are read by
 * the next open in the same test, so the order of opens inside a test matters.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.security.StringEncrypter;
import com.elrotec.android.zzangcomic.ui.DialogPreNext;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.BookmarkActivity;
import com.elrotec.android.zzangnovel.BookmarkItem;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;
import com.elrotec.android.zzangnovel.object.data.BookMarkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ZzangStubServer;

/**
 * The novel viewer on a text volume of the server stand-in (nidx 2301: volume 23011 free, 23012
 * paid 200 points), opened as the main page's bridge opens it. The screen is short enough that
 * the 31 lines of the free volume take more than one page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h240dp-xhdpi")
public class NovelViewerTest {
    /**
     * Taster "N" asks for a full read of the free volume 23011, which the tests expect as 31 rows.
     */
    private static final String FREE = "{\"tidx\":\"2301\",\"vidx\":\"23011\",\"taster\":\"N\"}";
    /**
     * Taster "Y" opens the paid volume 23012 as a preview: the viewer shows only its first lines,
     * keeps no file, and offers to buy from there.
     */
    private static final String PAID_PREVIEW = "{\"tidx\":\"2301\",\"vidx\":\"23012\",\"taster\":\"Y\"}";

    /**
     * A new server for each test; two tests stop it early so that later calls to it fail.
     */
    private ZzangStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.prepareViewerHost();
        // Logs in as member 1001, the account whose points the purchase tests give and check.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ open and read

    @Test
    public void textVolumeFromTheMainPageIsSavedEncryptedAndReadBackOfflineFromTheLibrary() throws Exception {
        // The extra etc3 field checks that the bridge passes the whole JSON payload into the
        // message and not just the fields it uses.
        Intent intent = fromMainPage("showNovelView", "{\"tidx\":\"2301\",\"vidx\":\"23011\",\"taster\":\"N\",\"etc3\":\"e3\"}");
        assertEquals("e3", ((ZzangNovelViewResMessage) intent.getSerializableExtra("zzangViewResMessage")).getEtc3());
        NovelEpubViewActivity viewer = openText(intent);

        // One list row per line of the volume.
        assertEquals(31, list(viewer).getCount());
        assertEquals("달빛 서점 - 1권", text(viewer, R.id.text_novel_title));
        // The volume is stored under the files directory by title index and volume number.
        String saved = new String(Files.readAllBytes(new File(viewer.getFilesDir(), "짱만화/2301/novel2301_1.txt").toPath()), StandardCharsets.UTF_8);
        // The raw file must not contain the plain title text, so the text is not written as-is.
        assertFalse(saved.contains("달빛"));
        // Decrypting with the key and IV from the string resources gives back the plain opening
        // lines.
        String plain = new StringEncrypter(viewer.getString(R.string.security_key), viewer.getString(R.string.security_iv)).decrypt(saved);
        assertTrue(plain.startsWith("제1권 달빛 서점\n\n비가 그친 저녁"));
        // Exactly one download is reported for the first fetch.
        assertEquals(1, server.downloadReports().size());

        // From here the request count must not grow, which proves the second open reads the stored
        // file.
        offline();
        int requests = server.requests().size();
        NovelEpubViewActivity again = openText(intent);
        assertEquals(31, list(again).getCount());
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void pageModeTurnsWholeLinesByTapAndVolumeKeyTheSeekBarJumpsAndScrollModeOnlyScrolls() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        ListView list = list(viewer);
        // On this short screen the last visible row is only partly shown.
        int cut = list.getLastVisiblePosition();
        // A tap at 90% of the width turns forward; the tap at 10% below turns back.
        tap(list, 0.9f);
        // The new page begins at the cut row, so a half-shown line is shown again in full and is
        // never skipped.
        assertEquals("the half-shown last line starts the next page", cut, list.getFirstVisiblePosition());
        assertEquals(0, list.getChildAt(0).getTop());
        View lastRow = list.getChildAt(list.getChildCount() - 1);
        // The mask's height equals the distance from the last row's top to the list's bottom, so
        // it covers exactly the partial row.
        assertEquals("the mask hides the cut line", list.getHeight() - lastRow.getTop(), viewer.findViewById(R.id.layout_bottom_hidden).getHeight());
        tap(list, 0.1f);
        assertEquals(0, list.getFirstVisiblePosition());
        // Volume-down turns forward by the same step as a right-side tap.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idleFor(300);
        assertEquals(cut, list.getFirstVisiblePosition());

        ((SeekBar) viewer.findViewById(R.id.seekbar_novel)).setProgress(3);
        idleFor(300);
        assertEquals(3, list.getFirstVisiblePosition());

        // Toggling saves "Y" for scroll mode and relabels the menu entry.
        click(viewer, R.id.layout_menu_control_type);
        assertEquals("Y", ZzangApp.getNovelControlTypeScrollYN(viewer));
        assertEquals("넘기기", text(viewer, R.id.text_menu_control_type));
        idleFor(1000);
        // The same right-side tap that turned the page above now only shows the bars.
        tap(list, 0.9f);
        assertEquals("a tap in scroll mode opens the bars, it turns no page", 3, list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.titleview).getVisibility());
    }

    @Test
    public void fontSizeStepsToTheLargestAndTheSmallestAndSaysWhenItCannotGoFurther() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // Five steps up reach the largest size, 36, which at xhdpi density 2 is 72 px.
        for (int i = 0; i < 5; i++) click(viewer, R.id.novel_btn_font_size_l);
        assertEquals("36", StringUtils.getAppPreferences(viewer, "SharedPreferences_key_Novel_TextSize"));
        assertEquals(72f, row(viewer, 0).getTextSize(), 0.1f);
        // A sixth step cannot go further and only shows a toast.
        click(viewer, R.id.novel_btn_font_size_l);
        assertEquals(viewer.getString(R.string.textsize_high), ShadowToast.getTextOfLatestToast());

        // Seven steps down go from 36 to the smallest size, 10, which is 20 px at density 2.
        for (int i = 0; i < 7; i++) click(viewer, R.id.novel_btn_font_size_s);
        assertEquals("10", StringUtils.getAppPreferences(viewer, "SharedPreferences_key_Novel_TextSize"));
        assertEquals(20f, row(viewer, 0).getTextSize(), 0.1f);
        // One more step down only shows the toast for the lower limit.
        click(viewer, R.id.novel_btn_font_size_s);
        assertEquals(viewer.getString(R.string.textsize_row), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFourBackgroundColoursColourPageAndTextAndAreKept() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // The buttons are in the same order as the rows of FONTBGCOLOR, so button i selects row i.
        int[] buttons = {R.id.text_setup_bg01, R.id.text_setup_bg02, R.id.text_setup_bg03, R.id.text_setup_bg04};
        for (int i = 0; i < 4; i++) {
            click(viewer, buttons[i]);
            // Column 1 of a row is the page background and column 0 is the text colour; the chosen
            // index is saved as a string.
            assertEquals(Color.parseColor(NovelEpubViewActivity.FONTBGCOLOR[i][1]),
                    ((ColorDrawable) viewer.findViewById(R.id.layout_main).getBackground()).getColor());
            assertEquals(Color.parseColor(NovelEpubViewActivity.FONTBGCOLOR[i][0]), row(viewer, 0).getCurrentTextColor());
            assertEquals(String.valueOf(i), StringUtils.getAppPreferences(viewer, "SharedPreferences_key_Setup_Font_Bg_Color_Index"));
        }
    }

    @Test
    public void previewShowsTheFreeLinesOnlyAndBuyingFromItLoadsAndKeepsTheWholeVolume() throws Exception {
        // 200 points is exactly the price, so the purchase leaves 0.
        server.givePoints("1001", 200);
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", PAID_PREVIEW));
        // 15% of 29 lines is 4.35, which gives 4 preview rows.
        assertEquals("15% of the 29 lines", 4, list(viewer).getCount());
        assertEquals("달빛 서점 - 미리보기", text(viewer, R.id.text_novel_title));
        // Bookmarking is hidden in a preview.
        assertEquals(View.GONE, viewer.findViewById(R.id.img_novel_bookmark).getVisibility());
        File file = new File(viewer.getFilesDir(), "짱만화/2301/novel2301_2.txt");
        assertFalse("a preview is not kept", file.exists());

        // The preview's next button opens the buy dialog, whose confirm button is labelled for a
        // single volume.
        click(viewer, R.id.btn_taster_next);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.dialog_text_one_taster_next), ((TextView) buy.findViewById(R.id.btn_next)).getText().toString());
        buy.findViewById(R.id.btn_next).performClick();
        // The purchase loads the whole 29-line volume and, unlike the preview, writes it to disk.
        await(() -> list(viewer).getCount() == 29 && file.exists());

        assertEquals(0, server.points("1001"));
        assertEquals("달빛 서점 - 2권", text(viewer, R.id.text_novel_title));
    }

    @Test
    public void anUnregisteredDeviceIsSentToDeviceRegistration() throws Exception {
        // An empty ANDROID_ID makes the device count as unregistered.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // Built directly, not with openText, because the viewer stops at a dialog and never fills
        // the list.
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, fromMainPage("showNovelView", FREE)).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.label_device_insert_text), Shadows.shadowOf(dialog).getMessage().toString());

        // Confirming hands off to the main screen with the device-insert flag and closes the
        // viewer.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent main = AppDriver.awaitStarted(viewer, ZzangMainActivity.class, 3000);
        assertTrue(main.getBooleanExtra("INTENT_GO_DEVICE_INSERT", false));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aLoggedOutReaderIsAskedToLogInForTheNextVolumeAndReturnsToTheDetailPage() throws Exception {
        // With no login the bridge method for readers without an account is used, and the viewer
        // calls the matching server endpoint.
        ZzangApp.clearLoginPrerferences(AppDriver.app());
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelViewNoUser", "{\"tidx\":\"2301\",\"vidx\":\"23011\",\"taster\":\"U\"}"));
        assertTrue(server.requests().contains("POST /xml/android/novel_view_nouser.asp"));
        // The bookmark list button is hidden for a reader without an account.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_novel_bookmark).getVisibility());

        click(viewer, R.id.layout_menu_next);
        Dialog login = ShadowDialog.getLatestDialog();
        // The next-volume dialog shows its no-user text instead of a purchase.
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_no_user).getVisibility());
        // Confirming sends the reader to log in, with the novel's detail page as the page to
        // return to.
        login.findViewById(R.id.btn_next).performClick();

        Intent main = AppDriver.awaitStarted(viewer, ZzangMainActivity.class, 3000);
        assertEquals("http://127.0.0.1:18080/detail_novel.asp?nidx=2301", main.getStringExtra("INTENT_GO_LOGIN_RETURN_URL"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void withTooLittleStorageTheVolumeIsNotDownloadedAndTheStorageScreenIsOffered() throws Exception {
        // Registers 100 blocks with only 10 free and 10 available for the files directory, which
        // is too little space to download the volume.
        ShadowStatFs.registerStats(AppDriver.app().getFilesDir(), 100, 10, 10);
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, fromMainPage("showNovelView", FREE)).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the storage warning opens the system storage screen and closes the viewer.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(StorageManager.ACTION_MANAGE_STORAGE, Shadows.shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(viewer.isFinishing());
        // The volume file is never requested.
        assertFalse(server.requests().contains("GET /files/novel/2301/novel2301_1.txt"));
    }

    // ------------------------------------------------------------------ bookmarks and resume

    @Test
    public void titleBarBookmarkIsAddedAndRemovedWithoutTouchingOtherVolumesOrTheNextPage() throws Exception {
        ArrayList<Object> saved = new ArrayList<>();
        saved.add(new BookMarkData("2020-01-01 10:00:00", "2301", "23012", "N", "제2권", 0, 0, ZzangApp.getLocalUserInfo(AppDriver.app())));
        StringUtils.setArrayListPreferences(AppDriver.app(), "SharedPreferences_key_Novel_BookMark", saved);
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        ListView list = list(viewer);
        // The partly shown row, which is also the first row of the next page.
        int cut = list.getLastVisiblePosition();

        // Tag "1" marks the current page as bookmarked; "0" below marks it as not bookmarked.
        click(viewer, R.id.img_novel_bookmark);
        assertEquals(viewer.getString(R.string.message_bookmark_db_insert_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("1", viewer.findViewById(R.id.img_novel_bookmark).getTag());
        assertEquals(2, bookmarks().size());
        // Moves to the next page so the next bookmark lands on the half-shown line, which page one
        // also shows.
        tap(list, 0.9f);
        click(viewer, R.id.img_novel_bookmark);
        assertEquals(3, bookmarks().size());

        ((SeekBar) viewer.findViewById(R.id.seekbar_novel)).setProgress(0);
        idleFor(300);
        click(viewer, R.id.img_novel_bookmark);
        assertEquals("0", viewer.findViewById(R.id.img_novel_bookmark).getTag());
        assertEquals(2, bookmarks().size());
        assertEquals("the other volume's bookmark on the same line stays", "23012", bookmarks().get(0).getNovelVidx());
        assertEquals("the next page's bookmark on the half-shown line stays", cut, bookmarks().get(1).getPageNum());
    }

    @Test
    public void bookmarkListShowsNewestFirstAndOpensTheViewerAtTheBookmark() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        click(viewer, R.id.img_novel_bookmark);
        // Real time passes between the two bookmarks because bookmark timestamps carry whole
        // seconds, as the seeded data shows, and the order needs distinct times.
        Thread.sleep(1100);
        ((SeekBar) viewer.findViewById(R.id.seekbar_novel)).setProgress(5);
        idleFor(300);
        click(viewer, R.id.img_novel_bookmark);

        click(viewer, R.id.btn_novel_bookmark);
        // The list button starts BookmarkActivity, which the test then builds from that intent.
        Intent listIntent = Shadows.shadowOf(viewer).getNextStartedActivity();
        BookmarkActivity bookmarkList = Robolectric.buildActivity(BookmarkActivity.class, listIntent).setup().get();
        ListView rows = bookmarkList.findViewById(R.id.bookmark_list);
        idleFor(300);
        assertEquals(2, rows.getCount());
        assertEquals("newest first", 5, ((BookmarkItem) rows.getAdapter().getItem(0)).pageNum);
        assertEquals(0, ((BookmarkItem) rows.getAdapter().getItem(1)).pageNum);

        // Opening a row starts the viewer with the bookmarked line in the bookmarkPageNum extra.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent atBookmark = Shadows.shadowOf(bookmarkList).getNextStartedActivity();
        assertEquals(5, atBookmark.getIntExtra("bookmarkPageNum", -1));
        NovelEpubViewActivity reopened = openText(atBookmark);
        // Extra idle time so the jump to the bookmarked line has run.
        idleFor(500);
        assertEquals(5, list(reopened).getFirstVisiblePosition());
    }

    @Test
    public void oldBookmarkFileIsMovedToTheLineThatNowHoldsItsText() throws Exception {
        // An old-style bookmark holds a text excerpt and two numbers rather than a row index.
        ArrayList<BookMarkData> old = new ArrayList<>();
        old.add(new BookMarkData("2019-05-05 10:00:00", "2301", "23011", "N", "간판에는 달빛 서점이라는 글자가", 40, 16, ZzangApp.getLocalUserInfo(AppDriver.app())));
        // Old bookmarks live in a serialized file named by title index and volume number.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(AppDriver.app().getFilesDir(), "2301-1.ser")))) {
            out.writeObject(old);
        }
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));

        // The move is awaited because it may finish after the text is shown.
        await(() -> bookmarks().size() == 1);
        // Row 3 is the line that now holds the excerpt.
        assertEquals(3, bookmarks().get(0).getPageNum());
        idleFor(300);
        ((SeekBar) viewer.findViewById(R.id.seekbar_novel)).setProgress(10);
        idleFor(300);
        // Adding at row 10 must not replace the moved bookmark.
        click(viewer, R.id.img_novel_bookmark);
        assertEquals("a bookmark added next keeps the moved one", 2, bookmarks().size());
        assertEquals(3, bookmarks().get(0).getPageNum());
    }

    @Test
    public void theReaderIsOfferedToGoOnWhereTheyStopped() throws Exception {
        Intent intent = fromMainPage("showNovelView", FREE);
        // Built with a controller so the test can later pause, stop and destroy it.
        ActivityController<NovelEpubViewActivity> first = Robolectric.buildActivity(NovelEpubViewActivity.class, intent).setup();
        await(() -> list(first.get()).getCount() > 0);
        ((SeekBar) first.get().findViewById(R.id.seekbar_novel)).setProgress(3);
        idleFor(300);
        // Leaving the viewer writes the resume point to a file named by title index and volume
        // number.
        first.pause().stop().destroy();
        File inherit = new File(AppDriver.app().getFilesDir(), "2301-1- Inherit.ser");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(inherit))) {
            assertEquals(3, ((BookMarkData) in.readObject()).getPageNum());
        }

        // Reopening the same volume finds the resume file and asks before jumping.
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, intent).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.message_inherit_content), Shadows.shadowOf(resume).getMessage().toString());
        // The negative button is the one labelled to go on, so pressing it resumes at row 3.
        assertEquals(viewer.getString(R.string.message_inherit), resume.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(resume, DialogInterface.BUTTON_NEGATIVE);
        idleFor(500);
        assertEquals(3, list(viewer).getFirstVisiblePosition());
    }

    // ------------------------------------------------------------------ previous / next volume

    @Test
    public void nextVolumeWithoutEnoughPointsLeadsToTheChargePage() throws Exception {
        // No points are given here, so the member has 0 points.
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        click(viewer, R.id.layout_menu_next);
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("2권", ((TextView) next.findViewById(R.id.text_next_volume)).getText().toString());
        // The confirm button's tag carries the price in points.
        assertEquals("200", next.findViewById(R.id.btn_next).getTag());
        next.findViewById(R.id.btn_next).performClick();

        // The server refuses the purchase and the viewer offers the charge page.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.dialog_charge_point_page_move), Shadows.shadowOf(charge).getMessage().toString());
        // Accepting hands the current volume to the main screen and closes the viewer.
        press(charge, DialogInterface.BUTTON_POSITIVE);
        Intent main = AppDriver.awaitStarted(viewer, ZzangMainActivity.class, 3000);
        assertEquals("23011", ((ZzangNovelViewResMessage) main.getSerializableExtra("zzangViewResMessage")).getVidx());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void nextVolumeIsBoughtAndThePreviousOneComesBackFromTheLibrary() throws Exception {
        server.givePoints("1001", 200);
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        click(viewer, R.id.layout_menu_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        // The title and a row count of 29 together show that volume 2 replaced volume 1.
        await(() -> "달빛 서점 - 2권".equals(text(viewer, R.id.text_novel_title)) && list(viewer).getCount() == 29);
        assertEquals(0, server.points("1001"));

        click(viewer, R.id.layout_menu_before);
        Dialog previous = ShadowDialog.getLatestDialog();
        // Going back uses the previous-volume title, and tag "0" means no charge for an already
        // stored volume.
        assertEquals(viewer.getString(R.string.dialog_pre_title), ((TextView) previous.findViewById(R.id.text_dialog_title)).getText().toString());
        assertEquals("0", previous.findViewById(R.id.btn_next).getTag());
        // Compared after the click to prove no request was made.
        int requests = server.requests().size();
        previous.findViewById(R.id.btn_next).performClick();
        await(() -> "달빛 서점 - 1권".equals(text(viewer, R.id.text_novel_title)) && list(viewer).getCount() == 31);
        assertEquals("volume 1 is opened from the library", requests, server.requests().size());
    }

    @Test
    public void aStoredPasswordChangedElsewhereStopsThePurchaseWithItsMessage() throws Exception {
        // Overwrites the stored password with one the server rejects, so the purchase is refused.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "old-password", "1001");
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        click(viewer, R.id.layout_menu_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();

        // The server's error 101 is shown as a toast, and the viewer stays on volume 1.
        await(() -> viewer.getString(R.string.error_payment_101).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("달빛 서점 - 1권", text(viewer, R.id.text_novel_title));
    }

    @Test
    public void withThePaymentPassTheNextVolumeIsBoughtWithoutAsking() throws Exception {
        server.givePoints("1001", 200);
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // Turning the payment pass on asks for confirmation and then confirms with a toast.
        click(viewer, R.id.img_payment_pass);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(viewer.getString(R.string.toast_payment_pass_on), ShadowToast.getTextOfLatestToast());
        // With the pass on, the next-volume button buys straight away.
        click(viewer, R.id.layout_menu_next);
        await(() -> "달빛 서점 - 2권".equals(text(viewer, R.id.text_novel_title)) && list(viewer).getCount() == 29);
        assertTrue(ShadowToast.showedToast("구매 완료 (200 포인트)"));
        // No purchase dialog was shown at any point.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse("no purchase dialog", shown instanceof DialogPreNext);
    }

    // ------------------------------------------------------------------ leaving, review, detail

    @Test
    public void leavingLogsTheViewAndReturnsTheVolume() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // Going back first logs the view on the server, then finishes with the volume index as its
        // result.
        viewer.onBackPressed();
        await(viewer::isFinishing);

        assertEquals(1, server.viewLogs().size());
        assertEquals("NOVEL", server.viewLogs().get(0).get("vtype"));
        assertEquals("23011", server.viewLogs().get(0).get("vidx"));
        assertEquals("23011", Shadows.shadowOf(viewer).getResultIntent().getStringExtra("INTENT_DETAIL_VIDX"));
    }

    @Test
    public void aFailedViewLogStillLetsTheReaderLeave() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // Stopping the server makes the view log fail, yet the viewer still finishes with
        // RESULT_OK.
        server.stop();
        viewer.onBackPressed();
        await(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
    }

    @Test
    public void theEndDialogOpensTheReviewsAndShowsTheNewCount() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // Pages to the last page, where the end-of-volume dialog opens.
        Dialog end = toTheEnd(viewer);
        end.findViewById(R.id.img_review).performClick();

        Intent review = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("2301", review.getStringExtra("INTENT_CIDX"));
        // Returns a review count of 1 from the review screen, which the open dialog shows in
        // parentheses.
        Shadows.shadowOf(viewer).receiveResult(review, Activity.RESULT_OK,
                new Intent().putExtra("INTENT_REVIEW_CNT", 1).putExtra("INTENT_REVIEW_VSTAR", "5.0"));
        assertEquals("(1)", ((TextView) end.findViewById(R.id.text_review_cnt)).getText().toString());
    }

    @Test
    public void theEndDialogThumbnailOpensTheDetailPageOnTheMainScreen() throws Exception {
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", FREE));
        // The thumbnail asks for confirmation before leaving for the detail page.
        toTheEnd(viewer).findViewById(R.id.img_thumbnail).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent detail = AppDriver.awaitStarted(viewer, ZzangMainActivity.class, 3000);
        assertEquals("2301", detail.getStringExtra("INTENT_DETAIL_NOVEL_IDX"));
        assertTrue(viewer.isFinishing());
        // The main screen built from that intent loads the novel's detail page in its web view.
        ZzangMainActivity main = Robolectric.buildActivity(ZzangMainActivity.class, detail).setup().get();
        assertEquals("http://127.0.0.1:18080/detail_novel.asp?nidx=2301", Shadows.shadowOf(AppDriver.mainWebView(main)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void aVolumeTheServerDoesNotKnowIsNotFound() throws Exception {
        // An unknown volume index makes the viewer show the not-found toast and finish at once.
        NovelEpubViewActivity viewer = openText(fromMainPage("showNovelView", "{\"tidx\":\"2301\",\"vidx\":\"99999\",\"taster\":\"N\"}"));
        assertTrue(viewer.isFinishing());
        assertEquals("파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOnlyWhatTheLibraryKeepsOpens() throws Exception {
        Intent intent = fromMainPage("showNovelView", FREE);
        offline();
        // Offline with nothing stored, the viewer cannot open and finishes.
        assertTrue("nothing kept yet", openText(intent).isFinishing());

        online();
        // An online open stores the volume for the offline open that follows.
        openText(intent);
        offline();
        NovelEpubViewActivity viewer = openText(intent);
        assertEquals(31, list(viewer).getCount());
        // The next volume needs the network, so offline it shows the network-failure dialog.
        click(viewer, R.id.layout_menu_next);
        assertEquals(viewer.getString(R.string.dialog_network_fail),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent fromMainPage(String bridgeMethod, String json) throws Exception {
        // Null would mean the bridge did not start the viewer.
        Intent intent = AppDriver.fromMainPage(bridgeMethod, json, NovelEpubViewActivity.class);
        assertNotNull(intent);
        return intent;
    }

    /** Starts the viewer and waits for its text, or for it to close; then past the 2 s guide. */
    private static NovelEpubViewActivity openText(Intent intent) {
        NovelEpubViewActivity viewer = Robolectric.buildActivity(NovelEpubViewActivity.class, intent).setup().get();
        // Waits for rows or for the viewer to finish, so error cases return as well.
        await(() -> list(viewer).getCount() > 0 || viewer.isFinishing());
        idleFor(2500);
        return viewer;
    }

    private static ListView list(Activity viewer) {
        return viewer.findViewById(R.id.listview_novel);
    }

    private static TextView row(Activity viewer, int child) {
        // Each list row wraps the line's TextView as its first child.
        return (TextView) ((ViewGroup) list(viewer).getChildAt(child)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap at the given share of the list's width, confirmed as a single tap. */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Taps at the list's vertical middle, so only the share of the width decides the
        // direction.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, y, 0));
        // Up comes 50 ms after down, which makes a short tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, y, 0));
        idleFor(600);
    }

    private static void press(AlertDialog dialog, int which) {
        // The dialog's handler runs after the click, so the looper is idled to let it finish.
        dialog.getButton(which).performClick();
        idleFor(300);
    }

    /** A tap on a view, then past the menu's 500 ms double-tap guard. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(600);
    }

    /** Pages on with the volume key until the end-of-volume dialog shows. */
    private static Dialog toTheEnd(NovelEpubViewActivity viewer) {
        Dialog shown = ShadowDialog.getLatestDialog();
        // At most five turns, stopping as soon as a dialog other than the one shown before
        // appears.
        for (int i = 0; i < 5 && shown == ShadowDialog.getLatestDialog(); i++) {
            viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            idleFor(300);
        }
        Dialog end = ShadowDialog.getLatestDialog();
        // The end dialog's title is filled in with the label of the volume just read.
        assertEquals(String.format(viewer.getString(R.string.dialog_end_title), "1권"),
                ((TextView) end.findViewById(R.id.text_dialog_title)).getText().toString());
        return end;
    }

    private static ArrayList<BookMarkData> bookmarks() {
        ArrayList<BookMarkData> list = new ArrayList<>();
        // The preference stores a list of plain objects, so each one is cast back.
        for (Object o : StringUtils.getArrayListPreferences(AppDriver.app(), "SharedPreferences_key_Novel_BookMark")) {
            list.add((BookMarkData) o);
        }
        return list;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the app see itself as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void online() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network counts as online again.
        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    private static void await(BooleanSupplier condition) {
        // Fails the test if the condition is not met within 10 s.
        assertTrue("timed out", AppDriver.idleUntil(condition, 10000));
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs the tasks that become due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
