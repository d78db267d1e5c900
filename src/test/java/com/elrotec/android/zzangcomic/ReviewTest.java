/*
 * Robolectric tests run ReviewActivity against a stub server that is started fresh for each test.
 * Reviews are seeded with AppDriver.post, the activity is opened with intent extras for type,
 * title id and expected count, and the assertions read the title, list rows, toasts, dialogs and
 * the shared ZzangApp.reviewToDetailWebViewReloadId flag. setUp logs in a test user and clears
 * that flag; tearDown stops the server and clears both again, so tests cannot leak state into one
 * another.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.adapter.ReviewListAdapter;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.ZzangStubServer;

/** Reviews of a title (ReviewActivity, as the viewers' end-of-volume dialog opens it) against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewTest {
    /**
     * Replaced in each setUp; the offline test stops it and starts a new one so that tearDown
     * still has a server to stop.
     */
    private ZzangStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.prepareHost();
        ZzangApp.setGoogleAID("robolectric-host-aid");
        // These credentials match the midx, mids and pid fields the tests post, so seeded reviews
        // belong to the logged-in user, which is why their delete button shows.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
        // The flag is a static field that outlives one activity, so it is reset before and after
        // each test.
        ZzangApp.reviewToDetailWebViewReloadId = null;
    }

    @After
    public void tearDown() {
        server.stop();
        ZzangApp.clearLoginPrerferences(AppDriver.app());
        ZzangApp.reviewToDetailWebViewReloadId = null;
    }

    @Test
    public void listShowsTheRowsWithCountAndStarAverageAndBackReturnsThem() throws Exception {
        // Two seeded reviews with 5 and 4 stars give the 4.5 average that is checked after back is
        // pressed.
        AppDriver.post("review_write.asp", "midx", "1001", "mids", "tester", "pid", "pw1234", "cidx", "1201", "contents", "그림이 아주 예뻐요", "starpoint", "5");
        AppDriver.post("review_write.asp", "midx", "1001", "mids", "tester", "pid", "pw1234", "cidx", "1201", "contents", "다음 권이 기다려져요", "starpoint", "4");
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 1);

        assertEquals("리뷰 (2)", text(review, R.id.text_review_title));
        // The second review posted is expected at row 0, so the list shows the newest review
        // first.
        assertEquals("다음 권이 기다려져요", rowText(review, 0, R.id.text_contents));
        assertEquals("tester", rowText(review, 1, R.id.text_userid));

        // Back sets the result: a count of 2 and the average (5 + 4) / 2 = 4.5, sent as the string
        // "4.5".
        review.onBackPressed();
        Intent result = Shadows.shadowOf(review).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(review).getResultCode());
        assertEquals(2, result.getIntExtra(ReviewActivity.INTENT_REVIEW_CNT, 0));
        assertEquals("4.5", result.getStringExtra(ReviewActivity.INTENT_REVIEW_VSTAR));

        // The list has header views, so its adapter is a HeaderViewListAdapter and the review
        // adapter has to be unwrapped.
        ReviewListAdapter rows = (ReviewListAdapter) ((HeaderViewListAdapter) list(review).getAdapter()).getWrappedAdapter();
        // Passing in a one-row list and getting a count of 1 shows that setDataLists replaces the
        // rows rather than adding to them.
        rows.setDataLists(new ArrayList<>(rows.getDataLists().subList(0, 1)));
        assertEquals(1, rows.getCount());
    }

    @Test
    public void novelListUsesTheNovelEndpoint() throws Exception {
        // Novel reviews are seeded with nidx instead of cidx.
        AppDriver.post("review_novel_write.asp", "midx", "1001", "mids", "tester", "pid", "pw1234", "nidx", "2301", "contents", "문장이 술술 읽혀요", "starpoint", "3");
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_NOVEL, "2301", 0);

        assertEquals("리뷰 (1)", text(review, R.id.text_review_title));
        assertEquals("문장이 술술 읽혀요", rowText(review, 0, R.id.text_contents));
        // The stub server logs each request as "METHOD path".
        assertTrue(server.requests().contains("POST /xml/android/review_novel_list.asp"));
    }

    @Test
    public void writeSendsTheReviewReloadsTheListAndMarksTheDetailPageForReload() {
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 0);
        // With nothing seeded and a count of 0, the empty-state text is shown.
        assertEquals(View.VISIBLE, review.findViewById(R.id.text_no_data).getVisibility());

        write(review, 4, "재미있게 봤습니다");
        // The write finishes asynchronously, so the test waits up to 5000 ms for the title to read
        // count 1.
        AppDriver.idleUntil(() -> "리뷰 (1)".equals(text(review, R.id.text_review_title)), 5000);

        assertEquals("재미있게 봤습니다", rowText(review, 0, R.id.text_contents));
        assertEquals("the form is cleared", "", ((EditText) review.findViewById(R.id.edit_review)).getText().toString());
        // A successful write stores the title id so the detail page knows to reload.
        assertEquals("1201", ZzangApp.reviewToDetailWebViewReloadId);
    }

    @Test
    public void deleteOfOwnReviewAsksFirstThenRemovesIt() throws Exception {
        AppDriver.post("review_write.asp", "midx", "1001", "mids", "tester", "pid", "pw1234", "cidx", "1201", "contents", "지울 리뷰입니다 ~~", "starpoint", "2");
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 1);
        View delete = row(review, 0).findViewById(R.id.btn_delete);
        assertEquals("own review shows the delete button", View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete first asks for confirmation, and nothing is sent until the positive button is
        // pressed.
        assertEquals(review.getString(R.string.dialog_review_delete), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> "리뷰 (0)".equals(text(review, R.id.text_review_title)), 5000);

        assertEquals(View.VISIBLE, review.findViewById(R.id.text_no_data).getVisibility());
        assertEquals("1201", ZzangApp.reviewToDetailWebViewReloadId);
        // The server's own list is queried directly to confirm the review is gone there too, not
        // just on screen.
        assertTrue(AppDriver.post("review_list.asp", "cidx", "1201").contains("\"review_total_count\":0"));
    }

    @Test
    public void writeWithoutStarIsRefused() {
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 0);
        // A rating of 0 is refused with a toast before anything is sent, so the reload flag stays
        // null.
        write(review, 0, "별점 없이 쓴 리뷰입니다");

        assertEquals("평점을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(ZzangApp.reviewToDetailWebViewReloadId);
    }

    @Test
    public void writeUnderTenEucKrBytesIsRefused() {
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 0);
        // Three Hangul characters take 2 EUC-KR bytes each, 6 in all, and the two spaces bring it
        // to 8; either figure is under the 10-byte minimum.
        write(review, 3, "짧은글  ");

        assertEquals("최소 10자이상 입력해 주셔야 합니다.", ShadowToast.getTextOfLatestToast());
        // The refusal happens on the client, so no write request reaches the server.
        assertTrue(!server.requests().contains("POST /xml/android/review_write.asp"));
    }

    @Test
    public void editOverFiveHundredEucKrBytesIsUndone() {
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 0);
        EditText edit = review.findViewById(R.id.edit_review);
        StringBuilder text = new StringBuilder();
        // 250 characters × 2 bytes = 500 bytes, which fills the limit exactly, and the counter
        // shows 500.
        for (int i = 0; i < 250; i++) text.append('가');
        edit.setText(text);
        assertEquals("500", text(review, R.id.text_write_byte));

        // One more character would make 502 bytes, so the edit is undone and both the text and the
        // counter stay the same.
        edit.append("나");

        assertEquals(text.toString(), edit.getText().toString());
        assertEquals("500", text(review, R.id.text_write_byte));
    }

    @Test
    public void writeWithoutNetworkShowsTheNetworkDialog() {
        ReviewActivity review = open(ReviewActivity.VIEW_TYPE_COMIC, "1201", 0);
        // A null active network makes the activity treat the device as offline, so it shows the
        // network dialog and sends nothing.
        Shadows.shadowOf((ConnectivityManager) review.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        write(review, 5, "네트워크 없이 쓴 리뷰");

        assertEquals(review.getString(R.string.dialog_network_fail), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!server.requests().contains("POST /xml/android/review_write.asp"));
    }

    @Test
    public void requestsTheServerNeverGetsLeaveNoSpinnerAndAWriteSaysSo() throws Exception {
        server.stop();
        // The activity is built directly rather than through open, because open waits for the
        // server's request count to grow and a stopped server records nothing.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent(AppDriver.app(), ReviewActivity.class)
                .putExtra(ReviewActivity.INTENT_VIEW_TYPE, ReviewActivity.VIEW_TYPE_COMIC).putExtra(ReviewActivity.INTENT_CIDX, "1201")).setup().get();
        // The failed list request must still close the loading spinner and fall back to the empty
        // state.
        assertTrue(AppDriver.idleUntil(() -> !LoadingDialog.isShow(), 5000));
        assertEquals(View.VISIBLE, review.findViewById(R.id.text_no_data).getVisibility());

        // Clearing earlier toasts means the toast checked below can only come from the write.
        ShadowToast.reset();
        write(review, 5, "서버에 닿지 않는 리뷰입니다");
        assertTrue(AppDriver.idleUntil(() -> !LoadingDialog.isShow(), 5000));
        assertEquals(review.getString(R.string.dialog_network_fail), ShadowToast.getTextOfLatestToast());
        // A new server is started so that tearDown's stop call has something to stop.
        server = AppDriver.startServer();
    }

    private ReviewActivity open(int viewType, String idx, int count) {
        Intent intent = new Intent(AppDriver.app(), ReviewActivity.class)
                .putExtra(ReviewActivity.INTENT_VIEW_TYPE, viewType)
                .putExtra(ReviewActivity.INTENT_CIDX, idx)
                .putExtra(ReviewActivity.INTENT_REVIEW_CNT, count);
        // The request count is taken before launch so that only requests made by this activity
        // count toward the wait below.
        final int requests = server.requests().size();
        final ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        // The wait ends when a new request has been made and either the empty-state text is
        // visible or the adapter count, which includes header views, is above 2. If neither
        // happens within 5000 ms, it returns anyway.
        AppDriver.idleUntil(() -> server.requests().size() > requests
                && (review.findViewById(R.id.text_no_data).getVisibility() == View.VISIBLE || list(review).getAdapter().getCount() > 2), 5000);
        return review;
    }

    private static void write(ReviewActivity review, int stars, String text) {
        ((RatingBar) review.findViewById(R.id.ratingbar)).setRating(stars);
        ((EditText) review.findViewById(R.id.edit_review)).setText(text);
        // Pressing submit runs the same rating, length and network checks a user would trigger.
        review.findViewById(R.id.btn_input_review).performClick();
        // Tasks posted to the main thread, such as toasts and dialogs, run here so the caller can
        // assert on them right away.
        ShadowLooper.idleMainLooper();
    }

    private static ListView list(ReviewActivity review) {
        return review.findViewById(R.id.listview);
    }

    /** Review row i, under the list header. */
    private static View row(ReviewActivity review, int i) {
        ListView list = list(review);
        // Skipping the header views makes i = 0 the first review; a null convertView builds a
        // fresh row view for that position.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String rowText(ReviewActivity review, int i, int id) {
        return ((TextView) row(review, i).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
