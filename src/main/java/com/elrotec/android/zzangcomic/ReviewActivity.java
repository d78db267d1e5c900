/*
 * Shows the reviews for one comic or novel, lets the signed-in user rate and write a review, and
 * deletes a review when asked. onCreate reads the item id, count and view type from the intent,
 * then builds a list whose header holds the input form and whose footer holds a back-to-top
 * button, and starts the list request. Each request posts the stored login plus the item id to a
 * comic or novel endpoint chosen by viewType. A successful write or delete triggers a fresh list
 * request, whose response is kept in reviewResMessage and drawn by setReviewListView. On back, the
 * latest total count and vstar are returned as the activity result, but only after a list request
 * has succeeded.
 */
package com.elrotec.android.zzangcomic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.google.gson.JsonObject;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.adapter.ReviewListAdapter;
import com.elrotec.android.zzangcomic.data.ReviewReqData;
import com.elrotec.android.zzangcomic.message.LoginResMessage;
import com.elrotec.android.zzangcomic.message.ReviewResMessage;
import com.elrotec.android.zzangcomic.object.data.ReviewData;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.prilatia.master.BuildConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReviewActivity extends AppCompatActivity {

    public static final String TAG = "ReviewActivity";

    /**
     * Intent extra keys. INTENT_REVIEW_CNT is read on start and written back in the result, while
     * INTENT_REVIEW_VSTAR is only written to the result.
     */
    public static final String INTENT_CIDX = "INTENT_CIDX";
    public static final String INTENT_REVIEW_CNT = "INTENT_REVIEW_CNT";
    public static final String INTENT_REVIEW_VSTAR = "INTENT_REVIEW_VSTAR";
    public static final String INTENT_VIEW_TYPE = "INTENT_VIEW_TYPE";

    /**
     * Picks both the endpoint path and the ReviewReqData flag, which is true for comics and false
     * for novels, in every request.
     */
    public static final int VIEW_TYPE_COMIC = 0;
    public static final int VIEW_TYPE_NOVEL = 1;

    private int viewType = VIEW_TYPE_COMIC;
    private String cidx;
    /**
     * Seeds the title only until the first successful list response replaces it with the server's
     * total count.
     */
    private int reviewCnt = 0;

    /**
     * Holds the latest list response, or null before the first one arrives; setReviewListView and
     * onBackPressed read it.
     */
    private ReviewResMessage reviewResMessage;

    private TextView textBtnPrev, textReviewTitle;

    private ListView listview;
    private ReviewListAdapter reviewListAdapter;

    private TextView textNoData, textWriteByte;
    private ImageButton btnTop;
    private Button btnInputReview;
    private RatingBar ratingbar;
    private EditText editReview;

    /**
     * The footer holds the back-to-top button and is shown only when the list has more than five
     * reviews.
     */
    private View footer;

    /**
     * Holds the whole-star rating taken from the rating bar; 0 means no rating has been chosen,
     * and inputReview refuses to send in that case.
     */
    private int starPoint = 0;

    /**
     * Reset to false when each list request starts and set to true in onNext, so a failed reload
     * keeps onBackPressed from returning stale numbers.
     */
    private boolean isListNetworkSuccess = false;

    /**
     * Collects the list, write and delete subscriptions so that onDestroy can cancel any that are
     * still running.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate::START");

        // Runs before super.onCreate; it touches only intent extras, which are already available,
        // and no views.
        initDefaultData();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_review);

        initDefaultView();

        bottomNavigationSetting();
    }

    private void bottomNavigationSetting(){
        // Makes the navigation bar white; on O and later it also sets the light status and
        // navigation flags so their icons draw dark on the light bars.
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Don't forget to dispose and close all resources
        if (!compositeDisposable.isDisposed()) {
            // Disposing cancels pending requests, so their callbacks can no longer touch views or
            // the loading dialog after the activity is gone.
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // If no list request has succeeded, no result is set, so the caller gets RESULT_CANCELED
        // from finish.
        if(reviewResMessage != null && isListNetworkSuccess){
            Intent intent = new Intent();

            intent.putExtra(INTENT_REVIEW_CNT, reviewResMessage.getReviewTotalCount());
            intent.putExtra(INTENT_REVIEW_VSTAR, reviewResMessage.getVstar());

            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void initDefaultData(){
        viewType = getIntent().getIntExtra(INTENT_VIEW_TYPE, VIEW_TYPE_COMIC);
        cidx = getIntent().getStringExtra(INTENT_CIDX);
        reviewCnt = getIntent().getIntExtra(INTENT_REVIEW_CNT, 0);

        // With a missing or empty id, the activity finishes through onBackPressed;
        // reviewResMessage is still null here, so no result is set.
        if(TextUtils.isEmpty(cidx)){
            onBackPressed();
        }
    }

    private void initDefaultView(){

        textBtnPrev = (TextView)findViewById(R.id.text_btn_prev);
        textBtnPrev.setOnClickListener(mClickListener);

        // Review
        textReviewTitle = (TextView)findViewById(R.id.text_review_title);
        // Fills the title template with the count from the intent; for example, an extra of 12
        // puts "12" into the string until the server total arrives.
        textReviewTitle.setText(String.format(getString(R.string.string_review_title), String.valueOf(reviewCnt)));

        // ListView
        listview = (ListView)findViewById(R.id.listview);
        // The adapter starts with an empty list, and setReviewListView later refills the same
        // backing list in place through getDataLists.
        reviewListAdapter = new ReviewListAdapter(this, new ArrayList<ReviewData>());

        // The header is inflated without a parent and added as a list header, so the rating bar,
        // text box, byte counter, submit button and no-data text all scroll with the reviews.
        View header = getLayoutInflater().inflate(R.layout.view_comic_review_list_header, null, false);
        // 리뷰 등록
        ratingbar = (RatingBar)header.findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(mRatingBarChangeListener);
        editReview = (EditText)header.findViewById(R.id.edit_review);
        textWriteByte = (TextView)header.findViewById(R.id.text_write_byte); // byte 카운트
        // Caps the review at 500 bytes when encoded as EUC-KR, where a Hangul syllable takes two
        // bytes and ASCII takes one; for example, 250 syllables make 500 bytes and are accepted,
        // but one more makes 502 and the edit is undone.
        editReview.addTextChangedListener(new TextWatcher() {
            String strCur;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // byte수를 표시하기 위해 변화전 값을 가지고있는다
                strCur = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if( s.toString().getBytes("euc-kr").length > 500){
                        // 500바이트가 넘어가면 변화전 값을 돌려준다.
                        editReview.setText(strCur);
                        // start is where the rejected change began inside the old text, so it is
                        // no greater than the old text's length and the cursor returns to the edit
                        // point.
                        editReview.setSelection(start);
                    }else{
                        // 500바이트가 넘어가지 않았으면 byte수를 다시 써준다.
                        textWriteByte.setText(String.valueOf(s.toString().getBytes("euc-kr").length));
                    }
                } catch (UnsupportedEncodingException e) {
                    // If the encoding is unavailable, neither the limit nor the counter is applied
                    // for this change.
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnInputReview = (Button)header.findViewById(R.id.btn_input_review);
        btnInputReview.setOnClickListener(mClickListener);

        textNoData = (TextView)header.findViewById(R.id.text_no_data);

        footer = getLayoutInflater().inflate(R.layout.view_comic_review_list_footer, null, false);
        footer.setVisibility(View.GONE);

        btnTop = (ImageButton)footer.findViewById(R.id.btn_top);
        btnTop.setOnClickListener(mClickListener);


        // The header and footer are added before setAdapter so that the ListView wraps the adapter
        // with them from the start.
        listview.addHeaderView(header);
        listview.addFooterView(footer);
        listview.setAdapter(reviewListAdapter);

        // The dialog is hidden by the list request's onComplete or onError, or by its offline
        // branch.
        LoadingDialog.show(this, true);
        netReqReviewList();
    }

    /**
     * Shared by the back text, the submit button and the top button, and dispatches on the view
     * id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.text_btn_prev){
                onBackPressed();
            }else if(v.getId() == R.id.btn_input_review){
                inputReview();

            }else if(v.getId() == R.id.btn_top){
                if(listview != null){
                    // Position 0 is the header, so this scrolls back to the input form.
                    listview.setSelection(0);
                }
            }
        }

    };

    private RatingBar.OnRatingBarChangeListener mRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The cast drops any fraction; for example, 3.5 becomes 3 and 0.5 becomes 0, which
            // inputReview treats as no rating.
            starPoint = (int)rating;
        }
    };

    /**
     * Called after a successful write; clearing the text also runs the watcher, so the byte
     * counter drops to 0.
     */
    private void initReView(){
        starPoint = 0;
        ratingbar.setRating(0);
        editReview.setText("");

        editReview.requestFocus();
    }

    private void netReqReviewList(){

        // Wait until the advertising id is available
        if(TextUtils.isEmpty(ZzangApp.googleAID)){
            // Retries every 200 ms on the main thread's handler for as long as the id stays empty,
            // and sends nothing until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    netReqReviewList();
                }
            }, 200);
            return;
        }

        // Offline, no request is made and the list is redrawn from whatever response is held: the
        // no-data state on first load, or the previous reviews after an earlier success.
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            LoadingDialog.hide();
            setReviewListView();
            return;
        }

        isListNetworkSuccess = false;

        final LoginResMessage loginResMessage = ZzangApp.getLocalUserInfo(this);
        ReviewReqData reqData;
        if(viewType == VIEW_TYPE_COMIC){
            reqData = new ReviewReqData(true);
        }else{
            reqData = new ReviewReqData(false);
        }
        // Every request carries the member index, user id and password from the locally stored
        // login, together with the item id.
        reqData.setMidx(loginResMessage.getMidx());
        reqData.setMids(loginResMessage.getUserId());
        reqData.setPid(loginResMessage.getUserPw());
        reqData.setCidx(cidx);

        try {
            LoadingDialog.show(this, true);

            String requestPath = viewType == VIEW_TYPE_COMIC ? getString(R.string.api_review_json) : getString(R.string.api_review_novel_json);
            RetrofitNetworkManager.close();
            compositeDisposable.add(
                    RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false)
                            .requestPostReviewList(requestPath, reqData.getPostValues())
                            .subscribeWith(new ResourceSubscriber<ReviewResMessage>() {
                                @Override
                                public void onNext(ReviewResMessage object) {
                                    LogUtil.d("object = " + object.toString());
                                    try {
                                        // onNext only stores the response; drawing happens later
                                        // in onComplete, or in onError if something fails.
                                        reviewResMessage = object;
                                        isListNetworkSuccess = true;

                                    } catch (Throwable e) {
                                        // Routes a failure inside onNext to the same dialog-hide
                                        // and redraw path that network errors take.
                                        onError(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (BuildConfig.LOGING) {
                                        LogUtil.e(e.toString());
                                    }
                                    LoadingDialog.hide();
                                    setReviewListView();
                                }

                                @Override
                                public void onComplete() {
                                    // The loading dialog is hidden and the list redrawn on
                                    // completion. On error, onError does both.
                                    LoadingDialog.hide();

                                    setReviewListView();
                                }
                            }));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    private void setReviewListView(){
        try{
            // Both checks throw to reach the catch block, which shows the empty state; a result
            // other than "Y" (case-insensitive), a null result, or an empty or null list all end
            // there.
            if(reviewResMessage == null || !reviewResMessage.getResults().equalsIgnoreCase("Y") ) throw new NullPointerException();
            if(reviewResMessage.getListData() == null || reviewResMessage.getListData().size() <= 0) throw new NullPointerException();

            // Replaces the adapter's contents in place and then notifies it, so the ListView keeps
            // the same adapter, header and footer.
            ArrayList<ReviewData> reviewLists = reviewListAdapter.getDataLists();
            reviewLists.clear();
            reviewLists.addAll(reviewResMessage.getListData());
            // For example, 6 reviews show the top button and 5 hide it.
            if(reviewResMessage.getListData().size() > 5){
                footer.setVisibility(View.VISIBLE);
            }else{
                footer.setVisibility(View.GONE);
            }

            // The title uses the server's total count rather than the number of rows received.
            textReviewTitle.setText(String.format(getString(R.string.string_review_title), String.valueOf(reviewResMessage.getReviewTotalCount())));

            textNoData.setVisibility(View.GONE);
            reviewListAdapter.notifyDataSetChanged();


        }catch (Exception e){
            // The empty state shows the no-data text, hides the footer, clears the rows and sets
            // the title count to "0".
            textNoData.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
            if(reviewListAdapter != null){
                reviewListAdapter.clear();
                textReviewTitle.setText(String.format(getString(R.string.string_review_title), "0"));
            }
        }
    }

    private void inputReview(){
        // A rating is required before anything else is checked.
        if(starPoint == 0){
            String message = "평점을 선택해 주세요.";
            Toast.makeText(ReviewActivity.this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The minimum is 10 EUC-KR bytes after trimming, not 10 characters; for example, 5
            // Hangul syllables make 10 bytes and pass, while 9 ASCII letters fail.
            if(editReview.getText().toString().trim().getBytes("euc-kr").length < 10){
                String message = "최소 10자이상 입력해 주셔야 합니다.";
                Toast.makeText(ReviewActivity.this, message, Toast.LENGTH_SHORT).show();
                editReview.requestFocus();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding is unavailable, the length check is skipped and the review is still
            // sent.
            e.printStackTrace();
        }

        // Offline, only a dialog with a confirm button is shown and the typed review stays in
        // place.
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Uses the custom title view from AndroidUtil when it returns one, and the default
            // title text otherwise.
            View view = AndroidUtil.getAlertTitleView(this, null);
            if(view != null){
                alertDialog.setCustomTitle(view);
            }else{
                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
            }

            alertDialog.setMessage(R.string.dialog_network_fail);
            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }else{

            final LoginResMessage loginResMessage = ZzangApp.getLocalUserInfo(this);

            ReviewReqData reqData;
            if(viewType == VIEW_TYPE_COMIC){
                reqData = new ReviewReqData(true);
            }else{
                reqData = new ReviewReqData(false);
            }
            reqData.setMidx(loginResMessage.getMidx());
            reqData.setMids(loginResMessage.getUserId());
            reqData.setPid(loginResMessage.getUserPw());
            reqData.setCidx(cidx);
            reqData.setContents(editReview.getText().toString().trim());
            // The rating is sent as text; for example, 4 stars become "4".
            reqData.setStarpoint(starPoint + "");

            try {
                LoadingDialog.show(this, true);

                String requestPath = viewType == VIEW_TYPE_COMIC ? getString(R.string.api_review_write_json) : getString(R.string.api_review_write_novel_json);
                RetrofitNetworkManager.close();
                compositeDisposable.add(
                        RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false)
                                .requestPostReviewWrite(requestPath, reqData.getPostValues())
                                .subscribeWith(new ResourceSubscriber<JsonObject>() {
                                    @Override
                                    public void onNext(JsonObject object) {
                                        LogUtil.d("object = " + object.toString());
                                        try {
                                            // The Gson object is reparsed with org.json; a missing
                                            // "results" or "msgs" key makes getString throw, which
                                            // reaches onError and its network-failure toast.
                                            JSONObject json = new JSONObject(object.toString());
                                            if (json.getString("results").equalsIgnoreCase("Y")) {
                                                // On success, the form is cleared and the list is
                                                // reloaded, and the item id is stored in the
                                                // app-wide reviewToDetailWebViewReloadId field.
                                                initReView();
                                                netReqReviewList();

                                                ZzangApp.reviewToDetailWebViewReloadId = cidx;
                                            }else{
                                                String msgs = json.getString("msgs");
                                                // A refusal with an empty message shows nothing.
                                                if(!TextUtils.isEmpty(msgs)){
                                                    Toast.makeText(ReviewActivity.this, msgs, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Throwable e) {
                                            onError(e);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (BuildConfig.LOGING) {
                                            LogUtil.e(e.toString());
                                        }
                                        LoadingDialog.hide();
                                        Toast.makeText(ReviewActivity.this, getString(R.string.dialog_network_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Success and refusal both end here, where the dialog
                                        // shown for this write is hidden.
                                        LoadingDialog.hide();

                                    }
                                }));

            } catch (Exception e) {
                LogUtil.e(e);
            }


        }

    }

    /**
     * An empty review index is ignored without any request or message.
     */
    public void deleteReview(String reviewIdx){
        if(TextUtils.isEmpty(reviewIdx)) return;

        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View view = AndroidUtil.getAlertTitleView(this, null);
            if(view != null){
                alertDialog.setCustomTitle(view);
            }else{
                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
            }

            alertDialog.setMessage(R.string.dialog_network_fail);
            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }else{

            final LoginResMessage loginResMessage = ZzangApp.getLocalUserInfo(this);

            ReviewReqData reqData;
            if(viewType == VIEW_TYPE_COMIC){
                reqData = new ReviewReqData(true);
            }else{
                reqData = new ReviewReqData(false);
            }
            reqData.setMidx(loginResMessage.getMidx());
            reqData.setMids(loginResMessage.getUserId());
            reqData.setPid(loginResMessage.getUserPw());
            reqData.setCidx(cidx);
            // Matches the list request except that it adds the index of the review to remove.
            reqData.setReviewIdx(reviewIdx);

            try {
                LoadingDialog.show(this, true);

                String requestPath = viewType == VIEW_TYPE_COMIC ? getString(R.string.api_review_delete_json) : getString(R.string.api_review_delete_novel_json);
                RetrofitNetworkManager.close();
                compositeDisposable.add(
                        RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false)
                                .requestPostReviewDelete(requestPath, reqData.getPostValues())
                                .subscribeWith(new ResourceSubscriber<JsonObject>() {
                                    @Override
                                    public void onNext(JsonObject object) {
                                        LogUtil.d("object = " + object.toString());
                                        try {
                                            JSONObject json = new JSONObject(object.toString());
                                            // A successful delete reloads the list and records the
                                            // item id as a write does; any other result is ignored
                                            // without a message, and onComplete only hides the
                                            // dialog.
                                            if (json.getString("results").equalsIgnoreCase("Y")) {
                                                netReqReviewList();

                                                ZzangApp.reviewToDetailWebViewReloadId = cidx;
                                            }
                                        } catch (Throwable e) {
                                            onError(e);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (BuildConfig.LOGING) {
                                            LogUtil.e(e.toString());
                                        }
                                        LoadingDialog.hide();
                                        // Request failures, and a missing "results" key in the
                                        // reply, both end in this generic network-failure toast.
                                        Toast.makeText(ReviewActivity.this, getString(R.string.dialog_network_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {
                                        LoadingDialog.hide();

                                    }
                                }));

            } catch (Exception e) {
                LogUtil.e(e);
            }

        }
    }

}
