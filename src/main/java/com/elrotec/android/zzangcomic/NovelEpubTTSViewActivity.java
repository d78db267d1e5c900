package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.adapter.NovelListAdapter;
import com.elrotec.android.zzangcomic.data.DownloadReqData;
import com.elrotec.android.zzangcomic.data.ViewLogReqData;
import com.elrotec.android.zzangcomic.message.PaymentResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.security.StringEncrypter;
import com.elrotec.android.zzangcomic.service.TTSService;
import com.elrotec.android.zzangcomic.ui.DialogPreNext;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.ui.view2016.NovelMenuView;
import com.elrotec.android.zzangcomic.ui.view2016.NovelScrollFlingListView;
import com.elrotec.android.zzangcomic.ui.view2016.NovelTitleView;
import com.elrotec.android.zzangcomic.ui.view2016.OnTitleViewListener;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.BookmarkActivity;
import com.elrotec.android.zzangnovel.data.NovelInfoReqData;
import com.elrotec.android.zzangnovel.epub.EpubViewerEvent;
import com.elrotec.android.zzangnovel.epub.parser.Book;
import com.elrotec.android.zzangnovel.epub.webview.EpubWebView;
import com.elrotec.android.zzangnovel.epub.webview.EpubWebView30;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;
import com.elrotec.android.zzangnovel.object.data.BookMarkData;
import com.prilatia.master.BuildConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Besides its lifecycle work, the activity is the listener for the title bar, the bottom menu, the
 * list's tap zones, the previous/next purchase dialog and list long clicks, so most user actions
 * arrive as the callbacks below.
 */
public class NovelEpubTTSViewActivity extends AppCompatActivity implements OnTitleViewListener, NovelMenuView.OnNovelMenuViewListener, NovelScrollFlingListView.OnNovelScrollFlingListViewListener, DialogPreNext.OnDialogEndListener, AdapterView.OnItemLongClickListener {
    
    public static final String TAG = NovelEpubTTSViewActivity.class.getSimpleName();
    /**
     * Callback names are compared case-insensitively inside netReqNovelEpubViewData's onNext to
     * decide what to do with a server answer. This one stores the answer and replays goNextVolume
     * or goPreVolume, depending on isNext, so the move can go on with fresh info.
     */
    private static final String CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP = "netResNovelEpubDataPreNextPopup";
    /**
     * With this name, netReqNovelEpubViewData's onNext stores the answer and switches the title
     * view into pass mode through showPaymentPassMode. It does not load the volume file.
     */
    public  static final String CALLBACK_NAME_NETRESNOVELEPUBDATAPAYMENTPASS = "netResNovelEpubDataPaymentPass";

    /**
     * Request code for EpubViewerIndexActivity. onActivityResult reads the chapter resource name
     * from the result and loads that chapter.
     */
    public final static int REQUEST_CODE_EPUB_VIEWER_INDEX = 0;
    /**
     * Request code for EpubBookMarkActivity. Its result carries a chapter name and a scroll
     * offset, and both are passed to loadChapter.
     */
    public final static int REQUEST_CODE_EPUB_VIEWER_BOOKMARK = 1;
    /**
     * Request code for ReviewActivity. On RESULT_OK the returned review count and star value are
     * copied into novelResMessage and dialogPreNext.
     */
    public final static int ACTIVITY_RESULT_CODE_REVIEW = 2;

    /**
     * Result extra holding an EPUB resource name, which onActivityResult turns into a chapter URI
     * with Book.resourceName2Url.
     */
    public static final String INTENT_KEY_STR_MOVE_CHAPTER_URI = "MOVE_CHAPTER";
    /**
     * Despite INT in its name, onActivityResult reads this extra with getFloatExtra and uses it as
     * a float scroll offset, defaulting to 0f.
     */
    public static final String INTENT_KEY_INT_MOVE_CHAPTER_SCROLL_Y = "CHAPTER_SCROLL_Y";

    // 핸들 메시지 what
    private static final int MSG_WHAT_TOGGLE_TITLE_N_SUBMENU = 40001;
    /**
     * Handled the same way as MSG_WHAT_TOGGLE_TITLE_N_SUBMENU: both make the handler flip the
     * visibility of the title and menu bars.
     */
    private static final int MSG_WHAT_HIDE_USER_KEY_MENUAL_LAYOUT = 40002;
    /**
     * Sent from eventEpubViewer.onScrollChanged with the progress in arg1, so that the seek bar
     * and bookmark icon are updated through the handler.
     */
    private static final int MSG_WHAT_SET_SEEKBAR_PROGRESS = 40003;
    /**
     * Posted by the textGetBackground worker thread and by the download callback once the text or
     * file is ready. The handler then runs setTextContents on the looper it was created on, the
     * main one in onCreate.
     */
    private static final int MSG_WHAT_SET_TEXT_CONTENTS = 50001;
    // 핸들 메시지 what

    //오디오매니저
    private AudioManager audioManager;
    /**
     * Set in apiChargeInfoThread just before a volume is paid for and loaded. It lets init offer
     * the resume dialog for the new volume even after firstValue has become false, and init clears
     * it again when the dialog is shown.
     */
    private boolean isNextPreVolume = false; // 이전/다음 권 이동 여부

    /**
     * Read from the launching intent in onCreate. onCreate calls toString on it straight away, and
     * apiDataSetting and startAction read it, so the intent has to carry it.
     */
    public ZzangNovelViewResMessage zzangViewResMessage = null;
    /* API 전달 객체*/
    private NovelInfoReqData novelInfoReqData;
    /**
     * Info for the volume on screen, replaced by every successful server answer and by
     * getDBComicData. It is null until the first load, which is why several callbacks check it
     * before use.
     */
    private NovelResMessage novelResMessage = null;
    /* API 수신 객체*/
    private PaymentResMessage paymentResMessage = null;

    /* View 선언*/
    private RelativeLayout layoutTopHidden;
    private RelativeLayout layoutBottomHidden;
    private RelativeLayout layoutEpubTempLoad;
    private RelativeLayout layoutUserGuide;
    private LinearLayout layoutWebView = null;
    private LinearLayout layoutLeftGuid;
    private LinearLayout layoutScrollGuid;
    private NovelTitleView titleView;
    private NovelMenuView menuView;
    private NovelScrollFlingListView listviewNovel;
    private NovelListAdapter novelListAdapter;
    private DialogPreNext dialogPreNext;

