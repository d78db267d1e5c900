/*
 * Shows one volume of a novel, either as a scrolling list of text lines or as an EPUB inside a web
 * view. Startup reads intent extras and preferences and builds the request data. It then loads the
 * volume's metadata from the server or from the local library database. Both paths set isEpub,
 * fileUrl and localFilePath and call textGetBackground, which reads the local file or downloads
 * it, then reaches setTextContents and init on the main thread through NovelEpubViewHandler. Text
 * pages are turned by hand, with two mask views hiding half-cut lines, while EPUB paging is handed
 * to EpubWebView30, whose events come back through eventEpubViewer. Volume changes go through a
 * payment request and a fresh metadata load; resume points are kept in a serialized file, and text
 * bookmarks are kept in a shared-preferences list.
 */
package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.app.AlertDialog;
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
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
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
import io.reactivex.disposables.Disposable;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements four listener interfaces, so the title bar, the bottom menu, the tap-aware list and
 * the previous/next dialog all call back into this activity, which owns all viewer state.
 */
public class NovelEpubViewActivity extends AppCompatActivity implements OnTitleViewListener
																		,NovelMenuView.OnNovelMenuViewListener
																		,NovelScrollFlingListView.OnNovelScrollFlingListViewListener
																		,DialogPreNext.OnDialogEndListener {

	public static final String TAG = NovelEpubViewActivity.class.getSimpleName();
    /**
     * Request code for the review screen; onActivityResult copies the returned review count and
     * star value into novelResMessage and dialogPreNext.
     */
    public static final int ACTIVITY_RESULT_CODE_REVIEW            	 			= 2;                //리뷰작성 코드
    /**
     * Request code for the EPUB index screen; its result carries only a chapter resource name
     * under INTENT_KEY_STR_MOVE_CHAPTER_URI.
     */
    public static final int REQUEST_CODE_EPUB_VIEWER_INDEX                      = 0;                //목차 IntentCode
    /**
     * Request code for the EPUB bookmark screen; its result carries a chapter resource name plus a
     * float scroll offset under INTENT_KEY_INT_MOVE_CHAPTER_SCROLL_Y.
     */
    public static final int REQUEST_CODE_EPUB_VIEWER_BOOKMARK                   = 1;                //북마크 IntentCode
    public static final String INTENT_KEY_STR_MOVE_CHAPTER_URI                  = "MOVE_CHAPTER";
    public static final String INTENT_KEY_INT_MOVE_CHAPTER_SCROLL_Y             = "CHAPTER_SCROLL_Y";
    
    public static final Double NOVEL_ROW_OFFSET_HEIGHT							= 6.0;

    /**
     * Message codes handled by NovelEpubViewHandler; 40001 and 40002 take the same branch and both
     * toggle the title and menu bars.
     */
    private static final int MSG_WHAT_TOGGLE_TITLE_N_SUBMENU                	= 40001;
	private static final int MSG_WHAT_HIDE_USER_KEY_MENUAL_LAYOUT           	= 40002;
	private static final int MSG_WHAT_SET_SEEKBAR_PROGRESS                  	= 40003;
	/**
	 * Sent from background threads and download callbacks so that setTextContents always runs on
	 * the handler's thread.
	 */
	private static final int MSG_WHAT_SET_TEXT_CONTENTS                     	= 50001;

	
    /**
     * Static list filled by getBookMarkItemsState from the older per-volume bookmark file and read
     * by BookMarkSyncTask on a background thread; it is shared by every instance of this activity.
     */
    private static ArrayList<BookMarkData> tmpBookmark			= new ArrayList<>();            //마이그레이션 된 데이터
    /**
     * True only while BookMarkSyncTask rewrites the preference list; while it is set,
     * onClickTitleViewBookMarkCall refuses to open the text bookmark list.
     */
    private static boolean isBookmarkSync                       = false;

    private LinearLayout layoutWebView = null;
    public ZzangNovelViewResMessage zzangViewResMessage = null;                                    //작품상세 홈에서 Intent 받아오는 변수
    /**
     * Metadata of the volume on screen, replaced on every server or database load; most of the
     * methods below read its indexes, prices and neighbour volume fields.
     */
    private NovelResMessage novelResMessage 					= null;                //API 결과 Data
    private PaymentResMessage paymentResMessage					= null;
    /**
     * Resume point read by getBookInherit; null when no resume file exists for the current novel
     * and volume number.
     */
    private BookMarkData bookInherit;
	/**
	 * When "Y", init disables both volume buttons and inspectYNToAction shows an end-of-page
	 * dialog instead of moving on.
	 */
	private String inspectyn = "N";
    /**
     * Set by apiChargeInfoThread before a previous or next volume is paid for, so init offers the
     * resume dialog on that load as well, not only on the first one; init clears it again.
     */
    private boolean isNextPreVolume 							= false;                                //이전화, 다음화 구분
    /**
     * Every decoded line of the text volume; the adapter holds its own list, which is either a
     * copy of all these lines or only the first tasterPage of them.
     */
    private ArrayList<String> novelTextLists;                                                      //텍스트화 novel 내용
    /**
     * Root folder chosen in onCreate; localFilePath and localFileDirectoryPath are built from it
     * once metadata arrives.
     */
    private String localRootPath;
    private String localFilePath;                                                                    //파일 경로
    private String localFileDirectoryPath;                                                                 //파일 경로
    private String localFolderName = "ZZang";       //로컬 파일 폴더명
    private String fileUrl = "";                                                                     //파일 URL
    private String freerecommend = "N";                                                                //홈에서 무료 권수 꺼내온 값
	private DialogPreNext dialogPreNext;                                                           // 보유머니, 소장정보 적용 다이얼로그
	/**
	 * True until the first init shows the user guide; setTextContents also uses it to start
	 * bookmark migration only on the first load.
	 */
	private boolean firstValue = true;
	private NovelListAdapter novelListAdapter;                                                     //BaseAdapter
	/**
	 * Its first and second values are cast to String and sent as uuid and phoneinfo in the view
	 * and download-complete requests.
	 */
	private Pair phoneDeviceInfo;
    /**
     * Text-mode bookmarks for all novels, kept in the same order as the preference key
     * "SharedPreferences_key_Novel_BookMark" and held to at most 50 entries when adding.
     */
    private ArrayList<BookMarkData> bookMarkDataLists;
	/**
	 * One-shot flag: the next onScroll with laid-out rows copies the first visible position into
	 * the seek bar and clears it.
	 */
	private boolean isSeekbarPageMove = true;
	/**
	 * Guards goPreVolume and goNextVolume against repeat taps; cleared on entry, restored 200 ms
	 * later, and also restored when a previous/next metadata response arrives.
	 */
	private boolean isDoubleClick = true;
	/**
	 * Number of lines a text volume may show while tasterYn is "Y", or the raw server value for an
	 * EPUB, as computed by getTasterPageNumfromPersent.
	 */
	private int tasterPage;                                                                          //무료권수 페이지
	private String tasterYn;                                                                        // 무료미리보기 설정 값
	/**
	 * Set when the user confirms leaving tasterYn "Y"; a successful payment then switches tasterYn
	 * to "N", and textGetBackground and init take their reuse branches instead of a full reload.
	 */
	private boolean isShowTasterPassDialog = false;
	/**
	 * When false, onKeyDown swallows volume keys without turning pages.
	 */
	private boolean isVolumYN = true;
    private NovelInfoReqData novelInfoReqData;
	private boolean isEpub = false;
	/**
	 * Set for 500 ms after hiddenTitleBarAndMenuBarAnimaiton starts a hide, so one
	 * setTitleBarAndMenuBarAnimation call in that window is dropped instead of fighting the
	 * running animation.
	 */
	private boolean isHiddenAction = false;
    /**
     * False until the view log request has ended; onBackPressed sends the log on the first press
     * and only closes once this turns true.
     */
    boolean isViewLogNetwork = false;  // 네트워크 열람기록 성공 여부
    /**
     * Throttle for scroll-mode users at the end of the text; see inspectYNToAction for the 10
     * second window.
     */
    boolean isNextMoveDelay = true;
    /**
     * Line index passed in by the caller; -1 means no bookmark jump, and init resets it to -1
     * after jumping once.
     */
    private int bookmarkPageNum;

	//Layout
	private RelativeLayout layoutWebViewTop;
	/**
	 * Two overlay masks over the list; setTopHiddenView and setBottomHiddenView size them to cover
	 * the part of a line that is cut off at the page edge.
	 */
	private RelativeLayout layoutWebViewBottom;

	//View
    private EpubWebView epubWebView;
    private NovelTitleView titleView;                //상단 타이틀 바
    private NovelMenuView menuView;                  //하단 메뉴 바
    private NovelEpubViewHandler novelEpubViewHandler;

	//rxjava
	private CompositeDisposable compositeDisposable = new CompositeDisposable(); //rxjava

	//new user guide
	private RelativeLayout layoutUserGuide;
	private LinearLayout layoutLeftGuid;
	private LinearLayout layoutScrollGuid;
	/**
	 * Shown and hidden only through the EPUB viewer's temp-load events.
	 */
	private RelativeLayout layoutEpubTempLoad;

	//bookmark anchor
	private Uri bookMarkResourceUri;
	/**
	 * Chapter and offset picked on the index or bookmark screen; init loads them if they are
	 * already set when it runs, then clears both.
	 */
	private float bookMarkScrollY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE makes the window content excluded from screenshots and shown blank in the
		// recent-apps list.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_novel_epub_view);

		////폴더 설정
		this.localFolderName = ZzangApp.getFileFolder(this);

		//변수설정
		int textSize = 16;    //저장된 값이 없으면 기본 글자 크기
        // The text size preference is stored as a string; when it is empty the size stays 16, and
        // a non-numeric value would throw out of onCreate through Integer.valueOf.
        if (!TextUtils.isEmpty(StringUtils.getAppPreferences(this, "SharedPreferences_key_Novel_TextSize"))) {
            textSize = Integer.valueOf(StringUtils.getAppPreferences(this, "SharedPreferences_key_Novel_TextSize"));
        }

		// Only an explicit "N" turns volume-key paging off; an empty preference keeps the default
		// true.
		String isVolum = StringUtils.getAppPreferences(this, "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN");
		if (!TextUtils.isEmpty(isVolum) && isVolum.equalsIgnoreCase("N")) {
			this.isVolumYN = false;
		}

		//보낸 INTENT 받는처리
		Intent intent = getIntent();
        // apiDataSetting and startAction dereference this extra, so the caller must always send
        // "zzangViewResMessage".
        this.zzangViewResMessage = (ZzangNovelViewResMessage) intent.getSerializableExtra("zzangViewResMessage");

		// Missing optional extras fall back to "N" so later equalsIgnoreCase calls on these two
		// fields never see null.
		this.freerecommend = intent.getStringExtra("freerecommend");
		if(TextUtils.isEmpty(this.freerecommend)) this.freerecommend = "N";

		this.inspectyn = intent.getStringExtra("INTENT_INSPECTYN");
		if(TextUtils.isEmpty(inspectyn)) this.inspectyn = "N";

		// A missing extra gives -1, which init treats as no bookmark jump.
		this.bookmarkPageNum = intent.getIntExtra("bookmarkPageNum", -1);

		//phone정보
		this.phoneDeviceInfo = ZzangApp.getPhoneDeviceInfo(this);

		this.isSeekbarPageMove = true;
		// Created on the main thread here, before any background thread can post
		// MSG_WHAT_SET_TEXT_CONTENTS to it.
		this.novelEpubViewHandler = new NovelEpubViewHandler(this);
		this.listviewNovel	= (NovelScrollFlingListView) findViewById(R.id.listview_novel);
        this.listviewNovel.setDivider(null); // divider 제거함.
		this.listviewNovel.setOnTapListener(this);
		// The scroll listener drives the seek bar, the bookmark icon, scroll-mode line snapping
		// and the start/end-of-text actions.
		this.listviewNovel.setOnScrollListener(this.novelScrollListener);
		// The adapter starts with an empty list; setTextContents clears and refills that same
		// list, so it must not be replaced.
		this.novelListAdapter = new NovelListAdapter(this, R.layout.row_novel_list, new ArrayList<String>());
		this.novelListAdapter.setTextSize(textSize);//하단 글자크기 기본 설정
		this.listviewNovel.setAdapter(this.novelListAdapter);

		this.layoutWebViewTop		= (RelativeLayout) findViewById(R.id.layout_top_hidden);
		this.layoutWebViewBottom	= (RelativeLayout) findViewById(R.id.layout_bottom_hidden);
		this.layoutWebView = (LinearLayout) findViewById(R.id.layout_epub_webviewe);


		this.layoutEpubTempLoad = (RelativeLayout)findViewById(R.id.layout_epub_temp_load);

		//상단 bar 설정
		this.titleView = (NovelTitleView) findViewById(R.id.titleview);
		this.titleView.setOnTitleViewListener(this);
		// Both bars start hidden; init shows them on the first load and the user guide timer hides
		// them again.
		this.titleView.setVisibility(View.GONE); // 항상 닫는다.

		//하단 menu bar 설정
		this.menuView = (NovelMenuView) findViewById(R.id.menuview);
		this.menuView.setOnMenuViewListener(this);
		this.menuView.setVisibility(View.GONE); // 항상 닫는다.

		//user guid view
		this.layoutUserGuide = (RelativeLayout)findViewById(R.id.layout_user_guide);
		this.layoutUserGuide.setVisibility(View.GONE); // 항상 닫는다.
		this.layoutLeftGuid = (LinearLayout)findViewById(R.id.layout_left_guid);
		this.layoutScrollGuid = (LinearLayout)findViewById(R.id.layout_scroll_guid);

        //API 데이터 설정
		this.apiDataSetting(savedInstanceState);

		//결제 다이얼로그
		this.dialogPreNext = new DialogPreNext(this);
		// Set before startAction can finish, because the volume-move paths call
		// dialogPreNext.isShowing.
		this.dialogPreNext.setOnListener(this);

        // 내부 저장 모드와 외부 저장 모드
        if(ZzangApp.isInternalStorageMode()) {
            // Internal mode keeps files under the app's files directory; otherwise they go to the
            // shared external storage root, which is why the permission check below exists.
            localRootPath = this.getFilesDir().getAbsolutePath();
        }else{
            localRootPath = Environment.getExternalStorageDirectory().getPath();
        }
		// Below Android 13 (TIRAMISU) storage read/write permission is requested through
		// TedPermission: granted starts loading, denied sends the user to the main screen; from 13
		// on loading starts directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			TedPermission.create()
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
					.setDeniedMessage(R.string.string_permissions_storage_text)
					.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.check();
		} else {
			startAction();
		}
        //바탐 네비게이션 setting
        bottomNavigationSetting();
	}

	//하단 네이게이션 설정
	private void bottomNavigationSetting(){
		// Forces a white navigation bar; on Android O and later the light-bar flags make the
		// system icons dark so they stay visible on white.
		NovelEpubViewActivity.this.getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decor = this.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Only the request data survives recreation; apiDataSetting reads it back under the same
        // "novelInfoReqData" key.
        outState.putSerializable("novelInfoReqData", this.novelInfoReqData);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads text bookmarks from preferences only when the list is still empty; BookMarkSyncTask
	 * reloads it after a migration.
	 */
	@Override
	protected void onResume() {

		// 내화가 있다면
		if (this.zzangViewResMessage != null) {

			// 데이터 셋팅 후에 불린다면
			if (this.bookMarkDataLists == null || this.bookMarkDataLists.size() == 0)
				this.bookMarkDataLists = getBookMarkData();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves a resume point on every pause when tasterYn is "N"; any exception on the way is
		// logged and the save is skipped.
		super.onPause();

		try {
			// 무료 미리보기가 아니라면 이어보기 저장
			if (this.tasterYn.equalsIgnoreCase("N")) {

				//웹뷰라면
				if(isEpub)	{
					if(this.epubWebView != null && this.epubWebView.getBook() != null)	{

						//웹뷰가 다음 챕터, 이전챕터 이동이라면, 이어보기 삭제모드로 들어간다.
						if(this.epubWebView.isDeleteBookInherit())	{
							// The web view reports when the reader has crossed into another
							// chapter flow, and in that case the stored resume file is removed
							// instead of updated.
							deleteBookInherit();
						} else {
							//웹뷰라면 다음챕터로 이동하지 않는다면, 북마크 이어보기를 설정
							BookMarkData item = new BookMarkData(
									null, this.novelResMessage.getNovelIdx(),
									this.novelResMessage.getVolumeIdx(),
									tasterYn,	null, 0, 0, ZzangApp.getLocalUserInfo(this));
							// The web view fills the chapter and offset into the item; the fields
							// passed here only carry the novel, volume, mode and user.
							saveBookInherit(this.epubWebView.getSaveBookInherit(item));
						}
					}
				} else {
						// 텍스트 이고, 텍스트 객체가 존재하면 첫 위치의 문장, 40글자 제한
						if(listviewNovel != null && novelTextLists != null && novelTextLists.size() > 0) {

							// Resume points for text store a line index plus up to 40 characters
							// of that line.
							int topPosition = listviewNovel.getFirstVisiblePosition();
							int bottomPosition = listviewNovel.getLastVisiblePosition();

							// 첫 위치나 마지막 위치면 이어보기 삭제
							if (topPosition == 0) {
								deleteBookInherit();
							} else if (bottomPosition == novelTextLists.size()-1) {
								deleteBookInherit();
							} else {
								 //이어보기 문장 데이터 가져오기.
								int _saveOffSet = topPosition;
								for(int i = topPosition; i < novelTextLists.size(); i++){
									if(novelTextLists.get(i).trim().length() > 0){
										_saveOffSet = i;
										break;
									}
								}
								int substrin_count;
								// Clips the stored text to 40 characters; a 25-character line is
								// kept whole.
								if(novelTextLists.get(_saveOffSet).length() > 40) {
									substrin_count = 40;
								} else {
									substrin_count = novelTextLists.get(_saveOffSet).length();
								}
								String firstPageText = novelTextLists.get(_saveOffSet).substring(0, substrin_count);
								String systemTime = StringUtils.getViewNowDateTime();
								BookMarkData item = new BookMarkData(
										systemTime, 	this.novelResMessage.getNovelIdx(),
										this.novelResMessage.getVolumeIdx(),
										tasterYn,	firstPageText, _saveOffSet, 0, ZzangApp.getLocalUserInfo(this));
								saveBookInherit(item);
							}
						}// listViewer 체크

				} // else 텍스트
			}
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	private NovelScrollFlingListView listviewNovel;

	@Override
	public void onBackPressed() {

        // First back press: when no view log was sent and a user id exists, the view log is sent
        // instead of closing; netReqViewLog sets isViewLogNetwork and calls onBackPressed again,
        // which then passes through.
        if(!this.isViewLogNetwork && !TextUtils.isEmpty(novelInfoReqData.getMids())){
            if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
                netReqViewLog();
                return;
            }
        }
		
		// Reset so a later back press, for example after the view log closed this screen's flow,
		// starts again from the log request.
		this.isViewLogNetwork = false;

		// Hands the current volume index back to the caller, so it can reflect the volume the
		// reader ended on, which may differ from the one opened.
		if (this.novelInfoReqData != null && !TextUtils.isEmpty(this.novelInfoReqData.getVidx())) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("INTENT_DETAIL_VIDX", this.novelInfoReqData.getVidx());
			this.setResult(RESULT_OK, returnIntent);
		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disposing all subscriptions stops pending server callbacks from touching the finished
		// activity.
		if(!this.compositeDisposable.isDisposed()) {
			this.compositeDisposable.dispose();
		}
		
		try {
			// EPUB files opened with tasterYn other than "N" are deleted on exit; text in that
			// mode is never written to disk by writeResponseBodyToDisk, so nothing else needs
			// removing.
			if (this.isEpub) {
				if (!tasterYn.equalsIgnoreCase("N") && !TextUtils.isEmpty(localFilePath)) {
					deleteNovelFile(localFilePath);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("화면 회전 정보 = " + newConfig.orientation + " | UNDEFINED = 0, PORTRAIT = 1, LANDSCAPE = 2, SQUARE = 3");
        // The menu relayouts its controls for the new orientation and the guide is shown again so
        // the matching guide layout appears.
        if (this.menuView != null) {
			this.menuView.setControlTypeOrientation();
			this.showUserGuide(false);
		}

		// An open payment dialog is resized to the new screen size instead of being recreated.
		if(this.dialogPreNext != null && this.dialogPreNext.isShowing()) {
			this.dialogPreNext.setDialogLayoutSize();
		}
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(RESULT_OK == resultCode) {
            // Only RESULT_OK results are used; cancelled screens leave the current chapter as it
            // is.
            if(REQUEST_CODE_EPUB_VIEWER_INDEX == requestCode ) {
                if (data != null ) {
                    String movResourceName = data.getStringExtra(INTENT_KEY_STR_MOVE_CHAPTER_URI);
                    // The chapter is kept in bookMarkResourceUri as well, so init can load it if
                    // the web view does not exist yet.
                    this.bookMarkResourceUri = Book.resourceName2Url(movResourceName);
                    if(this.epubWebView != null) {
                    	this.epubWebView.loadChapter(this.bookMarkResourceUri);
					}
                }
            } else if (REQUEST_CODE_EPUB_VIEWER_BOOKMARK == requestCode) {
                String movResourceName = data.getStringExtra(INTENT_KEY_STR_MOVE_CHAPTER_URI);
                // The float offset defaults to 0, which loadChapter treats as the top of the
                // chapter.
                this.bookMarkScrollY = data.getFloatExtra(INTENT_KEY_INT_MOVE_CHAPTER_SCROLL_Y, 0);
                this.bookMarkResourceUri = Book.resourceName2Url(movResourceName);
				if(this.epubWebView != null) {
					this.epubWebView.loadChapter(this.bookMarkResourceUri, this.bookMarkScrollY);
				}
			} else if (ACTIVITY_RESULT_CODE_REVIEW == requestCode) { //리뷰화면 후
				// Review results update both the cached metadata and the open dialog, so reopening
				// the dialog shows the new count and star value.
				if(this.dialogPreNext != null) {
					int reviewCnt = data.getIntExtra("INTENT_REVIEW_CNT", 0);
					String vstar = data.getStringExtra("INTENT_REVIEW_VSTAR");
                    if(this.novelResMessage != null) {
						this.novelResMessage.setReview(reviewCnt);
						this.novelResMessage.setVstar(vstar);
						this.dialogPreNext.setReviewCnt(reviewCnt, vstar);
					}
				}

			}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys turn pages instead of changing volume; returning true consumes the key.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            // With paging turned off the key is still consumed, so the volume does not change
	            // either.
	            if(!this.isVolumYN) return true;

	            if(audio != null) {
	                // Each press also sets the system stream to 0 with FLAG_ALLOW_RINGER_MODES
	                // before turning the page.
	                audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
				}
	
			// Text mode moves one page back by hand; EPUB mode forwards the press as a tap on the
			// left edge of the web view.
			if(!this.isEpub) return preListViewMove();
			else 				return this.epubWebView.singleTapLeftLayout();
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if(!this.isVolumYN) return true;
	
                if(audio != null) {
                    audio.setStreamVolume(AudioManager.STREAM_SYSTEM,
                            0, AudioManager.FLAG_ALLOW_RINGER_MODES);
				}
	
			// Text mode moves one page forward; EPUB mode forwards the press as a tap on the right
			// edge.
			if(!this.isEpub) return nextListViewMove();
			else 				return this.epubWebView.singleTapRightLayout();
	    }
	    return super.onKeyDown(keyCode, event);
    }
    
	
	/**
	 * 북마크 설정 및 해제.
	 * 텍스트 모드는 화면에 보이는 위치의 첫 문장과 위치로 북마크를 저장하고, 이펍은 웹뷰에서 처리한다.
	 */
    @Override
	public void onClickTitleViewSetBookMark(boolean isRemove) {
        
        //텍스트 모드
        if(!isEpub)	{
            //북마크 제거 루틴
            if(isRemove)
            {
                //데이터가 존재 한다면 loop 돌아서 해당 item 만 제거.
                if(this.bookMarkDataLists != null && bookMarkDataLists.size() > 0) {

                    boolean isRemoveComplet = false;
                    for (int i =0; i < this.bookMarkDataLists.size(); i++){
                        // Every bookmark of this volume whose line index is inside the visible range,
                        // excluding the half-shown last row (it starts the next page), is removed, as
                        // the icon check takes it. The i-- keeps the loop from skipping the item that
                        // shifts into the removed slot.
                        if(this.bookMarkDataLists.get(i).getNovelIdx().equals(novelResMessage.getNovelIdx())
                                && this.bookMarkDataLists.get(i).getNovelVidx().equalsIgnoreCase(novelResMessage.getVolumeIdx())
                                && this.bookMarkDataLists.get(i).getPageNum() >= listviewNovel.getFirstVisiblePosition() && bookMarkDataLists.get(i).getPageNum() < listviewNovel.getLastVisiblePosition()) {
                            this.bookMarkDataLists.remove(i);
                            i--;
                            isRemoveComplet = true;
                        }
                    }

                    // The preference list is rewritten only when at least one entry was removed,
                    // and the icon is turned off to match.
                    if(isRemoveComplet) {
                        ArrayList<Object> novelBookMarkLists = new ArrayList<>();
                        novelBookMarkLists.addAll(this.bookMarkDataLists);
                        StringUtils.setArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark", novelBookMarkLists);
                        
                        this.titleView.setBookMarkIconOnOff(false);
                    }
                }
            }
            else //북마크 설정 루틴
            {
            	// Adding needs at least one laid-out row; before layout the tap is ignored.
            	if(listviewNovel.getChildAt(0) != null)
            	{
                    // 북마크가 50건이 넘으면 오래된 데이터 1건 삭제
                    if(this.bookMarkDataLists.size() > 49) {
                        this.bookMarkDataLists.remove(0);
                    }

                    // 시작 데이터에서 부터 루프 돌면서 공백이 아닐때 Offset 이랑 TextInfo 저장
                    int loopEnd = this.novelTextLists.size();
                    int _saveOffSet = listviewNovel.getFirstVisiblePosition();
                    // Same blank-line skip as the resume point in onPause, so a bookmark always
                    // points at a line with text.
                    for(int i = listviewNovel.getFirstVisiblePosition(); i < loopEnd; i++){
                        if(novelTextLists.get(i).trim().length() > 0){
                            _saveOffSet = i;
                            break;
                        }
                    }
                    int substrin_count;
					if(novelTextLists.get(_saveOffSet).length() > 40) {
						substrin_count = 40;
					} else {
						substrin_count = novelTextLists.get(_saveOffSet).length();
					}
                    String firstPageText = novelTextLists.get(_saveOffSet).substring(0, substrin_count);
                    String systemTime = StringUtils.getViewNowDateTime();

                    //북마크에 저장 데이터 만들기.
                    BookMarkData data = new BookMarkData(systemTime, novelResMessage.getNovelIdx(), novelResMessage.getVolumeIdx(), tasterYn, firstPageText, _saveOffSet, 0, ZzangApp.getLocalUserInfo(this));
                    this.bookMarkDataLists.add(data);

                    //북마크 저장
                    ArrayList<Object> novelBookMarkLists = new ArrayList<>();
                    novelBookMarkLists.addAll(this.bookMarkDataLists);
                    StringUtils.setArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark", novelBookMarkLists);
            		
                    Toast.makeText(this, R.string.message_bookmark_db_insert_ok, Toast.LENGTH_SHORT).show();
                    this.titleView.setBookMarkIconOnOff(true);
            	}
            }
        }
        else //웹뷰 북마크 표시
        {
            // 웹뷰에서 처리 하도록 삽입
			this.epubWebView.saveBookMark(this.titleView, isRemove);
        }
	}

    @Override
	public void onClickTitleViewBookMarkCall(){
        // Text bookmarks open BookmarkActivity without a result; EPUB bookmarks open
        // EpubBookMarkActivity for a result that onActivityResult turns into a chapter jump.
        if(!isEpub)	{

            //마이그레이션 중에는 북마크 목록을 열지 않는다.
            if(isBookmarkSync){
                Toast.makeText(this, R.string.message_bookmark_sync, Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(this, BookmarkActivity.class);
                intent.putExtra("nidx", novelResMessage.getNovelIdx());
                intent.putExtra("vidx", novelResMessage.getVolumeIdx());
                startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(this, EpubBookMarkActivity.class);
            // The bookmark screen is keyed by the EPUB's file name, so the book must already be
            // loaded in the web view.
            intent.putExtra("EPUB_FILENAME", this.epubWebView.getBook().getFileName());
            startActivityForResult(intent, REQUEST_CODE_EPUB_VIEWER_BOOKMARK);
        }

	}
	
	@Override
	public void onClickMenuViewPrevVolume() { //이전화 버튼
		goPreVolume();
	}

	@Override
	public void onClickMenuViewCallTasterPaymentDialog(int progress) {
	}
	
	@Override
	public void onClickMenuViewNextVolume() { //다음화 버튼
		// With tasterYn "Y" the next button opens the payment dialog instead of moving on.
		if(this.tasterYn.equalsIgnoreCase("Y"))	{
			callTasterPaymentDialog();
		} else 	{
			goNextVolume(false);
		}
	}

	@Override
	public void onClickMenuViewVolumUse(boolean isVolumYN) {
		this.isVolumYN = isVolumYN;
	}
	
	@Override
	public void onClickMenuViewFontSizeSmall(int size) {
        // Text mode rebuilds the list at the new size while keeping the reader's first visible
        // line; EPUB mode hands the size to the web view.
        try {
            if(!isEpub) {
                this.novelListAdapter.setTextSize(size);
                // Saved before the adapter is reset, because setAdapter returns the list to the
                // top.
                int nowfirstPositon = this.listviewNovel.getFirstVisiblePosition();
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.listviewNovel.getLayoutParams();
                layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT; // 레이아웃의 높이를 MATCH_PARENT로 설정
                this.listviewNovel.setLayoutParams(layoutParam); // 레이아웃 변경값 적용
                this.listviewNovel.postInvalidate(); // height layout invalidate
                // Re-setting the adapter forces every row to be re-measured with the new text
                // size; the selection and bottom mask are then restored.
                this.listviewNovel.setAdapter(this.novelListAdapter);
                this.listviewNovel.setSelection(nowfirstPositon); //시작포지션 재설정
                setBottomHiddenView(); // 하단 설정 재설정

            }  else {
                //감소 작업
                this.decreaseTextSize(size);
            }
        } catch(Exception e) {
            LogUtil.e(e);
        }
	}
	
	@Override
	public void onClickMenuViewFontSizeLarge(int size) {
		try {
        if(!isEpub) {
            this.novelListAdapter.setTextSize(size);
            int nowfirstPositon = this.listviewNovel.getFirstVisiblePosition(); //현재 포지션 가져오기
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.listviewNovel.getLayoutParams();
            layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT; // 레이아웃의 높이를 MATCH_PARENT로 설정
            this.listviewNovel.setLayoutParams(layoutParam); // 레이아웃 변경값 적용
            this.listviewNovel.postInvalidate(); // height layout invalidate
            this.listviewNovel.setAdapter(this.novelListAdapter); // 어댑터 재설정 되어..
            this.listviewNovel.setSelection(nowfirstPositon); // 재설정될때 기존 포지션으로 이동 해놓고
            setBottomHiddenView(); // 하단 설정 재설정

        } else {
            //증가 작업
            this.increaseTextSize(size);
        }
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void onClickMenuViewPageSeek(int progress, boolean isActionUp) {
        // Text progress is a line index; EPUB progress is a percentage that becomes a fraction,
        // for example 37 gives 0.37.
        LogUtil.d("onClickMenuViewPageSeek progress = " + progress);
        
        if(!isEpub) {
            // While a tasterYn change is in progress, seek moves are ignored so the view does not
            // jump past the allowed lines.
            if (!this.isShowTasterPassDialog) {

                this.listviewNovel.setSelection(progress);
            }
        }
        else {
            // The EPUB jumps only when the finger leaves the seek bar, not on every intermediate
            // progress value.
            if(this.epubWebView != null && isActionUp) {
                this.epubWebView.moveScrollPosition((float)progress/100);
            }
        }
	}

	@Override
	public void onClickTitleViewEpubIndexCall() {
		//웹뷰 이펍 목차보기
		startEpubIndexActivity();
	}
	
	/**
	 * Rows are chosen by the stored colour index string; column 1 is the background colour applied
	 * by this activity, for example index "2" gives "#cecac0".
	 */
	public static final String[][] FONTBGCOLOR = {{"#000000", "#ffffff"}, {"#0b0b0b", "#ddffff"}, {"#3d2a17", "#cecac0"}, {"#bebebe", "#000000"}};
	@Override
	public void onClickMenuViewBackGroupColor(String Index) { //배경색 변경
        try {
            this.novelListAdapter.setFontBgColorIndex(Index);
            // The index must be "0" to "3"; anything else throws and is only logged, leaving the
            // old colours on screen.
            findViewById(R.id.layout_main).setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(Index)][1]));
            
            this.layoutWebViewTop.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(Index)][1]));
            this.layoutWebViewBottom.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(Index)][1]));
            findViewById(R.id.layout_main).postInvalidate();
            
            // Invalidating instead of only notifying makes every row rebind with the new colours.
            this.novelListAdapter.notifyDataSetInvalidated(); //textview gone 상태에서 사용시 오동작 방지 재설정
            
            //배경 색상정보 저장
            StringUtils.setAppPreferences(this, "SharedPreferences_key_Setup_Font_Bg_Color_Index", Index);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

	public void setTitleBarAndMenuBarAnimation(boolean flag) {
		// When a hide has just started, one call is swallowed and the flag cleared, so a tap
		// arriving during the 500 ms hide does not re-show the bars.
		if(!this.isHiddenAction) {
			this.titleView.setTitleBarAnimation(flag);
			this.menuView.setMenuBarAnimation(flag);
		} else {
			this.isHiddenAction = false;
		}
	}
	
	public void hiddenTitleBarAndMenuBarAnimaiton() {
		// Only acts when the bars are shown; the flag is cleared after 500 ms even if no call came
		// to consume it.
		if(this.titleView.getVisibility() == View.VISIBLE) {
			this.isHiddenAction = true;
			this.listviewNovel.postDelayed(new Runnable() {
				@Override
				public void run() {
					isHiddenAction = false;
				}
			}, 500);
			this.titleView.setTitleBarAnimation(true);
			this.menuView.setMenuBarAnimation(true);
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
		// Passes true when the title bar is visible and false otherwise, the same mapping
		// handlerActionTitleBarAndMenuBarAnimation uses.
		if(this.titleView.getVisibility() == View.VISIBLE) setTitleBarAndMenuBarAnimation(true);
		else setTitleBarAndMenuBarAnimation(false);
	}

	@Override
	public void onKeyPreDiaglogListener(String price) {
		// Points the request at the previous volume with the dialog's price, then runs the
		// database check and payment flow.
		prevDataSetting(price);
		apiChargeInfoThread();	
	}
	
	@Override
	public void onKeyNextDialogListener(String price) {
        if(BuildConfig.LOGING) LogUtil.d("onKeyNextDialogListener()");
		
		if(this.novelResMessage != null) {
			// With tasterYn "Y" the request is rebuilt for the same volume, and the payment is
			// marked as a change of mode so success switches tasterYn to "N".
			if(this.tasterYn.equalsIgnoreCase("Y")) {
				this.isShowTasterPassDialog = true;
				apiDataSetting(null);
				apiChargeInfoThread();
			} else {
				nextDataSetting(price);
				apiChargeInfoThread();
			}
		}
	}
	
	@Override
	public void onKeyComicPaymentDialogListener(String cidx, String price) {
	}
	
	@Override
	public void onKeyMiunsPriceListener() {
	}

	@Override
	public void onKeyCallReviewListener(String cidx, int reviewCnt) {
		
		try {
			if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
                // Reviews need network and a login; without login goMainActivityLogin opens the
                // main screen for login and finishes this one.
                if(goMainActivityLogin(this.novelInfoReqData.getNidx())) return;
				
				Intent intent = new Intent(this, ReviewActivity.class);
				intent.putExtra("INTENT_VIEW_TYPE", 1);
				intent.putExtra("INTENT_CIDX", cidx);
				intent.putExtra("INTENT_REVIEW_CNT", reviewCnt);
				startActivityForResult(intent, NovelEpubViewActivity.ACTIVITY_RESULT_CODE_REVIEW);
			} else {
				Toast.makeText(this, "현재 네트워크에 연결 할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} 
	}
	
	@Override
	public void onKeyCallDeatilListener(String cidx) {
		try {
			// Opens the main screen on the given item's detail and closes the viewer.
			Intent intent = new Intent(this, ZzangMainActivity.class);
			intent.putExtra("INTENT_DETAIL_NOVEL_IDX", cidx);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	//권한 성공시, API 서버 통신
	private void startAction() {
        // 네트워크 연결 상태 판단
		if (AndroidUtil.getNetworkState(NovelEpubViewActivity.this) != NetworkInfo.State.UNKNOWN) {

			//로그인 정보가 모두 존재하거나 무료보기가 아니라면 서버에서 받는다.
			if((!TextUtils.isEmpty(this.novelInfoReqData.getMidx()) && !TextUtils.isEmpty(this.novelInfoReqData.getMids()) && !TextUtils.isEmpty(this.novelInfoReqData.getPid()))
					|| (!zzangViewResMessage.getTaster().equalsIgnoreCase("N"))) {
				// With network, the server is asked when all three login fields are set or
				// tasterYn is not "N"; otherwise the volume must be in the local library database,
				// and the screen closes when it is not.
				netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
			} else {
				if(!getDBComicData()) {
					finish();
				}
			}
		} else {
			// Offline, only a library database record can be shown; without one the screen closes.
			if(!getDBComicData()) {
				LogUtil.e("데이터 오류");
				finish();
			}
		}
	}
	
	//데이터 설정
	private void apiDataSetting(Bundle savedInstanceState) {
        // Each call starts a fresh request; on recreation the saved request replaces it entirely,
        // skipping the fields built below.
        this.novelInfoReqData = new NovelInfoReqData();
        
		if(savedInstanceState != null) {
            this.novelInfoReqData = (NovelInfoReqData)savedInstanceState.getSerializable("novelInfoReqData");
		} else {
			// Login fields come from the stored local user; empty values mark a logged-out reader
			// throughout this class.
			this.novelInfoReqData.setMidx(ZzangApp.getLocalUserInfo(this).getMidx());
            this.novelInfoReqData.setMids(ZzangApp.getLocalUserInfo(this).getUserId());
            this.novelInfoReqData.setPid(ZzangApp.getLocalUserInfo(this).getUserPw());
            this.novelInfoReqData.setNidx(this.zzangViewResMessage.getNidx());
            this.novelInfoReqData.setVidx(this.zzangViewResMessage.getVidx());
            this.novelInfoReqData.setEtc1(this.zzangViewResMessage.getEtc1());
            this.novelInfoReqData.setEtc2(this.zzangViewResMessage.getEtc2());
            this.novelInfoReqData.setEtc3(this.zzangViewResMessage.getEtc3());
            this.novelInfoReqData.setEtc4(this.zzangViewResMessage.getEtc4());
            this.novelInfoReqData.setEtc5(this.zzangViewResMessage.getEtc5());
            this.novelInfoReqData.setEtc6(this.zzangViewResMessage.getEtc6());
            this.novelInfoReqData.setEtc7(this.zzangViewResMessage.getEtc7());
            this.novelInfoReqData.setEtc8(this.zzangViewResMessage.getEtc8());
            this.novelInfoReqData.setEtc9(this.zzangViewResMessage.getEtc9());
            this.novelInfoReqData.setEtc10(this.zzangViewResMessage.getEtc10());
            this.novelInfoReqData.setFreerecommend(this.freerecommend);
            this.novelInfoReqData.setRental(this.zzangViewResMessage.getRental());
			// novelResMessage is null on the first call, so a price is only added on later calls,
			// and only when the volume is not in the library, not free and its download date is
			// "-1".
			if(this.novelResMessage != null && !TextUtils.isEmpty(this.novelResMessage.getSmartPrice())) {
				if(!isDBData(Integer.valueOf(this.novelResMessage.getNovelIdx()), Integer.valueOf(this.novelResMessage.getVolumeIdx()))
                        && this.novelResMessage.getFreeYn().equalsIgnoreCase("N")
                        && this.novelResMessage.getDownloadRegDate().equalsIgnoreCase("-1")){
                    this.novelInfoReqData.setPrice(this.novelResMessage.getSmartPrice());
                }
			}
			
			//phone 정보 입력
            try {
                if (this.phoneDeviceInfo != null) {
                	this.novelInfoReqData.setUuid((String) phoneDeviceInfo.first);
                	this.novelInfoReqData.setPhoneinfo((String) phoneDeviceInfo.second);
				}
			} catch (Exception e) {
				LogUtil.e(e);
            }
		}
		
		// tasterYn is reset from the intent on every call, so apiDataSetting(null) before a
		// payment brings it back to the value the screen was opened with.
		this.tasterYn = this.zzangViewResMessage.getTaster();

	}
	
	// 소설정보 API 연동
	private static final String CALLBACK_NAME_NETRESNOVELEPUBDATA 					            = "netResNovelEpubData";
	private static final String CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP  	            = "netResNovelEpubDataPreNextPopup";
	public static final String CALLBACK_NAME_NETRESNOVELEPUBDATAPAYMENTPASS						= "netResNovelEpubDataPaymentPass";
	public void netReqNovelEpubViewData(final String callbackName) {
		
		// 구글 ID가 준비될 때까지 재시도
		if (TextUtils.isEmpty(ZzangApp.googleAID)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					netReqNovelEpubViewData(callbackName);
				}
			}, 200);
			return;
        }
		LoadingDialog.show(this,true);
		
		try {
			
			// Logged-out readers use the no-user request template, chosen by an empty member
			// index.
			String apiJson = TextUtils.isEmpty(this.novelInfoReqData.getMidx()) ? getString(R.string.api_novel_view_nouser_json) : getString(R.string.api_novel_view_json);
			
			// block network call.
			RetrofitNetworkManager.close();
            Disposable apiNovelInfoDisposable = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false).requestPostNovelInfo(apiJson, this.novelInfoReqData.getPostValues()).subscribeWith(new ResourceSubscriber<NovelResMessage>() {
					@Override
					public void onNext(NovelResMessage value) {
						LogUtil.d("netReqNovelEpubViewData::object = " + value.toString());
					
						try {
							// First-load branch: stores the metadata, picks text or EPUB mode,
							// builds the paths and starts loading the file.
							if(callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATA)) {
                                novelResMessage = value;
                                // 정상데이터 인지 판단
                                if(novelResMessage.getResults().equals("Y")) {
                                	
                                    // A phoneinfoYN of "N" stops loading and offers to open the
                                    // main screen with INTENT_GO_DEVICE_INSERT set.
                                    if(!TextUtils.isEmpty(novelResMessage.getPhoneinfoYN()) && novelResMessage.getPhoneinfoYN().equalsIgnoreCase("N")) {
                                        LoadingDialog.hide();
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NovelEpubViewActivity.this);
                                        
                                        TextView titleView = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
                                        if(titleView != null) builder.setCustomTitle(titleView);
                                        else 					builder.setTitle(getString(R.string.dialog_default_title_text));
                                        
                                        builder.setMessage(getString(R.string.label_device_insert_text))
                                                .setCancelable(true)
                                                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        Intent intent = new Intent(NovelEpubViewActivity.this, ZzangMainActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("INTENT_GO_DEVICE_INSERT", true);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        
                                        builder.create();
                                        builder.show();
                                    } else {
                                        // The requested volume index overwrites the returned one,
                                        // so later neighbour and library checks use the volume the
                                        // reader asked for.
                                        novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());

                                        // 회원 LIST DB에 저장	..비로그인 및 무료보기는 제외
                                        if(!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")) {
                                            try {
                                            	MyLibraryExternalDBClass.getInstance(NovelEpubViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                            } catch (SQLException e) {
                                                LogUtil.e(e);
                                            }
                                        }

                                        // EPUB 여부 판별
                                        if (novelResMessage.getFileFormat().equalsIgnoreCase("epub")) {
                                            isEpub = true;
                                            listviewNovel.setVisibility(View.GONE);
                                            layoutWebView.setVisibility(View.VISIBLE);
                                            layoutEpubTempLoad.setVisibility(View.GONE);
                                            if (!tasterYn.equalsIgnoreCase("Y")) {
                                                titleView.setEpub();
                                            }
                                            menuView.setEpub();
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            
                                        } else {
                                            isEpub = false;
                                            listviewNovel.setVisibility(View.VISIBLE);
                                            layoutWebView.setVisibility(View.GONE);
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                        }

                                        // 만들 파일명
                                        fileUrl = novelResMessage.getDefaultUrl() + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                                        
                                        // 만들 위치 밎 파일 명
                                        if(!isEpub) {
                                            // The local path mirrors the URL under
                                            // root/folder/novelIdx; for example novel 12 with file
                                            // "a" and format "txt" gives root/folder/12/a.txt.
                                            localFilePath = localRootPath + "/" + localFolderName + "/" + novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();
                                        } else {
                                            // EPUB files use the extension from the
                                            // epub_file_format resource instead of the server's
                                            // format.
                                            localFilePath = localRootPath + "/" + localFolderName + "/"+  novelResMessage.getNovelIdx() + "/" + novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
                                        }
                                        
                                        //저장 폴더 경로
                                        localFileDirectoryPath = localRootPath + "/" + localFolderName + "/"+  novelResMessage.getNovelIdx();

                                        if(fileUrl != null)
                                            // 로컬에 파일이 존재하면 읽고 , 존재하지 않다면 다운로드해 온다.
                                            textGetBackground();
                                    }

                                } else {
                                    // Any result other than "Y" closes the screen after a toast.
                                    Toast.makeText(NovelEpubViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                    LoadingDialog.hide();
                                    finish();
                                }
							} else if(callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP)) {
                                LoadingDialog.hide();
                                novelResMessage = value;
								// 정상데이터가 아닐때는 넘어가지 않도록 처리함.
								if(novelResMessage.getResults().equals("Y")) {
                                    novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());

                                    // 회원 LIST DB에 저장	..비로그인 및 무료보기는 제외
                                    if(!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")){
                                        try {
                                            MyLibraryExternalDBClass.getInstance(NovelEpubViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                        } catch (SQLException e) {
                                            LogUtil.e(e);
                                        }
                                    }

                                    // Restored here so the repeated move is not blocked by the 200
                                    // ms double-tap guard that the first attempt armed.
                                    isDoubleClick = true;
                                    if(isNext) {
                                        goNextVolume(isEndText);
                                    } else {
                                        goPreVolume();
                                    }

                                } else {
                                    Toast.makeText(NovelEpubViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
							} else if(callbackName.equalsIgnoreCase(CALLBACK_NAME_NETRESNOVELEPUBDATAPAYMENTPASS)) {
								LoadingDialog.hide();
								novelResMessage = value;
								// 정상데이터가 아닐때는 넘어가지 않도록 처리함.
								if(novelResMessage.getResults().equals("Y")) {
                                    novelResMessage.setVolumeIdx(novelInfoReqData.getVidx());

                                    // 회원 LIST DB에 저장	..비로그인 및 무료보기는 제외
                                    if(!TextUtils.isEmpty(novelInfoReqData.getMidx()) && tasterYn.equalsIgnoreCase("N")){
                                        try {
                                            MyLibraryExternalDBClass.getInstance(NovelEpubViewActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(novelResMessage);
                                        } catch (SQLException e) {
                                            LogUtil.e(e);
                                        }
                                    }

									isDoubleClick = true;
									if(titleView != null) {
										titleView.showPaymentPassMode(novelResMessage);
									}
								} else {
									Toast.makeText(NovelEpubViewActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						} catch (Throwable e) {
                            onError(e);
						}
					}
					@Override
					public void onError(Throwable e) {
						if(BuildConfig.LOGING)  LogUtil.e(e.toString());
                        LoadingDialog.hide();
						finish();
					}
					@Override
					public void onComplete() {
					}
				});
			
			// Added to the composite so onDestroy can cancel it.
			compositeDisposable.add(apiNovelInfoDisposable);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	// 단행본 다운로드 완료 api
	private void novleDownloadApi() {
        // Reports a finished download with dtype "1" for the request's novel and volume; the novel
        // index is sent as cidx.
        if(this.novelInfoReqData != null) {
            DownloadReqData downloadReqData = new DownloadReqData();
            downloadReqData.setMidx(this.novelInfoReqData.getMidx());
            downloadReqData.setMids(this.novelInfoReqData.getMids());
            downloadReqData.setPid(this.novelInfoReqData.getPid());
            downloadReqData.setCidx(this.novelInfoReqData.getNidx());
            downloadReqData.setVidx(this.novelInfoReqData.getVidx());
            downloadReqData.setDtype("1");

			//phone 정보 입력
            try {
                if(this.phoneDeviceInfo != null) {
                	downloadReqData.setUuid((String) this.phoneDeviceInfo.first);
                	downloadReqData.setPhoneinfo((String) this.phoneDeviceInfo.second);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
			
            netReqNovelEpubViewDownloadComplete(downloadReqData);
		}
	}
	
	//단행본 다운로드 완료 API 통신
	private void netReqNovelEpubViewDownloadComplete(final DownloadReqData downloadReqData) {

			try {
				
				// block network call.
				RetrofitNetworkManager.close();
				// The response is only logged; neither success nor failure changes the screen.
				Disposable apiDownDisposable = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false).requestPostNovelDownLoadComplete(downloadReqData.getPostValues()).subscribeWith(new ResourceSubscriber<JsonObject>() {
					@Override
					public void onNext(JsonObject value) {
						LogUtil.d("obj = " + value.toString());
						
						try {
							JSONObject receive_msg = new JSONObject(value.toString());
							LogUtil.d("다운로드 횟수 receiveMessage = " + receive_msg.toString());
							if(receive_msg.getString("results").equalsIgnoreCase("Y")) LogUtil.d("다운로드 횟수성공");
							else LogUtil.d("다운로드 횟수실패");

						} catch (Throwable e) {
                            onError(e);
						}
					}
					@Override
					public void onError(Throwable e) {
						if(BuildConfig.LOGING)  LogUtil.e(e.toString());
						LogUtil.d("다운로드 횟수실패");
					}
					@Override
					public void onComplete() {
					}
				});
				compositeDisposable.add(apiDownDisposable);
			} catch(Exception e) {
				LogUtil.e(e);
			}
	}
	
	//첫회, 이전화 에 대한 값 설정
	private void prevDataSetting(String price) {
        // Only the request changes; the next metadata load or database lookup then uses the
        // previous volume's index.
        this.novelInfoReqData.setNidx(novelResMessage.getNovelIdx());
        this.novelInfoReqData.setVidx(novelResMessage.getBeforVolumeIdx());
        this.novelInfoReqData.setPrice(price);
	}

	//다음화에 대한 값 설정
	private void nextDataSetting(String price) {
        this.novelInfoReqData.setNidx(novelResMessage.getNovelIdx());
        // Same as prevDataSetting but for the following volume.
        this.novelInfoReqData.setVidx(novelResMessage.getAfterVolumeIdx());
        this.novelInfoReqData.setPrice(price);
	}
	
	// 보유머니, 소장정보 API 쓰레드 시작
	private void apiChargeInfoThread() {
		// If the newly requested volume is already in the library database it is shown from there
		// and no payment request is made.
		if(getDBComicData()) return;

        // 네트워크 연결 안되어 있을때.. 안내 처리함
		if (AndroidUtil.getNetworkState(NovelEpubViewActivity.this) == NetworkInfo.State.UNKNOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NovelEpubViewActivity.this);
            
            TextView titleView = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
            if(titleView != null) builder.setCustomTitle(titleView);
            else 					builder.setTitle(getString(R.string.dialog_default_title_text));
            
            builder.setMessage(R.string.dialog_network_fail);
            builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        // Payment needs a login; without one the main screen opens for login and this screen
        // closes.
        if (goMainActivityLogin(this.novelInfoReqData.getNidx())) return;

		// Marks this load as a volume change, so init offers the resume dialog for it.
		this.isNextPreVolume = true;
		netReqNovelEpubPayment();
	}


	
	// 소설 하나 보기 결제 여부 API 통신
	private void netReqNovelEpubPayment() {
		// The loading dialog stays up on success because netReqNovelEpubViewData shows it again,
		// and onComplete or onError hides it.
		LoadingDialog.show(this,true);
        
		try {

			// block network call.
			RetrofitNetworkManager.close();
            Disposable apiEpubPayment = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false).requestPostNovelPayment(this.novelInfoReqData.getPostValues()).subscribeWith(new ResourceSubscriber<PaymentResMessage>() {
					@Override
					public void onNext(PaymentResMessage value) {
						LogUtil.d("object = " + value.toString());
						
						try {
							paymentResMessage = value;
							
							// 정상데이터가 아닐때는 넘어가지 않도록 처리함.
							if(paymentResMessage.getResults().equals("Y")) {
                                // Paying to change mode switches tasterYn to "N" before the
                                // reload, so the reload treats the volume as fully readable.
                                if (isShowTasterPassDialog) tasterYn = "N";
                                
                                //이용권 결제 금액이 있으면 구매/대여 결과 안내
                                if(!TextUtils.isEmpty(novelInfoReqData.getPaymentPassType()) && Integer.valueOf(novelInfoReqData.getPrice()) > 0) {
                                    // Pass type "P" fills the message with the purchase word, any
                                    // other type with the rental word, plus the price.
                                    String paymentPossType = novelInfoReqData.getPaymentPassType().equalsIgnoreCase("P") ? String.format(getString(R.string.toast_payment_pass_payment_success),"구매", novelInfoReqData.getPrice()) : String.format(getString(R.string.toast_payment_pass_payment_success),"대여", novelInfoReqData.getPrice());
                                    Toast.makeText(NovelEpubViewActivity.this,  paymentPossType, Toast.LENGTH_SHORT).show();
                                }
								// Success reloads the metadata through the first-load branch,
								// which downloads and shows the paid volume.
								netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
							} else {
                                LoadingDialog.hide();
								// 에러 처리
								switch (Integer.parseInt(paymentResMessage.getMsgs())) {
									case 100:
										LogUtil.d("입력값 부족 100");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment_100, Toast.LENGTH_SHORT).show();
										break;
									case 101:
										LogUtil.d("비밀번호, 회원인덱스 불일치 101");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment_101, Toast.LENGTH_SHORT).show();
										break;
									case 102:
										LogUtil.d("아이디가 다름 102");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment_102, Toast.LENGTH_SHORT).show();
										break;
									case 103:
										LogUtil.d("소설정보가 없음 103");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment_103, Toast.LENGTH_SHORT).show();
										break;
									// Code 104 is handled like success: no toast, and the volume
									// is reloaded.
									case 104:
										if (isShowTasterPassDialog) tasterYn = "N";
										netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
										break;
									case 105:
										LogUtil.d("짱만화 권수 정보가 없음 105");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment_105, Toast.LENGTH_SHORT).show();
										break;
									// Code 106 offers the main screen, passing the original intent
									// message so it can return to this volume.
									case 106:
										LogUtil.d("보유머니 부족 106");
										AlertDialog.Builder builder = new AlertDialog.Builder(NovelEpubViewActivity.this);
										TextView titleView = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
										if (titleView != null) builder.setCustomTitle(titleView);
										else builder.setTitle(getString(R.string.dialog_default_title_text));
										builder.setMessage(R.string.dialog_charge_point_page_move);
										builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												Intent intent = new Intent(NovelEpubViewActivity.this, ZzangMainActivity.class);
												intent.putExtra("zzangViewResMessage", zzangViewResMessage);
												startActivity(intent);
												finish();
											}
										});
										builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
										builder.show();
										break;
                                    // Code 107 shows the server's own text; confirming retries the
                                    // payment with the price the server returned.
                                    case 107:
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(NovelEpubViewActivity.this);
                                        TextView titleView2 = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
                                        if (titleView2 != null) builder2.setCustomTitle(titleView2);
                                        else builder2.setTitle(getString(R.string.dialog_default_title_text));
                                        builder2.setMessage(paymentResMessage.getAlt());
                                        builder2.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                novelInfoReqData.setPrice(paymentResMessage.getPrice());
                                                netReqNovelEpubPayment();
                                                dialog.dismiss();
                                            }
                                        });
                                        builder2.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder2.show();
                                        break;
									default:
										LogUtil.d("기타");
										Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
										break;
								}
							}
						} catch (Throwable e) {
							onError(e);
						}
					}
					@Override
					public void onError(Throwable e) {
						// onComplete does not run after an error, so the loading dialog is hidden
						// here and the user is told that the payment failed.
						if(BuildConfig.LOGING)  LogUtil.e(e.toString());
						LoadingDialog.hide();
						Toast.makeText(NovelEpubViewActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onComplete() {
						LoadingDialog.hide();
					}
				});
			
			compositeDisposable.add(apiEpubPayment);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}

	// 열람기록 API
	private void netReqViewLog() {

        try {
			// Shown until the request ends; every outcome then marks the log as done and calls
			// onBackPressed to close.
			LoadingDialog.show(this, true);

            ViewLogReqData sendData = new ViewLogReqData();
            sendData.setMids(this.novelInfoReqData.getMids());
            sendData.setCidx(this.novelInfoReqData.getNidx());
            sendData.setVidx(this.novelInfoReqData.getVidx());
            sendData.setVtype("NOVEL");
            sendData.setTasterYN(tasterYn);

            // The rental field is the volume's use period, or "N" when it has none.
            sendData.setRental(TextUtils.isEmpty(novelResMessage.getUsePeriod()) ? "N" : novelResMessage.getUsePeriod());

			// block network call.
			RetrofitNetworkManager.close();
            Disposable apiDisposable = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false).requestPostViewLog(sendData.getPostValues()).subscribeWith(new ResourceSubscriber<JsonObject>() {
					@Override
					public void onNext(JsonObject value) {
						LogUtil.d("obj = " + value.toString());
						
						try {
							JSONObject receive_msg = new JSONObject(value.toString());
							LogUtil.d("receiveMessage = " + receive_msg.toString());
							if(receive_msg.getString("results").equalsIgnoreCase("Y")) LogUtil.d("열람기록 성공");
							else LogUtil.d("열람기록 실패");

						} catch (Throwable e) {
							onError(e);
						}
					}
					@Override
					public void onError(Throwable e) {
                        // A failed view log still lets the screen close, as the catch below does.
                        if(BuildConfig.LOGING)  LogUtil.e(e.toString());
                        LoadingDialog.hide();
                        NovelEpubViewActivity.this.isViewLogNetwork = true;
                        onBackPressed();
					}
					@Override
					public void onComplete() {
						LoadingDialog.hide();
						NovelEpubViewActivity.this.isViewLogNetwork = true; // 정상처리 플레그 설정
						onBackPressed();
					}
				});
			compositeDisposable.add(apiDisposable);

		} catch (Exception e) {
            LogUtil.e(e);
			if(BuildConfig.LOGING)  LogUtil.d("열람기록 횟수실패");
			LoadingDialog.hide();

			this.isViewLogNetwork = true; // 실패시에도 처리 플레그 설정
			onBackPressed();
		}
	}

	
	
	/**
	 * Looks up the library record with type 1; a database error counts as not found.
	 */
	public boolean isDBData(int cidx, int vidx) {
		MyLibraryData item = new MyLibraryData();
        item.setCidx(cidx); //cidx
        item.setVidx(vidx);//
        item.setType(1);
        
        try {
            return MyLibraryExternalDBClass.getInstance(NovelEpubViewActivity.this, ZzangApp.isInternalStorageMode()).isMyLibraryTData(item);
        } catch (SQLException e) {
        }
        return false;
    }
	
	/**
	 * Returns true whenever a library record exists, even when it then decides to reload from the
	 * server.
	 */
	private boolean getDBComicData() {
		NovelResMessage obj = null;
		
		try {
            obj = MyLibraryExternalDBClass.getInstance(NovelEpubViewActivity.this, ZzangApp.isInternalStorageMode()).sMyLibrary(this.novelInfoReqData, 1); // 보여질 소설정보를 회원 DB에서 읽는다.
		} catch (SQLException e) {
		}
		
		if(obj != null) {
            // After a mode-changing payment the local copy is shown with tasterYn "N".
            if(isShowTasterPassDialog) this.tasterYn = "N"; // 무료보기 결제 후에는 일반 보기로 전환
			// 네트워크 연결시 이전화, 다음화 정보가 둘 다 없으면 서버에서 다시 받는다.
            if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN &&
            		(TextUtils.isEmpty(obj.getBeforVolumeIdx()) || obj.getBeforVolumeIdx().equalsIgnoreCase("-1")) &&
            				(TextUtils.isEmpty(obj.getAfterVolumeIdx()) || obj.getAfterVolumeIdx().equalsIgnoreCase("-1"))) {
                netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATA);
            } else {
                // Otherwise the record is used exactly like a server response: mode, paths and
                // file loading follow the same steps.
                this.novelResMessage = obj;
                LogUtil.d("getDBComicData novelResMessage = " + this.novelResMessage.toString());

                // EPUB 여부 판별
                if (this.novelResMessage.getFileFormat().equalsIgnoreCase("epub")) {
                    this.isEpub = true;
                    this.listviewNovel.setVisibility(View.GONE);
                    this.layoutWebView.setVisibility(View.VISIBLE);
                    this.layoutEpubTempLoad.setVisibility(View.GONE);
                    if (!this.tasterYn.equalsIgnoreCase("Y"))
                        this.titleView.setEpub();
                    this.menuView.setEpub();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.isEpub = false;
                    this.listviewNovel.setVisibility(View.VISIBLE);
                    this.layoutWebView.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                // 만들 파일명
                this.fileUrl = this.novelResMessage.getDefaultUrl() + this.novelResMessage.getNovelIdx() + "/" + this.novelResMessage.getFileName() + "." + this.novelResMessage.getFileFormat();
                // 만들 위치 밎 파일 명
                if (!this.isEpub) {
                    this.localFilePath = this.localRootPath + "/" + this.localFolderName + "/" + this.novelResMessage.getNovelIdx() + "/" + this.novelResMessage.getFileName() + "." + this.novelResMessage.getFileFormat();
                } else {
                    this.localFilePath = this.localRootPath + "/" + this.localFolderName + "/" + this.novelResMessage.getNovelIdx() + "/" + this.novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
                }
                
                //저장 폴더 경로
                this.localFileDirectoryPath = this.localRootPath + "/" + this.localFolderName + "/" + this.novelResMessage.getNovelIdx();

                if (this.fileUrl != null) textGetBackground();
            }
            return true;
		}
		return false;
	}
	
	//데이터 실제 셋팅
	private void init() {
        LogUtil.d("소설보기 초기화 init()");

		// An inspectyn of "Y" disables both volume buttons by passing "-1" as the neighbour index.
		if(this.inspectyn.equalsIgnoreCase("Y")) {
			this.menuView.setEnablePrevImageButton("-1");
			this.menuView.setEnableNextImageButton("-1");
		} else {
			this.menuView.setBottomMenu(this.tasterYn);
			this.menuView.setEnablePrevImageButton(this.novelResMessage.getBeforVolumeIdx());
			// With tasterYn "Y" the title bar gets its flag set and the next button is left as the
			// menu set it; other modes enable next from the following volume's index.
			if(this.tasterYn.equalsIgnoreCase("Y")) {
                this.titleView.setTitle(novelResMessage.getTitle(), (novelResMessage.getVolumeNum()+novelResMessage.getTitleSub()), true, this.novelInfoReqData);
            } else {
                this.titleView.setTitle(novelResMessage.getTitle(), (novelResMessage.getVolumeNum()+novelResMessage.getTitleSub()), false, this.novelInfoReqData);
                this.menuView.setEnableNextImageButton(this.novelResMessage.getAfterVolumeIdx());

                //결제 유형 북마크 처리
				if(this.tasterYn.equalsIgnoreCase("U")) {
					this.titleView.setBookMarkListButtonVisible(View.GONE);
				}
            }
		}
        // 이전화 다음화 데이터 세팅		
        if(!TextUtils.isEmpty(this.novelResMessage.getBeforVolumeIdx())&& !this.novelResMessage.getBeforVolumeIdx().equals("-1")) {
            this.novelResMessage.setBeforVolume(true);
        } else {
        	this.novelResMessage.setBeforFreeYn("");
        	this.novelResMessage.setBeforPrice("");
        	this.novelResMessage.setBeforVolume(false);
        }

		if(!TextUtils.isEmpty(this.novelResMessage.getAfterVolumeIdx()) && !this.novelResMessage.getAfterVolumeIdx().equals("-1")) {
            this.novelResMessage.setAfterVolume(true);
        } else {
            this.novelResMessage.setAfterFreeYn("");
            this.novelResMessage.setAfterPrice("");
            this.novelResMessage.setAfterVolume(false);
        }
		
		//텍스트 소설이라면
		if(!isEpub) {
            // 서비스 백그라운드 색깔 변경.
            String bg_color_index = StringUtils.getAppPreferences(this, "SharedPreferences_key_Setup_Font_Bg_Color_Index");
            // With no saved colour, index "0" is used.
            if(TextUtils.isEmpty(bg_color_index)) bg_color_index = "0";

            findViewById(R.id.layout_main).setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bg_color_index)][1]));
            this.layoutWebViewTop.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bg_color_index)][1]));
            this.layoutWebViewBottom.setBackgroundColor(Color.parseColor(FONTBGCOLOR[Integer.valueOf(bg_color_index)][1]));

            // 메뉴바 설정 ================================
            // 무료권수에 의한 설정
			if(!this.tasterYn.equalsIgnoreCase("Y")) {
				this.menuView.setMax(this.novelTextLists.size() - 1);
			} else {
				this.menuView.setMax(getTasterPage() - 1); // 0 베이스에서 무료 가는 시점을 알려줘야하기 때문에 -1 함.
			}

            // A negative bookmarkPageNum means a normal open: top of the text, the resume offer,
            // then the first-time guide.
            if(this.bookmarkPageNum < 0){
                if(!isShowTasterPassDialog) {
					this.menuView.setProgress(0);
                }
				else {
					if(this.titleView.getVisibility() == View.VISIBLE) setTitleBarAndMenuBarAnimation(false);
				}
				this.menuView.setTextNovelPersent();

				// The resume dialog is offered on the first load or after a volume change when a
				// resume file exists; returning early leaves the guide and masks to the dialog
				// buttons, which call setBottomHiddenView.
				if(this.tasterYn.equalsIgnoreCase("N")) {
					// 계속 이어 보기 체크
					getBookInherit();
					// && binds tighter than ||, so this reads as a resume file existing together
					// with either firstValue or isNextPreVolume.
					if(this.bookInherit != null && firstValue ||
                            (this.bookInherit != null && isNextPreVolume))	{

                        LoadingDialog.hide();
						dialogTwoButtonInherit();
                        this.isNextPreVolume = false;
                        
						return;
					}
				}
				
				// On the first load the bars are shown and the guide appears; its timer later
				// hides the guide and the bars.
				if(firstValue) {
					setTitleBarAndMenuBarAnimation(false);
					showUserGuide(true);
					this.firstValue = false;
				}
            }else{
				// Bookmark jump: bars are hidden, the seek bar moves to the stored line, and the
				// value is reset so later inits do not jump again.
				if(this.titleView.getVisibility() == View.VISIBLE) setTitleBarAndMenuBarAnimation(true);
				this.menuView.setProgress(this.bookmarkPageNum);
                //-1로 초기화
                this.bookmarkPageNum = -1;
            }

            this.isShowTasterPassDialog = false;

			setBottomHiddenView();
		}
		//EPUB 소설이라면
		else {
			// The web view is created once and reused for later EPUB volumes; only its book is
			// replaced.
			if (this.epubWebView == null) 
			{
				this.epubWebView = createView();
				
	            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	            this.layoutWebView.addView(epubWebView, webViewParams);
	            this.epubWebView.setEpubViewerEvent(this.eventEpubViewer);
	            
	            this.epubWebView.setHorizontalScrollBarEnabled(false);
	            this.epubWebView.setScrollbarFadingEnabled(true);
			}
			// After a mode-changing payment the book is already loaded, so only the chapter label
			// is refreshed.
			if(isShowTasterPassDialog)
			{
				setEpubChapter();
				if(this.titleView.getVisibility() == View.VISIBLE) setTitleBarAndMenuBarAnimation(false);
			}
			else
			{
				this.menuView.setProgress(0);
			}
			this.menuView.setTextNovelPersent();
			
			//맨처음에 북마크 목록 선택해서 들어오는 경우 처리
			if(this.bookMarkResourceUri != null) {
				if(this.bookMarkScrollY > 0) 	this.epubWebView.loadChapter(this.bookMarkResourceUri, this.bookMarkScrollY);
				else							this.epubWebView.loadChapter(this.bookMarkResourceUri);
			} else {

				if(this.tasterYn.equalsIgnoreCase("N")) 	{
					// 계속 이어 보기 체크
					getBookInherit();
					if(this.bookInherit != null && firstValue || this.bookInherit != null && isNextPreVolume)  {

                        LoadingDialog.hide();
						dialogTwoButtonInherit();
                        this.isNextPreVolume = false;

                        return;
					}
				}
				if(firstValue) {
					setTitleBarAndMenuBarAnimation(false);
					showUserGuide(true);
					this.firstValue = false;
				}
			}
		}
		
		// Cleared so later inits do not jump to the same chapter again.
		this.bookMarkResourceUri = null;
		this.bookMarkScrollY = 0;
        LoadingDialog.hide();
	}
	
	// 로컬에 저장된 암호화 텍스트를 복호화해 문장별 리스트로 만든다.
    private void getLocalText(String filepath) {
    	
        try {
            File readfile = new File(filepath);														//read 할 파일 정의하고
            FileInputStream fstream = new FileInputStream(readfile);								//파일을 읽을 stream 정의하고
            BufferedReader in = new BufferedReader(new InputStreamReader(fstream)); 																			//보조 스트림
            StringBuilder textTotal = new StringBuilder();																											//전체 string 을 합치기 위해
            String strLine;     																									//임시 변수

            
            // The key and IV strings come from resources and must match those used when
            // writeResponseBodyToDisk encrypted the file.
            String securityKey = getString(R.string.security_key);
    		String securityIv = getString(R.string.security_iv);

    		StringEncrypter cipher = new StringEncrypter(securityKey, securityIv);
            
            this.novelTextLists = new ArrayList<>();																				//데이터를 저장할 리스트 (novel 소설에 필요)
            
            // Each stored line is decrypted on its own and the results are joined with newlines,
            // so one stored line may yield several text lines after the split.
            while ((strLine = in.readLine()) != null )																				//전체를 읽어서 String 합치기
            {
        		//복호화
        		String decryptOut = cipher.decrypt(strLine);
                textTotal.append(decryptOut);
            	
            	textTotal.append("\n");
            } //end of while()
            
            // String.split drops trailing empty strings, so for example "a\n\nb\n\n" gives ["a",
            // "", "b"]: inner blank lines stay, trailing ones go.
            String [] textSplit = textTotal.toString().split("\n");
            

            // On a read or decrypt error the list may stay empty, and setTextContents then closes
            // the screen.
            this.novelTextLists.addAll(Arrays.asList(textSplit));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean preListViewMove() {
        LogUtil.d("preListViewMove()");
        
        this.isSeekbarPageMove = true;
        
        // At the first line there is no previous page: the resume file is removed and the guide is
        // shown.
        if(this.listviewNovel.getFirstVisiblePosition() == 0) {
			// 이어 보기 삭제
        	deleteBookInherit();
        	callStartPageDialog();
        	return true;
        }
        
        //이전 화면 다 보여 주는 기능 만들기
    	int fixStartPoint = 0;
    	// Each row is a LinearLayout whose first child is the TextView; these casts rely on that
    	// row layout.
    	TextView tv = (TextView)((LinearLayout)this.listviewNovel.getChildAt(0)).getChildAt(0);
    	
    	// How far the first row is scrolled above the list's top edge.
    	int bottom = Math.abs(this.listviewNovel.getChildAt(0).getTop());
		
		if (bottom > 0)
		{
			int lineCount = tv.getLineCount();
			for(int i=0; i<lineCount; i++)
			{
				if(tv.getLayout().getLineTop(i) >= Math.abs(this.listviewNovel.getChildAt(0).getTop()))
				{
					fixStartPoint = tv.getLayout().getLineTop(i);
					break;
				}
				fixStartPoint = tv.getLayout().getLineBottom(i);
			}
		}
        
    	// Places that row so the chosen line starts exactly at the bottom edge; with height 1000
    	// and 180 the row's top goes to 820, so the previous page ends with the line that was cut
    	// off.
    	int calculate = this.listviewNovel.getHeight() - fixStartPoint;
    	this.listviewNovel.setSelectionFromTop(this.listviewNovel.getFirstVisiblePosition(), calculate);
		
		// Sizes the top mask over any line now cut at the top.
		setTopHiddenView();
		
		return true;
    }

	private boolean nextListViewMove() {
        LogUtil.d("nextListViewMove()");
		
		//마지막 위치면 다음 권 처리
		if(this.listviewNovel.getLastVisiblePosition() == this.novelListAdapter.getList().size() - 1) 
		{
			// 이어 보기 삭제
			deleteBookInherit();
			
			inspectYNToAction();
			return true;
		}
		
    	this.isSeekbarPageMove = true;
		
		//다음 화면 다 보여 주는 기능 만들기
		int fixStartPoint = 0;
		TextView tv = (TextView)((LinearLayout)this.listviewNovel.getChildAt(this.listviewNovel.getChildCount() - 1)).getChildAt(0);
		int lineCount = tv.getLineCount();
		
		// Height of the last row's visible part; for a 1000 px list whose last row starts at 880,
		// 120 px show.
		int calculate = this.listviewNovel.getHeight() - this.listviewNovel.getChildAt(this.listviewNovel.getChildCount()-1).getTop();
		// Finds the first line reaching past the visible part; with 60 px lines and 120 px
		// showing, the line spanning 120 to 180 is chosen and its top 120 kept.
		for(int i=0; i<lineCount; i++)
		{
			if(tv.getLayout().getLineBottom(i) > calculate)
			{
				fixStartPoint = tv.getLayout().getLineTop(i);
				break;
			}
		}
		
		// 마지막으로 스크롤 가게 되면 현재 top 위치를 이쪽으로 하면서, 다음 아이템을 보여주게 설정
        this.listviewNovel.setSelectionFromTop(this.listviewNovel.getLastVisiblePosition(), -fixStartPoint);
		setBottomHiddenView();
		
		return true;
    }
    
    private void setTopHiddenView(){

    	// Masks apply to text in page mode only; scroll-mode readers see the raw list.
    	if (this.listviewNovel != null && !this.isEpub) {
			// 스크롤 모드는 아래처리 할 필요가 없음.
        	if(ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("Y")) return;

        	// Posted so it runs after the layout pass that the preceding setSelection call
        	// triggers.
        	new Handler().post(new Runnable() {
        		
        		@Override
        		public void run() {
        			
        			// Before rows exist it retries every 100 ms until they do.
        			if(listviewNovel.getChildCount() < 1) { //아이템이 아직 셋팅 안된 경우
        				listviewNovel.postDelayed(new Runnable() {
        					public void run() { 
        						setTopHiddenView();
        					}
        				}, 100);
        				return;
        			}
        			
        			if(listviewNovel.getFirstVisiblePosition() == 0) { //첫 페이지이면 top은 보이지 않게
        				listviewNovel.setSelection(0);
        				setBottomHiddenView();
        				return;
        			}
        			
        			layoutWebViewTop.setVisibility(View.VISIBLE);
        			layoutWebViewBottom.setVisibility(View.GONE);
        			
        			TextView tv = (TextView)((LinearLayout)listviewNovel.getChildAt(0)).getChildAt(0);
        			int lineCount = tv.getLineCount();
					
					// How far the first row is scrolled above the top edge.
					int calculate = Math.abs(listviewNovel.getChildAt(0).getTop());
					int result = 0;
					
					if(calculate > 0) {
						for(int i=0; i<lineCount; i++) {
							// The mask covers the visible remainder of the cut line; with 60 px
							// lines and a 130 px cut, the line ending at 180 leaves 50 px showing,
							// so the mask is 50 px tall.
							if(tv.getLayout().getLineBottom(i) > calculate) {
								result = tv.getLayout().getLineBottom(i) - calculate;
								break;
							}
						}
					}
					
					// A zero result, when nothing is cut, shrinks the mask to no height.
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)layoutWebViewTop.getLayoutParams();
    				layoutParam.height = result;
    				
    				layoutWebViewTop.setLayoutParams(layoutParam);
    				layoutWebViewTop.invalidate();
    				findViewById(R.id.layout_main).postInvalidate();
        		}
        	});
    	}
    }
    
    private void setBottomHiddenView(){
    	
    	if (this.listviewNovel != null && !this.isEpub) {
			// 스크롤 모드는 아래처리 할 필요가 없음.
			if(ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("Y")) return;
    		
    		new Handler().post(new Runnable() {
    			
				@Override
    			public void run() {
    				
    				if(listviewNovel.getChildCount() < 1) { //아이템이 아직 셋팅 안된 경우
    					listviewNovel.postDelayed(new Runnable() {
    						public void run() {
    							setBottomHiddenView();
    						}
    					}, 100);
    					return;
    				}
    				
    				if(listviewNovel.getLastVisiblePosition() == novelListAdapter.getList().size() - 1) { //마지막 페이지이면 bottom은 보이지 않게
    				
    					// On the last page the list moves one row forward when possible, and the
    					// top mask covers the cut instead. When the whole text fits on the first
    					// page (a short preview) nothing can move: setTopHiddenView would hand back
    					// here on every pass, so the first page is left as it is.
    					if(listviewNovel.getFirstVisiblePosition() > 0 && listviewNovel.getFirstVisiblePosition()+1 <= listviewNovel.getLastVisiblePosition()) {
    						listviewNovel.setSelection(listviewNovel.getFirstVisiblePosition()+1);
    						setTopHiddenView();
    					}
    					
    					return;
    				}

    				// Only one mask shows at a time; the bottom page edge is masked here.
    				layoutWebViewTop.setVisibility(View.GONE);
    				layoutWebViewBottom.setVisibility(View.VISIBLE);

    				int result = 0;

    				// Visible height of the last row, as in nextListViewMove.
    				int calculate = listviewNovel.getHeight() - listviewNovel.getChildAt(listviewNovel.getChildCount()-1).getTop();

    				TextView tv = (TextView)((LinearLayout)listviewNovel.getChildAt(listviewNovel.getChildCount()-1)).getChildAt(0);
    				int lineCount = tv.getLineCount();

    				for(int i=0; i<lineCount; i++) {
    					// The mask covers the visible top of the first line crossing the bottom
    					// edge; with 150 px showing and a line spanning 120 to 180, it is 30 px
    					// tall, and when a line ends exactly at the edge it is 0.
    					if(tv.getLayout().getLineBottom(i) > calculate) {
    						result = calculate - tv.getLayout().getLineTop(i);
    						break;
    					}
    				}

    				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)layoutWebViewBottom.getLayoutParams();
    				layoutParam.height = result;

    				layoutWebViewBottom.setLayoutParams(layoutParam);
    				layoutWebViewBottom.invalidate();
    				findViewById(R.id.layout_main).postInvalidate();
    			}
    		});
    	}
	}

    /**
     * Hides both masks together; both views are found in onCreate, so checking one is enough to
     * know they exist.
     */
    public void hideTopAndBottomHiddenView() {
    	
    	if(this.layoutWebViewTop != null) {
			this.layoutWebViewTop.setVisibility(View.GONE);
			this.layoutWebViewBottom.setVisibility(View.GONE);
    	}
    }
    
    
    /**
     * Only shows the user guide again, without hiding the bars afterwards.
     */
    public void callStartPageDialog() {
		showUserGuide(false);
	}
	
	public void goPreVolume() {
        
		// Ignored while metadata is missing or within 200 ms of the last move.
		if(this.novelResMessage != null && this.isDoubleClick) {
			this.isDoubleClick = false;
            this.listviewNovel.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				isDoubleClick = true;
    			}
    		}, 200);
            
            // Remembered so a previous/next metadata response can repeat this exact move.
            this.isEndText = false;
            this.isNext = false;

            // 네트워크 연결 상태와 로그인 여부 확인
			if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN &&
					((!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) || !this.tasterYn.equalsIgnoreCase("N"))) {

				//이전 권이 내 서재에 있는지 확인
				boolean isFullPackPossible = isDBData(Integer.valueOf(this.novelResMessage.getNovelIdx()), Integer.valueOf(this.novelResMessage.getBeforVolumeIdx())) ;

				// With a use period or an owned previous volume the known metadata is enough;
				// otherwise fresh metadata is fetched and this method runs again from the
				// response.
				if(!TextUtils.isEmpty(this.novelResMessage.getUsePeriod()) || isFullPackPossible) {

					// With a pass type the payment starts at once: price 0 when the volume is
					// owned, bought or free, else its price, for example "300" when none of those
					// hold.
					if(!TextUtils.isEmpty(this.novelInfoReqData.getPaymentPassType())) {
						int price = Integer.valueOf(this.novelResMessage.getBeforPrice());
						onKeyPreDiaglogListener(String.valueOf((!isFullPackPossible && !this.novelResMessage.getBeforBuyYn().equalsIgnoreCase("Y") && !this.novelResMessage.getBeforFreeYn().equalsIgnoreCase("Y")) ? price : 0));
					} else {
						// Without a pass type the payment dialog opens, or is refreshed when
						// already showing, for the previous volume.
						if (!this.dialogPreNext.isShowing()) {
							this.dialogPreNext.show();
							this.dialogPreNext.setNovelUI(false, false, this.novelResMessage, false);
						} else {
							this.dialogPreNext.setNovelUI(false, false, this.novelResMessage, false);
						}
					}
				} else {
					netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP);
				}
			} else{ // 네트워크 연결이 안 되거나 비로그인 무료보기면 로컬 데이터로 보여 줌.
				
				//보여질 소설만 체크해서 넘기자.
				if(this.novelResMessage.getBeforVolumeIdx().equalsIgnoreCase("-1")) {
                    callStartPageDialog();
				} else {
					// The request briefly points at the previous volume; if the database has no
					// copy it is set back so the current volume stays consistent.
					this.novelInfoReqData.setVidx(this.novelResMessage.getBeforVolumeIdx());
					if (getDBComicData()) return;
					else {
						this.novelInfoReqData.setVidx(this.novelResMessage.getVolumeIdx());
						// 네트워크 연결 상태 판단
						if (AndroidUtil.getNetworkState(NovelEpubViewActivity.this) != NetworkInfo.State.UNKNOWN) {
                            // Online but logged out and not in the database: the main screen opens
                            // for login.
                            goMainActivityLogin(this.novelInfoReqData.getNidx());
                            return;
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							
							TextView titleView = AndroidUtil.getAlertTitleView(this, null);
							if(titleView != null) builder.setCustomTitle(titleView);
							else 					builder.setTitle(getString(R.string.dialog_default_title_text));
							
							builder.setMessage(R.string.dialog_network_fail);
							builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.show();
						} 
					}
				}
			}
		}
		
	}

	public void inspectYNToAction() {
		LogUtil.d("inspectYNToAction");
		
		// With inspectyn "Y" the end of the text only shows a dialog.
		if(this.inspectyn.equalsIgnoreCase("Y")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			TextView titleView = AndroidUtil.getAlertTitleView(this, null);
			if(titleView != null) builder.setCustomTitle(titleView);
			else 					builder.setTitle(getString(R.string.dialog_default_title_text));
			
			builder.setMessage(R.string.dialog_end_page_text);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
        } else  {
        	// Pins the seek bar to the last visible line before moving on.
        	this.menuView.setProgress(this.listviewNovel.getLastVisiblePosition());

			//스크롤 모드 사용자에 한해서, 일정시간에 1건만 처리 되도록함.
			if(ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("Y") && this.isNextMoveDelay) {

				this.isNextMoveDelay = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isNextMoveDelay = true;
					}
				}, 10*1000);

			} else {

				// tasterYn "Y" opens the payment dialog; other modes go to the next volume with
				// isEndText true.
				if (this.tasterYn.equalsIgnoreCase("Y")) callTasterPaymentDialog();
				else goNextVolume(true);
			}
        }
	}
	
	/**
	 * Both are saved by goNextVolume and goPreVolume and read by the previous/next metadata
	 * response, which repeats the same move.
	 */
	private boolean isEndText;
	private boolean isNext;
	// 다음 권수 가기
	private void goNextVolume(boolean isEndText) {
        // Same 200 ms double-tap guard as goPreVolume.
        if(this.novelResMessage != null && this.isDoubleClick) {
        	this.isDoubleClick = false;
            this.listviewNovel.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				isDoubleClick = true;
    			}
    		}, 200);
        	
            this.isEndText = isEndText;
            this.isNext = true;
			
			// 네트워크 연결 상태와 로그인 여부 확인
        	if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN && 
        			((!TextUtils.isEmpty(novelInfoReqData.getMidx()) && !TextUtils.isEmpty(novelInfoReqData.getMids()) && !TextUtils.isEmpty(novelInfoReqData.getPid())) || !this.tasterYn.equalsIgnoreCase("N"))) {
	        	//다음 권이 내 서재에 있는지 확인
				boolean isFullPackPossible = isDBData(Integer.valueOf(this.novelResMessage.getNovelIdx()), Integer.valueOf(this.novelResMessage.getAfterVolumeIdx()));
	        	// With a use period or an owned next volume the known metadata is enough;
	        	// otherwise fresh metadata is fetched and this method runs again from the
	        	// response.
	        	if(!TextUtils.isEmpty(this.novelResMessage.getUsePeriod()) || isFullPackPossible) {

	        		// Any missing login field counts as logged out; the dialog adapts its buttons
	        		// to that.
	        		boolean isNoLogin = TextUtils.isEmpty(this.novelInfoReqData.getMidx()) || TextUtils.isEmpty(this.novelInfoReqData.getMids()) || TextUtils.isEmpty(this.novelInfoReqData.getPid());

					if(!this.tasterYn.equalsIgnoreCase("Y")) {
						// Direct payment needs a pass type, a login and an existing next volume;
						// the price follows the same owned/bought/free rule as goPreVolume.
						if(!TextUtils.isEmpty(this.novelInfoReqData.getPaymentPassType()) && !isNoLogin && !this.novelResMessage.getAfterVolumeIdx().equals("-1")) {
							int price = Integer.valueOf(this.novelResMessage.getAfterPrice());
							onKeyNextDialogListener(String.valueOf((!isFullPackPossible && !this.novelResMessage.getAfterBuyYn().equalsIgnoreCase("Y") && !this.novelResMessage.getAfterFreeYn().equalsIgnoreCase("Y")) ? price : 0));
						} else {

							if (!this.dialogPreNext.isShowing()) {
								this.dialogPreNext.show();
								this.dialogPreNext.setNovelUI(true, isEndText, this.novelResMessage, isNoLogin);
							} else {
								this.dialogPreNext.setNovelUI(true, isEndText, this.novelResMessage, isNoLogin);
							}
						}
					}else{
						//무료보기의 경우 별도..
						if (this.novelResMessage.getFreeYn().equalsIgnoreCase("Y") || isDBData(Integer.valueOf(this.novelResMessage.getNovelIdx()), Integer.valueOf(this.novelResMessage.getVolumeIdx()))) {

							onKeyNextDialogListener("0");
						}else{
							if (!this.dialogPreNext.isShowing()) {
								this.dialogPreNext.show();
								this.dialogPreNext.setNovelUI(true, isEndText, this.novelResMessage, isNoLogin);
							} else {
								this.dialogPreNext.setNovelUI(true, isEndText, this.novelResMessage, isNoLogin);
							}
						}
					}
	        	} else {
	        		 netReqNovelEpubViewData(CALLBACK_NAME_NETRESNOVELEPUBDATAPRENEXTPOPUP);
	        	}
        	} else { // 네트워크 연결이 안 되거나 비로그인 무료보기면 로컬 데이터로 보여 줌.
        		
        		//보여질 소설만 체크해서 넘기자.
        		if(this.novelResMessage.getAfterVolumeIdx().equalsIgnoreCase("-1")) {
        			dialogOneButtonSimple(getString(R.string.dialog_end_page_text));
        		} else {
        			// The request briefly points at the next volume; if the database has no copy
        			// it is set back.
        			this.novelInfoReqData.setVidx(this.novelResMessage.getAfterVolumeIdx());
        			if (getDBComicData()) return;
        			else {
        			this.novelInfoReqData.setVidx(this.novelResMessage.getVolumeIdx());
        			// 네트워크 연결 상태 판단
					if (AndroidUtil.getNetworkState(NovelEpubViewActivity.this) != NetworkInfo.State.UNKNOWN) {
                        goMainActivityLogin(this.novelInfoReqData.getNidx());
                        return;
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						
						TextView titleView = AndroidUtil.getAlertTitleView(this, null);
						if(titleView != null) builder.setCustomTitle(titleView);
						else 					builder.setTitle(getString(R.string.dialog_default_title_text));
						
						builder.setMessage(R.string.dialog_network_fail);
						builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();
					} 
        			}
        		}
        	}
        }
	}
	
	public void callTasterPaymentDialog()	{

		// Any missing login field counts as logged out.
		boolean isNoLogin = TextUtils.isEmpty(this.novelInfoReqData.getMidx()) || TextUtils.isEmpty(this.novelInfoReqData.getMids()) || TextUtils.isEmpty(this.novelInfoReqData.getPid());

		// dialogPreNext is created in onCreate, so this branch shows it with isNext and isEndText
		// both true.
		if(this.dialogPreNext != null) {
			if(!this.dialogPreNext.isShowing()) {
				this.dialogPreNext.show();
				this.dialogPreNext.setNovelUI(true, true, this.novelResMessage, isNoLogin);
			} else {
				this.dialogPreNext.setNovelUI(true, true, this.novelResMessage, isNoLogin);
			}
        } else {
			// The price is the smart price only when the volume is not in the library, not free
			// and its download date is "-1"; otherwise "0".
			String price = "0";
			if(!isDBData(Integer.valueOf(this.novelResMessage.getNovelIdx()), Integer.valueOf(this.novelResMessage.getVolumeIdx())) &&
					novelResMessage.getFreeYn().equalsIgnoreCase("N") &&
					this.novelResMessage.getDownloadRegDate().equalsIgnoreCase("-1")) {
				price = this.novelResMessage.getSmartPrice();
			}
			dialogTwoButtonSimple(String.format(getString(R.string.dialog_next_cut_show), price));
		}
	}
	
	private void dialogTwoButtonSimple(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        TextView titleView = AndroidUtil.getAlertTitleView(this, null);
        if(titleView != null) builder.setCustomTitle(titleView);
        else 					builder.setTitle(getString(R.string.dialog_default_title_text));
        
        builder.setMessage(text)
               .setCancelable(false)
               .setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) { //결제모드로 바뀜, 결제데이터 다시 받음.
					   // Confirm starts the same mode change as onKeyNextDialogListener with
					   // tasterYn "Y".
					   isShowTasterPassDialog = true;
					   apiDataSetting(null);
					   apiChargeInfoThread();
                       dialog.cancel();
                   }
               })
               .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
					   // Cancel puts the seek bar back on the last allowed line, tasterPage minus
					   // one.
					   if(tasterYn.equalsIgnoreCase("Y")) {
						   menuView.setProgress(tasterPage-1);
					   }
                	   dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	private void dialogOneButtonSimple(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        TextView titleView = AndroidUtil.getAlertTitleView(this, null);
        if(titleView != null) builder.setCustomTitle(titleView);
        else 					builder.setTitle(getString(R.string.dialog_default_title_text));
        
        builder.setMessage(text)
               .setCancelable(false)
               .setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) { // 그냥 닫기.
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	 public boolean goMainActivityLogin(String nidx){
		boolean isLoginMove = false;
		try {
            // A null index becomes "" before it is formatted into the return URL.
            nidx = TextUtils.isEmpty(nidx) ? "" : nidx;

			// Returns false without side effects when all three login fields are set.
			if((!TextUtils.isEmpty(this.novelInfoReqData.getMidx()) && !TextUtils.isEmpty(this.novelInfoReqData.getMids()) && !TextUtils.isEmpty(this.novelInfoReqData.getPid()))) return false;

			isLoginMove = true;
			Intent intent = new Intent(this, ZzangMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The main screen receives a return URL formatted with the novel index, so it can come
			// back to this novel after login.
			intent.putExtra("INTENT_GO_LOGIN_RETURN_URL", String.format(getString(R.string.url_detail_novel_view), nidx));
			startActivity(intent);
			finish();
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return isLoginMove;
	}
	
	////////////////////////

	//이어보기
	private void saveBookInherit(BookMarkData book) {
		if(BuildConfig.LOGING) LogUtil.d("saveBookInherit() bookInherit = " + book);
		// A null item from the web view means nothing to save.
		if(book == null) return;

		String localFile = this.getFilesDir().getAbsolutePath();
		
		// File name is novelIdx + "-" + volumeNum + "- Inherit.ser", for example "12-3-
		// Inherit.ser"; getBookInherit and deleteBookInherit build the same name and must stay in
		// step with it.
		File outputFile =  new File(localFile + "/" + this.novelResMessage.getNovelIdx() + "-" + this.novelResMessage.getVolumeNum() + "- Inherit.ser");
		
		try {
			// BookMarkData 객체 파일로 쓰기
	        FileOutputStream fos = new FileOutputStream(outputFile);
	        BufferedOutputStream bos = new BufferedOutputStream(fos);
	        // Written with Java serialization, so BookMarkData must stay Serializable and
	        // compatible for older files to read back.
	        ObjectOutputStream out = new ObjectOutputStream(bos);
	        out.writeObject(book);
	        out.close();
		} catch (IOException e) {
            LogUtil.e(e);
		}
	}
    
	//이어보기
	private void getBookInherit() {
		if(this.bookInherit != null) this.bookInherit = new BookMarkData();
		
		String localFile = this.getFilesDir().getAbsolutePath();
		
		File inputFile =  new File(localFile + "/" + this.novelResMessage.getNovelIdx() + "-" + this.novelResMessage.getVolumeNum() + "- Inherit.ser");

		// With no file the field is set to null, which tells init there is nothing to offer.
		if(inputFile.exists()) {
			try {
				// BookMarkData 객체 파일로 읽기
				FileInputStream fis = new FileInputStream(inputFile);
		        BufferedInputStream bis = new BufferedInputStream(fis);
		        ObjectInputStream in = new ObjectInputStream(bis);
		        this.bookInherit = new BookMarkData();
		        // Reads the object written by saveBookInherit; a read error is only logged.
		        this.bookInherit = (BookMarkData) in.readObject();
		        in.close();
			} catch (Exception e) {
                LogUtil.e(e);
			}
		} else {
			this.bookInherit = null;
		}
	}

	//이어보기
	public void deleteBookInherit() {
		if(BuildConfig.LOGING) LogUtil.d("deleteBookInherit()");
		
		// Needs metadata to build the file name; before it arrives there is nothing to delete.
		if(this.novelResMessage != null) {
			String localFile = this.getFilesDir().getAbsolutePath();
			File inputFile =  new File(localFile + "/" + this.novelResMessage.getNovelIdx() + "-" + this.novelResMessage.getVolumeNum() + "- Inherit.ser");
	
			if(inputFile.exists()) {
					inputFile.delete();
			}
		}
	}	

	//이어보기 선택 다이얼로그
	private void dialogTwoButtonInherit()	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		TextView titleView = AndroidUtil.getAlertTitleView(this, null);
		if(titleView != null) builder.setCustomTitle(titleView);
		else 					builder.setTitle(getString(R.string.dialog_default_title_text));
		
		builder.setMessage(getString(R.string.message_inherit_content)).setCancelable(true)
		.setPositiveButton(getString(R.string.message_first),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if(!isEpub) {
							menuView.setProgress(0);
							setBottomHiddenView();
						}
						else {
							epubWebView.loadChapter(null);
						}
						
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.message_inherit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if(!isEpub)
						{
							int lastOffset = 0;
							try
							{
								lastOffset = bookInherit.getPageNum();
								menuView.setProgress(lastOffset);
								setBottomHiddenView();
							}
							catch(Exception e)
							{
								menuView.setProgress(0);
								setBottomHiddenView();
							}
						}
						else
						{
							LogUtil.d("bookInherit.toString() = " + bookInherit.toString());
							// An EPUB resume point keeps its chapter URI in the page-text field
							// and its offset in epubMoveY.
							epubWebView.loadChapter(Uri.parse(bookInherit.getPageFirstText()), bookInherit.getEpubMoveY());
						}
						
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	
	//로컬 저장소의 이전 북마크 데이터 읽기
	public void getBookMarkItemsState(){
		
		// Clears the shared list first, so a missing old file leaves it empty.
		if (tmpBookmark != null) tmpBookmark.clear();
		
		String localFile = this.getFilesDir().getAbsolutePath();

        // The older bookmark file is named novel index + "-" + volume number + ".ser" in the files
        // directory.
        File bookMark =  new File(localFile + "/" + this.zzangViewResMessage.getNidx() + "-" + this.novelResMessage.getVolumeNum() + ".ser");
        
        try {
        	 if (bookMark.exists()) {
        		 FileInputStream fis = new FileInputStream(bookMark);
        		 BufferedInputStream bis = new BufferedInputStream(fis);
                 ObjectInputStream in = new ObjectInputStream(bis);
        		 // The file holds a serialized ArrayList of BookMarkData; the cast is unchecked.
        		 tmpBookmark = (ArrayList<BookMarkData>) in.readObject();
                 in.close();
        	 }
		        
		} catch (Exception e) {
            LogUtil.e(e);
		}
	}
	
	// 북마크 데이터 가져오기
	private ArrayList<BookMarkData> getBookMarkData() {
		// Never returns null; an empty or missing preference gives an empty list.
		ArrayList<BookMarkData> tmp = new ArrayList<>();
		ArrayList<Object> arrBookMark = StringUtils.getArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark");
		if(arrBookMark != null && arrBookMark.size() > 0) {
			for(int i=0; i<arrBookMark.size(); i++)
				tmp.add((BookMarkData) arrBookMark.get(i));
		}
		
		return tmp;
	}
	
	public String getTasterYn() {
		return tasterYn;
	}

	public void setTasterYn(String isTasterYn){
		this.tasterYn = isTasterYn;
	}

	public int getTasterPage() {
		return this.tasterPage;
	}

	public void setTasterPage(int tasterPage) {
		this.tasterPage = tasterPage ;
	}
	
	public void showUserGuide(boolean isTitleAndMenuBarAction) {
        try {
        	// Pending hides are removed first, so repeated calls restart the 2 second timer
        	// instead of stacking.
        	this.userGuideHandler.removeCallbacksAndMessages(null);
        	
        	// The scroll guide is the default; only portrait with page mode ("N") shows the left
        	// guide instead.
        	this.layoutScrollGuid.setVisibility(View.VISIBLE);
			this.layoutLeftGuid.setVisibility(View.GONE);
        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(ZzangApp.getNovelControlTypeScrollYN(this).equalsIgnoreCase("N")) {
					this.layoutScrollGuid.setVisibility(View.GONE);
					this.layoutLeftGuid.setVisibility(View.VISIBLE);
				}
			}
			this.layoutUserGuide.setVisibility(View.VISIBLE);
			// After 2000 ms the guide hides, and when the flag was true the bars are hidden as
			// well.
			this.userGuideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutUserGuide.setVisibility(View.GONE);

					if(isTitleAndMenuBarAction) {
						hiddenTitleBarAndMenuBarAnimaiton();
					}
				}
			}, 2000);
        } catch (Exception e) {
            LogUtil.e(e);
        }
	}

	/**
	 * Created on the main thread at field initialization; showUserGuide posts its hide runnable
	 * here.
	 */
	private Handler userGuideHandler = new Handler();

	private void downloadNovel(String url, boolean isSetTextContents) {

		// Offline the download is not attempted and the screen closes after a dialog.
		if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {

			Uri uri = Uri.parse(url);

			// Splits the URL into scheme plus authority as the Retrofit base and the remaining
			// path and query as the request path.
			String baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
			String restUrl = url.substring(baseUrl.length());
			LogUtil.d("baseUrl = " + baseUrl);
			LogUtil.d("restUrl = " + restUrl);
			
			// block network call.
			RetrofitNetworkManager.close();

            // enqueue runs the request asynchronously; the response is handled in the callbacks
            // below.
            Call<ResponseBody> call = RetrofitNetworkManager.getInstance(baseUrl, false).requestDownloadFileNovel(restUrl);

			call.enqueue(new retrofit2.Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					
					try {
						if (response.isSuccessful()) {
							LogUtil.d(TAG, "server contacted and has file");
							
							boolean writtenToDisk = writeResponseBodyToDisk(response.body());
							
							LogUtil.d(TAG, "file download was a success? " + writtenToDisk);
							
							if(writtenToDisk) {
								// Only the background load path asks for
								// MSG_WHAT_SET_TEXT_CONTENTS; the mode-change path calls
								// setTextContents itself.
								if(isSetTextContents) NovelEpubViewActivity.this.novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_SET_TEXT_CONTENTS);
								LoadingDialog.hide();
							} else {
								throw new Exception("파일 저장 오류");
							}

						} else {
							throw new Exception("server contact failed");
						}
					} catch (Throwable e) {
                        // Any failure, including a bad status or a failed write, ends in
                        // onFailure, which removes the partial file, shows a dialog and closes the
                        // screen.
                        onFailure(call, e);
					}
					
				}
				
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					LoadingDialog.hide();
					
					//작업이 실패하면 중간에 만들어진 파일을 삭제한다.
					deleteNovelFile(localFilePath);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(NovelEpubViewActivity.this);
					
					TextView titleView = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
					if(titleView != null) builder.setCustomTitle(titleView);
					else 					builder.setTitle(getString(R.string.dialog_default_title_text));
					
					builder.setMessage(getString(R.string.dialog_novel_downfile_fail))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.label_ok),
							new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
					builder.create();
					builder.show();
				}
			});
		
		} else {
			LoadingDialog.hide();
			final String errorMessage = getString(R.string.dialog_network_fail);
			
			// Posted to the main looper because textGetBackground can call this from its
			// background thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(NovelEpubViewActivity.this);
					
					TextView titleView = AndroidUtil.getAlertTitleView(NovelEpubViewActivity.this, null);
					if(titleView != null) builder.setCustomTitle(titleView);
					else 					builder.setTitle(getString(R.string.dialog_default_title_text));
					
					builder.setMessage(errorMessage)
							.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							});
					builder.show();
				}
			});
		}
	}
	
	/**
	 * 다운로드한 파일 저장. 이펍은 그대로 저장하고, 텍스트는 리스트로 읽은 뒤 암호화해 저장한다.
	 * @param body
	 * @return
	 */
	  private boolean writeResponseBodyToDisk(ResponseBody body) {
	        OutputStream outputStream = null; // 문자 저장용
	        InputStream inputStream = null;
	        
	        try {
	            // EPUB bytes are copied in 4096-byte chunks.
	            byte[] fileReader = new byte[4096];
	            
	            body.contentLength();
	            inputStream = body.byteStream();
	            
	            
	            //파일을 생성한다.
	            LogUtil.d("localFileDirectoryPath = " + localFileDirectoryPath);
	            File folder = new File(localFileDirectoryPath);
	            // Creates root/folder/novelIdx when it does not exist.
	            if (!folder.isDirectory()) folder.mkdirs();
	            
	            
	            final File saveFile = new File(localFilePath);
				
	            // EPUB files are stored byte for byte; text is decoded and handled separately
	            // below.
	            if(this.isEpub) {
		            outputStream = new FileOutputStream(saveFile); // 파일 생성하고	

		            // 이펍 데이터 저장 영역 ////////////////
		            while (true) {
		                int read = inputStream.read(fileReader);
		                
		                if (read == -1) {
		                    break;
		                }
		                 
		                ((FileOutputStream) outputStream).write(fileReader, 0, read);
		            }
		            
		            ((FileOutputStream)outputStream).flush();
	            
	            } else {
	            
		            // Text is read as EUC-KR straight into novelTextLists, so the screen uses
		            // these plain lines whether or not a file is written.
		            this.novelTextLists = new ArrayList<>();  //리스트 초기화
		            String strLine;  // 라인.
		            StringBuilder textTotal = new StringBuilder();	// 암호화해 저장할 원본 데이터
		            
		            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"EUC-KR"));
		            
		            while ((strLine = in.readLine()) != null ) {  
		            	this.novelTextLists.add(strLine);
			            textTotal.append(strLine);
			            textTotal.append("\n");
		            }
		          
		            in.close();
		            
		            // 데이터 암호화 저장
		            if(tasterYn.equalsIgnoreCase("N")) {
		            	
		            	if(!saveFile.exists()) {
				            String securityKey = getString(R.string.security_key);
				            String securityIv = getString(R.string.security_iv);
        		            StringEncrypter cipher = new StringEncrypter(securityKey, securityIv);
        		            
	 		            outputStream = new FileOutputStream(saveFile);
	 		            ((FileOutputStream) outputStream).write(cipher.encrypt(textTotal.toString()).getBytes());
	 		            ((FileOutputStream) outputStream).flush();
		        	}
		            
	            }
	            }

	            // The download-complete report is sent only after the content was handled without
	            // error.
	            novleDownloadApi();
	            return true;
	        } catch (Exception e) {
                LogUtil.e(e);
				// A failed write removes whatever was created, so the next open starts a fresh
				// download.
				deleteNovelFile(this.localFilePath);
	            return false;
	        } finally {
	        	try {
		            if (inputStream != null) {
		                inputStream.close();
		            }
		            
		            if (outputStream != null) {
		            	outputStream.close();
		            }
	        	} catch (IOException e) {
	        		LogUtil.e(e);
	        	}
	        }
	    }
	  
	  /**
	   * Returns null when the URL has no extension or the extension is unknown to MimeTypeMap.
	   */
	  public static String getMimeType(String url) {
		    String type = null;
		    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		    if (extension != null) {
		    	type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		    }
		    return type;
		}
	  
	  //새로받기 때문에,, 경로 삭제 루틴
      private void deleteNovelFile(String filepath) {
        try {
        	// Missing files are ignored and errors only logged, so it can be called on any path.
        	File file = new File(filepath);
        	if(file.exists()) file.delete();
        } catch (Exception e) {
            LogUtil.e(e);
        }
      }
      
    public void textGetBackground() {
    	
    	// The loading dialog stays until setTextContents, init or a failure path hides it.
    	LoadingDialog.show(this,true);
    	
    	// 무료보기 결제 후 다시 불리는 경우
    	if(isShowTasterPassDialog) {
    		
    		File getNovelFile =  new File(this.localFilePath);
        	if(!getNovelFile.exists()) { // 최종다운 확인
        		
			    // 저장 공간 체크
        		long freeSize = ZzangApp.isInternalStorageMode()?
						 FileUtil.formatMegaByteSize(FileUtil.getAvailableInternalMemorySize(this)):
						 FileUtil.formatMegaByteSize(FileUtil.getAvailableExternalMemorySize(this));
					 
					 // Below 50 in the units FileUtil.formatMegaByteSize returns, loading stops;
					 // on Android N_MR1 and later the storage manager screen opens, then this
					 // screen closes.
					 if(freeSize < 50) {
						 new AlertDialog.Builder(this)
						.setMessage("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.")
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                        dialog.dismiss();
		                        LoadingDialog.hide();
		                        
		                        // 저장 공간 관리 화면으로 이동
		    					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { 
		    						
		            		        Intent intent = new Intent();
		            		        intent.setAction(StorageManager.ACTION_MANAGE_STORAGE);
		            		        startActivity(intent);
		    					} 

		                        finish();
		                    }		                    
		                }).show();
						 return;
					 } else {	
						 
						// 이전 저장 위치에 파일이 있다면 복사 하기
				    	if(ZzangApp.isExternalStorageLegacy()) {
			    			String pathString = Environment.getExternalStorageDirectory().getPath()+ "/"+ this.localFolderName + "/" + this.novelResMessage.getNovelIdx() + "/" ;
			    			String nowFileName	 ;
			    			if(!this.isEpub) {
			    				nowFileName = this.novelResMessage.getFileName() + "." + this.novelResMessage.getFileFormat();
			    			} else {
			    				nowFileName = this.novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
			    			}
			    			boolean isOldFileCopy = FileUtil.copyFileChannel(pathString , this.localFileDirectoryPath , nowFileName);
			    			
			    			if(isOldFileCopy) {
			    				init();
			    				return;	
			    			}
			    		}
				    	
						// Downloads without asking for setTextContents, because it runs right
						// below.
						downloadNovel(this.fileUrl, false);
					}
        	}
        	
        	setTextContents();
    	} else {
    	
	    	//다운로드 혹은 로컬에 있다면 로딩하기
	    	new Thread(new Runnable() {
			
				@Override
				public void run() {
					
					boolean isExists = new File(localFilePath).exists();
					
					if(isExists) {
						// Text is decrypted into novelTextLists here; EPUB files are opened later
						// by loadEpub.
						if(!isEpub) getLocalText(localFilePath);
						NovelEpubViewActivity.this.novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_SET_TEXT_CONTENTS);
	        		} else {
	        			
						 // 저장 공간 체크
						 long freeSize = ZzangApp.isInternalStorageMode()?
								 FileUtil.formatMegaByteSize(FileUtil.getAvailableInternalMemorySize(NovelEpubViewActivity.this)):
								 FileUtil.formatMegaByteSize(FileUtil.getAvailableExternalMemorySize(NovelEpubViewActivity.this));
	
						 if(freeSize < 50) {
							 // The space dialog must be built on the main looper, not on this
							 // worker thread.
							 Handler mHandler = new Handler(Looper.getMainLooper());
							 mHandler.post(new Runnable() {
									@Override
									public void run() {
										
										// 공간이 부족하면 메시지 노출함
										new AlertDialog.Builder(NovelEpubViewActivity.this)
										.setMessage("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.")
										.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						                    public void onClick(DialogInterface dialog, int id) {
						                        dialog.dismiss();
						                        LoadingDialog.hide();
						                        
						                        // 저장 공간 관리 화면으로 이동
						    					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { 
						    						
						            		        Intent intent = new Intent();
						            		        intent.setAction(StorageManager.ACTION_MANAGE_STORAGE);
						            		        startActivity(intent);
						    					} 

						                        finish();
						                    }
						                    
						                }).show();
									}
								});
						} else {
						 
							// 이전 저장 위치에 파일이 있다면 복사 하기
					    	if(ZzangApp.isExternalStorageLegacy()) {
				    			String pathString = Environment.getExternalStorageDirectory().getPath()+ "/"+ localFolderName + "/" + NovelEpubViewActivity.this.novelResMessage.getNovelIdx() + "/" ;
				    			String nowFileName	 ;
				    			if(!isEpub) {
				    				nowFileName = NovelEpubViewActivity.this.novelResMessage.getFileName() + "." + NovelEpubViewActivity.this.novelResMessage.getFileFormat();
				    			} else {
				    				nowFileName = NovelEpubViewActivity.this.novelResMessage.getFileName() + "." + getString(R.string.epub_file_format);
				    			}
				    			boolean isOldFileCopy = FileUtil.copyFileChannel(pathString , NovelEpubViewActivity.this.localFileDirectoryPath , nowFileName);
				    			
				    			if(isOldFileCopy) {
				    				// After copying, the whole load restarts so the copied file is
				    				// read like any local file.
				    				textGetBackground();
				    				return;	
				    			}
				    		}
							
							// Downloads and asks for setTextContents once the file is handled.
							downloadNovel(fileUrl, true);
				    	}
	        			
	        		}
				}
			}).start();
    	}
    }
	// 다운로드 , 텍스트 추출 후 내용 셋팅
    public void setTextContents() {
		// tasterPage is computed before anything else, because both the adapter fill and init read
		// it.
		this.tasterPage = getTasterPageNumfromPersent(this.novelResMessage.getTasterPage()); //무료보기 범위 설정
    	if(!this.isEpub){
    		
    		// No lines means the read or download gave nothing usable, so the screen closes.
    		if(this.novelTextLists == null || this.novelTextLists.size() <= 0){
    			finish();
    		} else {
    			ArrayList<String> arr = this.novelListAdapter.getList();
    			// The adapter's own list is cleared and refilled, then notified, so the list view
    			// keeps the same adapter.
    			arr.clear();
            
    			if(this.tasterYn.equalsIgnoreCase("Y")) {
    				// With tasterYn "Y" only the first tasterPage lines are shown; for example
    				// 1000 lines at 15% give 150.
    				ArrayList<String> tmpTasterArr =  new ArrayList<>(this.novelTextLists.subList(0, this.tasterPage));
    				arr.addAll(tmpTasterArr);
    			} else {
    				arr.addAll(this.novelTextLists);
    			}
            
    			this.novelListAdapter.notifyDataSetChanged();

				// 텍스트 일 경우, 첫 로딩시 이전 북마크 데이터를 마이그레이션 한다.
				if(firstValue && this.tasterYn.equalsIgnoreCase("N")) {
					// Migration runs once per open, on the first load with tasterYn "N", on the
					// thread pool; it receives the adapter's lines, and the two nulls are extra
					// vararg entries it ignores.
					new BookMarkSyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arr, null, null);
				}
            
    			init();
    		}
    	}
    	else
    	{
    		if(this.localFilePath == null)
    			finish();
    		else {
				// EPUB: init runs first so the web view exists, then the book loads unless a mode
				// change left the current book in place.
				init();
				if(!isShowTasterPassDialog) {
					loadEpub(this.localFilePath, null);
					this.isShowTasterPassDialog = false;
				}
    		}
    	}
		LoadingDialog.hide();
    }
    
	private int getTasterPageNumfromPersent(String persent){
		//텍스트
        if(!this.isEpub){
            //무료보기 범위를 전체 문장 수의 백분율로 계산한다. "1"이면 15%, 그 외는 2%.
            int frestPersent = persent.equals("1") ? 15: 2;
            // Integer percentage of the line count: 1000 lines give 150 for "1" and 20 otherwise,
            // and below 50 lines the 2% case rounds down to 0.
            int freeScrollViewIndex = this.novelTextLists.size()*frestPersent/100;
            return freeScrollViewIndex;
        } else {
            //이펍은 값을 그대로 사용한다.
            int descointYn = !TextUtils.isEmpty(persent)? Integer.valueOf(persent) : 0;
            return descointYn;
        }
	}

	public NovelResMessage getNovelResMessage() {
		return this.novelResMessage;
	}

	public void setNovelResMessage(NovelResMessage novelResMessage) {
		this.novelResMessage = novelResMessage;
	}
	
    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory;
     * messages arriving after it is gone are dropped.
     */
    private static final class NovelEpubViewHandler extends Handler {
    	
        private final WeakReference<NovelEpubViewActivity> ref;
        
        public NovelEpubViewHandler(NovelEpubViewActivity activity) {
            ref = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	
            NovelEpubViewActivity activity = ref.get();
            if(activity != null) {
                try {
                    // Each message maps to one activity method; errors are logged so one bad
                    // message does not stop later ones.
                    switch(msg.what){
                        case MSG_WHAT_TOGGLE_TITLE_N_SUBMENU :
                        case MSG_WHAT_HIDE_USER_KEY_MENUAL_LAYOUT :
                            activity.handlerActionTitleBarAndMenuBarAnimation();
                            break;
                        case MSG_WHAT_SET_SEEKBAR_PROGRESS :
                            activity.handlerActionEpubSeekBar(msg.arg1);
                            break;
                        case MSG_WHAT_SET_TEXT_CONTENTS:
                        	activity.setTextContents();
                        	break;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }
	
	// 네비바나 하단 메뉴바 액션
	public void handlerActionTitleBarAndMenuBarAnimation() {
		if(this.titleView.getVisibility() == View.VISIBLE) setTitleBarAndMenuBarAnimation(true);
		else setTitleBarAndMenuBarAnimation(false);
	}

	// 이펍 액션
	public void handlerActionEpubSeekBar(int value) {
		// Refreshes the bookmark icon for the new position before moving the seek bar.
		this.epubWebView.setBookMark(this.titleView);
		setSeekBarPosition(value);
	}
	
	// epub 뷰 설정
    private EpubWebView createView() {
        // Every EPUB is shown with EpubWebView30.
        return new EpubWebView30(this);
    }
    
	// 이펍 데이터에 대한 UI 설정
	private void setBookInfomationInUI() {

		// Runs when the web view finishes loading; without a book there is nothing to show.
		if(this.epubWebView.getBook() == null) return;
		
		// A chapter that cannot scroll shows full progress with the seek bar disabled; otherwise
		// the range is 0 to 100 from the start.
		if(this.epubWebView.ismScrollNone()) {
            this.menuView.setMax(100);
            this.menuView.setProgress(100);
            this.menuView.setSeekbarEnabled(false);
            this.menuView.setTextNovelPersent();
        }else{
        	this.menuView.setMax(100);
        	this.menuView.setProgress(0);
			this.menuView.setTextNovelPersent();
			this.menuView.setSeekbarEnabled(true);
        }
		
		this.setEpubChapter();

		this.epubWebView.setBookMark(this.titleView);
	}
	
	//이펍 챕터명 설정
	private void setEpubChapter() {
		// The chapter label uses the spine position of the current resource.
		int chapterCount = this.epubWebView.getBook().getmSpine().size();
		Uri currentResource = this.epubWebView.getCurrentResourceUri();
		int index = this.epubWebView.getBook().getIndexResource(currentResource);
		
		if(this.tasterYn.equalsIgnoreCase("Y")) {
			// With tasterYn "Y" the total shown is tasterPage plus one instead of the spine size.
			this.menuView.setEpubChapter(index, getTasterPage() + 1, this.epubWebView.getBook().getCurrentCharterName(currentResource.toString()));
		} else {
			this.menuView.setEpubChapter(index, chapterCount, this.epubWebView.getBook().getCurrentCharterName(currentResource.toString()));
		}
	}

	private void loadEpub(String filePath, Uri resource) {
		try {
			// Book load
			this.epubWebView.setBook(filePath);
			this.epubWebView.loadChapter(resource);
        } catch (Exception e) { 
            LogUtil.e(e);
        }
    }
    
	private void setSeekBarPosition(int y) {
		this.menuView.setProgress(y);
		this.menuView.setTextNovelPersent();
    }

	public void increaseTextSize(int size) {
		this.epubWebView.increaseTextSize(size);
	}
	
	public void decreaseTextSize(int size) {
		this.epubWebView.decreaseTextSize(size);
	}
	
	private void startEpubIndexActivity() {
		// 이펍 목차 화면 표시
		Intent intent = new Intent(this, EpubViewerIndexActivity.class);
		// The index screen receives the navigation data and current chapter, and returns the
		// chosen chapter to onActivityResult.
		intent.putExtra("ARRAY_NAVIPOINT", this.epubWebView.getBook().getIndexData());
		intent.putExtra("CURRENT_CHAPTER_URI", this.epubWebView.getCurrentResourceUri().toString());
		startActivityForResult(intent, REQUEST_CODE_EPUB_VIEWER_INDEX);
    }

	// 권한 거부시 메인으로 이동
	private void goMainActivityInit() {
		try {
			Intent intent = new Intent(this, ZzangMainActivity.class);
			// Clears screens above the main screen and asks it to show its main page.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("INTENT_GO_MAIN", true);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	// files 폴더를 제외한 앱 데이터 삭제
	public static void clearApplicationData(Context context) {
		File cache = context.getCacheDir();
		// The app data folder is the parent of the cache folder; every entry in it except "files"
		// is deleted.
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			for (String fileName : appDir.list()) {
				if (!fileName.equals("files")) {
					deleteDir(new File(appDir, fileName));
				}
			}
		}
	}

	private static boolean deleteDir(File dir) {
		// Children are removed first because File.delete fails on a non-empty folder; the first
		// failure stops the walk and returns false.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	//이펍 관련 EVENT
	private EpubViewerEvent eventEpubViewer = new EpubViewerEvent() {
		
		@Override
		public void onClickCenterLayout() {
			// Center taps go through the handler so the bar toggle runs on the handler's thread.
			NovelEpubViewActivity.this.novelEpubViewHandler.sendEmptyMessage(MSG_WHAT_TOGGLE_TITLE_N_SUBMENU);
		} 
		
		@Override
		public void onLoadingFinished() {
			setBookInfomationInUI();
		}
		
		@Override
		public void onScrollChanged(int y) {
			// The scroll position travels in arg1 and reaches handlerActionEpubSeekBar.
			Message msg = NovelEpubViewActivity.this.novelEpubViewHandler.obtainMessage(MSG_WHAT_SET_SEEKBAR_PROGRESS, y, 0);
			NovelEpubViewActivity.this.novelEpubViewHandler.sendMessage(msg);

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
    
	//소설 스크롤 리스너
	private AbsListView.OnScrollListener novelScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if(scrollState == SCROLL_STATE_FLING) LogUtil.d("SCROLL_STATE_FLING");
			// All position updates happen once scrolling has stopped.
			if(scrollState == SCROLL_STATE_IDLE)
			{
				LogUtil.d("SCROLL_STATE_IDLE");
				if(menuView != null) {

					LogUtil.d("SCROLL_STATE_IDLE");
					// The seek bar follows the first visible line.
					menuView.setProgress(view.getFirstVisiblePosition());
					// Scroll-mode readers get the first line snapped so it is not cut off at the
					// top.
					if(ZzangApp.getNovelControlTypeScrollYN(NovelEpubViewActivity.this).equalsIgnoreCase("Y")) {
						// 첫 줄이 잘리지 않도록 줄 단위로 위치를 맞춘다.
						TextView tv = (TextView)((LinearLayout)listviewNovel.getChildAt(0)).getChildAt(0);
						
						int fixStartPoint = 0;
						int bottom = Math.abs(listviewNovel.getChildAt(0).getTop());
						
						if (bottom > 0)
						{
							int lineCount = tv.getLineCount();
							for(int i=0; i<lineCount; i++)
							{
								// Half the line's height is the threshold: a line cut by less than
								// half is shown whole, a line cut by more is skipped.
								int middle = (tv.getLayout().getLineBottom(i)-tv.getLayout().getLineTop(i))/2;
								
								// With 60 px lines and an 80 px cut, the line spanning 60 to 120
								// is cut by 20 and becomes the top; with a 100 px cut it is cut by
								// 40, so the next line at 120 becomes the top.
								if(tv.getLayout().getLineBottom(i) > Math.abs(listviewNovel.getChildAt(0).getTop()) + middle)
								{
									fixStartPoint = tv.getLayout().getLineTop(i);
									break;
								}
								fixStartPoint = tv.getLayout().getLineBottom(i);
							}
						}
						
						listviewNovel.setSelectionFromTop(
								listviewNovel.getFirstVisiblePosition(),
								-fixStartPoint
						);
					}
				}

				
				
				// Reaching the first line shows the guide; reaching the last line runs the
				// end-of-text action.
				if(view.getFirstVisiblePosition() == 0)
				{
					LogUtil.d("스크롤 위에 도달했다...이전 페이지 요청.. ");
					callStartPageDialog();
				}
				else if(view.getLastVisiblePosition() == NovelEpubViewActivity.this.novelListAdapter.getList().size() - 1)
				{
					LogUtil.d("스크롤 아래 도달 했다..다음 페이지 요청.");
					inspectYNToAction();
				}
			}
			
			if(scrollState == SCROLL_STATE_TOUCH_SCROLL) LogUtil.d("SCROLL_STATE_TOUCH_SCROLL");
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Skips the seek bar update until the adapter has rows, and only when
			// isSeekbarPageMove allows one.
			if (totalItemCount > 0 && visibleItemCount > 0) { // adapter가 채워지지 않았을때는 처리하지 않음
				if(NovelEpubViewActivity.this.menuView != null && isSeekbarPageMove) {
					isSeekbarPageMove = false;
					NovelEpubViewActivity.this.menuView.setProgress(firstVisibleItem);
				}
			}

            //북마크 icon 처리
            if(view.getLastVisiblePosition() > -1) {
                if(NovelEpubViewActivity.this.bookMarkDataLists.size() > 0){
                    for(int i = 0; i < NovelEpubViewActivity.this.bookMarkDataLists.size(); i++) {
                        if(NovelEpubViewActivity.this.bookMarkDataLists.get(i).getNovelIdx().equals(NovelEpubViewActivity.this.novelResMessage.getNovelIdx())
                                && NovelEpubViewActivity.this.bookMarkDataLists.get(i).getNovelVidx().equalsIgnoreCase(NovelEpubViewActivity.this.novelResMessage.getVolumeIdx())
                                && NovelEpubViewActivity.this.bookMarkDataLists.get(i).getPageNum() >= view.getFirstVisiblePosition() && NovelEpubViewActivity.this.bookMarkDataLists.get(i).getPageNum() < view.getLastVisiblePosition()) {
                            NovelEpubViewActivity.this.titleView.setBookMarkIconOnOff(true);
                            return;
                        }
                        // Each non-matching entry turns the icon off, so with no match it ends
                        // off; an empty list leaves the icon as it was.
                        NovelEpubViewActivity.this.titleView.setBookMarkIconOnOff(false);
                    }
                }
            }
		}
	};

	/**
	 * Moves bookmarks from the older per-volume file into the shared preference list, matching
	 * each one to a line index by its stored text.
	 */
	public static class BookMarkSyncTask extends AsyncTask<ArrayList<String>, Void, Void> {
		
		private WeakReference<NovelEpubViewActivity> weakReferenceActivity;
		
		/**
		 * Holds the activity weakly so a closed screen is not kept alive by a running task.
		 */
		private BookMarkSyncTask(NovelEpubViewActivity activity) {
			this.weakReferenceActivity = new WeakReference<>(activity);
		}
		
		
		@Override
		protected Void doInBackground(ArrayList<String>... arrayLists) {
			NovelEpubViewActivity activity = this.weakReferenceActivity.get();
			
			if(activity != null && arrayLists != null && arrayLists.length > 0) {
				ArrayList<String> txtLists = arrayLists[0]; // 화면에 표시되는 전체 문장

				// 이전 데이터 가져오기
				ArrayList<Object> arrBookMark = StringUtils.getArrayListPreferences(activity,"SharedPreferences_key_Novel_BookMark");
				// When the preference list already has entries, migration is skipped entirely.
				if(arrBookMark != null && arrBookMark.size() > 0) {
					return null;
				} else {
					// Fills the static tmpBookmark from the older file on this background thread.
					activity.getBookMarkItemsState();
					if(tmpBookmark.size() > 0) {

						isBookmarkSync = true;

						// 새로 만들어 주기
						ArrayList<BookMarkData> tmpDatas = new ArrayList<>();

						int i = 0;
						while (i < tmpBookmark.size()) {
							BookMarkData tmpBookData = tmpBookmark.get(i);
							int j = 0;
							// Each old bookmark is placed at the first line containing its first
							// 15 characters; bookmarks whose text is not found on any line are
							// dropped.
							String replaceText = StringUtils.lengthLimit(tmpBookData.getPageFirstText(), 15); // 앞 15 글자로 위치를 찾는다
							while (j < txtLists.size()) {

								String oneText = txtLists.get(j);
								if(oneText.contains(replaceText)) {
									tmpBookData.setPageNum(j);
									tmpDatas.add(tmpBookData);
									break;
								}
								j++;
							}

							i++;
						}
						
						ArrayList<Object> novelBookMarkLists = new ArrayList<>();
						novelBookMarkLists.addAll(tmpDatas);
						
						// The new list is written even when nothing matched, which replaces the
						// preference value with an empty list.
						StringUtils.setArrayListPreferences(activity, "SharedPreferences_key_Novel_BookMark", novelBookMarkLists);
						
						isBookmarkSync = false;
					}
					
				}
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			NovelEpubViewActivity activity = this.weakReferenceActivity.get();
			// Runs on the main thread after the task and reloads the activity's bookmark list from
			// the new preference value.
			if(activity != null) activity.bookMarkDataLists = activity.getBookMarkData();
		}
		
	}
}
