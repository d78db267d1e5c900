/*
 * Shows a dialog that copies the user's library into local storage. The sync button either imports
 * rows from a database file on external storage, when ZzangApp.isExternalStorageLegacy() is true,
 * or pages through two server endpoints, comics first and then novels. currentSyncType records
 * which panel is shown and decides what back-press and the cancel button do. In the server path,
 * the page counters and total-page fields drive a chain of netRequestPostMyLibrarySync calls, each
 * made from the previous page's result. Records are written off the main thread and UI updates are
 * posted to the main looper. On success the "SP_KEY_MYLIBRARY_SYNC_YN" preference becomes "Y", the
 * host MyLibraryActivity refreshes, and the dialog closes.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.andromu.ztcomics.R;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.MyLibraryActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.ZzangMainActivity;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.message.MyLibrarySyncResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.prilatia.master.BuildConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host must be a MyLibraryActivity, because the completion and cancel paths cast getActivity()
 * to it. Both the sync button and the cancel button are routed to this class's onClick.
 */
public class MyLibrarySyncFragmentDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "MyLibrarySyncFragmentDialog";

    /**
     * Holds one of the SYNC_TYPE_* values and starts at SYNC_TYPE_BEFOR. It is written only by
     * updateUISync and read by the back-press override and the cancel button.
     */
    private int currentSyncType = 0;
    /**
     * This outer container is hidden when a sync is cancelled, and layoutSyncCancle is shown in
     * its place.
     */
    private LinearLayout layoutSyncBeforeIng;
    private LinearLayout layoutSyncCancle;
    private LinearLayout layoutSyncBefore;
    /**
     * Contains the connect and data panels, and updateUISync keeps exactly one of them visible.
     * layoutSyncBefore is hidden as soon as any sync state is entered.
     */
    private LinearLayout layoutSynchronization;
    private LinearLayout layoutSynchronizationConnect;
    private LinearLayout layoutSynchronizationData;
    private TextView txtSyncTitle;
    private TextView txtSynchronizationContentsTitle;
    /**
     * progressContents counts records within the current page or list. progressAll counts pages
     * across comics and novels together.
     */
    private ProgressBar progressContents;
    private ProgressBar progressAll;
    private Button btnSyncCancle;
    /**
     * Collects the network subscription and the DB-writing observers so that onDestroyView can
     * stop them. In RxJava, a Disposable added to an already disposed CompositeDisposable is
     * disposed at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * These are the states passed to updateUISync. BEFOR is the idle start state, and only ING
     * lets the cancel button open a confirmation. BEFOR has no branch in updateUISync.
     */
    private static final int SYNC_TYPE_BEFOR = 0;
    private static final int SYNC_TYPE_ING_CONNECT = 1;
    private static final int SYNC_TYPE_ING = 2;
    private static final int SYNC_TYPE_ING_EXTERNALSTORAGE = 3;
    private static final int SYNC_TYPE_CANCLE = 4;

    /**
     * Both page counters are 1-based and only increase, just before the next page request. The
     * totals stay 0 until page 1 of that content type arrives with a non-empty list.
     */
    private int comicPage = 1;
    private int novlePage = 1;
    private int comicTotalPage = 0;
    private int novelTotalPage = 0;
    /**
     * Set only by confirming the cancel dialog. It is checked after the page in flight has been
     * written, and that check then ends the sync through the same path as a normal finish, which
     * stores "Y".
     */
    private boolean isSyncCancle = false;

    /**
     * Returns a new instance with no arguments bundle, so every sync starts from page 1 with zero
     * totals.
     */
    public static MyLibrarySyncFragmentDialog getInstance() {
        MyLibrarySyncFragmentDialog frg = new MyLibrarySyncFragmentDialog();
        return frg;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every view that the state and progress methods use. They are assigned here, so
        // those methods must not run before onCreateView.
        View view = inflater.inflate(R.layout.dialog_fragment_mylibrary_sync, container);

        layoutSyncBeforeIng = (LinearLayout) view.findViewById(R.id.layout_sync_before_ing);
        layoutSyncCancle = (LinearLayout) view.findViewById(R.id.layout_sync_cancle);
        layoutSyncBefore = (LinearLayout) view.findViewById(R.id.layout_sync_before);
        layoutSynchronization = (LinearLayout) view.findViewById(R.id.layout_synchronization);
        layoutSynchronizationConnect = (LinearLayout) view.findViewById(R.id.layout_synchronization_connect);
        layoutSynchronizationData = (LinearLayout) view.findViewById(R.id.layout_synchronization_data);
        txtSyncTitle = (TextView) view.findViewById(R.id.txt_sync_title);
        txtSynchronizationContentsTitle = (TextView) view.findViewById(R.id.txt_synchronization_contents_title);
        progressContents = (ProgressBar) view.findViewById(R.id.progress_contents);
        progressAll = (ProgressBar) view.findViewById(R.id.progress_all);
        view.findViewById(R.id.btn_sync).setOnClickListener(this);
        btnSyncCancle = (Button) view.findViewById(R.id.btn_sync_cancle);
        btnSyncCancle.setOnClickListener(this);

        // Stops the dialog from being cancelled by touches outside it. The back key is handled by
        // the Dialog subclass built in onCreateDialog.
        setCancelable(false);


        // remove the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Gives the window a semi-transparent black background (ARGB hex with alpha 0x80).
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous Dialog overrides back-press. Back only works in SYNC_TYPE_BEFOR, where it
        // closes the dialog and finishes the host activity. In every other state back is ignored,
        // so a sync cannot be abandoned that way.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //동기화 시작전
                if (currentSyncType == SYNC_TYPE_BEFOR) {
                    dismiss();

                    //Fragment 종료때 강제로 넘어온홈Activity꺼는 코드
                    getActivity().finish();
                }
            }
        };

        return dialog;
    }

    //여기서는 화면에 따라서 대화창넓이를 동적으로 설정할시 적용함
    @Override
    public void onResume() {
        super.onResume();
        WindowManager windowManager = getDialog().getWindow().getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        //screen의 90%
        int nWidth = (int) (size.x * 0.9);

        // Runs on every resume, so the width is recomputed after rotation. For example, a 1080 px
        // wide display gives (int)(1080 * 0.9) = 972 px, with the height wrapping the content.
        getDialog().getWindow().setLayout(nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        //네트워스 취소
        try {
            // Disposing here stops the page request and any DB-writing observer from calling back
            // into views that are being destroyed. Any exception is logged, so
            // super.onDestroyView() still runs.
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.dispose();
            }
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // On the legacy external-storage path, the local file import is tried first.
        // syncExternalStorageDB falls back to syncServerCabinet when the file is missing or holds
        // no rows.
        if (v.getId() == R.id.btn_sync) {
            if (ZzangApp.isExternalStorageLegacy()) {
                syncExternalStorageDB();
            } else {
                syncServerCabinet();
            }
        } else if (v.getId() == R.id.btn_sync_cancle) {
            //동기화 취소
            //AlertDialog 창으로 취소확인 팝업을 표시한다.
            if (currentSyncType == SYNC_TYPE_ING) {
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());

                TextView title = AndroidUtil.getAlertTitleView(getActivity(), null);
                if (title != null) {
                    alertDlg.setCustomTitle(title);
                } else {
                    alertDlg.setTitle(getString(R.string.dialog_default_title_text));
                }

                alertDlg.setMessage(R.string.message_dialog_mylibrary_synchronization_cancle_popup_text);

                // '확인' 버튼 클릭시
                alertDlg.setPositiveButton(R.string.label_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming only sets the flag and swaps in the cancel panel. The
                                // running request keeps going, and its onNext then finishes the
                                // sync instead of asking for the next page.
                                isSyncCancle = true;
                                updateUISync(SYNC_TYPE_CANCLE);
                            }
                        });
                alertDlg.setNegativeButton(R.string.label_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDlg.show();
            } else {
                // This branch runs in every state other than ING, mainly before a sync starts or
                // on the cancel panel. It stores "N" as the sync flag, refreshes the host and
                // closes the dialog. In ING_CONNECT the button is invisible, and on the
                // external-storage path it is GONE.
                StringUtils.setAppPreferences(getActivity(), "SP_KEY_MYLIBRARY_SYNC_YN", "N");
                ((MyLibraryActivity) getActivity()).initMyLibraryDisplay();
                dismiss();
            }

        }

    }

    /**
     * #02 동기화 진행 UI 처리
     *
     * @param syncUIType
     */
    private void updateUISync(final int syncUIType) {

        // The state is stored before any view change, so the back-press and cancel logic see the
        // new state even if the view work below throws. The CONNECT state hides the cancel button
        // with INVISIBLE, so it keeps its space, while EXTERNALSTORAGE uses GONE. Passing
        // SYNC_TYPE_BEFOR changes only currentSyncType.
        currentSyncType = syncUIType;
        if (syncUIType == SYNC_TYPE_ING_CONNECT) {
            txtSyncTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_title));
            layoutSyncBefore.setVisibility(View.GONE);
            layoutSynchronization.setVisibility(View.VISIBLE);
            layoutSynchronizationConnect.setVisibility(View.VISIBLE);
            layoutSynchronizationData.setVisibility(View.GONE);
            //동기화 연결중일때 취소 불가능
            btnSyncCancle.setVisibility(View.INVISIBLE);

        } else if (syncUIType == SYNC_TYPE_ING) {
            txtSyncTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_title));
            layoutSyncBefore.setVisibility(View.GONE);
            layoutSynchronization.setVisibility(View.VISIBLE);
            layoutSynchronizationConnect.setVisibility(View.GONE);
            layoutSynchronizationData.setVisibility(View.VISIBLE);
            btnSyncCancle.setVisibility(View.VISIBLE);
            btnSyncCancle.setText(getString(R.string.message_dialog_mylibrary_synchronization_cancle_btn));

        } else if (syncUIType == SYNC_TYPE_ING_EXTERNALSTORAGE) {
            //외부DB 동기화
            txtSyncTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_title));
            layoutSyncBefore.setVisibility(View.GONE);
            layoutSynchronization.setVisibility(View.VISIBLE);
            layoutSynchronizationConnect.setVisibility(View.GONE);
            layoutSynchronizationData.setVisibility(View.VISIBLE);
            //동기화 연결중일때 취소 불가능
            btnSyncCancle.setVisibility(View.GONE);
        } else if (syncUIType == SYNC_TYPE_CANCLE) {
            // This branch runs from the confirmation dialog's callback. Fragment.getString throws
            // IllegalStateException if the fragment is no longer attached, so failures are logged
            // rather than allowed to crash.
            try {
                txtSyncTitle.setText(getString(R.string.message_dialog_mylibrary_sync_cancle_title));
                layoutSyncBeforeIng.setVisibility(View.GONE);
                layoutSyncCancle.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }

    }

    /**
     * #03 ProgressBar 를 업데이트함
     */
    private void updateUIDownProgress(int progressConComic, int progressAllNovel) {

        // Touches views, so it must run on the main thread; every caller posts it through a
        // main-looper Handler. The first argument is the record index in the current list, and the
        // second is the page position across both content types.
        progressContents.setProgress(progressConComic);
        progressAll.setProgress(progressAllNovel);
    }

    /**
     * #01 동기화 시작
     */
    private void syncServerCabinet() {
        // Any state other than UNKNOWN, as returned by AndroidUtil.getNetworkState, is treated as
        // online. UNKNOWN shows the network-failure alert and leaves the dialog in its current
        // state.
        if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
            //1.회원 로그인체크
            //   -로그인안되어 있으면
            if (TextUtils.isEmpty(ZzangApp.getLocalUserInfo(getActivity()).getMidx())) {
                //AlertDialog 창으로 로그인 페이지 이동 팝업을 표시한다.
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());

                TextView title = AndroidUtil.getAlertTitleView(getActivity(), null);
                if (title != null) {
                    alertDlg.setCustomTitle(title);
                } else {
                    alertDlg.setTitle(getActivity().getString(R.string.dialog_default_title_text));
                }

                // The alert cannot be cancelled, so OK is the only way out. It opens
                // ZzangMainActivity with a return URL, then closes this dialog and finishes the
                // host.
                alertDlg.setMessage(getActivity().getString(R.string.message_dialog_mylibrary_sync_login_page_move)).setCancelable(false).setPositiveButton(getActivity().getString(R.string.label_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String url = getActivity().getString(R.string.url_main_to_mylibrary);
                                Intent intent = new Intent(getActivity(), ZzangMainActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing ZzangMainActivity in
                                // the task forward and clears the activities above it, instead of
                                // stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                intent.putExtra("INTENT_GO_LOGIN_RETURN_URL", url);
                                startActivity(intent);
                                dismiss();
                                //Fragment 종료때 강제로 넘어온홈Activity꺼는 코드
                                getActivity().finish();
                            }
                        });
                alertDlg.create();
                alertDlg.show();
            }
            //서버 요청
            else {
                //UI처리(동기화 버튼이 플레쉬되면서 보이지 않도록..)
                updateUISync(SYNC_TYPE_ING_CONNECT);
                // false selects the comic endpoint, which starts at comicPage. That is 1 on a
                // fresh instance, so a server sync always begins with comics.
                netRequestPostMyLibrarySync(false);
            }
        } else {
            //AlertDialog 네트워크 연결 상태가 아님을 알리는 창 띄우기
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());

            TextView title = AndroidUtil.getAlertTitleView(getActivity(), null);
            if (title != null) {
                alertDlg.setCustomTitle(title);
            } else {
                alertDlg.setTitle(getActivity().getString(R.string.dialog_default_title_text));
            }

            alertDlg.setMessage(R.string.dialog_network_fail);

            // '확인' 버튼 클릭시
            alertDlg.setPositiveButton(R.string.label_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDlg.show();
        }
    }

    /**
     * #020.내서버 Myblirary 동기화 서버 처리
     */
    private void netRequestPostMyLibrarySync(final boolean isSyncNovelContens) {
        // Requests one page. The flag picks the page counter and the endpoint (false for comics,
        // true for novels). The response's records are written on an io thread, and the inner
        // observer's onNext then either requests the next page or finishes. The resulting order is
        // comic pages 1..comicTotalPage, then novel pages 1..novelTotalPage, then completion.
        final int currentPage = isSyncNovelContens ? novlePage : comicPage;
        String strRequrl = !isSyncNovelContens ? getString(R.string.api_library_sync_comic_json) : getString(R.string.api_library_sync_novel_json);
        Map<String, Object> map = new HashMap<>();
        map.put("midx", ZzangApp.getLocalUserInfo(getActivity()).getMidx());
        map.put("mids", ZzangApp.getLocalUserInfo(getActivity()).getUserId());
        map.put("pid", ZzangApp.getLocalUserInfo(getActivity()).getUserPw());
        // The page is the counter value captured when this call starts, so later increments do not
        // affect this request or its progress values.
        map.put("page", currentPage);

        RetrofitNetworkManager.close();

        // subscribeWith returns the ResourceSubscriber itself, which is a Disposable. Adding it
        // here lets onDestroyView cancel the request.
        compositeDisposable.add(
                RetrofitNetworkManager.getInstance(getActivity().getString(R.string.api_app_base1), false).
                                requestPostMyLibrarySyncComicNovel(strRequrl, map).
                        subscribeWith(new ResourceSubscriber<MyLibrarySyncResMessage>() {
                            @Override
                            public void onNext(final MyLibrarySyncResMessage o) {
                                LogUtil.d("object = " + o.toString());
                                if (o != null) {
                                    // Keeps a reference to this outer subscriber, because `this`
                                    // inside the nested Observer refers to the Observer; its
                                    // onError forwards failures here.
                                    final ResourceSubscriber<MyLibrarySyncResMessage> syncSubscriber = this;
                                    try {
                                        // comicTotalPage is 0 until a comic page 1 with data has
                                        // been processed, so the first response switches the UI
                                        // from CONNECT to ING. A later response with the total
                                        // still 0 repeats the same switch.
                                        if (comicTotalPage == 0) {
                                            updateUISync(SYNC_TYPE_ING);
                                        }
                                        Observable.fromCallable(new Callable<Boolean>() {
                                            @Override
                                            public Boolean call() throws Exception {
                                                // Only a results value of "Y", ignoring case, leads
                                                // to any writes. A null results value throws here,
                                                // outside the inner try, and reaches the inner
                                                // observer's onError.
                                                boolean isResultY = o.getResults().equalsIgnoreCase("Y");
                                                try {
                                                    if (isResultY) {

                                                        //comic
                                                        if (!isSyncNovelContens) {
                                                            // An empty or missing comic list still returns true,
                                                            // so the paging decision runs with comicTotalPage
                                                            // unchanged.
                                                            if (o.getComicDataList() != null && o.getComicDataList().size() > 0) {
                                                                //최초 전체페이지 몇페이지인지 저장하고 전체 Progress max셋팅함
                                                                if (currentPage == 1) {
                                                                    // The total is read only from page 1. A non-numeric
                                                                    // value makes Integer.valueOf throw
                                                                    // NumberFormatException, which the catch below turns
                                                                    // into an error.
                                                                    comicTotalPage = Integer.valueOf(o.getComicTotalPage());
                                                                    Handler handlerTotalPage = new Handler(Looper.getMainLooper());
                                                                    handlerTotalPage.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // This max is provisional. The novel page-1 handler
                                                                            // later resets it to novelTotalPage +
                                                                            // comicTotalPage. For example, 3 comic pages give a
                                                                            // max of 6 during the comic pages, which becomes 5
                                                                            // if there are 2 novel pages.
                                                                            progressAll.setMax(comicTotalPage * 2);
                                                                        }
                                                                    });
                                                                }

                                                                Handler handlerList = new Handler(Looper.getMainLooper());
                                                                handlerList.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The per-page bar's max is the number of records on
                                                                        // this page, so each page fills it from 1 up to that
                                                                        // size.
                                                                        progressContents.setMax(o.getComicDataList().size());
                                                                        txtSynchronizationContentsTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_comic_contents));
                                                                    }
                                                                });
                                                                int i = 0;
                                                                for (final ComicResMessage object : o.getComicDataList()) {
                                                                    // dateForm drops milliseconds from a "yyyy-MM-dd
                                                                    // HH:mm:ss.SSS" value. A missing date is replaced by
                                                                    // the current time from
                                                                    // StringUtils.getViewNowDateTime.
                                                                    if (object.getRegdate() != null) {
                                                                        object.setRegdate(dateForm(object.getRegdate()));
                                                                    } else {
                                                                        object.setRegdate(StringUtils.getViewNowDateTime());
                                                                    }
                                                                    MyLibraryExternalDBClass.getInstance(getActivity(), true).iSyncMyLibraryT(object);

                                                                    // Pre-increment makes the progress run from 1 to
                                                                    // size. The value is copied into a final local so
                                                                    // each posted Runnable shows its own count, not the
                                                                    // count when it happens to run.
                                                                    final int oneProgress = ++i;
                                                                    Handler uiHandler = new Handler(Looper.getMainLooper());
                                                                    uiHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // During comic pages the overall bar shows the page
                                                                            // number. For example, the third record of page 2
                                                                            // out of 3 sets contents to 3 and overall to 2 of 6.
                                                                            updateUIDownProgress(oneProgress, currentPage);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        } else {
                                                            if (o.getNovelDataList() != null && o.getNovelDataList().size() > 0) {
                                                                //최초 전체페이지 몇페이지인지 저장하고 전체 Progress max셋팅함
                                                                if (currentPage == 1) {
                                                                    // The novel total is read only from novel page 1. If
                                                                    // that page's list is empty, novelTotalPage stays 0
                                                                    // and the paging check below ends the sync.
                                                                    novelTotalPage = Integer.valueOf(o.getNovelTotalPage());
                                                                    Handler handlerTotalPage = new Handler(Looper.getMainLooper());
                                                                    handlerTotalPage.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // The posted Runnable reads both fields when it runs
                                                                            // on the main thread, by which time comicTotalPage
                                                                            // has already been set.
                                                                            progressAll.setMax(novelTotalPage + comicTotalPage);
                                                                        }
                                                                    });
                                                                }

                                                                Handler handlerList = new Handler(Looper.getMainLooper());
                                                                handlerList.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        progressContents.setMax(o.getNovelDataList().size());
                                                                        txtSynchronizationContentsTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_novel_contents));
                                                                    }
                                                                });
                                                                int i = 0;
                                                                for (final NovelResMessage object : o.getNovelDataList()) {
                                                                    if (object.getRegdate() != null) {
                                                                        object.setRegdate(dateForm(object.getRegdate()));
                                                                    } else {
                                                                        object.setRegdate(StringUtils.getViewNowDateTime());
                                                                    }
                                                                    MyLibraryExternalDBClass.getInstance(getActivity(), true).iSyncMyLibraryT(object);

                                                                    final int oneProgress = ++i;
                                                                    Handler uiHandler = new Handler(Looper.getMainLooper());
                                                                    uiHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Novel progress is offset by the comic page count.
                                                                            // For example, with 3 comic pages and novel page 2
                                                                            // of 2, overall becomes 5 of a max of 5.
                                                                            updateUIDownProgress(oneProgress, (currentPage + comicTotalPage));
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }

                                                        // true means the server answered "Y", even if the
                                                        // list was empty. false means some other result, or
                                                        // a failure caught below.
                                                        return true;
                                                    }
                                                } catch (
                                                        Exception ex) {
                                                    LogUtil.e(ex);
                                                    // This onError resolves to the enclosing
                                                    // ResourceSubscriber. A write or parse failure
                                                    // therefore shows the error toast and finishes the
                                                    // host before false is emitted.
                                                    onError(ex);
                                                    return false;
                                                }

                                                return false;
                                            }
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<Boolean>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        // The inner subscription is tracked too, so
                                                        // destroying the view stops delivery of the Boolean
                                                        // result to the code below.
                                                        compositeDisposable.add(d);
                                                    }

                                                    @Override
                                                    public void onNext(Boolean o) {
                                                        LogUtil.d("onNext1::o=" + o);
                                                        LogUtil.d("onNext1::isSyncCancle=" + isSyncCancle);
                                                        LogUtil.d("onNext1::isSyncNovelContens=" + isSyncNovelContens);
                                                        LogUtil.d("onNext1::currentPage=" + currentPage);
                                                        LogUtil.d("onNext1::novelTotalPage=" + novelTotalPage);
                                                        LogUtil.d("onNext1::isSyncNovelContens=" + isSyncNovelContens);
                                                        LogUtil.d("onNext1::if()=" + (isSyncCancle || (isSyncNovelContens && currentPage >= novelTotalPage)));

                                                        //만화만있고 소설이없을경우 '동기화 완료 처리'플레그가 없어서 계속해서 동기화대화상자가 뜨는현상수정
                                                        if (!o && isSyncNovelContens) {
                                                            if (BuildConfig.LOGING) {
                                                                LogUtil.d("onNext::devuser 23.02.28 만화만있고 소설이없을경우 '동기화 완료 처리'플레그가 없어서 계속해서 동기화대화상자가 뜨는현상수정");
                                                            }
                                                            StringUtils.setAppPreferences(getActivity(), "SP_KEY_MYLIBRARY_SYNC_YN", "Y");
                                                            ((MyLibraryActivity) getActivity()).initMyLibraryDisplay();
                                                            dismiss();
                                                        } else {

                                                            //페이지 총숫자 확인 .21.페이지 갱신
                                                            if (!isSyncCancle && (!isSyncNovelContens || currentPage < novelTotalPage)) {
                                                                if (!isSyncNovelContens) {
                                                                    if (currentPage < comicTotalPage) {
                                                                        comicPage++;
                                                                        if (BuildConfig.LOGING) {
                                                                            LogUtil.d("onNext::" + isSyncNovelContens + "::netRequestPostMyLibrarySync(false)");
                                                                        }
                                                                        netRequestPostMyLibrarySync(false);
                                                                    } else {
                                                                        if (BuildConfig.LOGING) {
                                                                            LogUtil.d("onNext::" + isSyncNovelContens + "::netRequestPostMyLibrarySync(true)");
                                                                        }
                                                                        netRequestPostMyLibrarySync(true);
                                                                    }
                                                                } else {
                                                                    // For novels this repeats the outer condition, so it
                                                                    // is always true here. The last novel page instead
                                                                    // falls to the completion branch below.
                                                                    if (currentPage < novelTotalPage) {
                                                                        novlePage++;
                                                                        if (BuildConfig.LOGING) {
                                                                            LogUtil.d("onNext::소설::netRequestPostMyLibrarySync(true)");
                                                                        }
                                                                        netRequestPostMyLibrarySync(true);
                                                                    }
                                                                }
                                                            } else {
                                                                //서버 동기화 완료를 Local 설정에 저장처리함
                                                                StringUtils.setAppPreferences(getActivity(), "SP_KEY_MYLIBRARY_SYNC_YN", "Y");
                                                                ((MyLibraryActivity) getActivity()).initMyLibraryDisplay();
                                                                dismiss();
                                                                LogUtil.d("onNext1::if()=" + (isSyncCancle || (isSyncNovelContens && currentPage >= novelTotalPage)) + "::SP_KEY_MYLIBRARY_SYNC_YN");

                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        if (BuildConfig.LOGING) {
                                                            LogUtil.d("onError e :: " + e.toString());
                                                        }
                                                        syncSubscriber.onError(e);
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        LogUtil.d("onComplete22");
                                                    }
                                                });
                                    } catch (Throwable throwa) {
                                        onError(throwa);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (BuildConfig.LOGING) {
                                    LogUtil.e(e.toString());
                                }

                                // The error can arrive on a background thread, since the Callable
                                // calls it from io, so the toast is posted to the main looper. The
                                // host is finished and the dialog closed either way.
                                Handler toastHandler = new Handler(Looper.getMainLooper());
                                toastHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.message_dialog_mylibrary_sync_error), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                getActivity().finish();
                                dismiss();
                            }

                            // Paging is driven by onNext, so completion of the single-response
                            // stream needs no action.
                            @Override
                            public void onComplete() {
                            }
                        }));
    }

    /**
     * #20.20.외부DB 동기화
     */
    private void syncExternalStorageDB() {
        // Imports rows from a database file on external storage. It needs the file to exist and
        // sAllMyLibrary to return at least one row; otherwise the deliberate throws reach the
        // catch at the end, which falls back to server sync. Each row is rebuilt as a comic or
        // novel message, written through iSyncMyLibraryT on a computation thread, and then the
        // file is removed and the flag set to "Y".
        try {

            LogUtil.d("syncExternalStorageDB()");
            // The path is the external storage root, then ZzangApp.getFileFolder, then the fixed
            // file name. The same path is rebuilt below for deletion.
            if (!FileUtil.exists(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ZzangApp.getFileFolder(getActivity()) + File.separator + ".MED.zzngd")) {
                throw new Exception("외부 DB파일 존재하지 않음. 서버 동기화 시작");
            }
            // The rows are read synchronously on the calling thread, before the UI leaves the idle
            // state, so an empty result can still fall back to server sync cleanly.
            final ArrayList<MyLibraryData> arrayList = MyLibraryExternalDBClass.getInstance(getActivity(), false).sAllMyLibrary();
            if (arrayList.size() <= 0) {
                throw new Exception("서버 동기화 시작");
            }

            // This state hides the cancel button entirely, so an external import cannot be
            // cancelled from the dialog.
            updateUISync(SYNC_TYPE_ING_EXTERNALSTORAGE);

            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    try {
                        final int sumCnt = arrayList.size();
                        Handler handlerTotalPage = new Handler(Looper.getMainLooper());
                        handlerTotalPage.post(new Runnable() {
                            @Override
                            public void run() {
                                // The contents bar covers all entries of both types together. The
                                // overall bar has a max of 1, so it is set to full only once after
                                // the loop.
                                progressContents.setMax(sumCnt);
                                progressAll.setMax(1);
                                txtSynchronizationContentsTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_comic_contents));
                            }
                        });


                        int i = 0;
                        for (final MyLibraryData count : arrayList) {
                            //comic
                            if (count.getType() == 0) {
                                ComicResMessage object = new ComicResMessage();

                                object.setComicIdx(String.valueOf(count.getCidx()));
                                object.setVolumeIdx(String.valueOf(count.getVidx()));
                                object.setCartoonGenreIdx(String.valueOf(count.getGidx()));
                                object.setTitle(count.getTitle());
                                object.setTitleSub(count.getTitleSub());
                                object.setVolumeNum(count.getVolumeNum());
                                object.setDefaultUrl(count.getDefaultUrl());
                                object.setAgencyCompanyIdx(String.valueOf(count.getAgencyCompanyIdx()));
                                object.setLicenseCompanyIdx(String.valueOf(count.getLicenseCompanyIdx()));
                                object.setStartCut(String.valueOf(count.getStartCut()));
                                object.setEndCut(String.valueOf(count.getEndCut()));
                                object.setImgFormat(count.getFileFormat());
                                object.setWriterDoc(count.getWriterDoc());
                                object.setWriterImg(count.getWriterImg());
                                object.setViewerType(count.getViewerType());
                                object.setMonthlyYn(count.getMonthlyYn());
                                object.setDownloadAppDate(count.getDownloadAppDate());
                                object.setThumbnailUrl(count.getThumbnailUrl());
                                object.setMagazineYn(count.getMagazineYn());
                                object.setVolumeImg(count.getVolumeImg());
                                // The stored view date is used as regdate as it is, without the
                                // millisecond trimming of dateForm that the server path applies.
                                object.setRegdate(count.getViewData());

                                object.setTasterPage(String.valueOf(count.getTasterPage()));
                                object.setBeforVolumeIdx(String.valueOf(count.getBeforVolumeIdx()));
                                object.setBeforFreeYn(count.getBeforFreeYn());
                                object.setBeforPrice(count.getBeforPrice());
                                object.setBeforBuyYn(count.getBeforBuyYn());
                                object.setAfterVolumeIdx(String.valueOf(count.getAfterVolumeIdx()));
                                object.setAfterFreeYn(count.getAfterFreeYn());
                                object.setAfterPrice(count.getAfterPrice());
                                object.setAfterBuyYn(count.getAfterBuyYn());

                                object.setDownloadCount(String.valueOf(count.getDownloadCount()));
                                object.setDownloadRegDate(count.getDownloadRegDate());
                                object.setDownloadEndDate(count.getDownloadEndDate());

                                MyLibraryExternalDBClass.getInstance(getActivity(), true).iSyncMyLibraryT(object);

                                final int oneProgress = ++i;
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The counter i is shared by both branches, so the bar
                                        // counts every entry. For example, 4 comics and 2 novels
                                        // step it from 1 to 6 out of a max of 6.
                                        updateUIDownProgress(oneProgress, 0);
                                    }
                                });
                            } else {
                                NovelResMessage object = new NovelResMessage();

                                object.setNovelIdx(String.valueOf(count.getCidx()));
                                object.setVolumeIdx(String.valueOf(count.getVidx()));
                                object.setTitle(count.getTitle());
                                object.setTitleSub(count.getTitleSub());
                                object.setVolumeNum(count.getVolumeNum());
                                object.setWriterName(count.getWriterDoc());
                                object.setGenreName(count.getGenreName());
                                object.setSubGenreName(count.getSubGenreName());
                                object.setDefaultUrl(count.getDefaultUrl());
                                object.setFileName(count.getFileName());
                                object.setFileFormat(count.getFileFormat());
                                object.setAgencyName(count.getAgencyName());
                                object.setAdultYn(count.getAdultYN());
                                object.setDownloadAppDate(count.getDownloadAppDate());
                                object.setThumbnailUrl(count.getThumbnailUrl());
                                object.setRegdate(count.getViewData());

                                object.setasterPage(String.valueOf(count.getTasterPage()));
                                object.setBeforVolumeIdx(String.valueOf(count.getBeforVolumeIdx()));
                                object.setBeforFreeYn(count.getBeforFreeYn());
                                object.setBeforPrice(count.getBeforPrice());
                                object.setBeforBuyYn(count.getBeforBuyYn());
                                object.setAfterVolumeIdx(String.valueOf(count.getAfterVolumeIdx()));
                                object.setAfterFreeYn(count.getAfterFreeYn());
                                object.setAfterPrice(count.getAfterPrice());
                                object.setAfterBuyYn(count.getAfterBuyYn());

                                object.setDownloadRegDate(count.getDownloadRegDate());
                                object.setDownloadEndDate(count.getDownloadEndDate());

                                MyLibraryExternalDBClass.getInstance(getActivity(), true).iSyncMyLibraryT(object);

                                final int oneProgress = ++i;
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUIDownProgress(oneProgress, 0);
                                        // The title switches to the novel text at the first novel
                                        // entry. Comic entries never set it back, so it stays on
                                        // the novel text from then on.
                                        txtSynchronizationContentsTitle.setText(getString(R.string.message_dialog_mylibrary_synchronization_novel_contents));
                                    }
                                });
                            }
                        }
                        // After the loop i equals the number of entries processed. Overall is set
                        // to 1, which fills the bar whose max is 1.
                        final int oneProgress = i;
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateUIDownProgress(oneProgress, 1);
                            }
                        });

                        //외부DB 삭제처리
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ZzangApp.getFileFolder(getActivity()) + File.separator + ".MED.zzngd");
                        // Deletion and the "Y" flag are reached only after every row has been
                        // written. An exception skips both, leaving the file for a later attempt.
                        if (file.exists()) {
                            file.delete();
                        }
                        StringUtils.setAppPreferences(getActivity(), "SP_KEY_MYLIBRARY_SYNC_YN", "Y");
                    } catch (Exception ex) {
                        LogUtil.e(ex);
                        // The error goes to RxJavaPlugins.onError instead of the observer. The
                        // Callable still returns 0, so onComplete runs anyway.
                        RxJavaPlugins.onError(ex);
                    }
                    return 0;
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracked so that destroying the view disposes the import observer
                            // before it can touch the host.
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer o) {
                            LogUtil.d("onNext o B:: " + o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d("onError e :: " + e.toString());
                            throw new NullPointerException(e.toString());
                        }

                        @Override
                        public void onComplete() {
                            // Runs on the main thread after the single emission; it refreshes the
                            // host's library display and closes the dialog.
                            LogUtil.d("onComplete11");
                            //Main으로 동기화 텝에서 갱신 요청함
                            ((MyLibraryActivity) getActivity()).initMyLibraryDisplay();

                            dismiss();
                        }
                    });
        } catch (Exception ex) {
            // Both the deliberate throws and any other failure before subscribe fall back to
            // server sync. That path runs its own network and login checks.
            LogUtil.e(ex);
            //외부 DB에 데이터가없거나 파일지정상 수행 못할경우 서버에서 가져옴
            syncServerCabinet();
        }

    }

    // "yyyy-MM-dd HH:mm:ss.SSS" 형식이면 밀리초를 뺀 형식으로 바꾸고, 아니면 그대로 반환함
    private String dateForm(String date) {
        // A new SimpleDateFormat is made per call, using the default locale and time zone. Parsing
        // and formatting in the same zone keep the wall-clock time. A value with a ".SSS" suffix
        // loses that part; a value that does not match throws ParseException and is returned
        // unchanged.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date tempDate = null;

            tempDate = dateForm.parse(date);
            dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = dateForm.format(tempDate);
        } catch (ParseException e) {
        }
        return date;
    }
}