    /**
     * Rows are chosen by the saved background index, which is stored as a decimal string, so valid
     * indexes are 0 to 3. This class reads only column 1, as the background of the main layout and
     * of both mask layouts.
     */
    public static final String[][] FONTBGCOLOR = {
            {"#000000", "#ffffff"},
            {"#0b0b0b", "#ddffff"},
            {"#3d2a17", "#cecac0"},
            {"#bebebe", "#000000"}
    };
    /**
     * One span object shared by all rows. onSessionEvent removes it from the previous spannable
     * before setting it on the new one, so at most one range is highlighted at a time.
     */
    private final BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.YELLOW);

    /* 변수 선언*/
    private String freerecommend = "N";
    /**
     * Default folder name only. onCreate replaces it with ZzangApp.getFileFolder before any path
     * is built from it.
     */
    private String localFolderName = "ZZang";
    /**
     * Holds two strings, cast on use: first goes into the uuid field and second into the phoneinfo
     * field of outgoing requests.
     */
    private Pair phoneDeviceInfo;                               //디바이스 정보
    /**
     * Built as root/folder/novelIdx/fileName.ext once volume info arrives. It is set to null when
     * isInLocalFolder rejects the path, and onDestroy, downloads and local reads all use it.
     */
    private String localFilePath;
    /**
     * Directory of localFilePath. writeResponseBodyToDisk creates it when needed, and legacy
     * copies use it as their target.
     */
    private String localFileDirectoryPath;
    /**
     * Either the app's files directory or the external storage root, chosen in onCreate by
     * ZzangApp.isInternalStorageMode. isInLocalFolder measures every path against it.
     */
    private String localRootPath;
    /**
     * One entry per text line. The index is also the list row, the bookmark page number and the
     * row index used by TTS highlight events.
     */
    private ArrayList<String> novelTextLists;                   //리스트 텍스트
    /**
     * Bookmarks for every novel and volume, stored under one preference key. onScroll filters them
     * by novel and volume index.
     */
    private ArrayList<BookMarkData> bookMarkDataLists;
    /**
     * Text of the row that holds the TTS highlight right now, kept so the next session event can
     * remove the span from it.
     */
    private Spannable spannable;
    /**
     * "Y" (from INTENT_INSPECTYN) disables both volume buttons in init, and reaching the end then
     * shows only an end-of-book dialog instead of moving on.
     */
    private String inspectyn = "N";
    /**
     * Row passed in by the caller, or -1 when there is none. init scrolls to it once and sets it
     * back to -1 so later inits fall back to normal handling.
     */
    private int bookmarkPageNum;

    /**
     * Set by hiddenTitleBarAndMenuBarAnimaiton for 500 ms. While it is true,
     * setTitleBarAndMenuBarAnimation skips one toggle request and clears it, so a tap during the
     * hide animation does not bring the bars straight back.
     */
    private boolean isHiddenAction = false;                     //액션바 닫는 동안 연속 액션 방지

    /**
     * Kept together with isNext so that when the PRENEXTPOPUP answer arrives, goNextVolume can be
     * called again with the same end-of-text flag.
     */
    private boolean isEndText = false;
    private boolean isNext = false;
    /**
     * Every Rx request in this class is added here, and onDestroy disposes it so subscriber
     * callbacks stop running after the activity is destroyed.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // TTS
    private MediaBrowserCompat mediaBrowserCompat;
    /**
     * Stays null until connectionCallback.onConnected builds it. onClickMenuViewNextVolume ignores
     * taps while it is null, and onDestroy tears it down.
     */
    private MediaControllerCompat mediaControllerCompat;
    /**
     * Created in onCreate on the main thread, so messages posted from worker threads are handled
     * on the main looper.
     */
    private NovelEpubViewHandler novelEpubViewHandler;

    private TextToSpeech tts;
    private static final int TTS_PLAY_STATE_NONE = 1000;
    private static final int TTS_PLAY_STATE_PLAYREADY = 1001;
    private static final int TTS_PLAY_STATE_PLAY = 1002;
    private static final int TTS_PLAY_STATE_PAUSE = 1003;
    private static final int TTS_PLAY_STATE_STOP = 1004;
    private int currentTTSPlayerState = TTS_PLAY_STATE_NONE;
    private final Bundle ttsParams = new Bundle();
    private int standbyIndex = 0;
    private int lastPlayIndex = 0;
    private boolean isKeepScreenOn = false;
    private boolean isTTSPauseToResumeAutoPlay = false; // TTS pause > resume play 처리 중에 목소리 재생 여부


    /**
     * Dispatches the MSG_WHAT_ messages to activity methods. It holds the activity only through a
     * WeakReference, so a pending message does not keep a destroyed activity alive.
     */
    private static final class NovelEpubViewHandler extends Handler {
        private final WeakReference<NovelEpubTTSViewActivity> ref;

        public NovelEpubViewHandler(NovelEpubTTSViewActivity activity) {
            WeakReference<NovelEpubTTSViewActivity> ref = new WeakReference<NovelEpubTTSViewActivity>(activity);
            this.ref = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            // When the activity has already been collected, get returns null and the message is
            // dropped.
            NovelEpubTTSViewActivity activity = ref.get();

            if (activity != null) {
                try {
                    switch (msg.what) {
                        case MSG_WHAT_SET_TEXT_CONTENTS:
                            activity.setTextContents();
                            break;
                        case MSG_WHAT_TOGGLE_TITLE_N_SUBMENU:
                        case MSG_WHAT_HIDE_USER_KEY_MENUAL_LAYOUT:
                            activity.handlerActionTitleBarAndMenuBarAnimation();
                            break;
                        case MSG_WHAT_SET_SEEKBAR_PROGRESS:
                            activity.handlerActionEpubSeekBar(msg.arg1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception thrown by the called UI method is logged here instead of
                    // crashing the looper.
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Runs after mediaBrowserCompat.connect finishes. It builds the controller only once, from the
     * service's session token, then registers the callback and attaches the controller to the
     * activity.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                LogUtil.d(TAG + " connectionCallback");
                if (mediaControllerCompat == null) {
                    mediaControllerCompat = new MediaControllerCompat(NovelEpubTTSViewActivity.this, mediaBrowserCompat.getSessionToken());
                    mediaControllerCompat.registerCallback(mediaControllerCompatCallback);
                    MediaControllerCompat.setMediaController(NovelEpubTTSViewActivity.this, mediaControllerCompat);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };

    /**
     * Receives playback state changes and TTSService's custom session events. The events carry
     * rowIndex, start and end extras that describe the text being spoken.
     */
    private MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state == null) {
                return;
            }
            LogUtil.d("mediaControllerCompatCallback state = " + state);
            state.getState();
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            // TTSService.changeHighlight: the span is taken off the row it marked before, then the
            // spoken range, counted in the trimmed row, is marked in that row if it is on screen.
            if (spannable != null) {
                spannable.removeSpan(colorSpan);
            }
            int row = extras.getInt("rowIndex");
            // getChildAt takes an index relative to the first visible row. For example, row 12
            // with row 10 at the top is child 2. A row that is off screen gives null, and nothing
            // is highlighted for it.
            View rowView = listviewNovel.getChildAt(row - listviewNovel.getFirstVisiblePosition());
            if (rowView != null) {
                TextView textNovel = (TextView) rowView.findViewById(R.id.text_novel);
                // Setting the line again as SPANNABLE gives the TextView fresh text that accepts
                // spans, and the cast on the next line depends on that buffer type.
                textNovel.setText(novelTextLists.get(row), TextView.BufferType.SPANNABLE);
                spannable = (Spannable) textNovel.getText();
                // lead converts offsets in the trimmed line back to offsets in the shown line. For
                // "  Hello " the trimmed text starts at index 2, so start 0 and end 5 become 2 and
                // 7.
                int lead = novelTextLists.get(row).indexOf(novelTextLists.get(row).trim());
                spannable.setSpan(colorSpan, lead + extras.getInt("start"), lead + extras.getInt("end"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and keeps the window content off non-secure displays while
        // a volume is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_novel_epub_view);
        localFolderName = ZzangApp.getFileFolder(this);
        // A saved text size is parsed as an int. An empty preference gives 16, which the adapter
        // receives before any text is loaded.
        int textSize = TextUtils.isEmpty(StringUtils.getAppPreferences(this, "SharedPreferences_key_Novel_TextSize")) ? 16 : Integer.valueOf(StringUtils.getAppPreferences(this, "SharedPreferences_key_Novel_TextSize"));

        // Volume-key paging starts on, and only a saved value of "N" (any case) turns it off. An
        // empty value or any other value keeps it on.
        String volumYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN");
        if (!TextUtils.isEmpty(volumYN)) {
            if (volumYN.equalsIgnoreCase("N")) {
                isVolumYN = false;
            }
        }

        Intent intent = getIntent();
        zzangViewResMessage = (ZzangNovelViewResMessage) intent.getSerializableExtra("zzangViewResMessage");
        // Missing or empty extras fall back to "N" here and for inspectyn below, so later
        // equalsIgnoreCase calls never see null.
        freerecommend = intent.getStringExtra("freerecommend");
        if (TextUtils.isEmpty(freerecommend))
            freerecommend = "N";
        inspectyn = intent.getStringExtra("INTENT_INSPECTYN");
        if (TextUtils.isEmpty(inspectyn))
            inspectyn = "N";
        LogUtil.d("zzangViewResMessage = " + zzangViewResMessage.toString());
        // -1 means that no start row was passed. init reads this value.
        bookmarkPageNum = intent.getIntExtra("bookmarkPageNum", -1);
        phoneDeviceInfo = ZzangApp.getPhoneDeviceInfo(this);
        // Lets the first onScroll after loading copy the first visible row into the seek bar once.
        isSeekbarPageMove = true;

        novelEpubViewHandler = new NovelEpubViewHandler(this);
        listviewNovel = (NovelScrollFlingListView) findViewById(R.id.listview_novel);
        listviewNovel.setDivider(null);
        // fling 상속을 위해
        listviewNovel.setOnTapListener(this);
        listviewNovel.setOnScrollListener(novelScrollListener);
        // The adapter starts empty. setTextContents later fills its own list in place and calls
        // notifyDataSetChanged.
        novelListAdapter = new NovelListAdapter(this, R.layout.row_novel_list, new ArrayList<String>());
        novelListAdapter.setTextSize(textSize);
        listviewNovel.setAdapter(novelListAdapter);


        layoutTopHidden = (RelativeLayout) findViewById(R.id.layout_top_hidden);
        layoutBottomHidden = (RelativeLayout) findViewById(R.id.layout_bottom_hidden);
        layoutWebView = (LinearLayout) findViewById(R.id.layout_epub_webviewe);
        layoutEpubTempLoad = (RelativeLayout) findViewById(R.id.layout_epub_temp_load);
        titleView = (NovelTitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setVisibility(View.GONE);
        menuView = (NovelMenuView) findViewById(R.id.menuview);
        menuView.setOnMenuViewListener(this);
        menuView.setVisibility(View.GONE);

        layoutUserGuide = (RelativeLayout) findViewById(R.id.layout_user_guide);
        layoutUserGuide.setVisibility(View.GONE);
        layoutLeftGuid = (LinearLayout) findViewById(R.id.layout_left_guid);
        layoutScrollGuid = (LinearLayout) findViewById(R.id.layout_scroll_guid);


        // Needs zzangViewResMessage and phoneDeviceInfo to be set already, and has to run before
        // startAction, because it builds novelInfoReqData and sets tasterYn, which startAction and
        // the loaders read.
        apiDataSetting(savedInstanceState);


        dialogPreNext = new DialogPreNext(this);
        dialogPreNext.setOnListener(this);

        // 파일 저장 위치 선택.
        if (ZzangApp.isInternalStorageMode()) {
            // Every local path built later starts from this root, and isInLocalFolder checks paths
            // against root/localFolderName.
            this.localRootPath = this.getFilesDir().getAbsolutePath();
        } else {
            this.localRootPath = Environment.getExternalStorageDirectory().getPath();
        }

        // The intent extras are passed as root hints. connect is asynchronous, so
        // mediaControllerCompat exists only after connectionCallback.onConnected has run.
        if (mediaBrowserCompat == null) {
            mediaBrowserCompat = new MediaBrowserCompat(this,
                    new ComponentName(this, TTSService.class),
                    connectionCallback,
                    getIntent().getExtras()
            );

            mediaBrowserCompat.connect();
        }

        // From API 33 on the storage permissions are not requested and loading starts at once, as
        // in NovelEpubViewActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startAction();
            return;
        }
        // Below API 33, loading waits for the storage permission result: a grant calls
        // startAction, and a denial sends the user back to the main screen with
        // goMainActivityInit.
        TedPermission.Builder tedPermissionBuilder = TedPermission.create()
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        startAction();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        goMainActivityInit();
                    }
                })
                .setDeniedTitle(R.string.app_name)
                .setDeniedCloseButtonText(R.string.label_permission_cancel)
                .setGotoSettingButtonText(R.string.label_permission_confirm)
                .setDeniedMessage(R.string.string_permissions_storage_text);

        tedPermissionBuilder.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tedPermissionBuilder.check();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the request object lets apiDataSetting restore it after the activity is
        // recreated. Without it, apiDataSetting would rebuild the request from the intent and lose
        // the volume chosen by a previous or next move.
        outState.putSerializable("novelInfoReqData", novelInfoReqData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        if (zzangViewResMessage != null) {
            // Bookmarks are loaded from preferences only when the list is still null or empty, so
            // a list already updated by the bookmark button or the sync task is kept.
            if (bookMarkDataLists == null || bookMarkDataLists.size() == 0) {
                bookMarkDataLists = getBookMarkData();
                LogUtil.d("bookMarkDataLists.get(i).toString() = " + bookMarkDataLists.toString());
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The reading position is stored only for full reads (tasterYn "N"), so previews leave
            // no resume record behind.
            if (tasterYn.equalsIgnoreCase("N")) {
                if (!isEpub) {
                    if (listviewNovel != null && novelTextLists != null && novelTextLists.size() > 0) {
                        // When the first row or the last row is visible, the reader is at the
                        // start or the end, so the stored position is deleted rather than saved.
                        if (listviewNovel.getFirstVisiblePosition() == 0) {
                            deleteBookInherit();
                        } else {
                            if (listviewNovel.getLastVisiblePosition() == novelTextLists.size() - 1) {
                                deleteBookInherit();
                            } else {
                                int firstPosition = listviewNovel.getFirstVisiblePosition();
                                int startPosition = firstPosition;

                                // The position is moved from the first visible row to the next
                                // line that is not blank, so the saved text has something to show.
                                // If all remaining lines are blank, the first visible row is used.
                                for (; startPosition < novelTextLists.size(); startPosition++) {
                                    if (novelTextLists.get(startPosition).trim().length() > 0) {
                                        break;
                                    }
                                }
                                // 내용이 있는 줄이 없으면 첫 위치 사용
                                if (startPosition >= novelTextLists.size()) {
                                    startPosition = firstPosition;
                                }
                                // At most 40 characters of the line are kept as the record's text.
                                // A 55-character line keeps 40 and a 12-character line keeps all
                                // 12.
                                int saveText = novelTextLists.get(startPosition).length() <= 40 ? novelTextLists.get(startPosition).length() : 40;

                                String bookmarkText = novelTextLists.get(startPosition).substring(0, saveText);
                                String nowDateTime = StringUtils.getViewNowDateTime();
                                BookMarkData bookInherit = new BookMarkData(nowDateTime, novelResMessage.getNovelIdx(), novelResMessage.getVolumeIdx(), tasterYn, bookmarkText, startPosition, 0, ZzangApp.getLocalUserInfo(this));
                                saveBookInherit(bookInherit);
                            }
                        }
                    }
                } else {
                    if (epubWebView != null && epubWebView.getBook() != null) {
                        // For EPUB the web view decides whether the position is worth keeping and
                        // fills the chapter and scroll fields of the record.
                        if (epubWebView.isDeleteBookInherit()) {
                            deleteBookInherit();
                        } else {
                            BookMarkData bookInherit = new BookMarkData(null, novelResMessage.getNovelIdx(), novelResMessage.getVolumeIdx(), tasterYn, null, 0, 0, ZzangApp.getLocalUserInfo(this));
                            bookInherit = epubWebView.getSaveBookInherit(bookInherit);
                            saveBookInherit(bookInherit);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press by a user with an id, while a network is known, sends the view log
        // instead of leaving. netReqViewLog calls onBackPressed again once it has set
        // isViewLogNetwork.
        if (!isViewLogNetwork && !TextUtils.isEmpty(novelInfoReqData.getMids()) && AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
            netReqViewLog();
        } else {
            // Cleared so that a later back press logs again. When a volume index is known, it goes
            // back to the caller as INTENT_DETAIL_VIDX with RESULT_OK.
            isViewLogNetwork = false;
            if (novelInfoReqData != null && !TextUtils.isEmpty(novelInfoReqData.getVidx())) {
                Intent mIntent = new Intent();
                mIntent.putExtra("INTENT_DETAIL_VIDX", novelInfoReqData.getVidx());
                setResult(RESULT_OK, mIntent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending requests so their subscribers do not touch views or call
        // finish on a destroyed activity.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // 임시 파일 삭제
        try {
            // An EPUB opened with any tasterYn other than "N" is deleted on exit, while full reads
            // keep their file for next time.
            if (isEpub) {
                if (!tasterYn.equalsIgnoreCase("N")) {
                    if (!TextUtils.isEmpty(localFilePath)) {
                        deleteNovelFile(localFilePath);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // The callback is unregistered before disconnecting. Both references are cleared so that
        // nothing else uses a disconnected controller.
        if (mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(mediaControllerCompatCallback);
            mediaBrowserCompat.disconnect();
            mediaBrowserCompat = null;
            mediaControllerCompat = null;
        }

        // Closes the TTS service tied to this viewer, when an instance exists.
        if (TTSService.getInstance() != null) {
            TTSService.getInstance().closeService();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("화면 회전 정보 = " + newConfig.orientation + " | UNDEFINED = " + Configuration.ORIENTATION_UNDEFINED + ", PORTRAIT = " + Configuration.ORIENTATION_PORTRAIT + ", LANDSCAPE = " + Configuration.ORIENTATION_LANDSCAPE + ", SQUARE = " + Configuration.ORIENTATION_SQUARE);
        if (menuView != null) {
            // The menu layout is rebuilt for the new orientation, and the guide is shown again
            // with isBar false so that the bars are not hidden after it.
            menuView.setControlTypeOrientation();
            showUserGuide(false);
        }

        if (dialogPreNext != null && dialogPreNext.isShowing()) {
            // An open purchase dialog is resized for the new screen size.
            dialogPreNext.setDialogLayoutSize();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are used only with RESULT_OK. Chapter targets are also kept in
        // bookMarkResourceUri so init can use them when the web view does not exist yet.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_EPUB_VIEWER_INDEX) {
                if (data != null) {
                    String resourceName = data.getStringExtra(INTENT_KEY_STR_MOVE_CHAPTER_URI);
                    bookMarkResourceUri = Book.resourceName2Url(resourceName);
                    if (epubWebView != null) {
                        epubWebView.loadChapter(bookMarkResourceUri);
                    }
                    LogUtil.d("onActivityResult::resourceName = " + resourceName);
                }
            } else if (REQUEST_CODE_EPUB_VIEWER_BOOKMARK == requestCode) {
                // Unlike the index branch, this one reads data without a null check.
                String resourceName = data.getStringExtra(INTENT_KEY_STR_MOVE_CHAPTER_URI);
                float scrollY = data.getFloatExtra(INTENT_KEY_INT_MOVE_CHAPTER_SCROLL_Y, 0f);
                bookMarkResourceUri = Book.resourceName2Url(resourceName);
                bookMarkScrollY = scrollY;
                if (epubWebView != null) {
                    epubWebView.loadChapter(bookMarkResourceUri, bookMarkScrollY);
                }
                LogUtil.d("onActivityResult::resourceName = " + resourceName);
                LogUtil.d("onActivityResult::scrollY = " + scrollY);
            } else if (ACTIVITY_RESULT_CODE_REVIEW == requestCode) {
                if (dialogPreNext != null) {
                    // The review screen returns the new count and star value. They are written
                    // into novelResMessage and dialogPreNext only when volume info is loaded.
                    int reviewCnt = data.getIntExtra("INTENT_REVIEW_CNT", 0);
                    String vStarUse = data.getStringExtra("INTENT_REVIEW_VSTAR");
                    if (novelResMessage != null) {
                        novelResMessage.setReview(reviewCnt);
                        novelResMessage.setVstar(vStarUse);
                        dialogPreNext.setReviewCnt(reviewCnt, vStarUse);
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A chapter chosen from the index or bookmark screens. init loads it instead of offering the
     * resume dialog, then clears it.
     */
    private Uri bookMarkResourceUri;
    /**
     * Scroll offset for bookMarkResourceUri. init uses loadChapter with an offset only when it is
     * above 0.
     */
    private float bookMarkScrollY;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With volume paging off, the key is still consumed by returning true, so the
                // volume does not change either.
                if (!isVolumYN) {
                    return true;
                } else {
                    if(audioManager != null){
                        // When an AudioManager is set, the system stream is set to volume 0 before
                        // the page turn.
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }
                    if (!isEpub) {
                        // Volume up pages back, using list arithmetic for text and a left-side tap
                        // for EPUB. Volume down does the opposite below.
                        return preListViewMove();
                    } else {
                        return epubWebView.singleTapLeftLayout();
                    }
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!isVolumYN) {
                    return true;
                } else {
                    if(audioManager != null){
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }
                    if (!isEpub) {
                        return nextListViewMove();
                    } else {
                        return epubWebView.singleTapRightLayout();
                    }

                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG + " onItemLongClick() position = " + position);

        // Returning false leaves the long click unhandled, so the list goes on with its normal
        // handling.
        return false;
    }

    @Override
    public void onClickTitleViewSetBookMark(boolean isTitleViewSetBookMark) {
        if (!isEpub) {
            // true means the current screen already shows a bookmark, so every bookmark whose row
            // is among the visible rows is removed. i-- makes up for the shift after each removal.
            if (isTitleViewSetBookMark) {
                if (bookMarkDataLists != null && bookMarkDataLists.size() > 0) {
                    boolean deleteFlag = false;
                    for (int i = 0; i < bookMarkDataLists.size(); i++) {
                        // 현재 화면 범위의 북마크 삭제
                        if (bookMarkDataLists.get(i).getPageNum() >= listviewNovel.getFirstVisiblePosition() && bookMarkDataLists.get(i).getPageNum() <= listviewNovel.getLastVisiblePosition()) {
                            bookMarkDataLists.remove(i);
                            i--;
                            deleteFlag = true;
                        }
                    }
                    // Preferences are rewritten and the icon turned off only when something was
                    // removed.
                    if (deleteFlag) {
                        ArrayList<Object> objLists = new ArrayList<>();
                        objLists.addAll(bookMarkDataLists);
                        StringUtils.setArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark", objLists);
                        titleView.setBookMarkIconOnOff(false);
                    }
                }
            } else {
                if (listviewNovel.getChildAt(0) != null) {
                    // The shared list is capped at 50 entries by dropping the oldest before
                    // adding. With 50 stored, one is removed and the new one brings the count back
                    // to 50.
                    if (bookMarkDataLists.size() > 49) {
                        bookMarkDataLists.remove(0);
                    }
                    int firstPosition = listviewNovel.getFirstVisiblePosition();
                    int startPosition = firstPosition;

                    // Same first non-blank line search and 40-character cut as in onPause, so
                    // bookmarks and resume records point at the same kind of row.
                    for (; startPosition < novelTextLists.size(); startPosition++) {
                        if (novelTextLists.get(startPosition).trim().length() > 0) {
                            break;
                        }
                    }
                    // 내용이 있는 줄이 없으면 첫 위치 사용
                    if (startPosition >= novelTextLists.size()) {
                        startPosition = firstPosition;
                    }
                    int saveText = novelTextLists.get(startPosition).length() <= 40 ? novelTextLists.get(startPosition).length() : 40;

                    String bookmarkText = novelTextLists.get(startPosition).substring(0, saveText);
                    String nowDateTime = StringUtils.getViewNowDateTime();
                    BookMarkData bookMarkData = new BookMarkData(nowDateTime, novelResMessage.getNovelIdx(), novelResMessage.getVolumeIdx(), tasterYn, bookmarkText, startPosition, 0, ZzangApp.getLocalUserInfo(this));
                    LogUtil.d(" save bookmarkData " + bookMarkData.toString());
                    bookMarkDataLists.add(bookMarkData);
                    ArrayList<Object> objLists = new ArrayList<>();
                    objLists.addAll(bookMarkDataLists);

                    StringUtils.setArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark", objLists);
                    Toast.makeText(this, R.string.message_bookmark_db_insert_ok, Toast.LENGTH_SHORT).show();
                    titleView.setBookMarkIconOnOff(true);
                }
            }
        } else {
            // For EPUB the web view saves or removes the bookmark and updates the title icon
            // itself.
            epubWebView.saveBookMark(titleView, isTitleViewSetBookMark);
        }
    }


    @Override
    public void onClickTitleViewBookMarkCall() {
        if (!isEpub) {
            // While BookMarkSyncTask is rebuilding bookmarks, opening the list only shows a toast,
            // so it never opens on half-built data.
            if (isBookmarkSync) {
                Toast.makeText(this, R.string.message_bookmark_sync, Toast.LENGTH_SHORT).show();
            } else {
                Intent bookIntent = new Intent(this, BookmarkActivity.class);
                bookIntent.putExtra("nidx", novelResMessage.getNovelIdx());
                bookIntent.putExtra("vidx", novelResMessage.getVolumeIdx());
                startActivity(bookIntent);
            }
        } else {
            Intent intent = new Intent(this, EpubBookMarkActivity.class);
            // The EPUB bookmark screen is keyed by the book's file name, and its result comes back
            // through onActivityResult.
            intent.putExtra("EPUB_FILENAME", epubWebView.getBook().getFileName());
            startActivityForResult(intent, REQUEST_CODE_EPUB_VIEWER_BOOKMARK);
        }
    }

    @Override
    public void onClickMenuViewPrevVolume() {
        goPreVolume();
    }

    @Override
    public void onClickMenuViewNextVolume() {
        // The next-volume menu button toggles TTS playback here. mediaControllerCompat is null
        // until the media browser connects, so the tap is ignored until then.
        if (mediaControllerCompat == null) {
            return;
        }
        LogUtil.d("onClickMenuViewNextVolume() mediaControllerCompat.getPlaybackState().getState() = " + mediaControllerCompat.getPlaybackState().getState());
        // Playing pauses. Paused, stopped or connecting plays. Any other state leaves the tap
        // without effect.
        if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            mediaControllerCompat.getTransportControls().pause();
        } else if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED || mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED || mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_CONNECTING) {
            mediaControllerCompat.getTransportControls().play();
        }
    }

    @Override
    public void onClickMenuViewVolumUse(boolean volumUseYN) {
        // Changes only the in-memory flag that onKeyDown reads. Nothing is saved to the volume
        // preference here.
        isVolumYN = volumUseYN;
    }

    @Override
    public void onClickMenuViewFontSizeSmall(int size) {
        try {
            if (!isEpub) {
                // For plain text the adapter gets the new size, and the adapter is set again so
                // rows are measured anew. The first visible row is restored afterwards so the
                // reader stays on the same line, and the bottom mask is then worked out again.
                novelListAdapter.setTextSize(size);
                LogUtil.d("listviewNovel.getFirstVisiblePosition() = " + listviewNovel.getFirstVisiblePosition());
                int currentPos = listviewNovel.getFirstVisiblePosition();
                RelativeLayout.LayoutParams novelListViewParam = (RelativeLayout.LayoutParams) listviewNovel.getLayoutParams();
                novelListViewParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                listviewNovel.setLayoutParams(novelListViewParam);
                listviewNovel.postInvalidate();
                listviewNovel.setAdapter(novelListAdapter);
                listviewNovel.setSelection(currentPos);
                setBottomHiddenView();
            } else {
                // EPUB sizing goes to the web view.
                decreaseTextSize(size);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClickMenuViewFontSizeLarge(int size) {
        try {
            if (!isEpub) {
                // Same steps as onClickMenuViewFontSizeSmall, with increaseTextSize for EPUB.
                novelListAdapter.setTextSize(size);
                LogUtil.d("listviewNovel.getFirstVisiblePosition() = " + listviewNovel.getFirstVisiblePosition());
                int currentPos = listviewNovel.getFirstVisiblePosition();
                RelativeLayout.LayoutParams novelListViewParam = (RelativeLayout.LayoutParams) listviewNovel.getLayoutParams();
                novelListViewParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                listviewNovel.setLayoutParams(novelListViewParam);
                listviewNovel.postInvalidate();
                listviewNovel.setAdapter(novelListAdapter);
                listviewNovel.setSelection(currentPos);
                setBottomHiddenView();
            } else {
                increaseTextSize(size);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClickMenuViewCallTasterPaymentDialog(int nowPage) {
        // Only previews react: once the page passed in reaches tasterPage, the purchase dialog
        // opens.
        if (tasterYn.equalsIgnoreCase("Y")) {
            if (tasterPage <= nowPage) {
                callTasterPaymentDialog();
            }
        }

    }

    @Override
    public void onClickMenuViewPageSeek(int pageNum, boolean formUserSeek) {
        LogUtil.d("onClickMenuViewPageSeek progress = " + pageNum);
        if (!isEpub) {
            // For plain text the seek value is a row index.
            listviewNovel.setSelection(pageNum);
        } else {
            if (epubWebView != null) {
                if (formUserSeek) {
                    // For EPUB the seek value is a percentage, so 35 becomes 0.35 of the scroll
                    // range. Only user seeks move the web view.
                    epubWebView.moveScrollPosition((float) pageNum / 100);
                }
            }
        }
    }

    @Override
    public void onClickTitleViewEpubIndexCall() {
        startEpubIndexActivity();
    }

    @Override
    public void onClickMenuViewBackGroupColor(String bgColorIndex) {
        try {
            // The index string picks a FONTBGCOLOR row and is saved under the same key that init
            // reads. A value that is not a number throws and is only logged.
            novelListAdapter.setFontBgColorIndex(bgColorIndex);
            findViewById(R.id.layout_main).setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bgColorIndex)][1]));
            layoutTopHidden.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bgColorIndex)][1]));
            layoutBottomHidden.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bgColorIndex)][1]));
            findViewById(R.id.layout_main).postInvalidate();
            // notifyDataSetInvalidated makes the rows redraw with the new colours from the
            // adapter.
            novelListAdapter.notifyDataSetInvalidated();

            StringUtils.setAppPreferences(this, "SharedPreferences_key_Setup_Font_Bg_Color_Index", bgColorIndex);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * false shows the bars and true hides them. A call made while isHiddenAction is set is
     * swallowed and clears the flag.
     */
    public void setTitleBarAndMenuBarAnimation(boolean isHidden) {
        if (!isHiddenAction) {
            titleView.setTitleBarAnimation(isHidden);
            menuView.setMenuBarAnimation(isHidden);
        } else {
            isHiddenAction = false;
        }
    }

    /**
     * Does nothing when the bars are already hidden. Otherwise it hides both and keeps
     * isHiddenAction on for 500 ms.
     */
    public void hiddenTitleBarAndMenuBarAnimaiton() {
        if (titleView.getVisibility() == View.VISIBLE) {
            isHiddenAction = true;
            listviewNovel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHiddenAction = false;
                }
            }, 500);
            titleView.setTitleBarAnimation(true);
            menuView.setMenuBarAnimation(true);
        }
    }


    @Override
    public void onKeyPreDiaglogListener(String price) {
        // The dialog's price string is stored with the previous volume index, then the charge flow
        // loads or pays for that volume.
        prevDataSetting(price);
        apiChargeInfoThread();
    }

    @Override
    public void onKeyNextDialogListener(String price) {
        if (BuildConfig.LOGING)
            LogUtil.d("onKeyNextDialogListener()");
        if (novelResMessage != null) {
            // A preview reader who confirms is buying the volume already open. The request is
            // rebuilt from the intent's volume with isShowTasterPassDialog set, so the loaders and
            // the payment handler treat the result as a purchase.
            if (tasterYn.equalsIgnoreCase("Y")) {
                isShowTasterPassDialog = true;

                apiDataSetting(null);
                apiChargeInfoThread();
            } else {
                // A full reader moves on: the next volume index and the price are stored, then the
                // charge flow runs.
                nextDataSetting(price);
                apiChargeInfoThread();
            }
        }
    }

    @Override
    public void onKeyCallReviewListener(String nidx, int review) {
        try {
            if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
                // Without stored login data, goMainActivityLogin opens the login screen, finishes
                // this activity and returns true, so the review screen is not opened.
                if (goMainActivityLogin(novelInfoReqData.getNidx())) {
                    return;
                }
                Intent intent = new Intent(this, ReviewActivity.class);
                intent.putExtra("INTENT_VIEW_TYPE", 1);
                intent.putExtra("INTENT_CIDX", nidx);
                intent.putExtra("INTENT_REVIEW_CNT", review);
                startActivityForResult(intent, ACTIVITY_RESULT_CODE_REVIEW);
            } else {
                Toast.makeText(this, "현재 네트워크에 연결 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onKeyCallDeatilListener(String nidx) {
        try {
            // Opens the novel's detail in the main screen and closes the viewer.
            Intent intent = new Intent(this, ZzangMainActivity.class);
            intent.putExtra("INTENT_DETAIL_NOVEL_IDX", nidx);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override @SuppressWarnings("deprecation")
    public void onKeyComicPaymentDialogListener(String reviewCnt, String vStarUse) {
    }

    @Override
    public void onKeyMiunsPriceListener() {
    }

    /**
     * With a network, a logged-in user or any tasterYn other than "N" goes to the server. Without
     * a network, or for a logged-out full read, only the local library is tried, and the viewer
     * closes when the library has no row for the volume.
     */
    private void startAction() {
        if (AndroidUtil.getNetworkState(NovelEpubTTSViewActivity.this) != NetworkInfo.State.UNKNOWN) {
            LogUtil.d("네트워크에 연결되어있다.");
            if (!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) {
                netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
            } else if (!zzangViewResMessage.getTaster().equalsIgnoreCase("N")) {
                netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
            } else {
                if (!getDBComicData()) {
                    LogUtil.d("정보가 없다면... 뷰어를 종료시킴");
                    finish();
                }
            }
        } else {
            LogUtil.d("네트워크에 연결되어 있지 않다.");
            if (!getDBComicData()) {
                LogUtil.d("데이터 오류");
                finish();
            }
        }
    }

    /**
     * true until the first init finishes its one-time guide. It also controls whether
     * setTextContents starts bookmark sync and whether init offers to resume.
     */
    private boolean firstValue = true;
    private boolean isSeekbarPageMove = true;
    /**
     * Cleared for 200 ms by goPreVolume and goNextVolume, so a double tap starts only one move.
     * Server answers in the PRENEXTPOPUP and PAYMENTPASS branches set it again.
     */
    private boolean isDoubleClick = true;
    /**
     * Set when a preview reader confirms buying the volume. The loaders use it to turn tasterYn
     * into "N", textGetBackground to load on the main thread, and init to keep the reader's place
     * and clear it again.
     */
    private boolean isShowTasterPassDialog = false;
    private boolean isVolumYN = true;
    /**
     * Set from the volume's file format by each load. Most methods branch on it between list and
     * web view.
     */
    private boolean isEpub = false;

    /***
     * API 통신 시작
     ***/
    private void apiDataSetting(Bundle savedInstanceState) {
        // A fresh request object is always made. Restoring from the bundle replaces it, and only a
        // fresh start fills it from the user info and zzangViewResMessage.
        novelInfoReqData = new NovelInfoReqData();
        if (savedInstanceState != null) {
            LogUtil.d("apiDataSetting savedInstanceState not null");
            novelInfoReqData = (NovelInfoReqData) savedInstanceState.getSerializable("novelInfoReqData");
        } else {
            LogUtil.d("apiDataSetting savedInstanceState null");
            novelInfoReqData.setMidx(ZzangApp.getLocalUserInfo(this).getMidx());
            novelInfoReqData.setMids(ZzangApp.getLocalUserInfo(this).getUserId());
            novelInfoReqData.setPid(ZzangApp.getLocalUserInfo(this).getUserPw());
            novelInfoReqData.setNidx(zzangViewResMessage.getNidx());
            novelInfoReqData.setVidx(zzangViewResMessage.getVidx());
            novelInfoReqData.setEtc1(zzangViewResMessage.getEtc1());
            novelInfoReqData.setEtc2(zzangViewResMessage.getEtc2());
            novelInfoReqData.setEtc3(zzangViewResMessage.getEtc3());
            novelInfoReqData.setEtc4(zzangViewResMessage.getEtc4());
            novelInfoReqData.setEtc5(zzangViewResMessage.getEtc5());
            novelInfoReqData.setEtc6(zzangViewResMessage.getEtc6());
            novelInfoReqData.setEtc7(zzangViewResMessage.getEtc7());
            novelInfoReqData.setEtc8(zzangViewResMessage.getEtc8());
            novelInfoReqData.setEtc9(zzangViewResMessage.getEtc9());
            novelInfoReqData.setEtc10(zzangViewResMessage.getEtc10());
            novelInfoReqData.setFreerecommend(freerecommend);
            novelInfoReqData.setRental(zzangViewResMessage.getRental());
            // 소장하지 않은 유료 회차면 스마트 가격 설정
            if (novelResMessage != null) {
                if (!TextUtils.isEmpty(novelResMessage.getSmartPrice())) {
                    boolean isS = isDBData(Integer.valueOf(novelResMessage.getNovelIdx()), Integer.valueOf(novelResMessage.getVolumeIdx()));
                    if (!isS) {
                        if (novelResMessage.getFreeYn().equalsIgnoreCase("N") && novelResMessage.getDownloadRegDate().equalsIgnoreCase("-1")) {
                            novelInfoReqData.setPrice(novelResMessage.getSmartPrice());
                        }
                    }
                }
            }

            try {
                // 폰정보 삽입
                if (phoneDeviceInfo != null) {
                    novelInfoReqData.setUuid((String) phoneDeviceInfo.first);
                    novelInfoReqData.setPhoneinfo((String) phoneDeviceInfo.second);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // tasterYn is taken again from the intent message on every call, so a caller that needs
        // "N" afterwards has to set it later, as the payment and load handlers do with
        // isShowTasterPassDialog.
        tasterYn = zzangViewResMessage.getTaster();
    }

    public void netReqNovelEpubViewData(final String callbackName) {
        // While ZzangApp.googleAID is empty, the call posts itself again every 200 ms with the
        // same callback name, without showing the loading dialog, and the request starts only once
        // the id is set.
        if (TextUtils.isEmpty(ZzangApp.googleAID)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    netReqNovelEpubViewData(callbackName);
                }
            }, 200);
        } else {

            LoadingDialog.show(this, true);

            try {
                String apiMode = getString(R.string.api_novel_view_json);
                // Requests without a member index use the no-user API mode.
                if (TextUtils.isEmpty(novelInfoReqData.getMidx())) {
                    apiMode = getString(R.string.api_novel_view_nouser_json);
                }

                // Each network call in this class closes RetrofitNetworkManager before
                // getInstance, then adds the subscription to compositeDisposable.
                RetrofitNetworkManager.close();

                RetrofitNetworkManager retrofitInstance = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false);

                compositeDisposable.add((retrofitInstance.requestPostNovelInfo(apiMode, novelInfoReqData.getPostValues()))
                        .subscribeWith(new ResourceSubscriber<NovelResMessage>() {
                            @Override
                            public void onNext(NovelResMessage object) {
                                LogUtil.d("object = " + object.toString());
                                try {
                                    if (callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATA)) {
                                        novelResMessage = object;
                                        // Only "Y" counts as success. Any other result shows a
                                        // toast and closes the viewer.
                                        if (novelResMessage.getResults().equals("Y")) {
                                            // PHONEINFO_YN == Y > 등록기기 상태
                                            if (!TextUtils.isEmpty(novelResMessage.getPhoneinfoYN()) && novelResMessage.getPhoneinfoYN().equalsIgnoreCase("N")) {
                                                LoadingDialog.hide();
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NovelEpubTTSViewActivity.this);
                                                TextView alertTitle = AndroidUtil.getAlertTitleView(NovelEpubTTSViewActivity.this, null);

                                                if (alertTitle != null) {
                                                    alertDialog.setCustomTitle(alertTitle);
                                                } else {

                                                    alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                                                }

                                                alertDialog.setMessage(getString(R.string.label_device_insert_text)).setCancelable(true).setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Intent intent = new Intent(NovelEpubTTSViewActivity.this, ZzangMainActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("INTENT_GO_DEVICE_INSERT", true);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });

                                                AlertDialog alert = alertDialog.create();
                                                alert.show();
                                            } else {
                                                // The requested volume index is written into the
                                                // answer so that library rows, resume files and
                                                // later moves use the volume that was asked for.
                                                novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());
                                                // Only logged-in full reads are recorded in the
                                                // library. A database error is logged and loading
                                                // goes on.
                                                if (!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")) {
                                                    try {
                                                        MyLibraryExternalDBClass.getInstance(NovelEpubTTSViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                                    } catch (SQLException e) {
                                                        LogUtil.e(e);
                                                    }
                                                }

                                                LogUtil.d("novelResMessage.getFileFormat() = " + novelResMessage.getFileFormat());
                                                // EPUB hides the list, shows the web view container
                                                // and locks portrait. Any other format shows the
                                                // list and frees the orientation.
                                                if (novelResMessage.getFileFormat().equalsIgnoreCase("epub")) {
                                                    isEpub = true;
                                                    listviewNovel.setVisibility(View.GONE);
                                                    layoutWebView.setVisibility(View.VISIBLE);
                                                    layoutEpubTempLoad.setVisibility(View.GONE);
                                                    if (!tasterYn.equalsIgnoreCase("Y"))
                                                        titleView.setEpub();
                                                    menuView.setEpub();
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                } else {
                                                    isEpub = false;
                                                    listviewNovel.setVisibility(View.VISIBLE);
                                                    layoutWebView.setVisibility(View.GONE);
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                }
                                                // The remote URL is defaultUrl + novelIdx + "/" +
                                                // fileName + "." + format. With novelIdx 12,
                                                // fileName v3 and format txt it ends in 12/v3.txt,
                                                // and the local copy is root/folder/12/v3.txt. EPUB
                                                // files use the epub_file_format extension locally
                                                // instead.
                                                fileUrl = novelResMessage.getDefaultUrl() + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                                                if (!isEpub) {
                                                    localFilePath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                                                } else {
                                                    localFilePath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
                                                }

                                                localFileDirectoryPath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx();
                                                // A file or directory that would lie outside
                                                // root/localFolderName stops the load. The thrown
                                                // exception reaches the catch below, which passes it
                                                // to onError, and onError closes the viewer.
                                                if (!isInLocalFolder(localFilePath) || !isInLocalFolder(localFileDirectoryPath)) {
                                                    localFilePath = null;
                                                    throw new IOException("invalid file path");
                                                }
                                                if (fileUrl != null) {
                                                    // fileUrl is built by concatenation and cannot be
                                                    // null here, so loading always starts.
                                                    textGetBackground();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(NovelEpubTTSViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                            LoadingDialog.hide();
                                            finish();
                                        }
                                    } else if (callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP)) {
                                        LoadingDialog.hide();
                                        novelResMessage = object;
                                        if (novelResMessage.getResults().equals("Y")) {
                                            novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());
                                            if (!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")) {
                                                try {
                                                    MyLibraryExternalDBClass.getInstance(NovelEpubTTSViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                                } catch (SQLException e) {
                                                    LogUtil.e(e);
                                                }
                                            }
                                            // The move guard is opened again before the stored
                                            // direction is replayed with the fresh volume info.
                                            isDoubleClick = true;
                                            if (isNext) {
                                                goNextVolume(isEndText);
                                            } else {
                                                goPreVolume();
                                            }
                                        } else {
                                            Toast.makeText(NovelEpubTTSViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                    } else if (callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATAPAYMENTPASS)) {
                                        LoadingDialog.hide();
                                        novelResMessage = object;

                                        if (novelResMessage.getResults().equals("Y")) {
                                            novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());
                                            if (!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")) {
                                                try {
                                                    MyLibraryExternalDBClass.getInstance(NovelEpubTTSViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                                } catch (SQLException e) {
                                                    LogUtil.e(e);
                                                }
                                            }

                                            isDoubleClick = true;
                                            // For this callback name, the title view switches to
                                            // pass mode with the new info and no file is loaded.
                                            if (titleView != null)
                                                titleView.showPaymentPassMode(novelResMessage);
                                        } else {
                                            Toast.makeText(NovelEpubTTSViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                } catch (Throwable e) {
                                    // A failure while handling the answer goes through the same
                                    // onError path as a network error: the loading dialog is
                                    // hidden and the viewer closes.
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (BuildConfig.LOGING)
                                    LogUtil.e(e.toString());

                                LoadingDialog.hide();
                                finish();
                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /* 노블 다운로드 API 호출*/
    private void novleDownloadApi() {
        if (novelInfoReqData != null) {
            DownloadReqData novelDownloadComplateReqData = new DownloadReqData();
            novelDownloadComplateReqData.setMidx(novelInfoReqData.getMidx());
            novelDownloadComplateReqData.setMids(novelInfoReqData.getMids());
            novelDownloadComplateReqData.setPid(novelInfoReqData.getPid());
            novelDownloadComplateReqData.setCidx(novelInfoReqData.getNidx());
            novelDownloadComplateReqData.setVidx(novelInfoReqData.getVidx());
            novelDownloadComplateReqData.setDtype("1");
            try {
                // 폰정보 삽입
                if (phoneDeviceInfo != null) {
                    novelDownloadComplateReqData.setUuid((String) phoneDeviceInfo.first);
                    novelDownloadComplateReqData.setPhoneinfo((String) phoneDeviceInfo.second);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }

            netReqNovelEpubViewDownloadComplete(novelDownloadComplateReqData);
        }
    }

    /**
     * The answer is only logged. Neither a failure nor a "results" value other than "Y" changes
     * anything the reader sees.
     */
    private void netReqNovelEpubViewDownloadComplete(DownloadReqData novelDownloadComplateReqData) {
        try {
            RetrofitNetworkManager.close();
            RetrofitNetworkManager retrofitInstance = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false);
            compositeDisposable.add((retrofitInstance.requestPostNovelDownLoadComplete(novelDownloadComplateReqData.getPostValues()))
                    .subscribeWith(new ResourceSubscriber<JsonObject>() {

                        @Override
                        public void onNext(JsonObject object) {
                            LogUtil.d("obj = " + object.toString());

                            try {
                                JSONObject receiveMessage = new JSONObject(object.toString());
                                LogUtil.d("다운로드 횟수 receiveMessage = " + receiveMessage.toString());
                                if (receiveMessage.getString("results").equalsIgnoreCase("Y")) {
                                    LogUtil.d("다운로드 횟수성공");
                                } else {
                                    LogUtil.d("다운로드 횟수실패");
                                }
                            } catch (Throwable e) {
                                onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (BuildConfig.LOGING)
                                LogUtil.e(e.toString());

                            LogUtil.d("다운로드 횟수실패");
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } catch ( Exception e ) {
            LogUtil.e( e );
        }
    }

    // 이전 권 요청 데이터 설정
    private void prevDataSetting(String price) {
        novelInfoReqData.setNidx(novelResMessage.getNovelIdx());
        novelInfoReqData.setVidx(novelResMessage.getBeforVolumeIdx());
        novelInfoReqData.setPrice(price);
    }

    // 다음 권 요청 데이터 설정
    private void nextDataSetting(String price) {
        novelInfoReqData.setNidx(novelResMessage.getNovelIdx());
        novelInfoReqData.setVidx(novelResMessage.getAfterVolumeIdx());
        novelInfoReqData.setPrice(price);
    }

    // 이전/다음 권 결제 및 요청 처리
    private void apiChargeInfoThread() {

        if (getDBComicData()) {
            return;
        }

        if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
            // When both build flags are set, payment is skipped and the volume data is requested
            // straight away.
            if (BuildConfig.LOGING && BuildConfig.TEST_YN) {
                netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
            } else {
                if (goMainActivityLogin(novelInfoReqData.getNidx())) {
                    return;
                }

                // Flags the coming load as a volume change, so that init offers the resume dialog
                // for the new volume.
                isNextPreVolume = true;
                netReqNovelEpubPayment();
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

            if (alertTitle != null) {
                alertDialog.setCustomTitle(alertTitle);
            } else {

                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
            }

            alertDialog.setMessage(R.string.dialog_network_fail);
            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Sends novelInfoReqData, with the chosen volume and price, to the payment API. On success it
     * loads the volume data. On failure the result code, parsed from msgs, selects a toast or a
     * dialog.
     */
    private void netReqNovelEpubPayment() {

        LoadingDialog.show(this, true);

        try {

            RetrofitNetworkManager.close();

            RetrofitNetworkManager retrofitInstance = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false);
            compositeDisposable.add((retrofitInstance.requestPostNovelPayment(novelInfoReqData.getPostValues()))
                    .subscribeWith(new ResourceSubscriber<PaymentResMessage>() {

                        @Override
                        public void onNext(PaymentResMessage object) {
                            LogUtil.d("object = " + object.toString());
                            try {
                                paymentResMessage = object;
                                LogUtil.d("paymentResMessage tasterYn = " + tasterYn);

                                if (paymentResMessage.getResults().equals("Y")) {

                                    // A preview that has just been paid for is treated as a full
                                    // read from here on.
                                    if (isShowTasterPassDialog)
                                        tasterYn = "N";

                                    // The toast is shown only with a pass type and a price above
                                    // 0. Type "P" gets the purchase wording and any other type the
                                    // rental wording. A price of "0" or an empty pass type shows
                                    // nothing.
                                    if (!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType()) && Integer.valueOf(novelInfoReqData.getPrice()) > 0) {
                                        String mFormat = novelInfoReqData.getPaymentPassType().equalsIgnoreCase("P") ? String.format(getString(R.string.toast_payment_pass_payment_success), "구매", novelInfoReqData.getPrice()) : String.format(getString(R.string.toast_payment_pass_payment_success), "대여", novelInfoReqData.getPrice());
                                        Toast.makeText(NovelEpubTTSViewActivity.this, mFormat, Toast.LENGTH_SHORT).show();
                                    }

                                    netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
                                } else {
                                    LoadingDialog.hide();
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NovelEpubTTSViewActivity.this);
                                    TextView alertTitle = null;
                                    // A msgs value that is not numeric throws here, and the catch
                                    // passes it to onError, which shows the general payment error.
                                    switch (Integer.parseInt(paymentResMessage.getMsgs())) {
                                        case 100:
                                            LogUtil.d("입력값 부족 100");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment_100, Toast.LENGTH_SHORT).show();
                                            break;
                                        case 101:
                                            LogUtil.d("비밀번호, 회원인덱스 불일치 101");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment_101, Toast.LENGTH_SHORT).show();
                                            break;
                                        case 102:
                                            LogUtil.d("아이디가 다름 102");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment_102, Toast.LENGTH_SHORT).show();
                                            break;
                                        case 103:
                                            LogUtil.d("소설정보가 없음 103");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment_103, Toast.LENGTH_SHORT).show();
                                            break;
                                        // Code 104 goes on like a success: the preview flag is
                                        // applied and the volume data is loaded.
                                        case 104:
                                            if (isShowTasterPassDialog)
                                                tasterYn = "N";
                                            netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
                                            break;
                                        case 105:
                                            LogUtil.d("짱만화 권수 정보가 없음 105");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment_105, Toast.LENGTH_SHORT).show();
                                            break;
                                        // Code 106 offers to leave for the main screen with
                                        // zzangViewResMessage. Cancel stays in the viewer.
                                        case 106:

                                            LogUtil.d("보유머니 부족 106");
                                            alertTitle = AndroidUtil.getAlertTitleView(NovelEpubTTSViewActivity.this, null);

                                            if (alertTitle != null) {
                                                alertDialog.setCustomTitle(alertTitle);
                                            } else {

                                                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                                            }
                                            alertDialog.setMessage(R.string.dialog_charge_point_page_move);
                                            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent mIntent = new Intent(NovelEpubTTSViewActivity.this, ZzangMainActivity.class);
                                                    mIntent.putExtra("zzangViewResMessage", zzangViewResMessage);
                                                    startActivity(mIntent);
                                                    finish();
                                                }
                                            });
                                            alertDialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                            break;
                                        // Code 107 shows the server's own message. Confirming
                                        // stores the server's price in the request and sends the
                                        // payment again.
                                        case 107:
                                            alertTitle = AndroidUtil.getAlertTitleView(NovelEpubTTSViewActivity.this, null);

                                            if (alertTitle != null) {
                                                alertDialog.setCustomTitle(alertTitle);
                                            } else {

                                                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                                            }
                                            alertDialog.setMessage(paymentResMessage.getAlt());
                                            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    novelInfoReqData.setPrice(paymentResMessage.getPrice());
                                                    netReqNovelEpubPayment();
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                            break;
                                        default:
                                            LogUtil.d("기타");
                                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            } catch (Throwable e) {
                                onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (BuildConfig.LOGING)
                                LogUtil.e(e.toString());
                            LoadingDialog.hide();
                            Toast.makeText(NovelEpubTTSViewActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            // onComplete hides the loading dialog once the stream ends.
                            LoadingDialog.hide();
                        }
                    }));
        } catch ( Exception e ) {
            LogUtil.e( e );
        }
    }

    /**
     * true once the view log has been tried, so that the next onBackPressed leaves instead of
     * logging again.
     */
    boolean isViewLogNetwork = false;

    private void netReqViewLog() {
        try {
            LoadingDialog.show(this, true);
            ViewLogReqData viewLogReqData = new ViewLogReqData();
            viewLogReqData.setMids(novelInfoReqData.getMids());
            viewLogReqData.setCidx(novelInfoReqData.getNidx());
            viewLogReqData.setVidx(novelInfoReqData.getVidx());
            viewLogReqData.setVtype("NOVEL");
            viewLogReqData.setTasterYN(tasterYn);
            // An empty usePeriod is sent as "N".
            viewLogReqData.setRental(TextUtils.isEmpty(novelResMessage.getUsePeriod()) ? "N" : novelResMessage.getUsePeriod());

            RetrofitNetworkManager.close();
            RetrofitNetworkManager retrofitInstance = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false);
            compositeDisposable.add((retrofitInstance.requestPostViewLog(viewLogReqData.getPostValues()))
                    .subscribeWith(new ResourceSubscriber<JsonObject>() {

                        @Override
                        public void onNext(JsonObject object) {
                            LogUtil.d("obj = " + object.toString());

                            try {
                                JSONObject receiveMessage = new JSONObject(object.toString());
                                LogUtil.d("receiveMessage = " + receiveMessage.toString());
                                if (receiveMessage.getString("results").equalsIgnoreCase("Y")) {
                                    LogUtil.d("열람기록 성공");
                                } else {
                                    LogUtil.d("열람기록 실패");
                                }
                            } catch (Throwable e) {
                                onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.e(e.toString());
                            LoadingDialog.hide();
                            isViewLogNetwork = true;
                            onBackPressed();
                        }

                        // Back navigation continues once the log request ends. isViewLogNetwork
                        // makes the repeated onBackPressed leave instead of logging again.
                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                            isViewLogNetwork = true;
                            onBackPressed();
                        }
                    }));

        } catch (Exception e) {
            // When the request cannot even be built, back navigation goes on the same way as after
            // a finished or failed request.
            LogUtil.e(e);
            if (BuildConfig.LOGING)
                LogUtil.d("열람기록 횟수실패");
            LoadingDialog.hide();
            isViewLogNetwork = true;
            onBackPressed();
        }
    }

    /*
     **** DB
     */
    public boolean isDBData(int cidx, int vidx) {
        MyLibraryData myLibraryData = new MyLibraryData();
        myLibraryData.setCidx(cidx);
        myLibraryData.setVidx(vidx);
        myLibraryData.setType(1);
        boolean isDB;
        try {
            isDB = MyLibraryExternalDBClass.getInstance(this, ZzangApp.isInternalStorageMode()).isMyLibraryTData(myLibraryData);
        } catch (SQLException e) {
            return false;
        }
        return isDB;
    }

    /**
     * Returns true when it has handled the request by loading from the library, asking the server
     * again or closing the viewer. It returns false only when the library has no row for
     * novelInfoReqData.
     */
    private boolean getDBComicData() {
        boolean isD = true;
        NovelResMessage novelResMessageTemp = null;
        try {
            // A SQLException is ignored and leaves the temporary message null, so that case is
            // treated like a missing row.
            novelResMessageTemp = MyLibraryExternalDBClass.getInstance(this, ZzangApp.isInternalStorageMode()).sMyLibrary(novelInfoReqData, 1);
        } catch (SQLException se) {
        }
        if (novelResMessageTemp != null) {
            if (isShowTasterPassDialog)
                tasterYn = "N";
            // With a network, a stored row that has neither a previous nor a next volume index is
            // reloaded from the server so both buttons get real data. Offline, the stored row is
            // used as it is.
            if (AndroidUtil.getNetworkState(NovelEpubTTSViewActivity.this) != NetworkInfo.State.UNKNOWN) {
                if (TextUtils.isEmpty(novelResMessageTemp.getBeforVolumeIdx()) || novelResMessageTemp.getBeforVolumeIdx().equalsIgnoreCase("-1")) {
                    if (TextUtils.isEmpty(novelResMessageTemp.getAfterVolumeIdx()) || novelResMessageTemp.getAfterVolumeIdx().equalsIgnoreCase("-1")) {
                        // 이전화 다음화 정보가 없는 경우 API 다시 호출
                        netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
                        return true;
                    }
                }
            }

            // The following steps repeat the server path's layout switch, URL and path building
            // and path check, except that a rejected path closes the viewer directly.
            novelResMessage = novelResMessageTemp;
            LogUtil.d("novelResMessage = " + novelResMessage.toString());
            if (novelResMessage.getFileFormat().equalsIgnoreCase("epub")) {
                isEpub = true;
                listviewNovel.setVisibility(View.GONE);
                layoutWebView.setVisibility(View.VISIBLE);
                layoutEpubTempLoad.setVisibility(View.GONE);
                if (!tasterYn.equalsIgnoreCase("Y"))
                    titleView.setEpub();
                menuView.setEpub();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                isEpub = false;
                listviewNovel.setVisibility(View.VISIBLE);
                layoutWebView.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            fileUrl = novelResMessage.getDefaultUrl() + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
            if (!isEpub) {
                localFilePath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
            } else {
                localFilePath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
            }

            localFileDirectoryPath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx();

            if (!isInLocalFolder(localFilePath) || !isInLocalFolder(localFileDirectoryPath)) {
                localFilePath = null;
                finish();
                return true;
            }

            if (fileUrl != null) {
                textGetBackground();
            }
        } else {
            isD = false;
        }
        return isD;
    }

    /*
     **** DB
     */

    private void init() {
        LogUtil.d("소설보기 초기화 init()");
        if (inspectyn.equalsIgnoreCase("Y")) {
            // Passing "-1" as the volume index disables each button, the same value used for
            // volumes that do not exist.
            menuView.setEnablePrevImageButton("-1");
            menuView.setEnableNextImageButton("-1");
        } else {
            menuView.setBottomMenu(tasterYn);
            menuView.setEnablePrevImageButton(novelResMessage.getBeforVolumeIdx());

            if (tasterYn.equalsIgnoreCase("Y")) {
                titleView.setTitle(novelResMessage.getTitle(), novelResMessage.getVolumeNum() + novelResMessage.getTitleSub(), true, novelInfoReqData);

            } else {
                titleView.setTitle(novelResMessage.getTitle(), novelResMessage.getVolumeNum() + novelResMessage.getTitleSub(), false, novelInfoReqData);
                menuView.setEnableNextImageButton(novelResMessage.getAfterVolumeIdx());
                if (tasterYn.equalsIgnoreCase("U"))
                    titleView.setBookMarkListButtonVisible(View.GONE);
            }
        }

        // A missing or "-1" previous index clears the previous volume's price fields and marks it
        // as absent, and the next volume is handled the same way below. dialogPreNext reads these
        // flags.
        if (TextUtils.isEmpty(novelResMessage.getBeforVolumeIdx()) || novelResMessage.getBeforVolumeIdx().equals("-1")) {
            novelResMessage.setBeforFreeYn("");
            novelResMessage.setBeforPrice("");
            novelResMessage.setBeforVolume(false);
        } else {
            novelResMessage.setBeforVolume(true);
        }

        if (TextUtils.isEmpty(novelResMessage.getAfterVolumeIdx()) || novelResMessage.getAfterVolumeIdx().equals("-1")) {
            novelResMessage.setAfterFreeYn("");
            novelResMessage.setAfterPrice("");
            novelResMessage.setAfterVolume(false);
        } else {
            novelResMessage.setAfterVolume(true);
        }

        if (!isEpub) {
            String fontBgColorIndex = StringUtils.getAppPreferences(NovelEpubTTSViewActivity.this, "SharedPreferences_key_Setup_Font_Bg_Color_Index");

            fontBgColorIndex = TextUtils.isEmpty(fontBgColorIndex) ? "0" : fontBgColorIndex;
            findViewById(R.id.layout_main).setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(fontBgColorIndex)][1]));
            layoutTopHidden.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(fontBgColorIndex)][1]));
            layoutBottomHidden.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(fontBgColorIndex)][1]));

            // A preview's seek bar stops at tasterPage. A full read's stops at the last row, so
            // 200 lines give a maximum of 199.
            if (tasterYn.equalsIgnoreCase("Y"))
                this.menuView.setMax(getTasterPage());
            else
                this.menuView.setMax(novelTextLists.size() - 1);


            if (bookmarkPageNum < 0) {
                // After a preview purchase the reader's place is kept and only the bars are
                // hidden. Otherwise the seek bar goes back to row 0.
                if (isShowTasterPassDialog) {
                    isShowTasterPassDialog = false;
                    if (titleView.getVisibility() == View.VISIBLE)
                        setTitleBarAndMenuBarAnimation(false);
                } else {
                    menuView.setProgress(0);
                }
                menuView.setTextNovelPersent();
                if (tasterYn.equalsIgnoreCase("N")) {
                    getBookInherit();
                    // The resume dialog appears on the first init and after a paid volume change.
                    // Returning here skips the one-time guide, so firstValue stays true.
                    if ((bookInherit != null && firstValue) || (bookInherit != null && isNextPreVolume)) {
                        LoadingDialog.hide();
                        dialogTwoButtonInherit();
                        isNextPreVolume = false;
                        return;
                    }
                }

                //초기에 1회초기화(마지막 읽은 페이지 보기부터, 처음 부터, 가이드 처리)
                if (firstValue) {
                    setTitleBarAndMenuBarAnimation(false);
                    showUserGuide(true);
                    firstValue = false;
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE)
                    setTitleBarAndMenuBarAnimation(true);
                // A start row passed in the intent wins over resume handling, and it is used only
                // once.
                menuView.setProgress(bookmarkPageNum);
                bookmarkPageNum = -1;
            }

            setBottomHiddenView();
        } else {
            // The web view is created the first time only. Later volumes reuse it, and the events
            // it raises go to eventEpubViewer.
            if (epubWebView == null) {
                epubWebView = createView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutWebView.addView(epubWebView, params);
                epubWebView.setEpubViewerEvent(eventEpubViewer);
                epubWebView.setHorizontalScrollBarEnabled(false);
                epubWebView.setScrollbarFadingEnabled(true);
            }

            if (isShowTasterPassDialog) {
                setEpubChapter();
                isShowTasterPassDialog = false;
                if (titleView.getVisibility() == View.VISIBLE)
                    setTitleBarAndMenuBarAnimation(false);
            } else {
                menuView.setProgress(0);
            }
            menuView.setTextNovelPersent();
            //북마크 클릭 했을 시 처리
            if (bookMarkResourceUri != null) {
                if (bookMarkScrollY > 0) {
                    epubWebView.loadChapter(bookMarkResourceUri, bookMarkScrollY);
                } else {
                    epubWebView.loadChapter(bookMarkResourceUri);
                }
            } else {
                if (tasterYn.equalsIgnoreCase("N")) {
                    getBookInherit();
                    if ((bookInherit != null && firstValue) || (bookInherit != null && isNextPreVolume)) {
                        LoadingDialog.hide();
                        dialogTwoButtonInherit();
                        isNextPreVolume = false;
                        return;
                    }
                }


                //초기에 1회초기화(마지막 읽은 페이지 보기부터, 처음 부터, 가이드 처리)
                if (firstValue) {
                    setTitleBarAndMenuBarAnimation(false);
                    showUserGuide(true);
                    firstValue = false;
                }
            }
        }
        // Cleared so that the next volume's init does not jump to this volume's chapter.
        bookMarkResourceUri = null;
        bookMarkScrollY = 0;
        LoadingDialog.hide();
    }

    /**
     * Runs on the textGetBackground worker thread. Each stored line is decrypted with the resource
     * key and IV, and the results are joined and split on newlines, so one stored line can hold
     * several text lines.
     */
    private void getLocalText(String aPath) {
        try {
            File inputFile = new File(aPath);
            FileInputStream inputStream = new FileInputStream(inputFile);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            StringEncrypter stringEncrypter = new StringEncrypter(getString(R.string.security_key), getString(R.string.security_iv));
            novelTextLists = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                line = stringEncrypter.decrypt(line);
                stringBuilder.append(line).append("\n");
            }
            // String.split drops trailing empty strings, so blank lines at the very end of the
            // text do not become rows.
            String[] strings = stringBuilder.toString().split("\n");
            novelTextLists.addAll(Arrays.asList(strings));
        } catch (IOException e) {
            // Read or decrypt errors are only printed. novelTextLists then holds what was read so
            // far, and setTextContents closes the viewer if it is empty.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves back one page so that the previous page ends just above the line now shown first. At
     * row 0 it only clears the resume record and shows the guide.
     */
    private boolean preListViewMove() {
        LogUtil.d("preListViewMove()");
        isSeekbarPageMove = true;
        final int FIRST = 0;
        if (listviewNovel.getFirstVisiblePosition() == FIRST) {
            deleteBookInherit();
            callStartPageDialog();
            return true;
        } else {
            // Each row is taken to be a LinearLayout whose first child is the line's TextView. The
            // same cast appears in every paging method.
            TextView firstText = (TextView) ((LinearLayout) listviewNovel.getChildAt((0))).getChildAt(0);
            int moveY = 0;
            // moveY becomes the top of the first text line that is fully visible. For example,
            // with the row's top at -130 and lines starting at 0, 50, 100 and 150, moveY is 150.
            // When the row's top is 0, moveY stays 0.
            if (Math.abs(listviewNovel.getChildAt((0)).getTop()) > 0) {
                int lineCnt = firstText.getLineCount();
                for (int i = 0; i < lineCnt; i++) {
                    LogUtil.d("view.getLayout().getLineTop(i) : " + firstText.getLayout().getLineTop(i));
                    LogUtil.d("view.getLayout().getLineBottom(i) : " + firstText.getLayout().getLineBottom(i));
                    if (firstText.getLayout().getLineTop(i) >= Math.abs(listviewNovel.getChildAt(0).getTop())) {
                        moveY = firstText.getLayout().getLineTop(i);
                        break;
                    } else {
                        moveY = firstText.getLayout().getLineBottom(i);
                    }
                }
            }
            int moveY2 = listviewNovel.getHeight() - moveY;
            LogUtil.d("텍스트 : " + firstText.getText().toString());
            LogUtil.d("listviewNovel.getChildAt(0).getTop() = " + listviewNovel.getChildAt((0)).getTop() + ", hideScrollY = " + moveY);
            LogUtil.d("listviewNovel.getHeight() = " + listviewNovel.getHeight() + ", scrollY = " + moveY2);
            listviewNovel.setSelectionFromTop(listviewNovel.getFirstVisiblePosition(), moveY2);
            setTopHiddenView();
            return true;
        }
    }

    /**
     * Moves forward one page so that the line cut off at the bottom becomes the first line shown.
     * At the last row it deletes the resume record and runs the end-of-text action. A preview past
     * tasterPage gets the purchase dialog.
     */
    private boolean nextListViewMove() {
        LogUtil.d("nextListViewMove()");
        isSeekbarPageMove = true;
        final int LAST = novelTextLists.size() - 1;
        int moveY;
        if (listviewNovel.getLastVisiblePosition() == LAST) {
            deleteBookInherit();
            inspectYNToAction();
            return true;
        } else if (tasterYn.equalsIgnoreCase("Y") && (getTasterPage() <= listviewNovel.getFirstVisiblePosition())) {
            callTasterPaymentDialog();
            return true;
        } else {
            LinearLayout ll = (LinearLayout) listviewNovel.getChildAt(listviewNovel.getChildCount() - 1);
            TextView lastText = (TextView) ll.getChildAt(0);
            int lineCnt = lastText.getLineCount();
            int fullY = listviewNovel.getHeight();
            int lastTop = listviewNovel.getChildAt(listviewNovel.getChildCount() - 1).getTop();
            // maskY is how much of the last row is visible. With a height of 1000 and the row's
            // top at 880, 120 pixels show.
            int maskY = fullY - lastTop;
            moveY = 0;
            for (int i = 0; i < lineCnt; i++) {
                LogUtil.d("view.getLayout().getLineTop(i) : " + lastText.getLayout().getLineTop(i));
                LogUtil.d("view.getLayout().getLineBottom(i) : " + lastText.getLayout().getLineBottom(i));
                if (lastText.getLayout().getLineBottom(i) > maskY) {
                    moveY = lastText.getLayout().getLineTop(i);
                    break;
                }
            }
            LogUtil.d("텍스트 : " + lastText.getText().toString());
            LogUtil.d("moveY : " + moveY);
            // A negative offset scrolls the row up so the cut line's top meets the list's top.
            // When no line is cut, moveY is 0 and the row starts the page.
            listviewNovel.setSelectionFromTop(listviewNovel.getLastVisiblePosition(), -moveY);
            setBottomHiddenView();
            return true;
        }
    }

    /**
     * In page mode only, covers the part of a cut line left at the top after paging back. It runs
     * in a posted Runnable so the list has laid out, and tries again every 100 ms until the list
     * has child views.
     */
    private void setTopHiddenView() {
        if (listviewNovel != null && !isEpub) {
            if (ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("N")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listviewNovel.getChildCount() < 1) {
                            listviewNovel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setTopHiddenView();
                                }
                            }, 100);
                            return;
                        }
                        final int FIRST = 0;
                        // At row 0 nothing is cut at the top, so the list is pinned to row 0 and
                        // the bottom mask is worked out instead.
                        if (listviewNovel.getFirstVisiblePosition() == FIRST) {
                            listviewNovel.setSelection(0);
                            setBottomHiddenView();
                        } else {
                            layoutTopHidden.setVisibility(View.VISIBLE);
                            layoutBottomHidden.setVisibility(View.GONE);

                            TextView firstText = (TextView) ((LinearLayout) listviewNovel.getChildAt((0))).getChildAt(0);
                            int lineCnt = firstText.getLineCount();
                            int lineHideHeight = Math.abs(listviewNovel.getChildAt((0)).getTop());
                            int hideHeight = 0;
                            LogUtil.d("setTopHiddenView listviewNovel.getChildAt(0).getTop() = " + listviewNovel.getChildAt((0)).getTop() + ", listviewNovel.getBottom() = " + listviewNovel.getChildAt((0)).getBottom());
                            LogUtil.d("setTopHiddenView lineHideHeight = " + lineHideHeight);
                            LogUtil.d("텍스트 : " + firstText.getText().toString());
                            if (lineHideHeight > 0) {
                                for (int i = 0; i < lineCnt; i++) {
                                    LogUtil.d("view.getLayout().getLineTop(i) : " + firstText.getLayout().getLineTop(i));
                                    LogUtil.d("view.getLayout().getLineBottom(i) : " + firstText.getLayout().getLineBottom(i));
                                    // hideHeight is the part of the first cut line that is still
                                    // visible. With the row's top at -130 and a line running from
                                    // 100 to 150, 20 pixels show and are covered.
                                    if (firstText.getLayout().getLineBottom(i) > lineHideHeight) {
                                        hideHeight = firstText.getLayout().getLineBottom(i) - lineHideHeight;
                                        break;
                                    }
                                }
                            }
                            LogUtil.d("hideHeight : " + hideHeight);
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutTopHidden.getLayoutParams();
                            param.height = hideHeight;
                            layoutTopHidden.setLayoutParams(param);
                            layoutTopHidden.invalidate();
                            findViewById(R.id.layout_main).postInvalidate();
                        }
                    }
                });
            }
        }
    }

    /**
     * In page mode only, covers the visible top part of the last row's cut line, so a page never
     * shows half a line at the bottom. It is posted and retried like setTopHiddenView.
     */
    private void setBottomHiddenView() {
        if (listviewNovel != null && !isEpub) {
            if (ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("N")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listviewNovel.getChildCount() < 1) {
                            listviewNovel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomHiddenView();
                                }
                            }, 100);
                            return;
                        }
                        final int LAST = novelTextLists.size() - 1;
                        if (listviewNovel.getLastVisiblePosition() == LAST) {
                            LogUtil.d("setBottomHiddenView listviewNovel.getFirstVisiblePosition() = " + listviewNovel.getFirstVisiblePosition());
                            // On the last page the list moves one row forward when possible, and the
                            // top mask covers the cut instead. When the whole text fits on the first
                            // page (a short preview) nothing can move: setTopHiddenView would hand back
                            // here on every pass, so the first page is left as it is.
                            if (listviewNovel.getFirstVisiblePosition() > 0 && (listviewNovel.getFirstVisiblePosition() + 1) <= listviewNovel.getLastVisiblePosition()) {
                                listviewNovel.setSelection(listviewNovel.getFirstVisiblePosition() + 1);
                                setTopHiddenView();
                            }
                        } else {
                            layoutTopHidden.setVisibility(View.GONE);
                            layoutBottomHidden.setVisibility(View.VISIBLE);

                            LogUtil.d("setBottomHiddenView listviewNovel.getChildAt(listviewNovel.getChildCount() - 1).getTop() = " + listviewNovel.getChildAt((listviewNovel.getChildCount() - 1)).getTop() + ", listviewNovel.getHeight() = " + listviewNovel.getHeight());
                            LogUtil.d("setBottomHiddenView listviewNovel.getChildAt(listviewNovel.getChildCount() - 1).getBottom() = " + listviewNovel.getChildAt((listviewNovel.getChildCount() - 1)).getBottom() + ", listviewNovel.getHeight() = " + listviewNovel.getHeight());
                            int hideHeight = 0;
                            // lineHideHeight is the visible height of the last row. With a list
                            // height of 1000 and the row's top at 880 it is 120, and a line from
                            // 100 to 150 gives a mask 20 pixels high.
                            int lineHideHeight = listviewNovel.getHeight() - listviewNovel.getChildAt((listviewNovel.getChildCount() - 1)).getTop();

                            TextView lastText = (TextView) ((LinearLayout) listviewNovel.getChildAt((listviewNovel.getChildCount() - 1))).getChildAt(0);
                            int lineCnt = lastText.getLineCount();
                            LogUtil.d("텍스트 : " + lastText.getText().toString());
                            for (int i = 0; i < lineCnt; i++) {
                                LogUtil.d("view.getLayout().getLineTop(i) : " + lastText.getLayout().getLineTop(i));
                                LogUtil.d("view.getLayout().getLineBottom(i) : " + lastText.getLayout().getLineBottom(i));
                                if (lastText.getLayout().getLineBottom(i) > lineHideHeight) {
                                    hideHeight = lineHideHeight - lastText.getLayout().getLineTop(i);
                                    break;
                                }
                            }
                            LogUtil.d("hideHeight : " + hideHeight);
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutBottomHidden.getLayoutParams();
                            param.height = hideHeight;
                            layoutBottomHidden.setLayoutParams(param);
                            layoutBottomHidden.invalidate();
                            findViewById(R.id.layout_main).postInvalidate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides both masks. The null check on the top mask is taken as covering the bottom one too, as
     * both are found together in onCreate.
     */
    public void hideTopAndBottomHiddenView() {
        if (layoutTopHidden != null) {
            layoutTopHidden.setVisibility(View.GONE);
            layoutBottomHidden.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTapNext() {
        nextListViewMove();
    }

    @Override
    public void onTapPrev() {
        preListViewMove();
    }

    @Override
    public void onTapMenu() {
        // A menu tap hides the bars when they are shown and shows them when they are hidden.
        if (titleView.getVisibility() == View.VISIBLE) {
            setTitleBarAndMenuBarAnimation(true);
        } else {
            setTitleBarAndMenuBarAnimation(false);
        }
    }

    /**
     * Despite its name, it only shows the user guide, without hiding the bars afterwards.
     */
    public void callStartPageDialog() {
        showUserGuide(false);
    }

    /**
     * Opens the previous volume. Online with login data, or for any tasterYn other than "N", it
     * charges or asks through dialogPreNext. Otherwise it tries the local library and then login
     * or a network error.
     */
    public void goPreVolume() {
        if (novelResMessage != null) {
            if (!isDoubleClick)
                return;

            isDoubleClick = false;
            listviewNovel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleClick = true;
                }
            }, 200);

            isEndText = false;
            isNext = false;

            if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN && ((!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) || !tasterYn.equalsIgnoreCase("N"))) {
                boolean isD = isDBData(Integer.valueOf(novelResMessage.getNovelIdx()), Integer.valueOf(novelResMessage.getBeforVolumeIdx()));
                // Rental info (usePeriod) or a stored copy means that the previous-volume fields
                // can be trusted for a price. Without either, the server is asked again under
                // PRENEXTPOPUP, and the answer calls goPreVolume once more.
                if (!TextUtils.isEmpty(novelResMessage.getUsePeriod()) || isD) {

                    if (!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType())) {
                        // With a pass type the dialog is skipped and a price is worked out. A
                        // stored copy, a previous purchase or a free volume costs 0, otherwise the
                        // previous price is used. A price of "300" with none of those stays "300".
                        int price = Integer.valueOf(novelResMessage.getBeforPrice());
                        if (!isD) {
                            if (novelResMessage.getBeforBuyYn().equalsIgnoreCase("Y")) {
                                price = 0;
                            } else if (novelResMessage.getBeforFreeYn().equalsIgnoreCase("Y")) {
                                price = 0;
                            }
                        } else {
                            price = 0;
                        }
                        onKeyPreDiaglogListener(String.valueOf(price));
                    } else {
                        if (!dialogPreNext.isShowing()) {
                            dialogPreNext.show();
                            dialogPreNext.setNovelUI( false, false, novelResMessage, false);
                        } else {
                            dialogPreNext.setNovelUI( false, false, novelResMessage, false);
                        }
                    }
                } else {
                    netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP);
                }
            } else {
                // "-1" means there is no previous volume, so only the guide appears.
                if (novelResMessage.getBeforVolumeIdx().equalsIgnoreCase("-1")) {
                    callStartPageDialog();
                } else {
                    // The previous index is tried against the library. If it is missing, the
                    // current index is put back before falling back to login or the network error.
                    novelInfoReqData.setVidx(novelResMessage.getBeforVolumeIdx());
                    if (getDBComicData()) {
                        return;
                    }

                    novelInfoReqData.setVidx(novelResMessage.getVolumeIdx());
                    if (AndroidUtil.getNetworkState(NovelEpubTTSViewActivity.this) != NetworkInfo.State.UNKNOWN) {
                        goMainActivityLogin(novelInfoReqData.getNidx());
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

                        if (alertTitle != null) {
                            alertDialog.setCustomTitle(alertTitle);
                        } else {

                            alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                        }

                        alertDialog.setMessage(R.string.dialog_network_fail);
                        alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }

            }
        }
    }

    /**
     * Handles reaching the end of the text. Inspect mode only shows an end-of-book dialog. Page
     * mode moves to the next volume straight away.
     */
    public void inspectYNToAction() {
        if (inspectyn.equalsIgnoreCase("Y")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

            if (alertTitle != null) {
                alertDialog.setCustomTitle(alertTitle);
            } else {

                alertDialog.setTitle(getString(R.string.dialog_default_title_text));
            }

            alertDialog.setMessage(R.string.dialog_end_page_text);
            alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("Y")) {
            // In scroll mode the end has to be reached twice within 10 seconds. The first arrival
            // clears isNextMoveDelay and starts a 10-second timer that sets it again, and a second
            // arrival before that moves on.
            if (isNextMoveDelay == false) {
                goNextVolume(true);
            } else {
                isNextMoveDelay = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNextMoveDelay = true;
                    }
                }, 10000);
            }
        } else {
            goNextVolume(true);
        }
    }

    /**
     * Starts true, so the first scroll to the end only arms the 10-second window in
     * inspectYNToAction.
     */
    boolean isNextMoveDelay = true;

    /**
     * Opens the next volume, with isEndTag saying whether the move came from reaching the end. The
     * network and login rules match goPreVolume, but previews are handled by buying the volume
     * already open.
     */
    private void goNextVolume(boolean isEndTag) {
        if (novelResMessage != null) {
            if (!isDoubleClick)
                return;

            isDoubleClick = false;
            listviewNovel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleClick = true;
                }
            }, 200);

            isEndText = isEndTag;
            isNext = true;

            if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN && ((!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) || !tasterYn.equalsIgnoreCase("N"))) {
                boolean isD = isDBData(Integer.valueOf(novelResMessage.getNovelIdx()), Integer.valueOf(novelResMessage.getAfterVolumeIdx()));

                if (!TextUtils.isEmpty(novelResMessage.getUsePeriod()) || isD) {
                    // Logged-out state is passed to dialogPreNext so that it can show a login
                    // prompt in place of purchase buttons.
                    boolean isNotLogin = TextUtils.isEmpty(novelInfoReqData.getMidx()) || TextUtils.isEmpty(novelInfoReqData.getMids()) || TextUtils.isEmpty(novelInfoReqData.getPid());

                    if (!tasterYn.equalsIgnoreCase("Y")) {
                        // Automatic charging needs a pass type, login data and an existing next
                        // volume. The price falls to 0 for a stored copy, a past purchase or a
                        // free volume.
                        if (!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType()) && !isNotLogin && !novelResMessage.getAfterVolumeIdx().equals("-1")) {
                            int price = Integer.valueOf(novelResMessage.getAfterPrice());
                            if (isD) {
                                price = 0;
                            } else if (novelResMessage.getAfterBuyYn().equalsIgnoreCase("Y")) {
                                price = 0;
                            } else if (novelResMessage.getAfterFreeYn().equalsIgnoreCase("Y")) {
                                price = 0;
                            }

                            onKeyNextDialogListener(String.valueOf(price));
                        } else {
                            if (!dialogPreNext.isShowing()) {
                                dialogPreNext.show();
                                dialogPreNext.setNovelUI( true, isEndTag, novelResMessage, isNotLogin);
                            } else {
                                dialogPreNext.setNovelUI( true, isEndTag, novelResMessage, isNotLogin);
                            }
                        }
                    } else {
                        // A preview of a free or stored volume is bought at once for "0" through
                        // the preview path of onKeyNextDialogListener.
                        if (novelResMessage.getFreeYn().equalsIgnoreCase("Y") || isDBData(Integer.valueOf(novelResMessage.getNovelIdx()), Integer.valueOf(novelResMessage.getVolumeIdx()))) {
                            onKeyNextDialogListener("0");
                        } else {
                            if (!dialogPreNext.isShowing()) {
                                dialogPreNext.show();
                                dialogPreNext.setNovelUI( true, isEndTag, novelResMessage, isNotLogin);
                            } else {
                                dialogPreNext.setNovelUI( true, isEndTag, novelResMessage, isNotLogin);
                            }
                        }
                    }
                } else {
                    netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP);
                }
            } else {
                // "-1" means there is no next volume, so only the end-of-book message appears.
                if (novelResMessage.getAfterVolumeIdx().equalsIgnoreCase("-1")) {
                    dialogOneButtonSimple(getString(R.string.dialog_end_page_text));
                } else {
                    novelInfoReqData.setVidx(novelResMessage.getAfterVolumeIdx());
                    if (getDBComicData()) {
                        return;
                    }

                    novelInfoReqData.setVidx(novelResMessage.getVolumeIdx());
                    if (AndroidUtil.getNetworkState(NovelEpubTTSViewActivity.this) != NetworkInfo.State.UNKNOWN) {
                        goMainActivityLogin(novelInfoReqData.getNidx());
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

                        if (alertTitle != null) {
                            alertDialog.setCustomTitle(alertTitle);
                        } else {

                            alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                        }

                        alertDialog.setMessage(R.string.dialog_network_fail);
                        alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }

        }
    }

    /**
     * Opens the preview purchase prompt, through dialogPreNext when it exists. Otherwise a plain
     * two-button dialog shows the smart price, or "0" for a stored, free or already downloaded
     * volume.
     */
    public void callTasterPaymentDialog() {
        String price = "0";
        boolean isNotLogin = TextUtils.isEmpty(novelInfoReqData.getMidx()) || TextUtils.isEmpty(novelInfoReqData.getMids()) || TextUtils.isEmpty(novelInfoReqData.getPid());

        if (dialogPreNext != null) {
            if (!dialogPreNext.isShowing()) {
                dialogPreNext.show();
                dialogPreNext.setNovelUI( true, true, novelResMessage,  isNotLogin);
            } else {
                dialogPreNext.setNovelUI( true, true, novelResMessage,  isNotLogin);
            }
        } else {
            boolean isD = isDBData(Integer.valueOf(novelResMessage.getNovelIdx()), Integer.valueOf(novelResMessage.getVolumeIdx()));
            if (!isD) {
                if (novelResMessage.getFreeYn().equalsIgnoreCase("N")) {
                    if (novelResMessage.getDownloadRegDate().equalsIgnoreCase("-1")) {
                        price = novelResMessage.getSmartPrice();
                    }
                }
            }
            dialogTwoButtonSimple(String.format(getString(R.string.dialog_next_cut_show), price));
        }
    }

    /**
     * Confirming follows the same preview purchase path as onKeyNextDialogListener. Cancelling
     * puts a preview's seek bar on tasterPage - 1, so 30 gives 29, just before the limit.
     */
    private void dialogTwoButtonSimple(String alertMesg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

        if (alertTitle != null) {
            alertDialog.setCustomTitle(alertTitle);
        } else {

            alertDialog.setTitle(getString(R.string.dialog_default_title_text));
        }

        alertDialog.setMessage(alertMesg).setCancelable(false).setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isShowTasterPassDialog = true;
                apiDataSetting(null);
                apiChargeInfoThread();
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (tasterYn.equalsIgnoreCase("Y")) {
                    menuView.setProgress(tasterPage - 1);
                }
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * One-button message that cannot be cancelled by touching outside or pressing back, and has no
     * other effect.
     */
    private void dialogOneButtonSimple(String cntContent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

        if (alertTitle != null) {
            alertDialog.setCustomTitle(alertTitle);
        } else {

            alertDialog.setTitle(getString(R.string.dialog_default_title_text));
        }

        alertDialog.setMessage(cntContent).setCancelable(false).setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    // 로그인 정보가 없으면 로그인 화면으로 이동하고 true 반환
    public boolean goMainActivityLogin(String nidx) {
        // The method returns true whenever it reaches the intent code, even when starting the
        // activity throws.
        boolean isExecute = true;
        try {
            nidx = TextUtils.isEmpty(nidx) ? "" : nidx;
            if (!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) {
                return false;
            }
        } catch (Exception e) {
            // An error while reading the request data counts as logged in, so the caller goes on.
            LogUtil.e(e);
            return false;
        }
        try {
            Intent intent = new Intent(this, ZzangMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The login screen gets a return URL built from url_detail_novel_view and the novel
            // index. A null index becomes an empty string.
            intent.putExtra("INTENT_GO_LOGIN_RETURN_URL", String.format(getString(R.string.url_detail_novel_view), nidx));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return isExecute;
    }

    /**
     * Static, so it is shared by every instance of this activity. The sync task reads it right
     * after getBookMarkItemsState fills it.
     */
    private static ArrayList<BookMarkData> tmpBookmark = new ArrayList<BookMarkData>();
    /**
     * Static flag that is true while BookMarkSyncTask rebuilds bookmarks.
     * onClickTitleViewBookMarkCall checks it.
     */
    private static boolean isBookmarkSync = false;

    /**
     * Clears tmpBookmark and then, if the files directory has nidx-volumeNum.ser for this volume,
     * replaces it with the list deserialized from that file. A read error is logged and the list
     * stays empty.
     */
    public void getBookMarkItemsState() {

        if (tmpBookmark != null) tmpBookmark.clear();
        String fileStoragePath = getFilesDir().getAbsolutePath();
        File bookFile = new File(fileStoragePath + "/" + zzangViewResMessage.getNidx() + "-" + novelResMessage.getVolumeNum() + ".ser");
        try {
            if (bookFile.exists()) {
                FileInputStream fileIn = new FileInputStream(bookFile);
                BufferedInputStream buffer = new BufferedInputStream(fileIn);
                ObjectInputStream objectIn = new ObjectInputStream(buffer);
                tmpBookmark = (ArrayList<BookMarkData>) objectIn.readObject();
                objectIn.close();
            }
        } catch (Exception ie) {
            LogUtil.e(ie);
        }
    }

    /**
     * Rebuilds the preference bookmarks from the serialized file when preferences hold none. It
     * runs on the thread pool and reloads bookMarkDataLists on the main thread when done.
     */
    public static class BookMarkSyncTask extends AsyncTask<ArrayList<String>, Void, Void> {

        private WeakReference< NovelEpubTTSViewActivity > weakReferenceActivity;

        private BookMarkSyncTask(NovelEpubTTSViewActivity activity) {
            weakReferenceActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(ArrayList<String>... params) {
            NovelEpubTTSViewActivity activity = weakReferenceActivity.get();
            if (activity != null && params != null && params.length > 0) {
                ArrayList<String> novelContexts = params[0];
                // The task runs only when no bookmarks are stored in preferences, so it never
                // overwrites existing ones.
                ArrayList<Object> savedBookmark = StringUtils.getArrayListPreferences(activity, "SharedPreferences_key_Novel_BookMark");
                if (savedBookmark == null || savedBookmark.size() <= 0) {
                    activity.getBookMarkItemsState();
                    if (tmpBookmark.size() > 0) {
                        isBookmarkSync = true;
                        ArrayList<BookMarkData> temp = new ArrayList<BookMarkData>();
                        LogUtil.d("tmpBookmark.size() = " + tmpBookmark.size());

                        for (int i = 0; i < tmpBookmark.size(); i++) {
                            BookMarkData bookData = tmpBookmark.get(i);
                            // Each stored bookmark is found again by the first 15 characters of
                            // its saved text. The first line containing them gives its new row,
                            // and a bookmark with no match is dropped.
                            String searchWord = StringUtils.lengthLimit(bookData.getPageFirstText(), 15);

                            LogUtil.d("searchWord = " + searchWord);
                            for (int j = 0; j < novelContexts.size(); j++) {
                                if (novelContexts.get(j).contains(searchWord)) {
                                    bookData.setPageNum(j);
                                    temp.add(bookData);
                                    LogUtil.d("bookData = " + bookData.toString());
                                    break;
                                }
                            }
                        }

                        ArrayList<Object> objLists = new ArrayList<>();
                        objLists.addAll(temp);
                        StringUtils.setArrayListPreferences(activity, "SharedPreferences_key_Novel_BookMark", objLists);
                        // The flag is cleared only on this path. It is set just above, inside the
                        // same branch, so every run that sets it also clears it.
                        isBookmarkSync = false;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            NovelEpubTTSViewActivity activity = weakReferenceActivity.get();
            // Runs on the main thread, so the activity's list is replaced there from the rewritten
            // preferences.
            if (activity != null) activity.bookMarkDataLists = activity.getBookMarkData();
        }
    }

    /**
     * Writes the resume record to the files directory as novelIdx-volumeNum- Inherit.ser, so novel
     * 12, volume 3 gives "12-3- Inherit.ser". Each volume has one file, which every pause
     * overwrites. getBookInherit and deleteBookInherit build the same name, so the three have to
     * change together.
     */
    private void saveBookInherit(BookMarkData bookInherit) {
        if (BuildConfig.LOGING)
            LogUtil.d("saveBookInherit() bookInherit = " + bookInherit);
        if (bookInherit == null)
            return;

        String fileStoragePath = getFilesDir().getAbsolutePath();
        File bookFile = new File(fileStoragePath + "/" + novelResMessage.getNovelIdx() + "-" + novelResMessage.getVolumeNum() + "- Inherit" + ".ser");
        try {
            FileOutputStream fileOut =
                    new FileOutputStream(bookFile);
            BufferedOutputStream buffer = new BufferedOutputStream(fileOut);
            ObjectOutputStream out = new ObjectOutputStream(buffer);
            out.writeObject(bookInherit);
            out.close();
        } catch (IOException i) {
            LogUtil.e(i);
        }
    }

    private BookMarkData bookInherit;

    /**
     * Sets bookInherit to the stored record, or to null when the file does not exist. If
     * deserializing fails after the stream is opened, bookInherit is left as an empty BookMarkData
     * instead of null.
     */
    private void getBookInherit() {
        if (bookInherit != null) {
            bookInherit = new BookMarkData();
        }
        String fileStoragePath = getFilesDir().getAbsolutePath();
        File bookFile = new File(fileStoragePath + "/" + novelResMessage.getNovelIdx() + "-" + novelResMessage.getVolumeNum() + "- Inherit" + ".ser");
        if (bookFile.exists()) {
            try {
                FileInputStream fileIn = new FileInputStream(bookFile);
                BufferedInputStream buffer = new BufferedInputStream(fileIn);
                ObjectInputStream objectIn = new ObjectInputStream(buffer);
                bookInherit = new BookMarkData();
                bookInherit = (BookMarkData) objectIn.readObject();

                objectIn.close();
            } catch (Exception ie) {
                LogUtil.e(ie);
            }
        } else {
            bookInherit = null;
        }
    }

    /**
     * Deletes this volume's resume file. With no volume info loaded there is no name to build, so
     * it returns.
     */
    public void deleteBookInherit() {
        if (BuildConfig.LOGING)
            LogUtil.d("deleteBookInherit()");
        if (novelResMessage == null)
            return;

        String fileStoragePath = getFilesDir().getAbsolutePath();
        File bookFile = new File(fileStoragePath + "/" + novelResMessage.getNovelIdx() + "-" + novelResMessage.getVolumeNum() + "- Inherit" + ".ser");
        if (bookFile.exists()) {
            bookFile.delete();
        }
    }

    public String getTasterYn() {
        return tasterYn;
    }

    public void setTasterYn(String tasterYn) {
        this.tasterYn = tasterYn;
    }

    /**
     * Offers to start from the beginning or to resume. Starting over sets the list to row 0 or
     * loads the web view with a null chapter. Resuming uses the saved row, or for EPUB parses the
     * record's text as the chapter URI and uses its scroll offset.
     */
    private void dialogTwoButtonInherit() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView alertTitle = AndroidUtil.getAlertTitleView(this, null);

        if (alertTitle != null) {
            alertDialog.setCustomTitle(alertTitle);
        } else {

            alertDialog.setTitle(getString(R.string.dialog_default_title_text));
        }

        alertDialog.setMessage(getString(R.string.message_inherit_content)).setCancelable(true).setPositiveButton(getString(R.string.message_first), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!isEpub) {
                    menuView.setProgress(0);
                    setBottomHiddenView();
                } else {
                    epubWebView.loadChapter(null);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.message_inherit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!isEpub) {
                    try {
                        // If the saved row cannot be read or applied, the reader starts from row
                        // 0.
                        int currentPost = bookInherit.getPageNum();
                        menuView.setProgress(currentPost);
                        setBottomHiddenView();
                    } catch (Exception e) {
                        menuView.setProgress(0);
                        setBottomHiddenView();
                    }
                } else {
                    LogUtil.d("bookInherit.toString() = " + bookInherit.toString());
                    Uri uri = Uri.parse(bookInherit.getPageFirstText());
                    float scrollY = bookInherit.getEpubMoveY();
                    epubWebView.loadChapter(uri, scrollY);
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Always returns a list, empty when nothing is stored. Each stored object is cast to
     * BookMarkData.
     */
    private ArrayList<BookMarkData> getBookMarkData() {
        ArrayList<BookMarkData> bookMarkList = new ArrayList<>();
        ArrayList<Object> savedBookmark = StringUtils.getArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark");
        if (savedBookmark != null && savedBookmark.size() > 0) {
            for (int i = 0; i < savedBookmark.size(); i++) {
                bookMarkList.add((BookMarkData) savedBookmark.get(i));
            }
        }
        return bookMarkList;
    }


    public int getTasterPage() {
        return tasterPage;
    }

    public void setTasterPage(int tasterPage) {
        this.tasterPage = tasterPage;
    }

    /**
     * For text, a value of "1" allows 15 percent of the lines and any other value 2 percent. With
     * 200 lines that gives row 30 or row 4, and the integer division rounds down. For EPUB the
     * value is taken as a number as it stands, and an empty value gives 0.
     */
    private int getTasterPageNumfromPersent(String tasterPageNum) {
        int currentPosition = 0;
        double persent;
        if (!isEpub) {
            if (tasterPageNum.equals("1")) {
                persent = 15;
            } else {
                persent = 2;
            }

            // The percentage is converted to an int before multiplying, then divided by 100.
            currentPosition = ((novelTextLists.size() * (int) persent) / 100);
        } else {
            currentPosition = TextUtils.isEmpty(tasterPageNum) ? 0 : Integer.valueOf(tasterPageNum);
        }

        return currentPosition;
    }

    public NovelResMessage getNovelResMessage() {
        return novelResMessage;
    }

    /**
     * Row (text) or chapter number (EPUB) where a preview stops. setTextContents works it out from
     * the volume's taster value.
     */
    private int tasterPage;                         // 이 회차 테스터 페이지
    /**
     * "Y" marks a preview, "N" a full read and "U" hides the bookmark list button. apiDataSetting
     * sets it from the intent, and a purchase can change it to "N".
     */
    private String tasterYn;                        // 이 회차 테스트 보기인지의 여부

    public void setNovelResMessage(NovelResMessage novelResMessage) {
        this.novelResMessage = novelResMessage;
    }

    /**
     * Handles the list's scroll events: seek bar progress, line snapping in scroll mode, start and
     * end detection, the preview limit and the bookmark icon.
     */
    private class NovelScrollFling implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                LogUtil.d("SCROLL_STATE_FLING");
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                LogUtil.d("SCROLL_STATE_IDLE");
                if (menuView != null) {
                    // When scrolling stops, the seek bar shows the first visible row.
                    menuView.setProgress(view.getFirstVisiblePosition());
                    // 스크롤 방식인 경우 줄 단위로 딱 맞게 스크롤 조정 처리
                    if (ZzangApp.getNovelControlTypeScrollYN(NovelEpubTTSViewActivity.this).equalsIgnoreCase("Y")) {
                        TextView firstText = (TextView) ((LinearLayout) listviewNovel.getChildAt((0))).getChildAt(0);
                        int moveY = 0;
                        if (Math.abs(listviewNovel.getChildAt(0).getTop()) > 0) {
                            int lineCnt = firstText.getLineCount();
                            for (int i = 0; i < lineCnt; i++) {
                                // In scroll mode the first row snaps to a whole line. A line more
                                // than half visible is shown in full, and one less than half
                                // visible is hidden.
                                int lineDiv = (firstText.getLayout().getLineBottom(i) - firstText.getLayout().getLineTop(i)) / 2;
                                // With the row's top at -110 and a line from 100 to 150, 150 >
                                // 135, so the row moves to -100 and the line shows. At -130, 150
                                // is not above 155, so the next line's test applies and the row
                                // moves to -150.
                                if (firstText.getLayout().getLineBottom(i) > (Math.abs(listviewNovel.getChildAt(0).getTop()) + lineDiv)) {
                                    moveY = firstText.getLayout().getLineTop(i);
                                    break;
                                } else {
                                    moveY = firstText.getLayout().getLineBottom(i);
                                }
                            }
                        }
                        listviewNovel.setSelectionFromTop(listviewNovel.getFirstVisiblePosition(), -moveY);
                    }
                }

                final int FIRST = 0;
                // Coming to rest at row 0 only shows the guide. Coming to rest with the last row
                // visible runs the end-of-text action and moves the seek bar to the end.
                if (view.getFirstVisiblePosition() == FIRST) {
                    LogUtil.d("스크롤 위에 도달했다...이전 페이지 요청.. ");
                    callStartPageDialog();
                } else {
                    final int LAST = novelTextLists.size() - 1;
                    int firstVisibleListViewPosition = view.getLastVisiblePosition();
                    if (firstVisibleListViewPosition == LAST) {
                        LogUtil.d("스크롤 아래 도달 했다..다음 페이지 요청.");
                        inspectYNToAction();
                        if (menuView != null) {
                            menuView.setProgress(view.getLastVisiblePosition());
                        }
                    }
                }
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                LogUtil.d("SCROLL_STATE_TOUCH_SCROLL");
            }
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((novelResMessage != null && tasterYn != null) && tasterYn.equalsIgnoreCase("Y")) {
                // A preview that scrolls to tasterPage opens the purchase dialog on every scroll
                // event until it leaves that range.
                if ((getTasterPage() <= listviewNovel.getFirstVisiblePosition())) {
                    callTasterPaymentDialog();
                    return;
                }
            }
            if (totalItemCount > 0) {
                if (visibleItemCount > 0) {
                    // isSeekbarPageMove lets one scroll event after a page move update the seek
                    // bar. The flag is then cleared until the next move sets it.
                    if (menuView != null && isSeekbarPageMove) {
                        isSeekbarPageMove = false;
                        menuView.setProgress(firstVisibleItem);
                    }
                }
            }

            if (view.getLastVisiblePosition() > -1 && bookMarkDataLists.size() > 0) {
                for (int i = 0; i < bookMarkDataLists.size(); i++) {
                    // The icon is turned on when a bookmark of this novel and volume lies between
                    // the first visible row (included) and the last visible row (excluded).
                    // Otherwise it is switched off as the loop goes on.
                    if (bookMarkDataLists.get(i).getNovelIdx().equals(novelResMessage.getNovelIdx()) && bookMarkDataLists.get(i).getNovelVidx().equalsIgnoreCase(novelResMessage.getVolumeIdx()) && (bookMarkDataLists.get(i).getPageNum() >= view.getFirstVisiblePosition()) && (bookMarkDataLists.get(i).getPageNum() < view.getLastVisiblePosition())) {
                        titleView.setBookMarkIconOnOff(true);
                        break;
                    } else {
                        titleView.setBookMarkIconOnOff(false);
                    }
                }
            }
        }
    }

    private AbsListView.OnScrollListener novelScrollListener = new NovelScrollFling();

    /*
     **** 유저 가이드 화면 노출
     */

    public void showUserGuide(boolean isBar) {
        try {
            userGuideHandler.removeCallbacksAndMessages(null);
            layoutScrollGuid.setVisibility(View.VISIBLE);
            layoutLeftGuid.setVisibility(View.GONE);
            // 세로 화면이고 페이지 방식인 경우
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("N"))
                {
                    layoutScrollGuid.setVisibility(View.GONE);
                    layoutLeftGuid.setVisibility(View.VISIBLE);
                }
            }
            layoutUserGuide.setVisibility(View.VISIBLE);
            userGuideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutUserGuide.setVisibility(View.GONE);
                    if (isBar) {
                        hiddenTitleBarAndMenuBarAnimaiton();
                    }
                }
            }, 2000);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Used only for the guide's delayed hide, so removeCallbacksAndMessages(null) affects nothing
     * else.
     */
    private Handler userGuideHandler = new Handler();

	/* 노블 다운로드 처리*/
    private String fileUrl = "";

	/**
	 * Downloads fileUrl and saves it through writeResponseBodyToDisk. isInit says whether
	 * setTextContents should follow through the handler, which textGetBackground's worker path
	 * needs and the purchase path does not.
	 */
	private void downloadNovel(String fileUrl, boolean isInit) {
        if (AndroidUtil.getNetworkState(NovelEpubTTSViewActivity.this) != NetworkInfo.State.UNKNOWN) {
            Uri uri = Uri.parse(fileUrl);
            String baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
            String paramUrl = fileUrl.substring(baseUrl.length());

            LogUtil.d("baseUrl = " + baseUrl);
            LogUtil.d("restUrl = " + paramUrl);

            RetrofitNetworkManager.close();
            Call<ResponseBody> call = RetrofitNetworkManager.getInstance(baseUrl, false).requestDownloadFileNovel(paramUrl);

            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Unsuccessful HTTP codes and failed writes are thrown into the catch,
                        // which sends them to onFailure so the partial file is deleted and the
                        // viewer closes.
                        if (!response.isSuccessful()) {
                            throw new Exception("server contact failed");
                        }

                        LogUtil.d(TAG, "server contacted and has file");
                        boolean writtenToDisk = writeResponseBodyToDisk(response.body());

                        LogUtil.d(TAG, "file download was a success? " + writtenToDisk);

                        if (!writtenToDisk)
                            throw new Exception("파일 저장 오류");

                        if (isInit) {
                            novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_SET_TEXT_CONTENTS);
                        }

                        LoadingDialog.hide();
                    } catch (Throwable e) {
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadingDialog.hide();

                    // Any partly written file is removed before the dialog, so a broken file is
                    // not opened the next time.
                    deleteNovelFile(localFilePath);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NovelEpubTTSViewActivity.this);
                    TextView alertTitle = AndroidUtil.getAlertTitleView(NovelEpubTTSViewActivity.this, null);

                    if (alertTitle != null) {
                        alertDialog.setCustomTitle(alertTitle);
                    } else {

                        alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                    }

                    alertDialog.setMessage(getString(R.string.dialog_novel_downfile_fail)).setCancelable(false).setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            });
        } else {
            LoadingDialog.hide();
            // This branch can run on the textGetBackground worker thread, so the dialog is posted
            // to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NovelEpubTTSViewActivity.this);
                    TextView alertTitle = AndroidUtil.getAlertTitleView(NovelEpubTTSViewActivity.this, null);

                    if (alertTitle != null) {
                        alertDialog.setCustomTitle(alertTitle);
                    } else {

                        alertDialog.setTitle(getString(R.string.dialog_default_title_text));
                    }

                    alertDialog.setMessage(R.string.dialog_network_fail);
                    alertDialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Saves the body to localFilePath and returns whether that worked. Plain text is read as
     * EUC-KR into novelTextLists. EPUB is copied as raw bytes.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            LogUtil.d("localFileDirectoryPath = " + localFileDirectoryPath);
            File localFileDirectory = new File(localFileDirectoryPath);
            // The novel's directory is created when missing, so the file stream below can open.
            if (!localFileDirectory.isDirectory()) {
                (new File(localFileDirectoryPath)).mkdirs();
            }

            InputStream in = null;

            FileOutputStream fop = null;

            try {
                byte[] fileReader = new byte[4096];

                in = body.byteStream();

                File localFile = new File(localFilePath);
                if (!isEpub) {
                    novelTextLists = new ArrayList<String>();
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufReader.readLine()) != null) {
                        novelTextLists.add(line);
                        stringBuilder.append(line).append("\n");
                    }
                    bufReader.close();

                    // Only full reads are written, and only when the file does not exist yet. The
                    // whole text is encrypted as one string. Preview text is kept in memory and
                    // never stored.
                    if (tasterYn.equalsIgnoreCase("N") && !localFile.exists()) {
                        try {
                            StringEncrypter stringEncrypter = new StringEncrypter(getString(R.string.security_key), getString(R.string.security_iv));
                            fop = new FileOutputStream(localFile);
                            // 파일을 암호화해서 로컬에 저장합니다
                            fop.write(stringEncrypter.encrypt(stringBuilder.toString()).getBytes());
                            fop.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new IOException(e.toString());
                        }
                    }
                } else {
                    fop = new FileOutputStream(localFile);

                    // EPUB bytes are copied in 4096-byte chunks until read returns -1.
                    while (true) {
                        int read = in.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        fop.write(fileReader, 0, read);
                    }

                    fop.flush();
                }


                // The download report is sent only after a successful write.
                novleDownloadApi();
                return true;
            } catch (IOException e) {
                // An I/O error deletes whatever was written and reports failure to the caller.
                deleteNovelFile(localFilePath);
                return false;
            } finally {
                if (in != null) {
                    in.close();
                }

                if (fop != null) {
                    fop.close();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            deleteNovelFile(localFilePath);
            return false;
        }
    }

    /**
     * Returns the MIME type for the URL's extension, or null when there is no extension or no
     * known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With base /r/ZZang,
     * /r/ZZang/12/v.txt passes, /r/ZZangX/v.txt fails thanks to the separator, and /r/ZZang/../x
     * resolves outside and fails. An I/O error counts as outside.
     */
    private boolean isInLocalFolder(String path) {
        try {
            String base = new File(localRootPath, localFolderName).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Deletes the file if it exists. Every error, including a null path, is only logged.
     */
    private void deleteNovelFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Gets the volume's content ready. After a preview purchase this runs on the main thread: the
     * file is copied or downloaded when missing, then init runs without waiting for the download.
     * Every other load uses a worker thread that reads, copies or downloads the file and then
     * posts MSG_WHAT_SET_TEXT_CONTENTS.
     */
    public void textGetBackground() {
        LoadingDialog.show(this, true);

        if (isShowTasterPassDialog) {
            File file = new File(localFilePath);
            if (!file.exists()) {
                long usageFreeCapacity = 0;
                if (ZzangApp.isInternalStorageMode()) {
                    usageFreeCapacity = FileUtil.formatMegaByteSize(FileUtil.getAvailableInternalMemorySize(NovelEpubTTSViewActivity.this));
                } else {
                    usageFreeCapacity = FileUtil.formatMegaByteSize(FileUtil.getAvailableExternalMemorySize(NovelEpubTTSViewActivity.this));
                }
                LogUtil.d("가용 저장공간 = " + usageFreeCapacity);
                // Below 50, in the units formatMegaByteSize returns, the load stops with a dialog.
                // On Android 7.1 and later it opens the system's storage management screen, and
                // the viewer closes.
                if (usageFreeCapacity < 50L) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LoadingDialog.hide();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)//안드로이드 7.1누가
                                    {
                                        Intent storageIntent = new Intent();
                                        storageIntent.setAction("android.os.storage.action.MANAGE_STORAGE");
                                        startActivity(storageIntent);
                                    }
                                    finish();
                                }
                            }).show();
                    return;
                }

                // 외부 저장소 파일 복사
                if (ZzangApp.isExternalStorageLegacy())
                {
                    // On legacy external storage, a copy already at the external path is copied
                    // into localFileDirectoryPath, and download is skipped when that works.
                    String strPath = Environment.getExternalStorageDirectory().getPath() + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/";
                    String from = "";
                    if (!isEpub)
                        from = novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                    else {
                        from = novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
                    }
                    boolean copyResult = FileUtil.copyFileChannel(strPath, localFileDirectoryPath, from);
                    LogUtil.d("copyFileChannel() copyResult " + copyResult);

                    if (copyResult) {
                        init();
                        return;
                    }
                }

                // The download runs with isInit false, because init follows at once.
                downloadNovel(fileUrl, false);
            }
            init();
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(localFilePath);
                    if (file.exists()) {
                        if (!isEpub) {
                            // Only text needs reading here. EPUB files are opened by the web view
                            // in setTextContents.
                            getLocalText(localFilePath);
                        }
                        novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_SET_TEXT_CONTENTS);
                    } else {
                        long usageFreeCapacity = 0;
                        if (ZzangApp.isInternalStorageMode()) {
                            usageFreeCapacity = FileUtil.formatMegaByteSize(FileUtil.getAvailableInternalMemorySize(NovelEpubTTSViewActivity.this));
                        } else {
                            usageFreeCapacity = FileUtil.formatMegaByteSize(FileUtil.getAvailableExternalMemorySize(NovelEpubTTSViewActivity.this));
                        }
                        LogUtil.d("가용 저장공간 = " + usageFreeCapacity);
                        if (usageFreeCapacity < 50L) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NovelEpubTTSViewActivity.this);
                                    alertDialog.setMessage("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.")
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    LoadingDialog.hide();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)//안드로이드 7.1누가
                                                    {
                                                        Intent storageIntent = new Intent();
                                                        storageIntent.setAction("android.os.storage.action.MANAGE_STORAGE");
                                                        startActivity(storageIntent);
                                                    }
                                                    finish();
                                                }
                                            }).show();
                                }
                            });
                            return;
                        }

                        // 외부 저장소 파일 복사
                        if (ZzangApp.isExternalStorageLegacy())
                        {
                            String strPath = Environment.getExternalStorageDirectory().getPath() + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/";
                            String from = "";
                            if (!isEpub)
                                from = novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                            else {
                                from = novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
                            }
                            boolean copyResult = FileUtil.copyFileChannel(strPath, localFileDirectoryPath, from);
                            LogUtil.d("copyFileChannel() copyResult " + copyResult);

                            if (copyResult) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a successful copy the whole load runs again on the
                                        // main thread, and this time the file exists.
                                        textGetBackground();
                                    }
                                });
                                return;
                            }
                        }

                        // With isInit true, the download's response handler posts
                        // MSG_WHAT_SET_TEXT_CONTENTS itself.
                        downloadNovel(fileUrl, true);
                    }
                }
            })).start();
        }
    }

    /**
     * Called through the handler once content is ready. It works out tasterPage, then fills the
     * list or opens the EPUB and calls init. Empty text or a rejected EPUB path closes the viewer.
     */
    public void setTextContents() {
        tasterPage = getTasterPageNumfromPersent(novelResMessage.getTasterPage());
        if (!isEpub) {
            if (novelTextLists != null && novelTextLists.size() > 0) {
                ArrayList<String> list = novelListAdapter.getList();
                // The adapter's own list is refilled in place, so the adapter already set on the
                // ListView shows the new lines.
                list.clear();
                list.addAll(novelTextLists);

                novelListAdapter.notifyDataSetChanged();

                // 로컬 저장소의 북마크 동기화
                if ( firstValue && tasterYn.equalsIgnoreCase("N") ) {
                    // Bookmark sync runs only for the first full read in this activity. The list
                    // is passed as the task's first parameter.
                    new BookMarkSyncTask( this ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, list, null, null );
                }

                init();

                if ( TTSService.getInstance() != null ) {
                    // The lines go to TTSService, starting at row 0. Its highlight events then
                    // refer to these same row indexes.
                    TTSService.getInstance().createTTSPlayer( novelResMessage, novelTextLists, 0 );
                }
            } else {
                this.finish();
            }
        } else {
            if (localFilePath != null) {
                init();
                loadEpub(localFilePath, null);
            } else {
                this.finish();
            }
        }
        LoadingDialog.hide();
    }

    /**
     **** EPUB
     */
    private static final String CALLBACK_NAME_NETRESNOVELEPUBDATA = "netResNovelEpubData";

    /**
     * Null until init's EPUB branch creates it. Methods used only for EPUB dereference it without
     * checks.
     */
    private EpubWebView epubWebView;

    private EpubWebView createView() {
        return new EpubWebView30(this);
    }

    public void handlerActionTitleBarAndMenuBarAnimation() {
        if (titleView.getVisibility() == View.VISIBLE) {
            setTitleBarAndMenuBarAnimation(true);
        } else {
            setTitleBarAndMenuBarAnimation(false);
        }
    }

    /**
     * Updates the bookmark icon for the new position, then the seek bar and its percentage text.
     */
    public void handlerActionEpubSeekBar(int progress) {
        epubWebView.setBookMark(titleView);
        setSeekBarPosition(progress);
    }

    /**
     * Center taps and scroll progress are passed through novelEpubViewHandler as messages. The
     * temporary load page and the finished-loading event change views directly.
     */
    private EpubViewerEvent eventEpubViewer = new EpubViewerEvent() {
        @Override
        public void onClickCenterLayout() {
            novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_TOGGLE_TITLE_N_SUBMENU);
        }

        @Override
        public void onLoadingFinished() {
            setBookInfomationInUI();
        }

        @Override
        public void onScrollChanged(int progress) {
            novelEpubViewHandler.sendMessage(novelEpubViewHandler.obtainMessage(MSG_WHAT_SET_SEEKBAR_PROGRESS, progress, 0));
        }

        @Override
        public void onTempLoadPageShow() {
            layoutEpubTempLoad.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTempLoadPageHiden() {
            layoutEpubTempLoad.setVisibility(View.GONE);
        }
    };

    /**
     * When the book cannot scroll, the seek bar is fixed at 100 and disabled. Otherwise it starts
     * at 0 and is enabled. Then the chapter label and bookmark icon are refreshed.
     */
    private void setBookInfomationInUI() {
        LogUtil.d( "setBookInfomationInUI::mBook = " + epubWebView.getBook() );
        if (epubWebView.getBook() == null)
            return;

        if (epubWebView.ismScrollNone()) {
            menuView.setMax(100);
            menuView.setProgress(100);
            menuView.setSeekbarEnabled(false);
            menuView.setTextNovelPersent();
        } else {
            menuView.setMax(100);
            menuView.setProgress(0);
            menuView.setTextNovelPersent();
            menuView.setSeekbarEnabled(true);
        }
        setEpubChapter();
        epubWebView.setBookMark(titleView);

    }

    private void setEpubChapter() {
        int totalChapterCount = epubWebView.getBook().getmSpine().size();
        Uri uri = epubWebView.getCurrentResourceUri();
        int currentChapterIndex = epubWebView.getBook().getIndexResource(uri);
        if (tasterYn.equalsIgnoreCase("Y")) {
            // A preview shows tasterPage + 1 as its chapter total, so a tasterPage of 2 shows 3
            // chapters. A full read shows the spine size.
            menuView.setEpubChapter(currentChapterIndex, getTasterPage() + 1, epubWebView.getBook().getCurrentCharterName(uri.toString()));
        } else {
            menuView.setEpubChapter(currentChapterIndex, totalChapterCount, epubWebView.getBook().getCurrentCharterName(uri.toString()));
        }
        LogUtil.d("setBookInfomationInUI::currentChapterIndex = " + currentChapterIndex + "//totalChapterCount = " + totalChapterCount + ", epubWebView.ismScrollNone() = " + epubWebView.ismScrollNone());
    }

    /**
     * Opens the file as the book, then loads the chapter for uri. setTextContents passes null, the
     * same value dialogTwoButtonInherit uses to start from the beginning.
     */
    private void loadEpub(String fileUrl, Uri uri) {
        try {
            epubWebView.setBook(fileUrl);
            epubWebView.loadChapter(uri);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void setSeekBarPosition(int position) {
        menuView.setProgress(position);
        menuView.setTextNovelPersent();
    }

    public void increaseTextSize(int textSize) {
        epubWebView.increaseTextSize(textSize);
    }

    public void decreaseTextSize(int textSize) {
        epubWebView.decreaseTextSize(textSize);
    }

    private void startEpubIndexActivity() {
        Intent intent = new Intent(NovelEpubTTSViewActivity.this, EpubViewerIndexActivity.class);
        // The index screen gets the book's navigation data and the current chapter URI, and
        // returns the chosen chapter through onActivityResult.
        intent.putExtra("ARRAY_NAVIPOINT", epubWebView.getBook().getIndexData());
        intent.putExtra("CURRENT_CHAPTER_URI", epubWebView.getCurrentResourceUri().toString());
        startActivityForResult(intent, REQUEST_CODE_EPUB_VIEWER_INDEX);
    }

    /**
     **** EPUB
     */


    private void goMainActivityInit() {
        try {
            Intent intent = new Intent(this, ZzangMainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_GO_MAIN", true);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Deletes every entry in the app's data directory (the parent of the cache directory) except
     * "files", so resume records and other files stored under the files directory stay.
     */
    public static void clearApplicationData(Context context) {

        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();

            for (String s : children) {
                if (!s.equals("files")) {
                    deleteDir(new File(appDir, s));
                    LogUtil.d("test", "File /data/data/" + context.getPackageName() + "/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Deletes children depth first and stops at the first one that cannot be deleted, returning
     * false. A plain file is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

}
