/*
 * Runs MyLibraryActivity under Robolectric against a local stub server and checks browsing,
 * filters, search, deletion, the PIN lock, the server sync, the recommendations and opening rows
 * in the viewers. Each test seeds the library database with rows built from viewer replies or from
 * charges posted to the server, opens the activity with open(), then clicks spinners, buttons and
 * rows and reads titles back from the RecyclerView of the current ViewPager page. setUp logs
 * member 1001 in, marks the sync as done and turns recommendations off, so most tests see only
 * their own rows and no sync dialog. The helpers choose(), search() and pin() each idle the main
 * looper after acting, so the page has caught up before anything is asserted.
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalNullDBClass;
import com.elrotec.android.zzangcomic.ui.MyLibrarySyncFragmentDialog;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangcomic.util.TextWatcherFocusMove;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ZzangStubServer;

/** The library (MyLibraryActivity and its three MyLibraryFragment pages) on rows the viewers or the sync wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyLibraryTest {
    /**
     * Titles the tests expect on rows for comic 1201, text novel 2301 and EPUB novel 2302; the
     * thumbnail test maps TEXT_NOVEL to nidx 2301 and the novel viewer test maps the third row,
     * EPUB_NOVEL, to nidx 2302.
     */
    private static final String COMIC = "짱 테스트 만화";
    private static final String TEXT_NOVEL = "달빛 서점";
    private static final String EPUB_NOVEL = "하루의 기록";

    /**
     * setUp starts a new server for each test. The tests that stop it assign a freshly started one
     * back to this field, so tearDown always stops a running server.
     */
    private ZzangStubServer server;
    /**
     * open() replaces this on every call, so the helpers always act on the most recently built
     * activity, not on one from an earlier visit.
     */
    private MyLibraryActivity lib;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before any row is seeded, because charge() posts to it.
        server = AppDriver.startServer();
        AppDriver.prepareHost();
        ZzangApp.setGoogleAID("robolectric-host-aid");
        // Member 1001 is the id that every charge and points grant below uses. The login-less sync
        // test clears this login again before it opens the library.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
        // The true flag is what every test uses for the library it reads; only the migration test
        // uses false, for the old external database. Closing it here and in tearDown keeps an open
        // handle from carrying into the next test.
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).dbClose();
        // "Y" marks the sync as already done, so opening the library shows no sync dialog. The
        // sync tests set this to "" to get the dialog.
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "Y");
        // the member's own rows only; the recommendation test turns the free recommendations on
        StringUtils.setAppPreferences(AppDriver.app(), StringUtils.SP_KEY_RECOMMEND_YN, "N");
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds at the end, including one that a failure test
        // restarted.
        server.stop();
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).dbClose();
        ZzangApp.clearLoginPrerferences(AppDriver.app());
    }

    // ------------------------------------------------------------------ browse

    @Test
    public void tabsShowTheTitlesOfAllComicsAndNovelsAsGrid() throws Exception {
        // Four volume rows over three works: comic 1201 has volumes 1 and 2, and each novel has
        // one volume.
        addViewerRows();
        open(null);
        // Index 1 is the second entry of the order spinner. The expected sequence below holds only
        // after this pick.
        order(1);
        // With the default grouping by work, the two comic volumes make one tile, so four rows
        // give three titles.
        assertEquals(Arrays.asList(TEXT_NOVEL, COMIC, EPUB_NOVEL), titles());

        lib.findViewById(R.id.txt_tab_comic).performClick();
        assertEquals(Arrays.asList(COMIC), titles());

        lib.findViewById(R.id.txt_tab_novel).performClick();
        assertEquals(Arrays.asList(TEXT_NOVEL, EPUB_NOVEL), titles());
        // Picking the novel tab stores its index "2" in preferences.
        assertEquals("2", StringUtils.getAppPreferences(lib, "SP_KEY_MYLIBRARY_TAB_INDEX"));

        // Builds a new activity. Only the stored index can make it start on the novel tab, and
        // that tab keeps showing the two novels.
        open(null);
        assertTrue("the next visit opens on the saved tab", lib.findViewById(R.id.txt_tab_novel).isSelected());
        assertEquals(2, titles().size());
    }

    @Test
    public void volumeRowsShowCoverTitleWritersSubtitleAndKeepingPeriod() throws Exception {
        addViewerRows();
        open(null);
        order(1);
        // Index 1 of this spinner lists one row per volume, so the comic now takes two rows (four
        // in all).
        opusWhere(1);

        assertEquals(Arrays.asList(TEXT_NOVEL, COMIC, COMIC, EPUB_NOVEL), titles());
        // Row 1 is the comic's first volume, the one saved from a plain view reply. It shows
        // writers, subtitle, a cover and the text for an unlimited keeping period.
        View bought = rows().get(1);
        assertEquals("김글 / 이그림", text(bought, R.id.row_text_writer));
        assertEquals("1권", text(bought, R.id.row_text_subtitle));
        assertEquals("보관기한 제한없음", text(bought, R.id.row_text_date));
        assertNotNull(((ImageView) bought.findViewById(R.id.img_thumnail)).getDrawable());
        // Row 2 is the rented volume 12012. Its keeping period is a timestamp in the form
        // yyyy-MM-dd HH:mm:ss.
        assertTrue(text(rows().get(2), R.id.row_text_date).matches("보관기한 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The text novel's row also carries the volume-1 subtitle.
        assertEquals("1권", text(rows().get(0), R.id.row_text_subtitle));
    }

    @Test
    public void rentalAndBoughtFiltersAndWriterOrder() throws Exception {
        addViewerRows();
        open(null);
        opusWhere(1);

        // Index 1 keeps only rentals. Only the rented comic volume is left, and its dated period
        // begins with a year starting with 2.
        rentalBuyWhere(1);
        assertEquals(1, rows().size());
        assertTrue(text(rows().get(0), R.id.row_text_date).startsWith("보관기한 2"));

        // Index 2 keeps the other three volumes: the free comic volume and the two novels.
        rentalBuyWhere(2);
        assertEquals(3, rows().size());

        // Index 2 of the order spinner sorts by writer. Picking the same entry a second time
        // reverses the list, which the next assertion checks.
        order(2);
        assertEquals("writer order, first pick ascending", Arrays.asList(COMIC, TEXT_NOVEL, EPUB_NOVEL), titles());
        order(2);
        assertEquals("the same order again turns it round", Arrays.asList(EPUB_NOVEL, TEXT_NOVEL, COMIC), titles());
    }

    @Test
    public void searchFindsByTitleOrWriterAndCancelShowsAllAgain() throws Exception {
        addViewerRows();
        open(null);

        // A writer's name finds the comic. While search results are shown, the search button reads
        // "취소" and acts as cancel.
        search("이그림");
        assertEquals(Arrays.asList(COMIC), titles());
        assertEquals("취소", shown(R.id.btn_search));

        // A second click on the same button cancels the search. It lists all three titles again
        // and empties the field.
        lib.findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, titles().size());
        assertEquals("", shown(R.id.edit_search));
    }

    @Test
    public void searchWithNoWordShowsItsDialog() throws Exception {
        addViewerRows();
        open(null);

        // An empty word opens the no-word alert and leaves the list as it was.
        search("");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lib.getString(R.string.dialog_library_search_not_word_text), Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals(3, titles().size());
    }

    @Test
    public void searchWithoutResultShowsItsGuideOnlyForThatSearch() throws Exception {
        // Only one free comic volume is stored, so a search for a missing word comes back empty.
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).iMyLibraryT(AppDriver.volume("comic_view.asp", "cidx", "1201", "12011", ComicResMessage.class));
        open(null);

        search("없는작품");
        assertEquals(View.VISIBLE, lib.findViewById(R.id.txt_recommend_guide).getVisibility());
        assertTrue(shown(R.id.txt_recommend_guide).startsWith("검색 결과가 없습니다"));

        // The button is in cancel mode after the empty search, so it is clicked once to leave that
        // mode before search() can run a new search.
        lib.findViewById(R.id.btn_search).performClick();
        search(COMIC);
        assertEquals(View.GONE, lib.findViewById(R.id.txt_recommend_guide).getVisibility());
        lib.findViewById(R.id.btn_search).performClick();
        // The only row is not a rental, so this filter is empty. The guide must then show the
        // general recommendation text and not the search-result text.
        rentalBuyWhere(1);
        assertEquals("an empty filter after a search that found rows", lib.getString(R.string.library_recommend_guide),
                shown(R.id.txt_recommend_guide));
    }

    @Test
    public void refreshPutsFiltersOrderAndSearchBack() throws Exception {
        addViewerRows();
        open(null);
        opusWhere(1);
        rentalBuyWhere(1);
        search(COMIC);

        // A refresh returns all three spinners to their first labels and drops the search word,
        // which brings all three titles back.
        lib.findViewById(R.id.btn_top_refresh).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("작품별", shown(R.id.txt_spinner_opus_where));
        assertEquals("전체", shown(R.id.txt_spinner_rental_buy_where));
        assertEquals("최신순", shown(R.id.txt_spinner_new_order));
        assertEquals(3, titles().size());
    }

    @Test
    public void aTitleWithTwoVolumesOpensItsVolumeList() throws Exception {
        addViewerRows();
        open(null);
        order(1);

        // At order 1, row 1 is the comic with two volumes. Tapping it opens a volume list headed
        // by the comic's title, with the tabs hidden.
        rows().get(1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(COMIC, shown(R.id.text_top_title));
        assertEquals(View.GONE, lib.findViewById(R.id.layout_tab).getVisibility());
        assertEquals(Arrays.asList(COMIC, COMIC), titles());

        // Back leaves the volume list for the title list; it does not finish the library.
        lib.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(3, titles().size());
        assertFalse(lib.isFinishing());
    }

    @Test
    public void thumbnailTapHandsTheDetailPageBackToTheMainScreen() throws Exception {
        addViewerRows();
        // The main screen is built first and opens the library itself with showMyLibraray, so the
        // library's result can be handed back to it.
        IntroResMessage intro = new IntroResMessage();
        intro.setReview("N");
        ZzangMainActivity main = Robolectric.buildActivity(ZzangMainActivity.class,
                new Intent(AppDriver.app(), ZzangMainActivity.class).putExtra("introResMessage", intro)).setup().get();
        main.showMyLibraray();
        // The library is built from the very intent that main started for a result, so
        // receiveResult can match it below.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        lib = Robolectric.buildActivity(MyLibraryActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        order(1);
        opusWhere(1);

        // Row 0 is the text novel 2301. A tap on its cover asks whether to move to the detail page
        // instead of opening the viewer.
        rows().get(0).findViewById(R.id.img_thumnail).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lib.getString(R.string.dialog_deatil_page_move), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming finishes the library with RESULT_OK. Main then loads that novel's detail page
        // in the WebView it puts first in its content view.
        assertTrue(lib.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lib).getResultCode());
        Shadows.shadowOf(main).receiveResult(opened, Shadows.shadowOf(lib).getResultCode(), Shadows.shadowOf(lib).getResultIntent());
        ViewGroup page = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/detail_novel.asp?nidx=2301", Shadows.shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ delete

    @Test
    public void deleteModeRemovesTheCheckedRowsAndTheirFiles() throws Exception {
        addViewerRows();
        // A page file for comic 1201 volume 1. Deleting that volume must remove the file.
        File pages = savedPages("1201", "1");
        open(null);
        order(1);

        // The top-right button switches to delete mode. In that mode each volume has its own row
        // with a checkbox, so there are four rows even under grouping by work.
        lib.findViewById(R.id.btn_top_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("삭제", shown(R.id.text_top_title));
        assertEquals(4, rows().size());
        assertEquals(View.VISIBLE, rows().get(1).findViewById(R.id.row_chekbox_del).getVisibility());
        // The page file is 100 bytes, which is 0.0001 MB and shows as 0.0 MB at one decimal.
        assertEquals("0.0 MB", text(rows().get(1), R.id.row_text_filesize));

        // In delete mode a row tap checks the row instead of opening it. The delete button then
        // asks for confirmation in a custom dialog.
        rows().get(1).performClick();
        deleteButton().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_default_button_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(pages.exists());
        // 4 seeded rows minus the one deleted leaves 3. The comic title stays because its volume 2
        // is still stored, and the screen returns from delete mode to its normal title.
        assertEquals(3, MyLibraryExternalDBClass.getInstance(lib, true).sAllMyLibrary().size());
        assertEquals("내 서재", shown(R.id.text_top_title));
        assertEquals(Arrays.asList(TEXT_NOVEL, COMIC, EPUB_NOVEL), titles());
    }

    @Test
    public void deleteInAVolumeListStaysThereWhileVolumesRemain() throws Exception {
        addViewerRows();
        open(null);
        order(1);
        // Opens the comic's two-volume list before delete mode is switched on.
        rows().get(1).performClick();
        ShadowLooper.idleMainLooper();

        lib.findViewById(R.id.btn_top_right).performClick();
        ShadowLooper.idleMainLooper();
        rows().get(0).performClick();
        deleteButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_button_ok).performClick();
        ShadowLooper.idleMainLooper();

        // One volume is left, so the view stays on the comic's volume list. Delete mode ends,
        // which hides the checkbox.
        assertEquals(COMIC, shown(R.id.text_top_title));
        assertEquals(1, rows().size());
        assertEquals(View.GONE, rows().get(0).findViewById(R.id.row_chekbox_del).getVisibility());
    }

    @Test
    public void deleteWithNothingCheckedAsksForAChoice() throws Exception {
        addViewerRows();
        open(null);
        lib.findViewById(R.id.btn_top_right).performClick();
        ShadowLooper.idleMainLooper();

        // With no row checked, the delete button shows only a toast and removes nothing from the
        // database.
        deleteButton().performClick();

        assertEquals("삭제할 작품을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, MyLibraryExternalDBClass.getInstance(lib, true).sAllMyLibrary().size());
    }

    @Test
    public void expiredRentalsAreCleanedWithTheirFiles() throws Exception {
        // rentComic grants its own 100 points, so this rental and the one in addViewerRows are
        // each paid for.
        ComicResMessage expired = rentComic("12013");
        // A download date long in the past puts the rental outside its keeping period, which makes
        // the row expired when the library opens.
        expired.setDownloadAppDate("2020-01-01 00:00:00");
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).iMyLibraryT(expired);
        // The test expects the page folder named 3 to belong to this volume 12013.
        File pages = savedPages("1201", "3");
        addViewerRows();

        open(null);
        opusWhere(1);

        // Four rows, not five: opening the library dropped the expired rental and deleted its page
        // folder.
        assertEquals(4, rows().size());
        assertFalse(pages.exists());
    }

    // ------------------------------------------------------------------ PIN lock

    @Test
    public void pinIsSetLocksTheNextVisitAndUnlocksWithIt() throws Exception {
        addViewerRows();
        open(null);

        // The top-left button opens the lock pad. Setting a PIN takes two equal entries; after the
        // first, the prompt asks for it once more.
        lib.findViewById(R.id.btn_top_left).performClick();
        assertEquals(View.VISIBLE, lib.findViewById(R.id.layout_library_lock).getVisibility());
        pin("1234");
        assertTrue(shown(R.id.text_pw).contains("한번 더"));
        pin("1234");
        assertEquals("1234", StringUtils.getAppPreferences(lib, "SharedPreferences_key_Lock_Password"));
        assertEquals(View.GONE, lib.findViewById(R.id.layout_library_lock).getVisibility());

        // The stored PIN locks the next visit under the title "잠금". The list shows once the right
        // digits are entered.
        open(null);
        assertEquals(View.VISIBLE, lib.findViewById(R.id.layout_library_lock).getVisibility());
        assertEquals("잠금", shown(R.id.text_top_title));
        pin("1234");
        assertEquals(View.GONE, lib.findViewById(R.id.layout_library_lock).getVisibility());
        assertEquals(3, titles().size());
    }

    @Test
    public void pinIsRemovedAfterEnteringIt() throws Exception {
        // A PIN stored before the visit, so the library opens locked. The first pin() call unlocks
        // it.
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_Lock_Password", "4321");
        open(null);
        pin("4321");

        // When a PIN exists, the same top-left button offers to remove it. Entering the PIN again
        // clears the preference to an empty string.
        lib.findViewById(R.id.btn_top_left).performClick();
        assertEquals("잠금 해제", shown(R.id.text_top_title));
        pin("4321");

        assertEquals("", StringUtils.getAppPreferences(lib, "SharedPreferences_key_Lock_Password"));
        assertEquals(View.GONE, lib.findViewById(R.id.layout_library_lock).getVisibility());
    }

    @Test
    public void aFocusWatcherWithoutHandlerMovesTheFocusAtOnce() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_Lock_Password", "4321");
        open(null);
        EditText first = lib.findViewById(R.id.edit_pw01), last = lib.findViewById(R.id.edit_pw04);
        // The watcher gets no handler, and the focus must move on the first character with no
        // looper idle before the check.
        first.addTextChangedListener(new TextWatcherFocusMove(1, last));
        first.setText("4");
        assertTrue(last.isFocused());
    }

    @Test
    public void wrongPinShowsItsDialogAndKeepsTheLock() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_Lock_Password", "4321");
        open(null);

        pin("1111");

        // The wrong-PIN alert is an AppCompat dialog, so it comes from ShadowDialog and not from
        // ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("비밀번호가 일치하지 않습니다.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lib.findViewById(R.id.layout_library_lock).getVisibility());
    }

    @Test
    public void repeatedWrongPinsOfferTheWipeOfTheLibrary() throws Exception {
        addViewerRows();
        File pages = savedPages("1201", "1");
        StringUtils.setAppPreferences(AppDriver.app(), "SharedPreferences_key_Lock_Password", "4321");
        open(null);

        // Three wrong entries each bring the mismatch alert, which is closed every time. The
        // fourth wrong entry brings the offer to wipe the library instead.
        for (int i = 0; i < 3; i++) {
            pin("1111");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        pin("1111");
        androidx.appcompat.app.AlertDialog wipe = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) wipe.findViewById(android.R.id.message)).getText().toString().contains("삭제"));
        // Accepting the wipe empties the database, deletes the page files, clears the PIN and
        // removes the lock.
        wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, MyLibraryExternalDBClass.getInstance(lib, true).sAllMyLibrary().size());
        assertFalse(pages.exists());
        assertEquals("", StringUtils.getAppPreferences(lib, "SharedPreferences_key_Lock_Password"));
        assertEquals(View.GONE, lib.findViewById(R.id.layout_library_lock).getVisibility());
    }

    // ------------------------------------------------------------------ sync

    @Test
    public void syncBringsTheServersComicAndNovelRowsIntoTheLibrary() throws Exception {
        // 500 points pay for exactly the two purchases below: 300 for the comic volume and 200 for
        // the novel volume. The server then has one comic row and one novel row for member 1001.
        server.givePoints("1001", 500);
        charge("toon_charge_buy.asp", "cidx", "1201", "12012", "300");
        charge("novelcharge.asp", "nidx", "2301", "23012", "200");
        // An empty flag makes the library show the sync dialog when it opens.
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        sync.getDialog().findViewById(R.id.btn_sync).performClick();
        // Both bars are kept before the wait, while the dialog still exists to be searched.
        ProgressBar contents = sync.getDialog().findViewById(R.id.progress_contents);
        ProgressBar all = sync.getDialog().findViewById(R.id.progress_all);
        // Waits up to 5000 ms for the dialog to close. That is when the flag is "Y" and the bars
        // hold their final values: contents at 1, and overall at 2 of 2.
        AppDriver.idleUntil(() -> !sync.isAdded(), 5000);

        assertEquals("Y", StringUtils.getAppPreferences(lib, "SP_KEY_MYLIBRARY_SYNC_YN"));
        assertEquals(1, contents.getProgress());
        assertEquals(2, all.getProgress());
        assertEquals(2, all.getMax());
        assertTrue(server.requests().contains("POST /xml/android/library_sync_novel.asp"));
        opusWhere(1);
        order(1);
        // Both synced rows appear. The first row, the novel, is volume 2, the volume that was
        // bought.
        assertEquals(Arrays.asList(TEXT_NOVEL, COMIC), titles());
        assertEquals("2권", text(rows().get(0), R.id.row_text_subtitle));
    }

    @Test
    public void syncWithoutLoginSendsTheUserToTheLoginPage() throws Exception {
        // Logged out, the sync button asks the user to log in. Confirming starts the main screen
        // with the library URL as the return URL, finishes the library, and sends no comic sync
        // request.
        ZzangApp.clearLoginPrerferences(AppDriver.app());
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        sync.getDialog().findViewById(R.id.btn_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent main = Shadows.shadowOf(lib).getNextStartedActivity();
        assertEquals(ZzangMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(lib.getString(R.string.url_main_to_mylibrary), main.getStringExtra("INTENT_GO_LOGIN_RETURN_URL"));
        assertTrue(lib.isFinishing());
        assertFalse(server.requests().contains("POST /xml/android/library_sync_comic.asp"));
    }

    @Test
    public void syncWithoutNetworkShowsTheNetworkDialog() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);
        // With no active network, the sync shows the network alert and keeps its dialog open
        // without asking the server.
        Shadows.shadowOf((ConnectivityManager) lib.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        sync.getDialog().findViewById(R.id.btn_sync).performClick();

        assertEquals(lib.getString(R.string.dialog_network_fail), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(sync.isAdded());
        assertFalse(server.requests().contains("POST /xml/android/library_sync_comic.asp"));
    }

    @Test
    public void syncCancelledBeforeItStartsIsNotAskedAgain() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        // Cancelling before the sync starts closes the dialog and stores "N".
        sync.getDialog().findViewById(R.id.btn_sync_cancle).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(sync.isAdded());
        assertEquals("N", StringUtils.getAppPreferences(lib, "SP_KEY_MYLIBRARY_SYNC_YN"));
    }

    @Test
    public void syncCancelledWhileRunningStopsBeforeTheNovels() throws Exception {
        // 300 points cover the single comic purchase. That gives the comic phase one row to bring
        // in.
        server.givePoints("1001", 300);
        charge("toon_charge_buy.asp", "cidx", "1201", "12012", "300");
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);
        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        View cancelled = sync.getDialog().findViewById(R.id.layout_sync_cancle);
        // the background steps run only when the test lets them, so cancel lands between the pages
        TestScheduler io = new TestScheduler();
        // All io-scheduler work goes to the TestScheduler and runs only when triggerActions is
        // called, so the first trigger runs only the work queued up to that point.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            sync.getDialog().findViewById(R.id.btn_sync).performClick();
            io.triggerActions();
            ShadowLooper.idleMainLooper();
            // The cancel click asks for confirmation. After the positive button, the cancelled
            // layout shows while the sync is still waiting on its next queued step.
            sync.getDialog().findViewById(R.id.btn_sync_cancle).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, cancelled.getVisibility());
            // The remaining queued work runs. The dialog closes without any novel request, and
            // only the one comic row is stored.
            io.triggerActions();
            ShadowLooper.idleMainLooper();
        } finally {
            // Restores the default schedulers even if an assertion fails, so later tests use real
            // io threads.
            RxJavaPlugins.reset();
        }

        assertFalse(sync.isAdded());
        assertFalse(server.requests().contains("POST /xml/android/library_sync_novel.asp"));
        assertEquals(1, MyLibraryExternalDBClass.getInstance(lib, true).sAllMyLibrary().size());
    }

    @Test
    public void syncFailureShowsItsToastAndClosesTheLibrary() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);
        // With the server down, the sync request fails. The test expects the sync-error toast and
        // the library to finish.
        server.stop();

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        sync.getDialog().findViewById(R.id.btn_sync).performClick();
        AppDriver.idleUntil(() -> lib.isFinishing(), 5000);

        assertEquals(lib.getString(R.string.message_dialog_mylibrary_sync_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sync.isAdded());
        // A new server is assigned here because tearDown stops the field's server.
        server = AppDriver.startServer();
    }

    @Test
    public void syncReplyWithoutResultEndsInTheSameFailure() throws Exception {
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);
        server.stop();
        // A replacement server on the same port answers every path with status 200 and the body
        // "{}". Its 2 bytes match the declared content length. A reply with no result field must
        // end in the same failure as a dead server.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", AppDriver.PORT), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        broken.start();
        try {
            DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
            sync.getDialog().findViewById(R.id.btn_sync).performClick();
            AppDriver.idleUntil(() -> lib.isFinishing(), 5000);

            assertEquals(lib.getString(R.string.message_dialog_mylibrary_sync_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) frees the port at once, so the stub server can bind it again.
            broken.stop(0);
            server = AppDriver.startServer();
        }
    }

    @Test
    public void syncMovesTheOldExternalDatabaseIntoTheInternalOne() throws Exception {
        // Legacy external storage lets getInstance with false write the old database file under
        // external storage.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), false).iMyLibraryT(AppDriver.volume("comic_view.asp", "cidx", "1201", "12011", ComicResMessage.class));
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), false).iMyLibraryT(AppDriver.volume("novel_view.asp", "nidx", "2302", "23021", NovelResMessage.class));
        File old = new File(Environment.getExternalStorageDirectory(), ZzangApp.getFileFolder(AppDriver.app()) + "/.MED.zzngd");
        assertTrue(old.exists());
        StringUtils.setAppPreferences(AppDriver.app(), "SP_KEY_MYLIBRARY_SYNC_YN", "");
        open(null);

        DialogFragment sync = AppDriver.dialog(lib, MyLibrarySyncFragmentDialog.TAG);
        sync.getDialog().findViewById(R.id.btn_sync).performClick();
        // The sync moves the two old rows into the internal library. It deletes the old file,
        // stores "Y", and sends no comic sync request to the server.
        AppDriver.idleUntil(() -> !sync.isAdded(), 5000);

        assertFalse(old.exists());
        assertEquals("Y", StringUtils.getAppPreferences(lib, "SP_KEY_MYLIBRARY_SYNC_YN"));
        assertFalse(server.requests().contains("POST /xml/android/library_sync_comic.asp"));
        order(1);
        assertEquals(Arrays.asList(COMIC, EPUB_NOVEL), titles());
    }

    @Test
    public void anOldLibraryInTheNullFolderIsMovedIntoTheLibraryAtStart() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        MyLibraryExternalNullDBClass.getInstance(AppDriver.app()).iMyLibraryT(AppDriver.volume("comic_view.asp", "cidx", "1201", "12011", ComicResMessage.class));
        // An old library kept under a folder literally named "null" on external storage.
        File old = new File(Environment.getExternalStorageDirectory(), "null/.MED.zzngd");
        assertTrue(old.exists());

        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();
        // The move happens while the intro screen starts. idleUntil returns true only if the file
        // disappears within 5000 ms.
        AppDriver.acceptStartDialogs(intro, false);
        assertTrue(AppDriver.idleUntil(() -> !old.exists(), 5000));

        open(null);
        assertEquals(Arrays.asList(COMIC), titles());
    }

    // ------------------------------------------------------------------ open in a viewer

    @Test
    public void comicRowOpensTheComicViewer() throws Exception {
        addViewerRows();
        open(null);
        order(1);
        opusWhere(1);

        // With order 1 and one row per volume, row 1 is comic 1201 volume 12011. The viewer
        // receives it as a non-taster message.
        rows().get(1).performClick();

        Intent viewer = Shadows.shadowOf(lib).getNextStartedActivity();
        assertEquals(ComicViewFileListActivity.class.getName(), viewer.getComponent().getClassName());
        ZzangViewResMessage message = (ZzangViewResMessage) viewer.getSerializableExtra("zzangViewResMessage");
        assertEquals("1201", message.getCidx());
        assertEquals("12011", message.getVidx());
        assertEquals("N", message.getTaster());
        // The test expects the library to have flagged itself to reload when it resumes after the
        // viewer.
        assertTrue(lib.isOnResumeInitAction());
    }

    @Test
    public void singleVolumeNovelTitleOpensTheNovelViewer() throws Exception {
        addViewerRows();
        open(null);
        order(1);

        // Row 2 is the EPUB novel. Its work has one volume, so the tap opens the EPUB viewer
        // directly, not a volume list.
        rows().get(2).performClick();

        Intent viewer = Shadows.shadowOf(lib).getNextStartedActivity();
        assertEquals(NovelEpubViewActivity.class.getName(), viewer.getComponent().getClassName());
        ZzangNovelViewResMessage message = (ZzangNovelViewResMessage) viewer.getSerializableExtra("zzangViewResMessage");
        assertEquals("2302", message.getNidx());
        assertEquals("23021", message.getVidx());
    }

    // ------------------------------------------------------------------ free recommendations

    @Test
    public void recommendationFollowsTheOwnRowsAndOpensItsVolumeAfterCabinetCharge() throws Exception {
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).iMyLibraryT(AppDriver.volume("novel_view.asp", "nidx", "2302", "23021", NovelResMessage.class));
        open(null);
        // The condition never holds, so this simply idles the full 500 ms. That gives any
        // recommendation request time to appear before the check that none was sent.
        AppDriver.idleUntil(() -> false, 500);
        assertEquals("setting \"N\": none asked for or shown", Arrays.asList(EPUB_NOVEL), titles());
        assertFalse(server.requests().contains("POST /xml/android/cabinet.asp"));

        // An empty setting turns recommendations on. The stored EPUB row then comes first,
        // followed by a recommended comic and text novel that offer volume 2 free.
        StringUtils.setAppPreferences(AppDriver.app(), StringUtils.SP_KEY_RECOMMEND_YN, "");
        open(null);
        AppDriver.idleUntil(() -> titles().size() == 3, 5000);
        assertEquals(Arrays.asList(EPUB_NOVEL, COMIC, TEXT_NOVEL), titles());
        assertEquals("2권 무료", text(rows().get(1), R.id.text_free_volume));
        // The recommendations keep the same place in the per-volume view. The novel's row shows
        // its writer and free-volume subtitle there.
        opusWhere(1);
        assertEquals(Arrays.asList(EPUB_NOVEL, COMIC, TEXT_NOVEL), titles());
        assertEquals("박소설", text(rows().get(2), R.id.row_text_writer));
        assertEquals("2권 무료", text(rows().get(2), R.id.row_text_subtitle));

        AppDriver.prepareDevice(350);
        // Tapping the recommended comic posts a cabinet charge first, then starts the viewer with
        // freerecommend "Y". After ComicViewerTest.run, the test expects the viewer to be open on
        // volume 2.
        rows().get(1).performClick();
        Intent opened = AppDriver.awaitStarted(lib, ComicViewFileListActivity.class, 5000);
        assertTrue(server.requests().contains("POST /xml/android/cabinet_charge.asp"));
        assertEquals("Y", opened.getStringExtra("freerecommend"));
        org.robolectric.android.controller.ActivityController<ComicViewFileListActivity> viewer = Robolectric.buildActivity(ComicViewFileListActivity.class, opened).setup();
        ComicViewerTest.run(viewer.get());
        assertFalse(viewer.get().isFinishing());
        assertEquals("2", viewer.get().getComicResMessage().getVolumeNum());
        // The controller is taken through pause, stop and destroy.
        viewer.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ helpers

    /** The rows the viewers write: comic 1201 vol 1 (free) and vol 2 (rented), novel 2301 vol 1, EPUB 2302 vol 1. */
    private void addViewerRows() throws Exception {
        // The same true-flag library that the activity reads.
        MyLibraryExternalDBClass db = MyLibraryExternalDBClass.getInstance(AppDriver.app(), true);
        db.iMyLibraryT(AppDriver.volume("comic_view.asp", "cidx", "1201", "12011", ComicResMessage.class));
        // Volume 2 has to be rented on the server before its view reply can be saved.
        db.iMyLibraryT(rentComic("12012"));
        db.iMyLibraryT(AppDriver.volume("novel_view.asp", "nidx", "2301", "23011", NovelResMessage.class));
        db.iMyLibraryT(AppDriver.volume("novel_view.asp", "nidx", "2302", "23021", NovelResMessage.class));
    }

    private ComicResMessage rentComic(String vidx) throws Exception {
        // Grants exactly the 100 points that the rental price below needs. Each call tops up
        // again, so repeated rentals never run short.
        server.givePoints("1001", 100);
        charge("toon_charge_rental.asp", "cidx", "1201", vidx, "100");
        return AppDriver.volume("comic_view.asp", "cidx", "1201", vidx, ComicResMessage.class);
    }

    /** A purchase or rental by the tester, paid with points the test gave. */
    private static void charge(String script, String idxKey, String idx, String vidx, String price) throws Exception {
        // Arguments are passed as flat key and value pairs, always as member 1001 with its login.
        AppDriver.post(script, "midx", "1001", "mids", "tester", "pid", "pw1234", idxKey, idx, "vidx", vidx, "price", price);
    }

    /** A downloaded comic volume's page file where the viewer keeps it. */
    private static File savedPages(String cidx, String volumeNum) throws Exception {
        // The folder path is files dir / app folder / cidx / volume number. It holds one 100-byte
        // page file, and the folder is returned so a test can check that deletion removed it.
        File dir = new File(AppDriver.app().getFilesDir(), ZzangApp.getFileFolder(AppDriver.app()) + "/" + cidx + "/" + volumeNum);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "000.zzang"))) {
            out.write(new byte[100]);
        }
        return dir;
    }

    /**
     * Every caller in this file passes null, so no intro message is added.
     */
    private void open(IntroResMessage intro) {
        Intent intent = new Intent(AppDriver.app(), MyLibraryActivity.class);
        if (intro != null) intent.putExtra("introResMessage", intro);
        lib = Robolectric.buildActivity(MyLibraryActivity.class, intent).setup().get();
        // 300 ms of main-looper time lets work posted during startup finish before the test looks
        // at the page.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void order(int index) {
        choose(R.id.layout_spinner_new_order, index);
    }

    private void opusWhere(int index) {
        choose(R.id.layout_spinner_opus_where, index);
    }

    private void rentalBuyWhere(int index) {
        choose(R.id.layout_spinner_rental_buy_where, index);
    }

    /**
     * Each spinner opens an AlertDialog list. The item is picked by its position, and the looper
     * is idled so the page reloads.
     */
    private void choose(int spinner, int index) {
        lib.findViewById(spinner).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private void search(String word) {
        ((EditText) lib.findViewById(R.id.edit_search)).setText(word);
        lib.findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pin(String digits) {
        int[] boxes = {R.id.edit_pw01, R.id.edit_pw02, R.id.edit_pw03, R.id.edit_pw04};
        // One digit goes into each of the four boxes, in order.
        for (int i = 0; i < 4; i++) ((EditText) lib.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        // 200 ms of main-looper time lets delayed work posted by the entry run before the lock is
        // checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private Fragment page() {
        int item = ((ViewPager) lib.findViewById(R.id.viewpager)).getCurrentItem();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // tag finds the fragment for the current item.
        return lib.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + item);
    }

    private View deleteButton() {
        ViewGroup layout = (ViewGroup) page().getView();
        // The delete button is taken to be the page root's second child, right after the list.
        return layout.getChildAt(1);
    }

    /** The rows the current page shows, laid out. */
    private List<View> rows() {
        // The list is taken to be the page root's first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) page().getView()).getChildAt(0);
        // Idling lets the list lay out before its holders are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives a view only for rows that are laid out. This
            // relies on every row fitting the 360 by 640 dp screen set in @Config.
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            TextView title = row.findViewById(R.id.text_book_title);
            // The tab pages and the volume rows use different title ids. The id that is present in
            // the row is the one read.
            titles.add(text(row, title != null ? R.id.text_book_title : R.id.row_text_title));
        }
        return titles;
    }

    private String shown(int id) {
        // Searches the whole window, so it also finds views outside the current page, such as the
        // top bar and the search field.
        return text(lib.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
