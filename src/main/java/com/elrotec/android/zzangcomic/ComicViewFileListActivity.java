/*
 * Shows one comic volume either as a vertical scrolling list or as a swipe pager, choosing between
 * them on each call from the orientation, a stored scroll preference and whether the content is
 * "W". onCreate builds the request data and checks storage permission, then startAction loads the
 * volume data from the server or from the local library. initData turns that data into a page
 * count, remote and local paths, the UI and a background download of the page files, whose
 * progress returns through fileSaveSuccess. Reaching the first or last page leads into the
 * previous/next-volume flow, which may open an owned copy, pay automatically, show DialogPreNext
 * or fetch fresh data. Pausing saves a resume point to a file, while bookmarks live in a database.
 */
package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Magnifier;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.andromu.ztcomics.R;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.adapter.ComicImageAdapter;
import com.elrotec.android.zzangcomic.adapter.ComicPagerAdapter;
import com.elrotec.android.zzangcomic.data.CartoonInfoReqData;
import com.elrotec.android.zzangcomic.data.DownloadReqData;
import com.elrotec.android.zzangcomic.data.ViewLogReqData;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.message.PaymentResMessage;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.object.data.BookMarkDBClass;
import com.elrotec.android.zzangcomic.object.data.BookMarkData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.ui.DialogPreNext;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.ui.view2016.ComicMenuView;
import com.elrotec.android.zzangcomic.ui.view2016.ComicScrollFlingListView;
import com.elrotec.android.zzangcomic.ui.view2016.ComicTitleView;
import com.elrotec.android.zzangcomic.ui.view2016.OnTitleViewListener;
import com.elrotec.android.zzangcomic.ui.view2017.SwipeViewPager20170417;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.FileSaveThread;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prilatia.master.BuildConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 만화 뷰어 액티비티
 */
public class ComicViewFileListActivity extends AppCompatActivity implements FileSaveThread.FileSaveListener, OnTitleViewListener, ComicMenuView.OnComicMenuViewListener, DialogPreNext.OnDialogEndListener	{
	public  static final String TAG = ComicViewFileListActivity.class.getSimpleName();

	/**
	 * These names select which branch of netReqComicViewData's onNext runs. The first loads the
	 * returned volume into the viewer, the second reruns the previous/next-volume flow that asked
	 * for the data, and the third switches the title view into payment-pass mode. Any other name
	 * gets no handling beyond logging.
	 */
	public final static String CALLBACK_NAME_NETRESCOMCIVIEWDATA = "netResComciViewData";
	public final static String CALLBACK_NAME_NETRESCOMCIVIEWDATAPRENEXTPOPUP = "netResComciViewDataPreNextPopup";
	public final static String CALLBACK_NAME_NETRESCOMCIVIEWDATAPAYMENTPASS = "netResComciViewDataPaymentPass";


	/** 액티비티 결과 요청 코드 */
	public static final int ACTIVITY_RESULT_CODE_BOOkMARK = 0;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches 0 to the bookmark list
	 * and 1 to the review screen, and it ignores any result that is not RESULT_OK.
	 */
	public static final int ACTIVITY_RESULT_CODE_REVIEW = 1;

	/**
	 * Message codes that ComicViewFileListHandler handles on the main thread. The auto-view timer
	 * sends HANDLE_VIEW_AUTO_NEXT to advance one step, and the download timer sends
	 * HANDLE_DOWNLOAD_AUTO to start imageDownload again.
	 */
	private final static int HANDLE_VIEW_AUTO_NEXT = 0;
	private final static int HANDLE_DOWNLOAD_AUTO = 10;

	/**
	 * Root folder for page files: the app's private files directory in internal-storage mode,
	 * otherwise the external storage directory. onCreate sets it before startAction can run.
	 */
	private String localRootPath;
	private String localFolderName = "ZZang";
	/**
	 * Folder of the open volume, built in initData as root/folder/comicIdx/volumeNum/. For
	 * example, comic 12 volume 3 gives ".../<folder>/12/3/". onCreate replaces the default folder
	 * name with ZzangApp.getFileFolder before this is built.
	 */
	private String localFilePath;
	/**
	 * Extension of the remote page images. Remote names are 1-based and three digits wide, so page
	 * index 0 is requested as "001.jpg". Local copies are 0-based with a "zzang" extension, so the
	 * same page is stored as "000.zzang".
	 */
	public final static String FILEFORMAT = "jpg";

	/**
	 * Remote folder of the open volume, set in initData. Each page URL is this prefix plus the
	 * 1-based file name.
	 */
	private String imgUrlPath = "";
	/**
	 * Holds one URL per page, comicEndCnt entries in all, rebuilt by setComicList and
	 * setComicPageList. byteToCache also uses an entry as the memory-cache key for that page's
	 * bitmap.
	 */
	private ArrayList<String> imgUrlList;

	/**
	 * Launch data read from the intent. It seeds cartoonInfoReqData on a first start and later
	 * supplies the title suffix and the launch trial flag.
	 */
	private ZzangViewResMessage zzangViewResMessage = null;
	/**
	 * Description of the volume on screen. Each successful server response or local library lookup
	 * replaces it, and most navigation and payment logic reads its before/after volume fields.
	 */
	private ComicResMessage comicResMessage = null;
	/**
	 * Last payment response. Payment code 107 reads its message, and its price when the user
	 * confirms a retry.
	 */
	private PaymentResMessage paymentResMessage = null;

	/**
	 * Shared download worker taken from FileSaveThread.getInstance. It reports through
	 * fileSaveSuccess and fileSaveFail. onDestroy sets it to null, which also ends the queueing
	 * loop in downImageBackground.
	 */
	private FileSaveThread fileSaveThread;
	/**
	 * Background task that queues the missing page files. Each imageDownload call cancels it and
	 * replaces it.
	 */
	private ImageDownAsyncTask imageDownAsyscTask;

	/**
	 * Only one of these two views is visible at a time: setComicList shows the list and
	 * setComicPageList shows the pager.
	 */
	private ComicScrollFlingListView listview;
	private SwipeViewPager20170417 viewpager;

	/**
	 * The list adapter is created once in onCreate and refilled in place. Every setComicPageList
	 * call creates a new pager adapter.
	 */
	private ComicImageAdapter comicImageAdapter;
	private ComicPagerAdapter comicPagerAdapter;
	
	private ComicTitleView titleView;
	private ComicMenuView menuView;
	/**
	 * Previous/next-volume dialog. Its choices come back through the
	 * DialogPreNext.OnDialogEndListener methods, mainly onKeyComicPaymentDialogListener.
	 */
	private DialogPreNext dialogPreNext;

	private RelativeLayout layoutUserGuide;
	/**
	 * Guide overlays. showUserGuide shows exactly one of the three inside layoutUserGuide and
	 * hides the whole overlay after two seconds.
	 */
	private LinearLayout layoutRightGuid, layoutLeftGuid, layoutWebtoonGuid;

	/**
	 * Page to open the next time the list or pager is built; setComicList and setComicPageList
	 * reset it to 0 after use. When trial mode ends, the current page is stored here so the paid
	 * copy opens at the same place.
	 */
	private int comicStartIndex = 0;
	/**
	 * Page count of the open volume, set in initData. It is the trial page count for trial flag
	 * "Y", the experience end cut for "P", and the full end cut otherwise. It sizes imageBytes and
	 * imgUrlList.
	 */
	private int comicEndCnt = 0;
	
	/** 오른쪽 화살표 , 왼쪽 화살표를 넘기기 위한 값 */
	private boolean onTabReverse = false;
	/** 다운로드가 다 되었는지 체크 */
	private boolean isOneDownPercent100 = true;

	/**
	 * Opened lazily by openBookMarkDB the first time a bookmark is counted, checked or deleted.
	 */
	private BookMarkDBClass bookMarkDB;
	/**
	 * Resume point read by getBookInherit. When it is non-null, initUI asks whether to continue
	 * from it.
	 */
	private BookMarkData bookInherit;

	/**
	 * Created in onCreate on the main thread, so messages sent from the timer threads are handled
	 * there. It holds the activity through a weak reference.
	 */
	private ComicViewFileListHandler comicViewFileListHandler;

	/** 처음 이벤트인지 */
	private boolean isFirstAtion = true;

	/** 타이틀바와 메뉴바가 표시 되었는지 */
	private boolean isTitleBarAndMenuBarHidden = true;

	/** 볼륨키로 페이지 이동 허용 */
	private boolean isVolumYN = true;

	/** 짧은 시간 두번 클릭시 */
	private boolean isDoubleClick = false;
	/** 양옆으로 슬라이딩 가능 여부 */
	private boolean isSlidingYN = true;
	/** 자동보기 레벨 */
	private int autoViewLevel = 0;

	/** 타이틀 메뉴바 연출 간 다른 애니메이션 방지를 위해서 */
	private boolean isHiddenAction = false;

	/**
	 * At most one timer of each kind exists. The start methods do nothing while the field is
	 * non-null, and the stop methods cancel the timer and null the field.
	 */
	private Timer autoViewTimer;
	private Timer autoDownloadTimer;

	/** 검수 열람 여부 */
	private String inspectyn = "N";
	/**
	 * Last isEndText passed to nextVolumePayment. It is passed again when a data refetch reruns
	 * that flow, and it is handed to the dialog.
	 */
	private boolean isEndText = false;

	/**
	 * Request parameters shared by every server call: credentials, comic and volume indexes, trial
	 * flag, price and payment type. It is the only state saved across recreation. Previous/next
	 * navigation switches its vidx to the target volume.
	 */
	private CartoonInfoReqData cartoonInfoReqData;
	/**
	 * Collects every Retrofit subscription so onDestroy can dispose them, which keeps callbacks
	 * from reaching a destroyed activity.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Device identifiers from ZzangApp.getPhoneDeviceInfo. The first value is sent as uuid and the
	 * second as phone info, each cast to String.
	 */
	private Pair phoneDeviceInfo;

	/** 돋보기 사용 유무 */
	private Magnifier magnifier = null;
	/**
	 * Static switch read by the magnifier touch listener. While it is true, touches move the
	 * magnifier and are consumed; ACTION_UP clears it.
	 */
	public static boolean isMagnifier = false;


	//첫번째 아이템이 보여지고 있는지 유무
	private boolean firstitemVisibleFlag = false;
	//마지막 아이템이 보여지고 있는지 유무
	private boolean lastitemVisibleFlag = false;

	//첫번째 아이템이 보여지고 있는지 유무 - viewpager
	private boolean firstitemPagerVisibleFlag = true;
	//마지막 아이템이 보여지고 있는지 유무 - viewpager
	private boolean lastitemPagerVisibleFlag = false;



	/**
	 * Sets up the window, request data, image loader, views and storage root, and starts loading
	 * only once storage permission is settled. Any exception is logged and the activity stays
	 * open; bottomNavigationSetting runs after the try block either way.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		try {
			super.onCreate( savedInstanceState );
			// Hardware acceleration is requested on every device whose model string does not start
			// with this prefix.
			if( !Build.MODEL.startsWith("SM-T255") ) {
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
			}
			// FLAG_SECURE keeps the page images out of screenshots, screen recordings and the
			// recent-apps thumbnail.
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE );

			setContentView( R.layout.activity_comic_list_view );

			Intent intent = getIntent();
			zzangViewResMessage = (ZzangViewResMessage) intent.getSerializableExtra("zzangViewResMessage");

			String freerecommend = intent.getStringExtra("freerecommend");
			// Both flags default to "N" when the extra is missing or empty, so the
			// equalsIgnoreCase calls made later never receive null from here.
			if(TextUtils.isEmpty(freerecommend)) freerecommend = "N";

			inspectyn = intent.getStringExtra("INTENT_INSPECTYN");
			if(TextUtils.isEmpty(inspectyn)) inspectyn = "N";

			phoneDeviceInfo = ZzangApp.getPhoneDeviceInfo(ComicViewFileListActivity.this);

			cartoonInfoReqData = new CartoonInfoReqData();
			// After recreation the saved request data is used unchanged. This keeps a volume
			// reached through previous/next navigation instead of returning to the volume named in
			// the intent.
			if (savedInstanceState != null) {
				cartoonInfoReqData = (CartoonInfoReqData) savedInstanceState.getSerializable( "cartoonInfoReqData" );
			} else {
				//저장된 값이 없기 때문에 처음에 저장할 값들 지정한다.
				cartoonInfoReqData.setMidx(ZzangApp.getLocalUserInfo(ComicViewFileListActivity.this).getMidx());
				cartoonInfoReqData.setMids(ZzangApp.getLocalUserInfo(ComicViewFileListActivity.this).getUserId());
				cartoonInfoReqData.setPid(ZzangApp.getLocalUserInfo(ComicViewFileListActivity.this).getUserPw());
				
				cartoonInfoReqData.setCidx(zzangViewResMessage.getCidx());
				cartoonInfoReqData.setVidx(zzangViewResMessage.getVidx());
				cartoonInfoReqData.setGidx(zzangViewResMessage.getGidx());

				cartoonInfoReqData.setEtc1(zzangViewResMessage.getEtc1());
				cartoonInfoReqData.setEtc2(zzangViewResMessage.getEtc2());
				cartoonInfoReqData.setEtc3(zzangViewResMessage.getEtc3());
				cartoonInfoReqData.setEtc4(zzangViewResMessage.getEtc4());
				cartoonInfoReqData.setEtc5(zzangViewResMessage.getEtc5());
				cartoonInfoReqData.setEtc6(zzangViewResMessage.getEtc6());
				cartoonInfoReqData.setEtc7(zzangViewResMessage.getEtc7());
				cartoonInfoReqData.setEtc8(zzangViewResMessage.getEtc8());
				cartoonInfoReqData.setEtc9(zzangViewResMessage.getEtc9());
				cartoonInfoReqData.setEtc10(zzangViewResMessage.getEtc10());
				
				cartoonInfoReqData.setFreerecommend(freerecommend);
				cartoonInfoReqData.setTasterYn(zzangViewResMessage.getTaster());
				cartoonInfoReqData.setRental(zzangViewResMessage.getRental());

				// A null pair leaves uuid and phone info unset. A failing cast is only logged and
				// does not stop startup.
				try {
					if(phoneDeviceInfo != null) {
						cartoonInfoReqData.setUuid((String) phoneDeviceInfo.first);
						cartoonInfoReqData.setPhoneinfo((String) phoneDeviceInfo.second);
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}				
			}
			
			localFolderName = ZzangApp.getFileFolder(ComicViewFileListActivity.this);

			// Only an explicit "N" turns volume-key paging off, and likewise pager swiping below.
			// A missing or different value keeps the default of true.
			String volumUseYN = StringUtils.getAppPreferences(ComicViewFileListActivity.this, "SharedPreferences_key_Setup_Viewer_Volum_YN");
			if( !TextUtils.isEmpty( volumUseYN ) ) {
				if( volumUseYN.equalsIgnoreCase("N") ) {
					isVolumYN = false;
				}
			}

			String slidingYn = StringUtils.getAppPreferences(ComicViewFileListActivity.this, "SharedPreferences_key_Setup_Viewer_Sliding_YN");
			if( !TextUtils.isEmpty( slidingYn ) ) {
				if( slidingYn.equalsIgnoreCase("N") ) {
					isSlidingYN = false;
				}
			}


			// UIL 초기화
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder( ComicViewFileListActivity.this );
			// The shared ImageLoader gets a lowered thread priority, a single size per image in
			// the memory cache, MD5-named disk cache files, and LIFO processing so the most
			// recently requested page loads first.
			config.threadPriority( Thread.NORM_PRIORITY - 2 );

			 config.denyCacheImageMultipleSizesInMemory();
			 config.discCacheFileNameGenerator(new Md5FileNameGenerator() );
			 config.tasksProcessingOrder( QueueProcessingType.LIFO);

			ImageLoaderConfiguration configuration = config.build();

			ImageLoader.getInstance().init( configuration );

			// The worker's listener is pointed at this activity, so download progress and failures
			// arrive in fileSaveSuccess and fileSaveFail.
			if (fileSaveThread == null) {
				fileSaveThread = FileSaveThread.getInstance();
				fileSaveThread.setFileSaveListener(ComicViewFileListActivity.this);
			}

			comicViewFileListHandler = new ComicViewFileListHandler( this );
			
			listview = (ComicScrollFlingListView) findViewById( R.id.listview );
			// The list adapter starts empty; setComicList fills it once volume data has arrived.
			comicImageAdapter = new ComicImageAdapter( ComicViewFileListActivity.this, new ArrayList<String>() );
			listview.setAdapter(comicImageAdapter);
			listview.setOnScrollListener(onScrollListener);


			viewpager = ( SwipeViewPager20170417 ) findViewById( R.id.viewpager );
			viewpager.addOnPageChangeListener( onPageChangeListener );
			viewpager.setSwipeEnabled(  isSlidingYN  );


			//Android 10(Q) 이상부터 지원하는 돋보기 기능
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BuildConfig.DEV_TEST ) {
				Magnifier.Builder builder = new Magnifier.Builder( listview );
				builder.setInitialZoom( 2 );
				builder.setSize( 500 , 500 );
				builder.setCornerRadius( 90 );
				builder.setDefaultSourceToMagnifierOffset( 0 , -200 );
				magnifier = builder.build();
				listview.setOnTouchListener( onMagnifierTouchListener );
				viewpager.setOnTouchListener( onMagnifierTouchListener );
			}

			titleView = (ComicTitleView) findViewById( R.id.titleview );
			titleView.setOnTitleViewListener( ComicViewFileListActivity.this);
			titleView.setVisibility( View.GONE );

			menuView = (ComicMenuView) findViewById( R.id.menuview );
			menuView.setOnMenuViewListener( ComicViewFileListActivity.this );
			menuView.setVisibility( View.GONE );
			
			layoutUserGuide = (RelativeLayout) findViewById( R.id.layout_user_guide );
			layoutUserGuide.setVisibility(View.GONE);
			layoutRightGuid = (LinearLayout) findViewById( R.id.layout_right_guid );
			layoutLeftGuid = (LinearLayout) findViewById( R.id.layout_left_guid );
			layoutWebtoonGuid = (LinearLayout) findViewById( R.id.layout_webtoon_guid );

			dialogPreNext = new DialogPreNext( ComicViewFileListActivity.this );
			dialogPreNext.setOnListener( ComicViewFileListActivity.this );

			// localRootPath must be set here, before startAction runs, because initData and
			// downImageBackground build every file path from it.
			if( ZzangApp.isInternalStorageMode() ) {
				localRootPath = getFilesDir().getAbsolutePath();
			} else {
				localRootPath = Environment.getExternalStorageDirectory().getPath();
			}

			// 뷰어 시작시 저장소 권한 요청
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				PermissionListener permissionlistener = new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						startAction();
					}

					@Override
					public void onPermissionDenied( List<String> deniedPermissions) {
						goMainActivityInit();

					}
				};

				TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setDeniedTitle(R.string.app_name)
						.setDeniedCloseButtonText(R.string.label_permission_cancel)
						.setGotoSettingButtonText(R.string.label_permission_confirm)
						.setDeniedMessage(R.string.string_permissions_storage_text)
						.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.check();
			} else {
				startAction();
			}


		} catch ( Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}

		bottomNavigationSetting();
	}

	/**
	 * Makes the navigation bar white. On Android 8.0 and later it also adds the light status-bar
	 * and light navigation-bar flags to the existing ones, so system icons are drawn dark on the
	 * light bars.
	 */
	private void bottomNavigationSetting(){
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View view = getWindow().getDecorView();
			view.setSystemUiVisibility(view.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					| View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		// Only the request data is saved. Volume data, pages and view state are rebuilt when
		// startAction runs again.
		outState.putSerializable( "cartoonInfoReqData", cartoonInfoReqData );
		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent intent) {
		super.onActivityResult( requestCode , resultCode , intent );
		LogUtil.d( TAG, "onActivityResult");

		if ( resultCode == RESULT_OK ) {

			// A bookmark result either returns to the main screen or jumps to the "cut" extra.
			// When that extra is missing, the current page is used, so the reader stays in place.
			if ( requestCode == ACTIVITY_RESULT_CODE_BOOkMARK ) {
				boolean isGoMain = intent.getBooleanExtra("INTENT_GO_MAIN" , false );
				if ( isGoMain ) {
					//URL스키마에 의한 메인 페이지 이동
					goMainActivityInit();
				} else {
					int startPage = 0;
					if( getComicControlTypeScrollAndConfigurationYn() ) {
						if( listview != null ) {
							startPage = listview.getFirstVisiblePosition();
						}
					} else {
						if( viewpager != null && comicPagerAdapter != null ) {
							startPage = comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() );
						}
					}
					onClickMenuViewPageSeek( intent.getIntExtra("cut" , startPage ) );
				}

			} else if ( requestCode == ACTIVITY_RESULT_CODE_REVIEW ) {
				if(dialogPreNext != null) {
					int reviewCnt = intent.getIntExtra("INTENT_REVIEW_CNT", 0);
					String reviewStar = intent.getStringExtra("INTENT_REVIEW_VSTAR");
					if( comicResMessage != null ) {
						comicResMessage.setReview(reviewCnt);
						comicResMessage.setVstar(reviewStar);
						dialogPreNext.setReviewCnt(reviewCnt, reviewStar);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		LogUtil.d("화면 회전 정보 = "+ newConfig.orientation +" | UNDEFINED = 0, PORTRAIT = 1, LANDSCAPE = 2, SQUARE = 3" );

		// For non-W content the orientation decides between list and pager (landscape forces the
		// list). So the menu's control type is refreshed and the guide is shown again without
		// hiding the bars. W content always scrolls and is left alone.
		if( menuView != null ) {
			if (comicResMessage == null || comicResMessage.getMagazineYn() == null || !comicResMessage.getMagazineYn().equalsIgnoreCase("W")) {
				menuView.setControlTypeOrientation();
				showUserGuide(false);
			}
		}

		// An open previous/next dialog is resized to fit the new screen size.
		if ( dialogPreNext != null && dialogPreNext.isShowing() ) {
			dialogPreNext.setDialogLayoutSize();
		}

		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * netReqViewLog's callbacks set this before calling onBackPressed again, so the second call
	 * skips the log and closes the viewer.
	 */
	boolean isViewLogNetwork = false;
	@Override
	public void onBackPressed() {
		// On the first back press, a logged-in user with a known network state triggers the view
		// log and nothing else. netReqViewLog then calls back here with the flag set. This branch
		// resets the flag, returns the volume index to the caller and closes the viewer; in every
		// other case the viewer closes at once.
		if(!isViewLogNetwork && !TextUtils.isEmpty( cartoonInfoReqData.getMids() ) && AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN  ) {
			netReqViewLog();
		} else {
			isViewLogNetwork = false;

			if( cartoonInfoReqData != null && !TextUtils.isEmpty(cartoonInfoReqData.getVidx()) ) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_DETAIL_VIDX" , cartoonInfoReqData.getVidx() );
				setResult(RESULT_OK , intent);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(  "onDestroy ~~~~~~~~~~~~~~~~" );
		try {

			// Clean-up order: drop the byte cache, cancel the download task, stop and null the
			// file worker (which also ends the queueing loop), dispose the subscriptions and
			// cancel both timers. Exceptions are logged so that super.onDestroy still runs.
			imageBytes = null;
			if ( imageDownAsyscTask != null ) {
				imageDownAsyscTask.cancel( true );
				imageDownAsyscTask = null;
			}

			if (fileSaveThread != null) {
				fileSaveThread.destoryThread();
				fileSaveThread = null;
			}

			if (!compositeDisposable.isDisposed()) {
				compositeDisposable.dispose();
			}

			stopAutoTimer();
			stopAutoDownloadTimer();
		} catch ( Exception e ) {
			e.printStackTrace();
			LogUtil.e(e);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pages are recorded only outside trial mode. The resume file is deleted at the first or
		// last page and saved anywhere else. In scroll mode the page being read is the first
		// visible row, so the last page is the one being read when that row + 1 == comicEndCnt or
		// the list is at its end; a last page only partly shown below a list that scrolls on does
		// not count. For W content the saved entry also records the pixel offset of the first row.
		if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N") ) {
			if ( getComicControlTypeScrollAndConfigurationYn() ) {
				if( listview != null && ( listview.getFirstVisiblePosition() == 0 || listview.getFirstVisiblePosition() + 1 == comicEndCnt || !listview.canScrollVertically(1) ) ) {
					deleteBookInherit();
				} else {
					BookMarkData bookMarkData = new BookMarkData( 0, Integer.valueOf(comicResMessage.getComicIdx()), Integer.valueOf(comicResMessage.getVolumeNum()), listview.getFirstVisiblePosition(), "" );
					if( comicResMessage != null && comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") && listview.getChildAt(0) != null ) {
						bookMarkData.setBookMarkScorollY( listview.getChildAt(0).getTop() );
					}
					saveBookInherit( bookMarkData );
				}
			} else {
				if( viewpager != null && comicPagerAdapter != null ) {
					if( comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() ) == 0 || comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() ) + 1 == comicEndCnt ) {
						deleteBookInherit();
					} else {
						saveBookInherit( new BookMarkData( 0, Integer.valueOf(comicResMessage.getComicIdx()), Integer.valueOf(comicResMessage.getVolumeNum()), comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() ), "" ) );
					}
				}
			}
		}

		super.onPause();
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event ) {
		// Volume keys page through the comic instead of changing the volume. With the setting off
		// they are consumed and do nothing. Each accepted press also sets the system stream volume
		// to 0.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);	
		switch( keyCode ) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(!isVolumYN) return true;
			if( audio != null ) {
				audio.setStreamVolume( AudioManager.STREAM_SYSTEM , 0 , AudioManager.FLAG_ALLOW_RINGER_MODES );
			}


			// In list mode the list scrolls one screen height over 500 ms: down for volume-down,
			// up for volume-up. In pager mode volume-down moves to the next item and volume-up to
			// the previous one, swapped when onTabReverse is set.
			if( getComicControlTypeScrollAndConfigurationYn()  ) {
				listview.smoothScrollBy( StringUtils.getScreenHeight( ComicViewFileListActivity.this ) , 500 );
			} else {
				if(!onTabReverse) {
					onTapNext();
				} else {
					onTapPrev();
				}
			}

			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(!isVolumYN) return true;
			if( audio != null ) {
				audio.setStreamVolume( AudioManager.STREAM_SYSTEM , 0 , AudioManager.FLAG_ALLOW_RINGER_MODES );
			}
			if( getComicControlTypeScrollAndConfigurationYn()  ) {
				listview.smoothScrollBy( -( StringUtils.getScreenHeight( ComicViewFileListActivity.this ) ) , 500 );
			} else {
				if(!onTabReverse) {
					onTapPrev();
				} else {
					onTapNext();
				}
			}
			return true;
		default:
			return super.onKeyDown( keyCode , event );
		}
	}


	/**
	 * Recomputes progress from the count of "zzang" files in the volume folder rather than from
	 * index, so repeated or out-of-order calls give the same result. Callers are the worker, the
	 * copy loop in downImageBackground, and imageDownload once with index 0.
	 */
	@Override
	public void fileSaveSuccess(int index) {
		int fileSaveSuccessCnt = FileUtil.getFileListCount( new File(localFilePath), "zzang" );
		// The loading dialog is hidden once more than one page file exists.
		if( fileSaveSuccessCnt > 1 ) LoadingDialog.hide();

		if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y") ) {

			//무료 체험하기에서는 테스터 마지막 값이 작으면 테스터 마지막 값이 작은값으로 가져오게 된다.
			int progress = fileSaveSuccessCnt > Integer.parseInt(comicResMessage.getTasterPage() ) ? Integer.parseInt(comicResMessage.getTasterPage() ) : fileSaveSuccessCnt;
			titleView.setDownloadInfomation(progress , comicEndCnt , true );

		} else {

			//완료 정보 표시...
			titleView.setDownloadInfomation(fileSaveSuccessCnt , comicEndCnt , false );

			//다운로드 완료시 다운로드 완료 통계
			if (  Integer.parseInt( comicResMessage.getEndCut() ) == fileSaveSuccessCnt ) {
				if ( !isOneDownPercent100) {

					DownloadReqData downloadReqData = new DownloadReqData();
					downloadReqData.setMidx(cartoonInfoReqData.getMidx());
					downloadReqData.setMids(cartoonInfoReqData.getMids());
					downloadReqData.setPid(cartoonInfoReqData.getPid());
					downloadReqData.setCidx(cartoonInfoReqData.getCidx());
					downloadReqData.setVidx(cartoonInfoReqData.getVidx());
					downloadReqData.setGidx(cartoonInfoReqData.getGidx());
					downloadReqData.setDtype("1");

					try {
						if(phoneDeviceInfo != null) {
							downloadReqData.setUuid((String) phoneDeviceInfo.first);
							downloadReqData.setPhoneinfo((String) phoneDeviceInfo.second);
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}


					netReqComicViewDownloadComplete(downloadReqData);

					isOneDownPercent100 = true;
				}
			} else {
				// Any incomplete count marks the volume as not yet reported, which also keeps
				// AutoDownloadTimeTask restarting imageDownload.
				isOneDownPercent100 = false;
			}

		}

	}

	/**
	 * Failures may be reported from a background thread, such as the free-space check in
	 * downImageBackground, so the dialog is posted to the main looper. Confirming it opens the
	 * storage management screen on API 25 and later, then closes the viewer in every case.
	 */
	@Override
	public void fileSaveFail(final String fail , int index) {

		new Handler( Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(ComicViewFileListActivity.this).setMessage(fail).setPositiveButton("ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();

							if (Build.VERSION.SDK_INT >= 25) {
								Intent intent = new Intent();
								intent.setAction("android.os.storage.action.MANAGE_STORAGE");
								startActivity(intent);
							}
							finish();
						}
					}).show();

				} catch ( Exception e) {
					LogUtil.e(e);
				}
			}

		});
	}

	@Override
	public void onClickMenuViewAutoView(int autoViewLevel) {
		// Level 0 only stops auto view. Any other level restarts the timer with that many seconds
		// per step.
		ComicViewFileListActivity.this.autoViewLevel = autoViewLevel;
		stopAutoTimer();
		if( ComicViewFileListActivity.this.autoViewLevel != 0 ) {
			startAutoViewTimer();
		}
	}

	@Override
	public void onClickMenuViewPrevVolume() {
		prevVolumePayment();
	}

	@Override
	public void onClickMenuViewNextVolume() {
		nextVolumePayment( false );
	}

	@Override
	public void onClickMenuViewPageSeek(int selIndex) {
		// In list mode selIndex is a list position. In pager mode it is a page index, mapped to a
		// pager item through getRealImageIndexReverse. If that throws, for example before the
		// pager adapter exists, the index is kept in comicStartIndex and used when the view is
		// next built.
		try {
			if ( getComicControlTypeScrollAndConfigurationYn() ) {
				listview.setSelection( selIndex );
			} else {
				viewpager.setCurrentItem( comicPagerAdapter.getRealImageIndexReverse( selIndex ), false );
			}
		} catch ( Exception e ) {
			comicStartIndex = selIndex;
		}

	}

	@Override
	public void onClickMenuViewVolumUse(boolean useVolumYN) {
		isVolumYN = useVolumYN;
	}

	@Override
	public void onClickMenuViewSlidingUse(boolean useSlidingYN) {
		// The setting is stored only when the pager exists, and it takes effect on the pager
		// immediately.
		if( viewpager != null ) {
			isSlidingYN = useSlidingYN;
			viewpager.setSwipeEnabled( isSlidingYN );
		}
	}

	@Override
	public void onClickMenuViewTop() {
		// Jumps to the first row; it only affects list mode.
		if( listview != null ) {
			listview.setSelection( 0 );
		}
	}

	@Override
	public void onClickMenuControlTypeIsScroll(int firstScroll) {
		// Rebuilds whichever view matches the current control type and opens it at firstScroll.
		if ( getComicControlTypeScrollAndConfigurationYn() ) {
			comicStartIndex = firstScroll;
			setComicList();
		} else {
			comicStartIndex = firstScroll;
			setComicPageList();
		}
	}

	@Override
	public void onClickTitleViewSetBookMark( boolean  bookMarkIconOnOff ) {
		// The icon state tells whether the current page is bookmarked. When it is on, the bookmark
		// is deleted, and the icon turns off only if the delete succeeds. When it is off, a
		// bookmark is added.
		if ( bookMarkIconOnOff ) {
			//보관함에서 삭제
			if (  deleteCurrentBookMark() ) {
				titleView.setBookMarkIconOnOff(false );
			}
		}else {
			//보관함에 추가
			int comicIndex = Integer.parseInt( comicResMessage.getComicIdx() );
			int volumeIndex = Integer.parseInt( comicResMessage.getVolumeNum() );
			// Counting the volume's bookmarks also opens the bookmark database; any error yields
			// 0.
			int rowCount = openMyVoiceData( comicIndex , volumeIndex );

			int position = 0;
			if ( getComicControlTypeScrollAndConfigurationYn() ) {
				if ( listview != null ) {
					position = listview.getFirstVisiblePosition();
				}
			} else {
				if( viewpager != null && comicPagerAdapter != null ) {
					position = comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() );
				}
			}

				//내 서재에 북마크 정보 추가
				Cursor cursor = null;
				if( bookMarkDB != null ) {
					try {
						// With 50 or more bookmarks for this volume, the row returned by
						// fetchCountBookMark is deleted by its id before the insert, so the
						// volume's count does not grow past that level.
						if( rowCount > 49 ) {
							cursor = bookMarkDB.fetchCountBookMark( comicIndex, volumeIndex, 1, false );
							int id = cursor.getInt(0);
							bookMarkDB.deleteBookMark(id);
							bookMarkDB.createBookMark( comicIndex, volumeIndex, position);
						} else {
							bookMarkDB.createBookMark( comicIndex, volumeIndex, position);
						}
					} finally {
						if( cursor != null ) {
							cursor.close();
							cursor = null;
						}
					}
				
					Toast.makeText( ComicViewFileListActivity.this , R.string.message_bookmark_db_insert_ok, Toast.LENGTH_SHORT).show();
					titleView.setBookMarkIconOnOff(true );
				} else {
					Toast.makeText( ComicViewFileListActivity.this , R.string.message_bookmark_db_error, Toast.LENGTH_SHORT).show();
				} 				
		}
	}

	@Override
	public void onClickTitleViewEpubIndexCall() {
		
	}
	
	@Override
	public void onClickTitleViewBookMarkCall() {
		
		// Opens the bookmark list for this comic and volume. Its result comes back through
		// onActivityResult with ACTIVITY_RESULT_CODE_BOOkMARK.
		Intent intent = new Intent( ComicViewFileListActivity.this, BookMarkViewActivity.class );
		intent.putExtra("comic_idx", Integer.parseInt( comicResMessage.getComicIdx() ) );
		intent.putExtra("volume_num" , Integer.parseInt( comicResMessage.getVolumeNum() ) );
		startActivityForResult( intent , ACTIVITY_RESULT_CODE_BOOkMARK );
	}

	@Override
	public void onKeyPreDiaglogListener( String videoIdx ) {
		
	}

	@Override
	public void onKeyNextDialogListener( String videoIdx ) {

	}

	/**
	 * Called by the dialog and by the previous/next flows. Outside trial mode it first switches
	 * vidx to the target volume chosen by isNext. In trial mode vidx stays, because the payment is
	 * for the volume being read. Queued downloads and the current volume's resume file are dropped
	 * before the new volume opens.
	 */
	@Override
	public void onKeyComicPaymentDialogListener(String paymentType, String paymentPrice ) {
		try {
			LogUtil.d( "onKeyComicPaymentDialogListener comicResMessage.toString() = " + comicResMessage.toString() );

			if ( getTasterYn().equalsIgnoreCase("N") ) {
				if ( isNext ) {
					cartoonInfoReqData.setVidx( comicResMessage.getAfterVolumeIdx() );
				} else {
					cartoonInfoReqData.setVidx( comicResMessage.getBeforVolumeIdx() );
				}
			}

			cartoonInfoReqData.setPrice( paymentPrice );
			cartoonInfoReqData.setPaymentType( paymentType );

			fileSaveThread.clearFileSaveList();
			if( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N") ) deleteBookInherit();

			// An owned copy in the local library opens without payment. Otherwise a payment is
			// sent only with a network and a login; a missing login goes to the login screen
			// instead.
			if ( !getDBComicData() ) {

				if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) == NetworkInfo.State.UNKNOWN) {
					Toast.makeText(ComicViewFileListActivity.this, "현재 네트워크에 연결 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				} else {

					if ( !goMainActivityLogin( cartoonInfoReqData.getCidx()) ) {
						netReqComicPayment();
					}

				}
			}
		} catch ( Exception e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void onKeyCallReviewListener( String videoIdx , int reviewCnt ) {
		try {			
			// Reviews need a network and a login. Without a login, goMainActivityLogin has already
			// left for the login screen, so the empty branch has nothing more to do.
			if( AndroidUtil.getNetworkState(ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN ) {

				if( goMainActivityLogin( cartoonInfoReqData.getCidx() ) ) {

				} else {
					Intent  intent = new Intent( ComicViewFileListActivity.this , ReviewActivity.class );
					intent.putExtra("INTENT_VIEW_TYPE" , 0 );
					intent.putExtra("INTENT_CIDX" , videoIdx);
					intent.putExtra("INTENT_REVIEW_CNT" , reviewCnt );
					startActivityForResult( intent , ACTIVITY_RESULT_CODE_REVIEW );
				}
				
	        } else {
	        	Toast.makeText( ComicViewFileListActivity.this , "현재 네트워크에 연결 할 수 없습니다." , Toast.LENGTH_SHORT ).show();
	        }
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onKeyCallDeatilListener( String cidx ) {
		try {			
			// Opens the comic's detail on the main screen and closes the viewer.
			Intent  intent = new Intent( ComicViewFileListActivity.this , ZzangMainActivity.class  );
			intent.putExtra("INTENT_DETAIL_COMIC_IDX" , cidx );
			startActivity( intent );
			finish();
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void onKeyMiunsPriceListener() {
		// Shows an informational alert whose only button dismisses it.
		AlertDialog.Builder alert = new AlertDialog.Builder( ComicViewFileListActivity.this );
		TextView titleView = AndroidUtil.getAlertTitleView( ComicViewFileListActivity.this, null );
		if ( titleView != null ) {
			alert.setCustomTitle(titleView);
		} else {
			alert.setTitle(getString(R.string.dialog_default_title_text));
		}
		alert.setMessage( getString( R.string.dialog_minus_price_text  ) ).setCancelable( true ).setPositiveButton( getString( R.string.label_ok ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog , int id) {
				dialog.dismiss();
			}
		} );
		alert.create();
		alert.show();
	}

	/**
	 * Decides where the volume data comes from. With a known network state it asks the server,
	 * except that a user missing any credential, with launch trial flag "N", can only open a local
	 * library copy. Offline, only the local library is tried. If nothing is found, or anything
	 * throws, the viewer closes.
	 */
	private void startAction() {
		try {
			if( AndroidUtil.getNetworkState(ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN ) {
				LogUtil.d("네트워크에 연결되어있다.");

				if ( TextUtils.isEmpty( cartoonInfoReqData.getMidx() )
						|| TextUtils.isEmpty( cartoonInfoReqData.getMids() )
						|| TextUtils.isEmpty( cartoonInfoReqData.getPid() ) ) {
					// A trial launch without credentials still asks the server;
					// netReqComicViewData then picks the no-user endpoint because midx is empty.
					if ( !zzangViewResMessage.getTaster().equalsIgnoreCase("N") ) {
					} else {
						if(!getDBComicData()) {
							LogUtil.d("정보가 없다면... 뷰어를 종료시킴" );
							finish();
						}
						return;
					}
				}

				netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATA );

			} else {
				LogUtil.d("네트워크에 연결되어 있지 않다." );
				if( !getDBComicData() ) {
					LogUtil.d("정보가 없다면... 뷰어를 종료시킴" );
					finish();
				}
			}
		} catch ( Exception e ) {
			LogUtil.e(e);
			finish();
		}
	}

	/** 만화 정보 가져오기 */
	public void netReqComicViewData( final String callBackName ) {

		// The request waits for ZzangApp.googleAID, checking again every 200 ms with no limit
		// until it is non-empty. Then the loading dialog appears, and a user without midx gets the
		// no-user endpoint.
		if( TextUtils.isEmpty( ZzangApp.googleAID ) ) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					netReqComicViewData( callBackName );
				}
			},200 );

		} else {

			LoadingDialog.show(ComicViewFileListActivity.this,true );

			String url = TextUtils.isEmpty( cartoonInfoReqData.getMidx()  ) ? getString( R.string.api_comic_view_nouser_json) : getString(R.string.api_comic_view_json);
			// The network manager is closed before getInstance so that a client for the given base
			// URL is built. netReqComicPayment uses the same manager with a different base URL.
			RetrofitNetworkManager.close();
			compositeDisposable.add(RetrofitNetworkManager.getInstance(getString( R.string.api_app_base1 ), false).
					requestPostToonInfo(url, cartoonInfoReqData.getPostValues())
					.subscribeWith( new ResourceSubscriber<ComicResMessage>() {
						@Override
						public void onNext(ComicResMessage object) {
							LogUtil.d( "netReqComicViewData::object = " + object.toString() );
							try {

								if(callBackName.equalsIgnoreCase(CALLBACK_NAME_NETRESCOMCIVIEWDATA)) {

									// The response becomes the current volume data and is tagged
									// with the requested vidx, because later steps read and
									// restore vidx from it.
									comicResMessage = object;
									comicResMessage.setVolumeIdx(cartoonInfoReqData.getVidx());

									if (comicResMessage.getResults().equalsIgnoreCase("Y")) {
										// A phone-info answer of "N" means the device is not
										// registered. The user is sent to device registration on
										// the main screen and the viewer closes.
										if (!TextUtils.isEmpty(comicResMessage.getPhoneinfoYN()) && comicResMessage.getPhoneinfoYN().equalsIgnoreCase("N")) {
											LoadingDialog.hide();
											//디바이스 정보 없음
											AlertDialog.Builder alert = new AlertDialog.Builder(ComicViewFileListActivity.this);
											TextView titleView = AndroidUtil.getAlertTitleView(ComicViewFileListActivity.this, null);
											if (titleView != null) {
												alert.setCustomTitle(titleView);
											} else {
												alert.setTitle(getString(R.string.dialog_default_title_text));
											}
											alert.setMessage(getString(R.string.label_device_insert_text)).setCancelable(true).setPositiveButton(
													getString(R.string.label_ok), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int id) {
															dialog.dismiss();
															Intent intent = new Intent(ComicViewFileListActivity.this, ZzangMainActivity.class);
															intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															intent.putExtra("INTENT_GO_DEVICE_INSERT", true);
															startActivity(intent);
															finish();
														}

													});
											alert.create();
											alert.show();

										} else {

											// Responses for a logged-in, non-trial user are stored
											// in the local library. getDBComicData later finds
											// them there when the volume is opened offline.
											if (!TextUtils.isEmpty(cartoonInfoReqData.getMidx()) && cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {

												try {
													MyLibraryExternalDBClass.getInstance(ComicViewFileListActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(comicResMessage);
												} catch (SQLException e) {
													LogUtil.e(e);
												}
											}

											initData();
										}
									} else {
										Toast.makeText( ComicViewFileListActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT ).show();
										finish();
									}
								} else if(callBackName.equalsIgnoreCase(CALLBACK_NAME_NETRESCOMCIVIEWDATAPRENEXTPOPUP)) {
									comicResMessage = object;
									comicResMessage.setVolumeIdx(cartoonInfoReqData.getVidx());
									if (comicResMessage.getResults().equalsIgnoreCase("Y")) {
										if (!TextUtils.isEmpty(cartoonInfoReqData.getMidx()) && cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {
											try {
												MyLibraryExternalDBClass.getInstance(ComicViewFileListActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(comicResMessage);
											} catch (SQLException e) {
												LogUtil.e(e);
											}
										}
										if (BuildConfig.LOGING)
											LogUtil.d("netResComciViewDataPreNextPopup isNext = " + isNext);

										isDoubleClick = false;
										if (isNext) {
											nextVolumePayment(isEndText);
										} else {
											prevVolumePayment();
										}
									}else {
										Toast.makeText( ComicViewFileListActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT ).show();
										finish();
									}

								}else if(callBackName.equalsIgnoreCase(CALLBACK_NAME_NETRESCOMCIVIEWDATAPAYMENTPASS)) {
									comicResMessage = object;
									comicResMessage.setVolumeIdx(cartoonInfoReqData.getVidx());
									if (comicResMessage.getResults().equalsIgnoreCase("Y")) {
										if (!TextUtils.isEmpty(cartoonInfoReqData.getMidx()) && cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {
											try {
												MyLibraryExternalDBClass.getInstance(ComicViewFileListActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT(comicResMessage);
											} catch (SQLException e) {
												LogUtil.e(e);
											}
										}

										isDoubleClick = false;

										if( titleView != null ) {
											titleView.showPaymentPassMode( comicResMessage );
										}
									} else {
										Toast.makeText( ComicViewFileListActivity.this, "파일을 찾을 수 없습니다. 고객센터에 문의해 주세요.", Toast.LENGTH_SHORT ).show();
										finish();
									}
								}

							} catch ( Throwable e ) {
								// Any exception while handling the response goes to onError, which
								// hides the loading dialog and closes the viewer.
								onError( e );
							}
						}
						
						@Override
						public void onError(Throwable e) {
							if ( BuildConfig.LOGING )LogUtil.e( e.toString() );
							LoadingDialog.hide();
							
							finish();
						}
						
						@Override
						public void onComplete() {						
							LoadingDialog.hide();
						}
					}));
		}
	}
	
	/**
	 * Reports a completed download, once per volume as decided in fileSaveSuccess. The result is
	 * only logged, and a failure is not retried.
	 */
	private void netReqComicViewDownloadComplete( DownloadReqData downloadInfo ) {
		try {

			RetrofitNetworkManager.close();
			compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), false).
					requestPostToonDownLoadComplete(downloadInfo.getPostValues())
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
							if (BuildConfig.LOGING) LogUtil.e(e.toString());
							LogUtil.d("다운로드 횟수실패");
						}

						@Override
						public void onComplete() {
						}
					}));

		} catch ( Exception e) {
			LogUtil.e(e);
		}
	}

	/** 만화 구매/대여 */
	private void netReqComicPayment() {
		// Sends the purchase or rental chosen in onKeyComicPaymentDialogListener. The charge URL
		// comes from the volume data for the payment type. For the two coupon types, the price
		// field is replaced with the coupon index before sending.
		LoadingDialog.show(ComicViewFileListActivity.this,true );

		try {
			String url = null;
			if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_ONE_BUY") ) {		// 단행본 구매
				url = comicResMessage.getBuyChargeUrl();
			} else if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_ONE_RENTAL") ) {		// 단행본 대여
				url = comicResMessage.getRentalChargeUrl();
			} else if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_ALL_BUY") ) {		// 전권 구매
				url = comicResMessage.getBuyAllChargeUrl();
			} else if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_ALL_RENTAL") ) {		// 전권 대여
				url = comicResMessage.getRentalAllChargeUrl();
			} else if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_RENTAL") )	{		// 무료도서 대여권 쿠폰 대여
				url = comicResMessage.getRentalCouponChargeUrl();
				cartoonInfoReqData.setPrice(comicResMessage.getCouponRentalIndex());
			} else if ( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_BUY") ) 	{		// 무료도서 구매권 쿠폰 구매
				url = comicResMessage.getBuyCouponChargeUrl();
				cartoonInfoReqData.setPrice(comicResMessage.getCouponBuyIndex());
			}

			Uri uri = Uri.parse(url);
			String path = uri.getScheme() + "://" + uri.getEncodedAuthority();
			url = url.substring(path.length());

			RetrofitNetworkManager.close();
			compositeDisposable.add(RetrofitNetworkManager.getInstance(path, false)
					.requestPostToonPayment(url, cartoonInfoReqData.getPostValues())
					.subscribeWith(new ResourceSubscriber<PaymentResMessage>() {
						@Override
						public void onNext(PaymentResMessage object) {

							LogUtil.d("object = " + object.toString());
							try {

								paymentResMessage = object;
								LogUtil.d("paymentHandler paymentResMessage = " + paymentResMessage.toString());

								if (paymentResMessage.getResults().equalsIgnoreCase("Y")) {

									// A successful payment ends trial mode. Leaving a "Y" trial
									// keeps the page being read in comicStartIndex, so the paid
									// volume opens there; other trial values record no page.
									if (!cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {
										if (cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y")) {
											//무료 체험하기 이면, 현재 페이지 번호를 찾아와야 한다.
											if (getComicControlTypeScrollAndConfigurationYn()) {
												if (listview != null) comicStartIndex = listview.getFirstVisiblePosition();
											} else {
												if (viewpager != null && comicPagerAdapter != null)
													comicStartIndex = comicPagerAdapter.getRealImageIndexReverse(viewpager.getCurrentItem());
											}

										}
										cartoonInfoReqData.setTasterYn("N");
									}

									// A toast appears only for payment-pass purchases priced above
									// 0. Pass type "P" uses the buy wording and every other pass
									// type the rental wording; coupon payments name the coupon
									// instead of a price.
									if( !TextUtils.isEmpty(cartoonInfoReqData.getPaymentPassType()) ) {
										if( Integer.valueOf( cartoonInfoReqData.getPrice() ) > 0 ) {
											String toastMessage = "";
											if( cartoonInfoReqData.getPaymentPassType().equalsIgnoreCase("P") ) {
												if( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_BUY") ) {
													toastMessage = String.format( getString( R.string.toast_payment_pass_payment_coupon_success ), "무료구매권" );
												} else {
													toastMessage = String.format( getString( R.string.toast_payment_pass_payment_success ), "구매", cartoonInfoReqData.getPrice() );
												}
											} else {
												if( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_RENTAL") ) {
													toastMessage = String.format( getString( R.string.toast_payment_pass_payment_coupon_success ), "무료대여권" );
												} else {
													toastMessage = String.format( getString( R.string.toast_payment_pass_payment_success ), "대여", cartoonInfoReqData.getPrice() );
												}
											}
											Toast.makeText( ComicViewFileListActivity.this , toastMessage, Toast.LENGTH_SHORT ).show();
										}
									}
									// The volume data is requested again so that the viewer
									// reloads with the paid volume.
									netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATA );
								} else {
									LoadingDialog.hide();

									// On failure msgs is parsed as an integer code. A non-numeric
									// code throws and ends in onError.
									switch (Integer.parseInt(paymentResMessage.getMsgs())) {
										case 100:
											LogUtil.d("입력값 부족 100");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment_100, Toast.LENGTH_SHORT).show();
											break;
										case 101:
											LogUtil.d("비밀번호, 회원인덱스 불일치 101");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment_101, Toast.LENGTH_SHORT).show();
											break;
										case 102:
											LogUtil.d("아이디가 다름 102");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment_102, Toast.LENGTH_SHORT).show();
											break;
										case 103:
											LogUtil.d("만화정보가 없음 103");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment_103, Toast.LENGTH_SHORT).show();
											break;
										// Code 104 is handled like success: trial mode ends as
										// above and the volume data is fetched again.
										case 104:
											if (!cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {
												if (cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y")) {
													if (getComicControlTypeScrollAndConfigurationYn()) {
														if (listview != null)
															comicStartIndex = listview.getFirstVisiblePosition();

													} else {
														if (viewpager != null && comicPagerAdapter != null)
															comicStartIndex = comicPagerAdapter.getRealImageIndexReverse(viewpager.getCurrentItem());

													}
												}
												cartoonInfoReqData.setTasterYn("N");
											}

											LoadingDialog.show(ComicViewFileListActivity.this, true);
											LogUtil.d("이전/다음권 가져오자. 104");
											netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATA );
											break;
										case 105:
											LogUtil.d("짱만화 권수 정보가 없음 105");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment_105, Toast.LENGTH_SHORT).show();
											break;
										// Code 106 offers to leave for the main screen, passing
										// the launch data along. Cancel keeps the viewer open.
										case 106:
											LogUtil.d("보유머니 부족 106");

											AlertDialog.Builder alert = new AlertDialog.Builder(ComicViewFileListActivity.this);
											TextView titleView = AndroidUtil.getAlertTitleView( ComicViewFileListActivity.this, null );
											if(titleView != null) {
												alert.setCustomTitle( titleView );
											} else {
												alert.setTitle( getString( R.string.dialog_default_title_text ) );
											}
											alert.setMessage( R.string.dialog_charge_point_page_move );
											alert.setPositiveButton( R.string.label_confirm, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog , int which) {
													dialog.dismiss();

													Intent intent = new Intent( ComicViewFileListActivity.this , ZzangMainActivity.class );
													intent.putExtra("zzangViewResMessage" , zzangViewResMessage);
													startActivity( intent );
													finish();
												}
											} );
											alert.setNegativeButton( R.string.label_cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog , int which) {

												}
											} );
											alert.show();
											break;
										// Code 107 shows the server's message. For a coupon
										// payment, OK marks the target volume's coupon as
										// unavailable, so the next attempt chooses a regular
										// payment. For other payments, confirming retries with the
										// price from the response.
										case 107:
											AlertDialog.Builder alert2 = new AlertDialog.Builder(ComicViewFileListActivity.this);
											TextView titleView2 = AndroidUtil.getAlertTitleView( ComicViewFileListActivity.this, null );
											if(titleView2 != null) {
												alert2.setCustomTitle( titleView2 );
											} else {
												alert2.setTitle( getString( R.string.dialog_default_title_text ) );
											}
											alert2.setMessage( paymentResMessage.getAlt() );
											if( cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_RENTAL") || cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_BUY") ) {
												alert2.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (cartoonInfoReqData.getPaymentType().equalsIgnoreCase("PAYMENT_TYPE_COUPON_RENTAL")) {
															if (isNext) {
																comicResMessage.setAfterRentalCouponYn("N");
															} else {
																comicResMessage.setBeforeRentalCouponYn("N");
															}
														} else {
															if (isNext) {
																comicResMessage.setAfterBuyCouponYn("N");
															} else {
																comicResMessage.setBeforeBuyCouponYn("N");
															}
														}

														dialog.dismiss();
													}
												});

											} else {
												alert2.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														cartoonInfoReqData.setPrice(paymentResMessage.getPrice());
														netReqComicPayment();
														dialog.dismiss();
													}
												});

												alert2.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
											}

											alert2.show();

											break;
										default:
											LogUtil.d("기타");
											Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
											break;
									}

								}

							} catch (Throwable e) {
								onError(e);
							}
						}

						// Errors are logged, the loading dialog is hidden and a payment error is shown.
						@Override
						public void onError(Throwable e) {
							if (BuildConfig.LOGING) LogUtil.e(e.toString());
							LoadingDialog.hide();
							Toast.makeText(ComicViewFileListActivity.this, R.string.error_payment, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete() {

							LoadingDialog.hide();
						}
					}));
		} catch ( Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Guards the end of a scrolled list. The first arrival at the end only opens a 10-second
	 * window; arriving again inside it starts the next-volume flow. Once the window closes, the
	 * next arrival opens a new one.
	 */
	boolean isNextMoveDelay = true;

	/** 열람 기록 처리 */
	private void netReqViewLog() {

		// Records that the volume was viewed, and always completes the back navigation:
		// completion, error and a thrown exception each set isViewLogNetwork and call
		// onBackPressed again. An empty rental value is sent as "Y".
		try {
			LoadingDialog.show(ComicViewFileListActivity.this,true );
			ViewLogReqData viewLogReqData = new ViewLogReqData();
			viewLogReqData.setMids( cartoonInfoReqData.getMids() );
			viewLogReqData.setCidx( cartoonInfoReqData.getCidx() );
			viewLogReqData.setVidx( cartoonInfoReqData.getVidx() );
			viewLogReqData.setVtype("TOON");
			viewLogReqData.setTasterYN( cartoonInfoReqData.getTasterYn() );
			viewLogReqData.setRental( TextUtils.isEmpty( comicResMessage.getRental() ) ? "Y" : comicResMessage.getRental() );

			RetrofitNetworkManager.close();
			compositeDisposable.add(RetrofitNetworkManager.getInstance(getString( R.string.api_app_base1 ), false).
					requestPostViewLog( viewLogReqData.getPostValues() )
					.subscribeWith( new ResourceSubscriber<JsonObject>() {

						@Override
						public void onNext(JsonObject object) {
							LogUtil.d("obj = " + object.toString());

							try {

								JSONObject receiveMessage = new JSONObject(object.toString());
								LogUtil.d("receiveMessage = " + receiveMessage.toString());
								if(receiveMessage.getString("results").equalsIgnoreCase("Y") ) {
									LogUtil.d("열람기록 성공");
								} else {
									LogUtil.d("열람기록 실패");
								}

							} catch ( Throwable  e) {
								onError( e );
							}
						}

						@Override
						public void onError(Throwable e) {
							LoadingDialog.hide();
							isViewLogNetwork = true;
							onBackPressed();
						}

						@Override
						public void onComplete() {
							LoadingDialog.hide();
							isViewLogNetwork = true;
							onBackPressed();
						}
					}));


		} catch ( Exception e ) {
			LogUtil.e(e);
			//view log error
			if( BuildConfig.LOGING ) LogUtil.d("열람기록 횟수실패");
			LoadingDialog.hide();
			isViewLogNetwork = true;
			onBackPressed();

		}
	}

	/**
	 * Turns the current volume data into viewer state, so it must run after comicResMessage is
	 * set. It starts reading cached page files, builds the title and menu, shows the pages and
	 * starts downloading.
	 */
	public void initData() {
		// An empty or "-1" before/after index means that volume does not exist. Its flag is set to
		// false and its price fields are cleared, and initUI then disables the matching menu
		// button.
		if ( TextUtils.isEmpty( comicResMessage.getBeforVolumeIdx()  ) || comicResMessage.getBeforVolumeIdx().equals("-1") ) {
			comicResMessage.setBeforVolume(false );

			comicResMessage.setBeforFreeYn("");
			comicResMessage.setBeforTasterYn("");
			comicResMessage.setBeforPrice("");

		} else {
			comicResMessage.setBeforVolume(true );
		}

		if ( TextUtils.isEmpty( comicResMessage.getAfterVolumeIdx()  ) || comicResMessage.getAfterVolumeIdx().equals("-1") ) {
			comicResMessage.setAfterVolume(false );

			comicResMessage.setAfterFreeYn("");
			comicResMessage.setAfterTasterYn("");
			comicResMessage.setAfterPrice("");

		} else {
			comicResMessage.setAfterVolume(true );
		}

		if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y") ) {
			comicEndCnt = Integer.parseInt(comicResMessage.getTasterPage() );

		} else if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("P") ) {
			comicEndCnt = Integer.parseInt(comicResMessage.getExperienceEndCut() );
		} else {
			comicEndCnt = Integer.parseInt(comicResMessage.getEndCut() );
		}
		
		// For example, default URL D, agency 1, license 2, comic 12 and volume 3 give
		// "D/1/2/12/3/", and page 1 of that volume becomes "D/1/2/12/3/001.jpg".
		imgUrlPath = comicResMessage.getDefaultUrl() + "/" + comicResMessage.getAgencyCompanyIdx() + "/" + comicResMessage.getLicenseCompanyIdx() + "/" + comicResMessage.getComicIdx() + "/" + comicResMessage.getVolumeNum() + "/";
		localFilePath = localRootPath + "/" + localFolderName + "/" + comicResMessage.getComicIdx() + "/" + comicResMessage.getVolumeNum() +"/";
		
		comicImageAdapter.setLocalFilePath(localFilePath);

		if( comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") ) {
			comicImageAdapter.setWebtoon(true);
		}

		// One slot per page. openFileByte fills the slots from files already on disk, and
		// getComicByteBitmap reads them.
		imageBytes = new byte[comicEndCnt][];

		openFileByte();

		initUI();

		if ( getComicControlTypeScrollAndConfigurationYn() ) {
			setComicList();
		} else {
			setComicPageList();
		}

		// Pages are downloaded unless the trial flag is experience mode "P", and only for a
		// logged-in user or a launch whose trial flag is "N". Otherwise the loading dialog is
		// simply hidden.
		if ( !cartoonInfoReqData.getTasterYn().equalsIgnoreCase("P")
				&& ( ( !TextUtils.isEmpty( cartoonInfoReqData.getMidx() ) && !TextUtils.isEmpty( cartoonInfoReqData.getMids() ) && !TextUtils.isEmpty( cartoonInfoReqData.getPid() ) )
				|| zzangViewResMessage.getTaster().equalsIgnoreCase("N") ) ) {
			imageDownload();
		} else {
			LoadingDialog.hide();
		}

	}
	
	/**
	 * Configures the title, menu and reading direction for the current volume. Only the first call
	 * in the activity's life checks for a resume point. If one exists, it asks the user and
	 * returns before the bars and guide are shown.
	 */
	private void initUI() {

		if( comicResMessage != null && comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") ) {
			titleView.setBookMarkListButtonVisible( View.GONE );
			menuView.setWebToonInVisible();
		} else {
			// onTabReverse becomes true for every viewer type except "R"; W content keeps the
			// value it already had.
			onTabReverse = !comicResMessage.getViewerType().equalsIgnoreCase("R");
		}
		
		// Bookmark controls appear only outside trial mode, and the bookmark list never appears
		// for W content.
		if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N") ) {
			titleView.setTitle( comicResMessage.getTitle() + ( !TextUtils.isEmpty( zzangViewResMessage.getEtc10() ) ? zzangViewResMessage.getEtc10() : "" ), comicResMessage.getTitleSub(), cartoonInfoReqData );
			
			if( comicResMessage != null && comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") ) {
				titleView.setBookMarkListButtonVisible( View.GONE );
			} else {
				titleView.setBookMarkListButtonVisible( View.VISIBLE );
			}
			if( titleView.getVisibility() == View.VISIBLE ) {
				menuView.setVisibility( View.VISIBLE );
			}
			
			//북마크 정보가 DB에 있는지 유무 체크
			transIconBookMark();
		} else {
			titleView.setTitle( comicResMessage.getTitle() + ( !TextUtils.isEmpty( zzangViewResMessage.getEtc10() ) ? zzangViewResMessage.getEtc10() : "" ), comicResMessage.getTitleSub(), cartoonInfoReqData );
			titleView.setBookMarkListButtonVisible( View.GONE );
		}

		// In inspection mode both volume buttons are disabled, so the menu cannot leave the
		// volume.
		if ( inspectyn.equalsIgnoreCase("Y") ) {
			menuView.setEnablePrevImageButton(false);
			menuView.setNextImageButton( false );
		} else {
			menuView.setBottomMenu(cartoonInfoReqData.getTasterYn());
			menuView.setEnablePrevImageButton(comicResMessage.getBeforVolume() );
			menuView.setNextImageButton(comicResMessage.getAfterVolume() );
		}

		menuView.setPageInfomation( 0 , comicEndCnt );
		menuView.setReverseSeekBar( onTabReverse );
		
		stopAutoTimer();
		if( autoViewLevel != 0 ) {
			startAutoViewTimer();
		}
		
		
		if ( isFirstAtion ) {
			isFirstAtion = false;
			
			// The resume question is asked only outside trial mode, and only when no start page
			// was requested.
			if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N") && comicStartIndex < 1 ) {
				getBookInherit();

				if( bookInherit != null ) {
					dialogTwoButtonInherit( bookInherit );
					return;
				}
			}

			titleView.setVisibility(View.VISIBLE );
			menuView.setVisibility( View.VISIBLE );

			isTitleBarAndMenuBarHidden = false;
			// Passing true makes the guide hide the bars when it disappears after two seconds.
			showUserGuide(true);
		}
	}
	
	/////////////////////////////////////////// Comic List View //////////////////////////////
	private void setComicList() {

		// Shows the list and builds one URL per page, then refills the adapter, selects
		// comicStartIndex and resets it. For comicEndCnt 3 the URLs end in "001.jpg", "002.jpg"
		// and "003.jpg". Experience mode "P" uses the experience URL as the prefix.
		listview.setVisibility( View.VISIBLE );
		viewpager.setVisibility( View.GONE );
		
		imgUrlList = new ArrayList<String>();

		if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("P") ) {
			// 맛보기인경우엔 experienceUrl
			for( int index = 0; index < comicEndCnt; index++ ) {		
				String imgUrl = comicResMessage.getExperienceUrl() + String.format(Locale.US, "%03d.%s", (index +1), FILEFORMAT );
				imgUrlList.add(imgUrl);
			}
		} else {
			for( int index = 0; index < comicEndCnt; index++ ) {		
				String imgUrl = imgUrlPath + String.format(Locale.US, "%03d.%s", (index +1), FILEFORMAT );
				imgUrlList.add(imgUrl);
			}
		}

		// The adapter's data is replaced through the list that getImgUrlList returns, and
		// notifyDataSetChanged then redraws the rows.
		comicImageAdapter.clear();

		ArrayList<String> comicImgList = comicImageAdapter.getImgUrlList();

		if ( imgUrlList.size() > 0 )
			comicImgList.addAll( imgUrlList );

		comicImageAdapter.notifyDataSetChanged();

		listview.setSelection( comicStartIndex );

		comicStartIndex = 0;
	}




	/**
	 * Handles the two timer messages on the main thread. The weak reference lets the activity be
	 * collected while messages wait in the queue; a message arriving after that is dropped.
	 */
	private static final  class ComicViewFileListHandler extends Handler
	{
		private final WeakReference<ComicViewFileListActivity> ref;


		public ComicViewFileListHandler( ComicViewFileListActivity activity ) {
			ref = new WeakReference<ComicViewFileListActivity>( activity );
		}

		@Override
		public void handleMessage(Message msg) {
			final ComicViewFileListActivity activity = ref.get();
			if (activity != null) {
				try {

					int what = msg.what;

					switch (what) {
						case HANDLE_VIEW_AUTO_NEXT:
							activity.autoCoimicView();
							break;
						case HANDLE_DOWNLOAD_AUTO:
							activity.imageDownload();
							break;
					}

				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}
	////////////////////////////////////////////////// UIL /////////////////////////////////
	public static class ImageDownAsyncTask extends AsyncTask<ComicResMessage, Void , String> {
		/**
		 * The task runs downImageBackground off the main thread for the volume data given to
		 * execute. Only the cancelled state at the moment the work starts is passed on; after
		 * that, the loop stops when fileSaveThread becomes null. Once the activity is collected,
		 * the work is skipped.
		 */
		private WeakReference<ComicViewFileListActivity> weakReferenceActivity;

		private ImageDownAsyncTask( ComicViewFileListActivity activity ) {
			weakReferenceActivity = new WeakReference<ComicViewFileListActivity>( activity );
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		@Override
		protected String doInBackground(ComicResMessage... comicResMessages) {
			ComicViewFileListActivity activity = weakReferenceActivity.get();
			if ( activity != null ) {
				if ( comicResMessages != null && comicResMessages.length > 0 ) {
					activity.downImageBackground( comicResMessages[0] ,this.isCancelled() );
				}
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Starts a fresh queueing pass. Any running task is cancelled, fileSaveSuccess(0) refreshes
	 * progress and the completion flag from the files already on disk, and the 10-second download
	 * timer starts if it is not already running.
	 */
	public void imageDownload() {
		if (imageDownAsyscTask != null) {
			imageDownAsyscTask.cancel(true);
			imageDownAsyscTask = null;
		}
		imageDownAsyscTask = new ImageDownAsyncTask( this );
		imageDownAsyscTask.execute( comicResMessage );

		fileSaveSuccess(0);

		startAutoDownloadTimer();
	}
	
	/**
	 * Queues a download for every page file missing from the volume folder, but only while the
	 * folder holds fewer files than needed: the trial page count for "Y", otherwise the end cut.
	 * The file count is taken once, before the loop. Local names are 0-based and remote names
	 * 1-based, so index 4 checks "004.zzang" and requests "005.jpg".
	 */
	public void downImageBackground( ComicResMessage resMessage , boolean isCancelled ) {

		try {

			String comicDefaultUrl = resMessage.getDefaultUrl() + "/" + resMessage.getAgencyCompanyIdx() + "/" + resMessage.getLicenseCompanyIdx() + "/" + resMessage.getComicIdx() + "/" + resMessage.getVolumeNum() + "/";
			String localImageSaveFolderPath = localRootPath + "/" + localFolderName + "/" + resMessage.getComicIdx() + "/" + resMessage.getVolumeNum() + "/";
			int comicImageMaxCnt = cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y") ? Integer.parseInt(resMessage.getTasterPage()) : Integer.parseInt(resMessage.getEndCut());
			int saveFileCount = FileUtil.getFileListCount(new File(localImageSaveFolderPath), "zzang");

			for (int index = 0; index < comicImageMaxCnt; index++) {

				if (saveFileCount < comicImageMaxCnt) {
					if( isCancelled ) return;
					if (fileSaveThread == null) return;

					String downImageUrl = comicDefaultUrl + String.format(Locale.US, "%03d.%s", (index + 1), FILEFORMAT);

					if( !isFileExists(index) ) {
						try {
							long availableMegaByteSize = ZzangApp.isInternalStorageMode() ? FileUtil.formatMegaByteSize(FileUtil.getAvailableInternalMemorySize(ComicViewFileListActivity.this)) : FileUtil.formatMegaByteSize(FileUtil.getAvailableExternalMemorySize(ComicViewFileListActivity.this));

							LogUtil.d( "가용 저장공간 = "+ availableMegaByteSize );

							//가용 공간이 10M 미만이면 중단
							if (availableMegaByteSize < 10) {
								fileSaveFail("저장 공간이 부족합니다. 공간 확보 후 다시 시도해 주십시오.", index);
								return;
							}

							// With legacy external storage, each page is first copied from the
							// same relative path under the external storage directory. A
							// successful copy counts as saved and skips the download.
							if( ZzangApp.isExternalStorageLegacy() ) {
								//기존 외부 저장소 경로의 파일을 로컬 저장 경로로 복사한다.
								String strDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + localFolderName + "/" + resMessage.getComicIdx() + "/" + resMessage.getVolumeNum() + "/";
								String fileName = String.format(Locale.US, "%03d.%s", (index), "zzang");
								boolean copyResult = FileUtil.copyFile( strDirPath, localImageSaveFolderPath , fileName );
								LogUtil.d( "copyFile() copyResult " + copyResult + ", fileName = " + fileName );
								if( copyResult ) {
									fileSaveSuccess( index );

									// Offline, after the second page is copied, the view jumps to
									// page 3 and back to page 0 on two successive posts, in either
									// the list or the pager. This happens at most once per pass.
									if( AndroidUtil.getNetworkState(ComicViewFileListActivity.this) == NetworkInfo.State.UNKNOWN && index == 1 ) {
										try {
											if( getComicControlTypeScrollAndConfigurationYn() ) {
												listview.post(new Runnable() {
													@Override
													public void run() {

														listview.setSelection(3);
														listview.post(new Runnable() {
															@Override
															public void run() {
																listview.setSelection(0);
															}
														});
													}
												});

											} else {
												viewpager.post(new Runnable() {
													@Override
													public void run() {
														viewpager.setCurrentItem(comicPagerAdapter.getRealImageIndexReverse(3), false);
														viewpager.post(new Runnable() {
															@Override
															public void run() {
																viewpager.setCurrentItem(comicPagerAdapter.getRealImageIndexReverse(0), false);
															}
														});
													}
												});
											}
										} catch ( Exception e ) {
											LogUtil.e(e);
										}
									}

									continue;
								}
							}

							// Without a network, the remaining pages are left for a later pass.
							if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN) {
								fileSaveThread.setFileSaveList(index, downImageUrl, localImageSaveFolderPath, "zzang");
							} else {
								return;
							}
						} catch (Exception e) {
							LoadingDialog.hide();
						}
					}
				}
			}
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}
	/**
	 * 만화 DB 데이터 정보가 있는지 유무 체크하여 있다면 열람,  없다면 false;
	 */
	private boolean getDBComicData() {
		// Looks up the volume named by cartoonInfoReqData in the local library. It returns true
		// whenever a copy exists, even if the volume is then fetched from the server; a query
		// error counts as no copy. A stored copy means the volume is owned, so trial mode ends,
		// keeping the current page for trial "Y".
		ComicResMessage myLibraryCnResMessage = null;
		try {
			myLibraryCnResMessage = MyLibraryExternalDBClass.getInstance( ComicViewFileListActivity.this, ZzangApp.isInternalStorageMode()  ).sMyLibrary( cartoonInfoReqData, 0 );
		} catch (SQLException e) {
		}

		if ( myLibraryCnResMessage != null ) {
			if ( !cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N") ) {
				if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y")  ) {
					if( getComicControlTypeScrollAndConfigurationYn() ) {
						if (listview != null)
							comicStartIndex = listview.getFirstVisiblePosition();

					} else {
						if (viewpager != null && comicPagerAdapter != null) {
							comicStartIndex = comicPagerAdapter.getRealImageIndexReverse(viewpager.getCurrentItem());
						}
					}
				}

				cartoonInfoReqData.setTasterYn("N");
			}

			// 네트워크가 연결되어 있고 이전/다음권 정보가 없으면 서버에서 만화 정보를 가져온다.
			if ( AndroidUtil.getNetworkState( ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN
					&& ( TextUtils.isEmpty( myLibraryCnResMessage.getBeforVolumeIdx()  ) || myLibraryCnResMessage.getBeforVolumeIdx().equalsIgnoreCase("-1") )
					&& ( TextUtils.isEmpty( myLibraryCnResMessage.getAfterVolumeIdx()  ) || myLibraryCnResMessage.getAfterVolumeIdx().equalsIgnoreCase("-1") ) ) {
				netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATA );
			} else {
				// Otherwise the stored data becomes the volume data; this is the path used
				// offline.
				comicResMessage = myLibraryCnResMessage;

				initData();
			}

			return true;

		} else {
			return false;
		}
	}

	/////////////////////////////////////////// Comic Page View //////////////////////////////
		public void openFileByte() {
			// Reads every existing page file into imageBytes off the UI thread, passed through
			// imageByteEncrypter. The looper is quit before Looper.loop(), so the thread ends once
			// the work is done.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						if( imageBytes != null ) {
							for ( int index = 0; index < imageBytes.length; index++ ) {
								if ( imageBytes[index] == null ) {
									if ( isFileExists(index) ) {
										String filePath = localFilePath + String.format(Locale.US, "%03d.%s", (index), "zzang");
										try {
											imageBytes[index] = StringUtils.imageByteEncrypter(StringUtils.getFileByte(filePath));
										} catch (Exception e) {
											LogUtil.e(e);
										}
									}
								}
							}
						}
					}catch ( Exception e ) {
						LogUtil.e(e);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}

		/**
		 * Page bytes after imageByteEncrypter, indexed from 0. A slot stays null until its file
		 * exists and openFileByte has read it. onDestroy sets the whole array to null.
		 */
		byte[][] imageBytes;
		/**
		 * Returns the bitmap for curPosition. Cached bytes are decoded and the neighbouring page
		 * is warmed in the memory cache. Otherwise the file is read and passed through
		 * imageByteEncrypter directly, and openFileByte starts to fill the cache. The result is
		 * null when imageBytes is null or the read fails.
		 */
		public Bitmap getComicByteBitmap( int curPosition , final int oldPosition ) {

			Bitmap resourceBitmap = null;
			try {
				if( imageBytes != null ) {
					if( imageBytes[curPosition] != null ) {
						resourceBitmap = byteArrayToBitmap( imageBytes[curPosition] );
						byteToCache( curPosition , oldPosition );

					} else {
						resourceBitmap = byteArrayToBitmap( StringUtils.imageByteEncrypter( StringUtils.getFileByte( localFilePath + String.format(Locale.US, "%03d.%s", (curPosition), "zzang" ) )	) );

						openFileByte();
					}
				}
			}catch ( Exception e ) {
				LogUtil.e(e);
			}

			return resourceBitmap;
		}

		/**
		 * Decodes the next page in the reading direction into the ImageLoader memory cache on a
		 * new thread. Moving back (cur < old) warms cur − 1, otherwise cur + 1: cur 5 after old 4
		 * warms 6. Nothing happens for a negative oldPosition, a target outside 0 to comicEndCnt −
		 * 1, a URL already cached, or bytes not loaded yet.
		 */
		public void byteToCache( final int curPosition , final int oldPosition ) {

			if( oldPosition < 0 ) return;

			new Thread(new Runnable() {
				@Override
				public void run() {
					final int nextPosition = curPosition < oldPosition ? curPosition - 1 : curPosition + 1 ;
					if( nextPosition >= 0 &&  nextPosition < comicEndCnt ) {
						String memoryCacheKey = imgUrlList.get( nextPosition );
						if(MemoryCacheUtils.findCachedBitmapsForImageUri(memoryCacheKey, ImageLoader.getInstance().getMemoryCache()).size() < 1) {
							if( isFileExists( nextPosition ) ) {
								try {
									if( imageBytes[nextPosition] != null )
										ImageLoader.getInstance().getMemoryCache().put( MemoryCacheUtils.generateKey(memoryCacheKey , new ImageSize(StringUtils.getScreenWidth( ComicViewFileListActivity.this ), StringUtils.getScreenHeight( ComicViewFileListActivity.this ) ) ) , byteArrayToBitmap(imageBytes[nextPosition]) );
								} catch ( Exception e ) {
									LogUtil.e(e);
								}
							}
						}
					}

				}
			}).start();
		}

		public boolean isFileExists( int curPosition ) {
			// Looks for the local copy of a 0-based page; for example page 7 is "007.zzang" inside
			// localFilePath.
			String filePath = localFilePath + String.format(Locale.US, "%03d.%s", (curPosition), "zzang" );
			return new File( filePath ).exists();
		}
		
		public byte[] bitmapToByteArray( Bitmap bitmap ) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
			// Encodes as JPEG at quality 100.
			bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
			byte[] byteArray = stream.toByteArray() ;
			return byteArray ;
		}
		 
		public Bitmap byteArrayToBitmap( byte[] byteArray ) {
			// BitmapFactory returns null for bytes it cannot decode.
			return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length ) ;
		}
		
		/**
		 * Shows the pager and, on every call, builds a new adapter over a fresh URL list; any old
		 * adapter is notified before it is replaced. With a start page above 0, the pager jumps
		 * there, animated when sliding is on. Otherwise a reversed reader starts on the pager's
		 * last item.
		 */
		private void setComicPageList() {
			listview.setVisibility( View.GONE );
			viewpager.setVisibility( View.VISIBLE );
			
			imgUrlList = new ArrayList<String>();

			if ( cartoonInfoReqData.getTasterYn().equalsIgnoreCase("P") ) {
				// 맛보기인경우엔 experienceUrl
				for( int index = 0; index < comicEndCnt; index++ ) {		
					String imgUrl = comicResMessage.getExperienceUrl() + String.format(Locale.US, "%03d.%s", (index +1), FILEFORMAT );
					imgUrlList.add(imgUrl);
				}
			} else {
				for( int index = 0; index < comicEndCnt; index++ ) {		
					String imgUrl = imgUrlPath + String.format(Locale.US, "%03d.%s", (index +1), FILEFORMAT );
					imgUrlList.add(imgUrl);
				}
			}

			if( comicPagerAdapter != null ) comicPagerAdapter.notifyDataSetChanged();

			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			if(  comicStartIndex > 0 ) {
				comicPagerAdapter = new ComicPagerAdapter( ComicViewFileListActivity.this, layoutInflater, viewpager, imgUrlList, onTabReverse);
				viewpager.setAdapter( comicPagerAdapter );
				//지정 페이지로 이동
				viewpager.setCurrentItem(comicPagerAdapter.getRealImageIndexReverse( comicStartIndex ) , isSlidingYN );
				comicStartIndex = 0;
			} else {
				comicPagerAdapter = new ComicPagerAdapter( ComicViewFileListActivity.this, layoutInflater, viewpager , imgUrlList, onTabReverse);
				viewpager.setAdapter( comicPagerAdapter );
				if( onTabReverse ) {
					viewpager.setCurrentItem(imgUrlList.size() -1, isSlidingYN );
				}
			}
		}

		////////////////////////////////////////////////////// 타이틀바 && 메뉴바 표시 숨김 처리 ///////////////////////////////////////////////////////////////////////////////////////

		public void setTitleBarAndMenuBarAnimation() {
			// Toggles the title and menu bars. While isHiddenAction is set, one toggle is
			// swallowed, so a tap right after an automatic hide does not bring the bars straight
			// back.
			if (!isHiddenAction) {
				isTitleBarAndMenuBarHidden = !isTitleBarAndMenuBarHidden;
				titleView.setTitleBarAnimation(isTitleBarAndMenuBarHidden);
				menuView.setMenuBarAnimation(isTitleBarAndMenuBarHidden);
			} else {
				isHiddenAction = false;
			}
		}

		/**
		 * Hides the bars if they are shown and sets isHiddenAction for 500 ms, so the first toggle
		 * in that time is ignored.
		 */
		public void hiddenTitleBarAndMenuBarAnimaiton() {
			if (!isTitleBarAndMenuBarHidden) {
				isHiddenAction = true;
				listview.postDelayed(new Runnable() {
					public void run() {
						isHiddenAction = false;
					}
				}, 500);

				isTitleBarAndMenuBarHidden = true;
				titleView.setTitleBarAnimation(isTitleBarAndMenuBarHidden);
				menuView.setMenuBarAnimation(isTitleBarAndMenuBarHidden);
			}
		}

		/////////////////////////////////////////////////// viewpager touch action ///////////////////////////////////////////////////////////
		  
		public void onTapNext() {
			// In pager mode, moves forward one item, animated when sliding is on. On the last
			// item, a normal reader starts the end-of-volume action and a reversed reader sees the
			// guide. In list mode a tap only toggles the bars.
			if (!getComicControlTypeScrollAndConfigurationYn()) {
				int curPosition = viewpager.getCurrentItem();
				if (curPosition < comicPagerAdapter.getCount() - 1) {
					viewpager.setCurrentItem(curPosition + 1, isSlidingYN);
				} else {
					if (!onTabReverse) {
						inspectYNToAction();
					} else {
						callStartPageDialog();
					}
				}
			} else {
				setTitleBarAndMenuBarAnimation();
			}
		}

		public void onTapPrev() {
			// Mirror of onTapNext. On the first item, a normal reader sees the guide and a
			// reversed reader starts the end-of-volume action.
			if (!getComicControlTypeScrollAndConfigurationYn()) {
				int curPosition = viewpager.getCurrentItem();
				if (curPosition > 0) {
					viewpager.setCurrentItem(curPosition - 1, isSlidingYN);
				} else {
					if (!onTabReverse) {
						callStartPageDialog();
					} else {
						inspectYNToAction();
					}
				}
			} else {
				setTitleBarAndMenuBarAnimation();
			}
		}

		public void onTapMagnifier( float x, float y )
		{
			// Sends a synthetic ACTION_DOWN at x, y to the active view; its event time is 100 ms
			// after its down time.
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
					MotionEvent.ACTION_DOWN, x , y , 0);

			if( getComicControlTypeScrollAndConfigurationYn() ) {

				listview.dispatchTouchEvent( event );

			} else {

				viewpager.dispatchTouchEvent( event );
			}
		}
/////////////////////////////////////////// 이전,다음권 자동 결제 처리 ///////////////////////////////////////////////////////////////////////////////////////////////////////
		private boolean isNext = false;

		/**
		 * Only shows the guide again, without hiding the bars.
		 */
		private void callStartPageDialog() {
			showUserGuide(false);
		}

		/**
		 * Moves to the previous volume. A call within 200 ms of an accepted call is ignored
		 * through isDoubleClick.
		 */
		private void prevVolumePayment() {
			isEndText = false;
			isNext = false;

			if ( !isDoubleClick ) {
				isDoubleClick = true;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isDoubleClick = false;
					}
				}, 200);

				// Offline, or without a login outside trial mode, only an owned copy in the local
				// library can open. If there is none, vidx is restored; online users then go to
				// login and offline users see a network error. With no previous volume at all, the
				// guide is shown.
				if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) == NetworkInfo.State.UNKNOWN || ( ( TextUtils.isEmpty(cartoonInfoReqData.getMidx())
						|| TextUtils.isEmpty(cartoonInfoReqData.getMids())
						|| TextUtils.isEmpty(cartoonInfoReqData.getPid()) ) && getTasterYn().equalsIgnoreCase("N") ) ) {

					if (comicResMessage.getBeforVolume()) {
						cartoonInfoReqData.setVidx(comicResMessage.getBeforVolumeIdx());
						if (!getDBComicData()) {
							cartoonInfoReqData.setVidx(comicResMessage.getVolumeIdx());
							if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN) {
								goMainActivityLogin(cartoonInfoReqData.getCidx());
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(ComicViewFileListActivity.this);
								TextView titleView = AndroidUtil.getAlertTitleView(ComicViewFileListActivity.this, null);
								if (titleView != null) {
									alert.setCustomTitle(titleView);
								} else {
									alert.setTitle(getString(R.string.dialog_default_title_text));
								}

								alert.setMessage(R.string.dialog_network_fail);
								alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								alert.show();
							}
						}
					} else {
						callStartPageDialog();
					}
				} else {
					// Without a service type, the volume data is fetched again and this flow
					// reruns from the callback.
					if (!TextUtils.isEmpty(comicResMessage.getServiceType())) {
						// With a payment pass, the payment is chosen automatically, and an owned
						// previous volume opens for 0. Pass type "R" rents: with a coupon if one
						// is available, free for monthly fixed-buy content, for 0 if already
						// rented, bought or free, otherwise at the rental price. Every other pass
						// type buys by the same rules, using buy prices.
						if (!TextUtils.isEmpty(cartoonInfoReqData.getPaymentPassType())) {
							if ( isDBData( Integer.valueOf( comicResMessage.getComicIdx() ) , Integer.valueOf( comicResMessage.getBeforVolumeIdx() ) ) ) {
								onKeyComicPaymentDialogListener("", String.valueOf(0));
							} else {

								String paymentType = "PAYMENT_TYPE_ONE_BUY";
								String price = String.valueOf(0);

								if (cartoonInfoReqData.getPaymentPassType().equalsIgnoreCase("R")) {

									if (comicResMessage.getBeforeRentalCouponYn().equalsIgnoreCase("Y")) {// 무료도서 대여권 쿠폰
										paymentType = "PAYMENT_TYPE_COUPON_RENTAL";
										price = String.valueOf(comicResMessage.getBeforRentalPrice());

									} else {
										if (comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y")) {// 월정액 + 단순구매
											paymentType = "PAYMENT_TYPE_ONE_RENTAL";
										} else {
											String beforRentalYn = TextUtils.isEmpty(comicResMessage.getBeforRentalYn()) ? "N" : comicResMessage.getBeforRentalYn();
											String beforBuysYn = TextUtils.isEmpty(comicResMessage.getBeforBuysYn()) ? "N" : comicResMessage.getBeforBuysYn();
											String beforRentalFreeYn = TextUtils.isEmpty(comicResMessage.getBeforRentalFreeYn()) ? "N" : comicResMessage.getBeforRentalFreeYn();

											// 이미 대여/구매했거나 무료이면 금액 없음
											if (beforRentalYn.equalsIgnoreCase("Y") || beforBuysYn.equalsIgnoreCase("Y") || beforRentalFreeYn.equalsIgnoreCase("Y")) {
												paymentType = "PAYMENT_TYPE_ONE_RENTAL";
											} else {
												paymentType = "PAYMENT_TYPE_ONE_RENTAL";
												price = String.valueOf(comicResMessage.getBeforRentalPrice());
											}
										}
									}

								} else {
									if (comicResMessage.getBeforeBuyCouponYn().equalsIgnoreCase("Y")) {
										paymentType = "PAYMENT_TYPE_COUPON_BUY";
										price = String.valueOf(comicResMessage.getBeforBuyPrice());

									} else {
										String beforRentalYn = TextUtils.isEmpty(comicResMessage.getBeforRentalYn()) ? "N" : comicResMessage.getBeforRentalYn();
										String beforBuysYn = TextUtils.isEmpty(comicResMessage.getBeforBuysYn()) ? "N" : comicResMessage.getBeforBuysYn();
										String beforBuyFreeYn = TextUtils.isEmpty(comicResMessage.getBeforBuyFreeYn()) ? "N" : comicResMessage.getBeforBuyFreeYn();

										// 이미 대여/구매했거나 무료이면 금액 없음
										if (beforRentalYn.equalsIgnoreCase("Y") || beforBuysYn.equalsIgnoreCase("Y") || beforBuyFreeYn.equalsIgnoreCase("Y")) {
											paymentType = "PAYMENT_TYPE_ONE_BUY";
										} else {
											paymentType = "PAYMENT_TYPE_ONE_BUY";
											price = String.valueOf(comicResMessage.getBeforBuyPrice());
										}
									}
								}

								onKeyComicPaymentDialogListener(paymentType, price);
							}

						} else {

							if (BuildConfig.LOGING)
								LogUtil.d("prevVolumePayment comicResMessage = " + comicResMessage.toString());

							// Without a payment pass, the user chooses in the dialog; a dialog
							// that is already open is only refreshed.
							if (!dialogPreNext.isShowing()) {
								dialogPreNext.show();
								dialogPreNext.setComicUI(isNext, isEndText, comicResMessage, false );
							} else {
								dialogPreNext.setComicUI(isNext, isEndText, comicResMessage, false );
							}
						}
					} else {
						netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATAPRENEXTPOPUP );
					}
				}
			}
		}

		/**
		 * At the end of a volume, inspection mode only shows an end-of-volume alert. Otherwise the
		 * pager starts the next-volume flow at once, while the list needs the second arrival
		 * described at isNextMoveDelay.
		 */
		private void inspectYNToAction() {
			if (inspectyn.equalsIgnoreCase("Y")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ComicViewFileListActivity.this);
				TextView titleView = AndroidUtil.getAlertTitleView(ComicViewFileListActivity.this, null);
				if (titleView != null) {
					alert.setCustomTitle(titleView);
				} else {
					alert.setTitle(getString(R.string.dialog_default_title_text));
				}

				alert.setMessage(R.string.dialog_end_page_text);
				alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert.show();

			} else {
				if (getComicControlTypeScrollAndConfigurationYn()) {
					 if ( !isNextMoveDelay ) {
						nextVolumePayment(true);
					 } else {
						 isNextMoveDelay = false;
						 new Handler().postDelayed(new Runnable() {
							 public void run() {
								 isNextMoveDelay = true;
							 }
						 }, 10000);
					 }
				} else {
					nextVolumePayment(true);
				}
			}
		}

		/**
		 * Moves to the next volume, or in trial mode pays for the current one, with the same 200
		 * ms guard as prevVolumePayment. isEndText is stored so a later rerun can pass it again.
		 */
		private void nextVolumePayment( boolean isEndText ) {
			if( BuildConfig.LOGING ) LogUtil.d("nextVolumePayment isEndText = " + isEndText);
			this.isEndText = isEndText;
			isNext = true;

		if (!isDoubleClick ) {
			isDoubleClick = true;

			new Handler().postDelayed(new Runnable() {
				public void run() {
					isDoubleClick = false;
				}
			}, 200);

			// Offline, or without a login outside trial mode: if there is no next volume an end
			// alert appears; otherwise only an owned copy can open, with the same fallback as the
			// previous-volume path.
			if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) == NetworkInfo.State.UNKNOWN || ( ( TextUtils.isEmpty(cartoonInfoReqData.getMidx()) ||
								TextUtils.isEmpty(cartoonInfoReqData.getMids()) ||
								TextUtils.isEmpty(cartoonInfoReqData.getPid()) ) && getTasterYn().equalsIgnoreCase("N") )) {

				if (!comicResMessage.getAfterVolume() && cartoonInfoReqData.getTasterYn().equalsIgnoreCase("N")) {
					AlertDialog.Builder alert = new AlertDialog.Builder( ComicViewFileListActivity.this );
					TextView titleView = AndroidUtil.getAlertTitleView(ComicViewFileListActivity.this, null);
					if (titleView != null) {
						alert.setCustomTitle(titleView);
					} else {
						alert.setTitle(getString(R.string.dialog_default_title_text));
					}

					alert.setMessage(R.string.dialog_end_page_text);
					alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					alert.show();
				} else {
					cartoonInfoReqData.setVidx(comicResMessage.getAfterVolumeIdx());
					if (!getDBComicData()) {
						cartoonInfoReqData.setVidx(comicResMessage.getVolumeIdx());
						if (AndroidUtil.getNetworkState(ComicViewFileListActivity.this) != NetworkInfo.State.UNKNOWN) {
							goMainActivityLogin(cartoonInfoReqData.getCidx());
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(ComicViewFileListActivity.this);
							TextView titleView = AndroidUtil.getAlertTitleView(ComicViewFileListActivity.this, null);
							if (titleView != null) {
								alert.setCustomTitle(titleView);
							} else {
								alert.setTitle(getString(R.string.dialog_default_title_text));
							}

							alert.setMessage(R.string.dialog_network_fail);
							alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.show();
						}
					}
				}
			} else {
				if (!TextUtils.isEmpty(comicResMessage.getServiceType())) {
					String paymentType = "PAYMENT_TYPE_ONE_BUY";
					String price = String.valueOf(0);
					// 로그인 정보가 없는지 여부
					boolean isNoLogin = TextUtils.isEmpty(cartoonInfoReqData.getMidx()) || TextUtils.isEmpty(cartoonInfoReqData.getMids()) || TextUtils.isEmpty(cartoonInfoReqData.getPid());

					// Any trial flag other than "N" and "U" leads to buying or renting the current
					// volume. If that volume is not owned, not monthly fixed-buy, and has no
					// rental, buy or free flag, the dialog is shown for it (isNext false).
					// Otherwise it is submitted at price 0, as a rental unless it was bought or is
					// free to buy: buysYn "Y" keeps the buy type, while rentalYn "Y" alone gives a
					// rental.
					if (!getTasterYn().equalsIgnoreCase("N") && !getTasterYn().equalsIgnoreCase("U")) {
						String rentalYn = TextUtils.isEmpty(comicResMessage.getRentalYn()) ? "N" : comicResMessage.getRentalYn();
						String rentalFreeYn = TextUtils.isEmpty(comicResMessage.getRentalFreeYn()) ? "N" : comicResMessage.getRentalFreeYn();
						String buysYn = TextUtils.isEmpty(comicResMessage.getBuysYn()) ? "N" : comicResMessage.getBuysYn();
						String buyFreeYn = TextUtils.isEmpty(comicResMessage.getBuyFreeYn()) ? "N" : comicResMessage.getBuyFreeYn();
						boolean isMonthlyFixBuy = comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y");

						if (!isDBData(Integer.valueOf(comicResMessage.getComicIdx()), Integer.valueOf(comicResMessage.getVolumeIdx()))
								&& !isMonthlyFixBuy
								&& rentalYn.equalsIgnoreCase("N") && rentalFreeYn.equalsIgnoreCase("N")
								&& buysYn.equalsIgnoreCase("N") && buyFreeYn.equalsIgnoreCase("N")) {
							if (BuildConfig.LOGING)
								LogUtil.d("nextVolumePayment comicResMessage = " + comicResMessage.toString());
							if (!dialogPreNext.isShowing()) {
								dialogPreNext.show();
								dialogPreNext.setComicUI(false, isEndText, comicResMessage, isNoLogin );
							} else {
								dialogPreNext.setComicUI(false, isEndText, comicResMessage, isNoLogin );
							}
						} else {
							if (isMonthlyFixBuy || ( !buysYn.equalsIgnoreCase("Y") && !buyFreeYn.equalsIgnoreCase("Y") )) {
								paymentType = "PAYMENT_TYPE_ONE_RENTAL";
							}
							onKeyComicPaymentDialogListener(paymentType, "0");
						}
						return;
					}

					// P : 비밀번호
					// C : 쿠폰
					// R : 무료대여권
					// B : 무료구매권
					if ( !TextUtils.isEmpty(cartoonInfoReqData.getPaymentPassType()) && !isNoLogin && !comicResMessage.getAfterVolumeIdx().equals("-1") ) {
						if (isDBData(Integer.valueOf(comicResMessage.getComicIdx()), Integer.valueOf(comicResMessage.getAfterVolumeIdx()) )) {
							onKeyComicPaymentDialogListener("", String.valueOf(0));
							return;
						}

						if (cartoonInfoReqData.getPaymentPassType().equalsIgnoreCase("R")) {

							// 무료도서 대여권 쿠폰 적용
							if (comicResMessage.getAfterRentalCouponYn().equalsIgnoreCase("Y")) {
								paymentType = "PAYMENT_TYPE_COUPON_RENTAL";
								price = String.valueOf(comicResMessage.getAfterRentalPrice());
							} else {
								// 월정액 + 단순구매 상품은 금액 없이 대여 처리
								if ( (comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y")) ) {
									paymentType = "PAYMENT_TYPE_ONE_RENTAL";
								} else {
									String afterRentalYn = TextUtils.isEmpty(comicResMessage.getAfterRentalYn()) ? "N" : comicResMessage.getAfterRentalYn();
									String afterBuysYn = TextUtils.isEmpty(comicResMessage.getAfterBuysYn()) ? "N" : comicResMessage.getAfterBuysYn();
									String afterRentalFreeYn = TextUtils.isEmpty(comicResMessage.getAfterRentalFreeYn()) ? "N" : comicResMessage.getAfterRentalFreeYn();

									// 이미 대여/구매했거나 무료이면 금액 없음
									if (afterRentalYn.equalsIgnoreCase("Y") || afterBuysYn.equalsIgnoreCase("Y") || afterRentalFreeYn.equalsIgnoreCase("Y")) {
										paymentType = "PAYMENT_TYPE_ONE_RENTAL";
									} else {
										paymentType = "PAYMENT_TYPE_ONE_RENTAL";
										price = String.valueOf(comicResMessage.getAfterRentalPrice());
									}
								}
							}

						} else {

							if (comicResMessage.getAfterBuyCouponYn().equalsIgnoreCase("Y")) {
								// 무료도서 구매권 쿠폰 적용
								paymentType = "PAYMENT_TYPE_COUPON_BUY";
								price = String.valueOf(comicResMessage.getAfterBuyPrice());

							} else {

								String afterRentalYn = TextUtils.isEmpty(comicResMessage.getAfterRentalYn()) ? "N" : comicResMessage.getAfterRentalYn();
								String afterBuysYn = TextUtils.isEmpty(comicResMessage.getAfterBuysYn()) ? "N" : comicResMessage.getAfterBuysYn();
								String afterBuyFreeYn = TextUtils.isEmpty(comicResMessage.getAfterBuyFreeYn()) ? "N" : comicResMessage.getAfterBuyFreeYn();

								// 이미 대여/구매했거나 무료이면 금액 없음
								if (afterRentalYn.equalsIgnoreCase("Y") || afterBuysYn.equalsIgnoreCase("Y") || afterBuyFreeYn.equalsIgnoreCase("Y")) {
									paymentType = "PAYMENT_TYPE_ONE_BUY";
								} else {
									paymentType = "PAYMENT_TYPE_ONE_BUY";
									price = String.valueOf(comicResMessage.getAfterBuyPrice());
								}
							}
						}

						onKeyComicPaymentDialogListener(paymentType, price);
					} else {
						if (BuildConfig.LOGING)
							LogUtil.d("nextVolumePayment comicResMessage = " + comicResMessage.toString());
						if (!dialogPreNext.isShowing()) {
							dialogPreNext.show();
							dialogPreNext.setComicUI(isNext, isEndText, comicResMessage, isNoLogin );
						} else {
							dialogPreNext.setComicUI(isNext, isEndText, comicResMessage, isNoLogin );
						}
					}
				} else {
					netReqComicViewData( CALLBACK_NAME_NETRESCOMCIVIEWDATAPRENEXTPOPUP );
				}

			}
		}
	}

	/** 내 서재에 해당 권 정보가 있는지 체크 */
	public boolean isDBData( int cidx , int vidx ) {
		// Checks the local library for an entry of type 0 with these indexes; a query error counts
		// as not found.
		boolean result = false;
		MyLibraryData data = new MyLibraryData();
		data.setCidx( cidx );
		data.setVidx( vidx );
		data.setType(0);

		try {
			result = MyLibraryExternalDBClass.getInstance(ComicViewFileListActivity.this, ZzangApp.isInternalStorageMode() ).isMyLibraryTData( data );
		} catch (SQLException e) {

		}

		return result;
	}

	/**
	 * When any credential is missing, sends the user to login with a return URL built from cidx
	 * (empty when null), closes the viewer and returns true. An exception also closes the viewer,
	 * but the method returns false.
	 */
	public boolean goMainActivityLogin( String cidx ) {

		boolean  result = false;
		try {
			if( TextUtils.isEmpty( cidx ) ) cidx = "";
			if ( TextUtils.isEmpty(cartoonInfoReqData.getMidx()) ||
					TextUtils.isEmpty(cartoonInfoReqData.getMids()) ||
					TextUtils.isEmpty(cartoonInfoReqData.getPid()) ) {
				result = true;
				Intent intent = new Intent( ComicViewFileListActivity.this , ZzangMainActivity.class );
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("INTENT_GO_LOGIN_RETURN_URL", String.format( getString( R.string.url_detail_toon_view) , cidx));
				startActivity( intent );
				finish();
			}
		} catch ( Exception e ) {
			finish();
			
		}
		
		return result;
	}

	///////////////////////////////////////////////////// 이어보기 처리 /////////////////////////////////////////////////////
	private void getBookInherit() {
		// Loads the resume point from "<comicIdx>-<volumeNum>- InheritComic.ser" in the private
		// files directory, a Java-serialized BookMarkData. A missing file gives null. If
		// readObject fails, bookInherit keeps the empty BookMarkData created just before it, which
		// initUI still treats as a resume point.
		if( bookInherit != null ) {
			bookInherit = new BookMarkData();
		}

		String filesPath = getFilesDir().getAbsolutePath();
		File file = new File( filesPath + "/" + comicResMessage.getComicIdx() + "-" + comicResMessage.getVolumeNum() + "- InheritComic.ser" );
		if( file.exists() ) {
			try {
				FileInputStream fileInputStream = new FileInputStream( file );
				BufferedInputStream bufferedInputStream = new BufferedInputStream( fileInputStream );
				ObjectInputStream objectInputStream = new ObjectInputStream( bufferedInputStream );
				bookInherit = new BookMarkData();
				bookInherit = (BookMarkData) objectInputStream.readObject();
				objectInputStream.close();
			} catch ( Exception e ) {
				LogUtil.e(e);
			}
			return;
		}

		bookInherit = null;
	}

	private void saveBookInherit( BookMarkData bookMarkData ) {
		// Overwrites the resume file of the volume named in bookMarkData; a null argument does
		// nothing.
		if( bookMarkData == null ) return;

		LogUtil.d( "saveBookInherit bookInherit = " + bookMarkData.toString() );
		String filesPath = getFilesDir().getAbsolutePath();
		File file = new File( filesPath + "/" + bookMarkData.getComicIndex() + "-" + bookMarkData.getVolumeNumber() + "- InheritComic.ser" );
		try {
			FileOutputStream fileOutputStream = new FileOutputStream( file );
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( fileOutputStream );
			ObjectOutputStream objectOutputStream = new ObjectOutputStream( bufferedOutputStream );
			objectOutputStream.writeObject( bookMarkData );
			objectOutputStream.close();
		} catch ( IOException e ) {
			LogUtil.e(e);
		}
	}

	private void deleteBookInherit() {
		// Deletes the resume file of the current volume; without volume data nothing happens.
		if( comicResMessage != null ) {
			String filesPath = getFilesDir().getAbsolutePath();
			File file = new File( filesPath + "/" + comicResMessage.getComicIdx() + "-" + comicResMessage.getVolumeNum() + "- InheritComic.ser" );
			if( file.exists() ) {
				file.delete();
			}
		}
	}

	private void dialogTwoButtonInherit( final BookMarkData bookMarkData ) {
		// Asks whether to start from the beginning or resume. Auto view pauses while the dialog is
		// open and restarts after either choice if a level is set. For W content in the list, the
		// saved pixel offset of the first row is restored with setSelectionFromTop.
		stopAutoTimer();

		if( !isFinishing() ) {
			AlertDialog.Builder alert = new AlertDialog.Builder( ComicViewFileListActivity.this );
			TextView titleView = AndroidUtil.getAlertTitleView( ComicViewFileListActivity.this, null );
			if ( titleView != null ) {
				alert.setCustomTitle( titleView );
			} else {
				alert.setTitle( getString( R.string.dialog_default_title_text ) );
			}
			alert.setMessage( getString( R.string.message_inherit_content ) ).setCancelable( true ).setPositiveButton( getString( R.string.message_first ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog , int which ) {
					dialog.dismiss();
					try {
						if( getComicControlTypeScrollAndConfigurationYn() ) {
							if( listview != null ) {
								listview.setSelection( 0 );
							}
						} else if( viewpager != null ) {
							viewpager.setCurrentItem( comicPagerAdapter.getRealImageIndexReverse( 0 ), false );
						}

						if( autoViewLevel != 0 ) {
							startAutoViewTimer();
						}
					} catch ( Exception e ) {
						LogUtil.e(e);
					}
				}
			} ).setNegativeButton( getString( R.string.message_inherit ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog , int which ) {
					dialog.dismiss();
					try {
						if( getComicControlTypeScrollAndConfigurationYn() ) {
							if( listview != null ) {
								if( comicResMessage != null && comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") ) {
									listview.setSelectionFromTop( bookMarkData.getBookMarkCut(), bookMarkData.getBookMarkScorollY() );
								} else {
									listview.setSelection( bookMarkData.getBookMarkCut() );
								}
							}
						} else if( viewpager != null ) {
							viewpager.setCurrentItem( comicPagerAdapter.getRealImageIndexReverse( bookMarkData.getBookMarkCut() ), false );
						}

						if( autoViewLevel != 0 ) {
							startAutoViewTimer();
						}
					} catch ( Exception e ) {
						LogUtil.e(e);
					}
				}
			} );
			alert.create();
			alert.show();
		}
	}

	///////////////////////////////////////////////////// 북마크 처리/////////////////////////////////////////////////////
	private void openBookMarkDB() {
		// Creates and opens the bookmark database on first use; later calls reuse it.
		try {
			if ( bookMarkDB == null ) {
				bookMarkDB = new BookMarkDBClass( ComicViewFileListActivity.this );
				bookMarkDB.open();
			}
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Returns the volume's bookmark count, or 0 on any error; the cursor is closed in every case.
	 */
	private int openMyVoiceData( int comicIndex , int volumeIndex ) {
		Cursor cursor = null;
			try {
				openBookMarkDB();
				cursor = bookMarkDB.fetchAllBookMark( comicIndex , volumeIndex );
					return cursor.getCount();

			} catch ( Exception e ) {

			} finally {
				if( cursor != null ) {
					cursor.close();
					cursor = null;
				}
			}
			return 0;
	}

	/**
	 * Turns the bookmark icon on when a bookmark exists for the current page. An empty cursor is
	 * turned into an exception so that the catch turns the icon off. It runs on every list scroll
	 * callback and every page change.
	 */
	private void transIconBookMark() {
		Cursor cursor = null;
		try {
				openBookMarkDB();
				
				int comicIndex = Integer.parseInt( comicResMessage.getComicIdx() );
				int volumeIndex = Integer.parseInt( comicResMessage.getVolumeNum() );
				int position = 0;

				if ( getComicControlTypeScrollAndConfigurationYn() ) {
					position = listview.getFirstVisiblePosition();
				} else {
					if( viewpager != null && comicPagerAdapter != null ) {
						position = comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() );
					}
				}

			cursor = bookMarkDB.fetchBookMarkCut( comicIndex , volumeIndex , position );

			if ( cursor.getCount() < 1 )
				throw new NullPointerException();

			titleView.setBookMarkIconOnOff(true );
			cursor.close();
		} catch ( Exception e ) {
			titleView.setBookMarkIconOnOff(false );
			if( cursor != null ) cursor.close();
		}
	}
	
	/**
	 * Deletes the bookmark at the current page and returns the database's result, or false on any
	 * error.
	 */
	private boolean deleteCurrentBookMark() {
		boolean result = false;
		try {
			openBookMarkDB();
			int comicIndex = Integer.parseInt( comicResMessage.getComicIdx() );
			int volumeIndex = Integer.parseInt( comicResMessage.getVolumeNum() );
			int position = 0;
			if ( getComicControlTypeScrollAndConfigurationYn() ) {
				position = listview.getFirstVisiblePosition();
			} else {
				if( viewpager != null && comicPagerAdapter != null ) {
					position = comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() );
				}
			}

			result =  bookMarkDB.deleteBookMark( comicIndex , volumeIndex , position );

		} catch ( Exception e ) {
		}

		return result;
	}
	
	//////////////////////////////////// 사용자 가이드 처리 ///////////////////////////////////////////////
	public void showUserGuide(boolean isTitleAndMenuBarAction) {
		try {
			userGuideHandler.removeCallbacksAndMessages( null );
			
			layoutWebtoonGuid.setVisibility( View.VISIBLE );
			layoutRightGuid.setVisibility( View.GONE );
			layoutLeftGuid.setVisibility( View.GONE );

			if( ( comicResMessage.getMagazineYn() == null || !comicResMessage.getMagazineYn().equalsIgnoreCase("W") )
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& ZzangApp.getComicControlTypeScrollYN(ComicViewFileListActivity.this).equalsIgnoreCase("N") ) {

				if ( comicResMessage != null  && comicResMessage.getViewerType().equalsIgnoreCase("R") ) {
					layoutWebtoonGuid.setVisibility( View.GONE );
					layoutRightGuid.setVisibility( View.GONE );
					layoutLeftGuid.setVisibility( View.VISIBLE );

				} else {
					layoutWebtoonGuid.setVisibility( View.GONE );
					layoutRightGuid.setVisibility( View.VISIBLE );
					layoutLeftGuid.setVisibility( View.GONE );

				}

			}

			layoutUserGuide.setVisibility( View.VISIBLE );

			userGuideHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					layoutUserGuide.setVisibility( View.GONE );
					if( isTitleAndMenuBarAction ) {
						hiddenTitleBarAndMenuBarAnimaiton();
					}
				}
			}, 2000 );
			
		} catch ( Exception e ) {
			LogUtil.e(e);
		}		
	}
	/**
	 * Field initializers run during construction, so this handler exists on the main thread before
	 * showUserGuide can be called.
	 */
	private Handler userGuideHandler = new Handler();
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String getTasterYn() {
		return cartoonInfoReqData.getTasterYn();
	}
	
	public void setTasterYn(String tasterYn) {
		cartoonInfoReqData.setTasterYn( tasterYn );
	}

	public ComicResMessage getComicResMessage() {
		return comicResMessage;
	}
	public void setComicResMessage(ComicResMessage comicResMessage) {
		this.comicResMessage = comicResMessage;
	}
	
	/**
	 * Chooses list mode over pager mode: true in landscape, when the scroll preference is "Y", or
	 * for W content. Portrait, preference "N" and non-W content is the only combination that uses
	 * the pager.
	 */
	private boolean getComicControlTypeScrollAndConfigurationYn() {

		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || ZzangApp.getComicControlTypeScrollYN( ComicViewFileListActivity.this ).equalsIgnoreCase("Y") ||
			( comicResMessage != null && comicResMessage.getMagazineYn() != null && comicResMessage.getMagazineYn().equalsIgnoreCase("W") ) ) {
			return true;
		} else {
			return false;
		}
	}

	/** 자동보기 연출 */
	private void startAutoViewTimer() {

		// Creation is deferred to a later main-thread message, and no second timer is made while
		// one exists. The period is the level in seconds, halved outside portrait: level 3 gives
		// 3000 ms in portrait and 1500 ms in landscape. Callers start it only at a non-zero level,
		// because a zero period is rejected by Timer.schedule.
		new Handler().post(new Runnable() {
			public void run() {
				if( autoViewTimer == null ) {
					LogUtil.d("자동보기 시작 " + autoViewLevel);
					autoViewTimer = new Timer();
					AutoViewTimeTask autoViewTask = new AutoViewTimeTask();
					long delay = autoViewLevel * 1000;

					if( getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ) {
						delay = delay / 2;
					}
					
					autoViewTimer.schedule( autoViewTask, delay, delay );				
				}
			}
		});
	}
	
	private void stopAutoTimer() {
		// Cancels the timer, so the next start builds a new one with the current level.
		if( autoViewTimer != null ) {
			LogUtil.d("자동보기 정지 " + autoViewLevel );
			autoViewTimer.cancel();
			autoViewTimer = null;
		}
	}
	
	/**
	 * Runs on the timer thread and only forwards a message to the handler, so the paging itself
	 * happens on the main thread.
	 */
	class AutoViewTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = HANDLE_VIEW_AUTO_NEXT;
			comicViewFileListHandler.sendMessage( msg );
		}	
	}

	/** 자동보기 */
	public void autoCoimicView() {

		// Advances one step. The list scrolls one screen height over 500 ms. The pager moves only
		// while the real page index is below comicEndCnt − 1, so auto view stops at the last page
		// without starting the next volume.
		try {
			if ( getComicControlTypeScrollAndConfigurationYn() ) {
				if( listview != null ) {
					listview.smoothScrollBy( StringUtils.getScreenHeight( ComicViewFileListActivity.this ) , 500 );
				}

			} else {
				if( viewpager != null && comicPagerAdapter != null  ) {
					if( comicPagerAdapter.getRealImageIndexReverse( viewpager.getCurrentItem() ) < comicEndCnt - 1 ) {
						if( !onTabReverse ) {
							onTapNext();
						} else {
							onTapPrev();
						}
					}
				}
			}
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}

	/** 자동 다운로드 연출  */
	private void startAutoDownloadTimer() {
		// Checks every 10 seconds, starting 10 seconds from now, whether downloading has stalled.
		if( autoDownloadTimer == null ) {
			autoDownloadTimer = new Timer();
			AutoDownloadTimeTask autoViewTask = new AutoDownloadTimeTask();
			long delay = 10 * 1000;
			autoDownloadTimer.schedule( autoViewTask, delay, delay );				
		}
	}

	private void stopAutoDownloadTimer() {
		if( autoDownloadTimer != null ) {
			autoDownloadTimer.cancel();
			autoDownloadTimer = null;
		}
	}

	class AutoDownloadTimeTask extends TimerTask {
		@Override
		public void run() {
			// When the worker is alive but idle, an incomplete volume gets a new imageDownload
			// pass through the handler, and a volume already reported complete stops the timer.
			// While the worker is active, nothing happens.
			LogUtil.d("AutoDownloadTimeTask fileSaveThread.isActive() = " + fileSaveThread.isActive() + ", isOneDownPercent100 = " + isOneDownPercent100 );

			if( fileSaveThread != null && !fileSaveThread.isActive() && fileSaveThread.isAlive() ) {
				//다운로드 완료 통계가 전송되지 않은 경우에는 Handler 호출
				if( !isOneDownPercent100 ) {
					Message msg = Message.obtain();
					msg.what = HANDLE_DOWNLOAD_AUTO;
					comicViewFileListHandler.sendMessage( msg );
				} else {
					stopAutoDownloadTimer();
				}
			}
		}	
	}
	
	
	//////////////////////////////////////// 메인 액티비티 강제 호출 및 종료 //////////////////////////
	/**
	 * 메인 액티비티 기본 진입
	 */
	private void goMainActivityInit() {
		// Returns to the main screen with INTENT_GO_MAIN, clearing the activities above it, and
		// closes the viewer. It runs on permission denial and on the matching bookmark-list
		// result.
		try {
			Intent intent = new Intent( ComicViewFileListActivity.this , ZzangMainActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.putExtra("INTENT_GO_MAIN" , true );
			startActivity( intent );
			finish();
		} catch ( Exception e ) {
			LogUtil.e(e);
		}
	}

	//////////////////////////////////////// 스크롤 리스너용 ////////////////////////////////////////
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with the first row exactly at the top, the guide is shown. When
			// it stops with the last row's bottom exactly at the list height, the end-of-volume
			// action runs.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if( firstitemVisibleFlag ) {
					if (listview.getChildAt(0) != null && listview.getChildAt(0).getTop() == 0) {
						callStartPageDialog();
					}
				}

				if( lastitemVisibleFlag ) {
					if (listview.getChildCount() > 0 && listview.getChildAt(listview.getChildCount()-1) != null && Math.abs(listview.getChildAt(listview.getChildCount()-1).getBottom()) == listview.getHeight() ) {
						inspectYNToAction();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount , int totalItemCount ) {
			// These flags only say that the first or last row is on screen; onScrollStateChanged
			// checks the exact positions. The page info shows the first visible row.
			firstitemVisibleFlag = totalItemCount > 0 && firstVisibleItem == 0 ;
			lastitemVisibleFlag = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;

			if( totalItemCount > 0 ) {
				menuView.setPageInfomation( (firstVisibleItem ) , totalItemCount );
				//북마크 정보가 DB에 있는지 유무 체크
				transIconBookMark();
			}
		}
	};
	
	
	/////////////////////////////// 
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Clears the pager confirmation flags and sets the first/last flags from the real page
			// index, so a newly selected edge page is not acted on until a later idle.
			if( menuView != null && comicPagerAdapter != null && comicPagerAdapter.getCount() > 0 ) {
				firstitemPagerVisibleFlag = false;
				lastitemPagerVisibleFlag = false;

				firstitemVisibleFlag = comicPagerAdapter.getCount() > 0 && comicPagerAdapter.getRealImageIndexReverse( position ) == 0 ;
				lastitemVisibleFlag = comicPagerAdapter.getCount() > 0 && comicPagerAdapter.getRealImageIndexReverse( position ) == comicPagerAdapter.getCount() -1 ;

				menuView.setPageInfomation(comicPagerAdapter.getRealImageIndexReverse(position) , comicPagerAdapter.getCount() );

				//북마크 정보가 DB에 있는지 유무 체크
				transIconBookMark();
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				// The first idle at an edge page only arms the pager flag. An idle that follows
				// with no settle in between, such as a drag against the edge, then shows the guide
				// on the first page or starts the end action on the last. The first-page pager
				// flag starts true, so the first idle on page 0 shows the guide at once.
				case ViewPager.SCROLL_STATE_IDLE :


					if( firstitemVisibleFlag || firstitemPagerVisibleFlag ) {
						//최초 도달
						if( comicPagerAdapter != null && firstitemPagerVisibleFlag ) {
							callStartPageDialog();
						} else {
							firstitemPagerVisibleFlag = true;
						}
					}

					if( lastitemVisibleFlag || lastitemPagerVisibleFlag ) {
						//마지막 도달
						if( comicPagerAdapter != null && lastitemPagerVisibleFlag ) {
							inspectYNToAction();
						} else {
							lastitemPagerVisibleFlag = true;
						}
					}

					break;
				case ViewPager.SCROLL_STATE_DRAGGING :
					break;
				case ViewPager.SCROLL_STATE_SETTLING :

					// Settling means the page is moving, so both armed edges are cleared.
					firstitemPagerVisibleFlag = false;
					lastitemPagerVisibleFlag = false;

					break;
			}

		}
	};
	
	//////////////////////////// 돋보기 관련 /////////////////////////////////////////////////////

	private View.OnTouchListener onMagnifierTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch( View view , MotionEvent motionEvent ) {
			LogUtil.d( "OnTouchListener motionEvent.getActionMasked() = " + motionEvent.getActionMasked() );

			// On Android 10 and later, while isMagnifier is set, the magnifier follows the finger,
			// placed at the raw screen position minus the view's screen position. ACTION_UP
			// dismisses it, clears the switch and performs a click. The event is consumed only
			// while magnifying; below Android 10 every event passes through.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
				switch ( motionEvent.getActionMasked() ) {
					case MotionEvent.ACTION_DOWN :
						if( isMagnifier ) {
							int[] coordinates = new int[ 2 ];
							view.getLocationOnScreen( coordinates );
							magnifier.show( motionEvent.getRawX() - coordinates[ 0 ] , motionEvent.getRawY() - coordinates[ 1 ] );
						}
						break;
					case MotionEvent.ACTION_MOVE :

						if( isMagnifier ) {
							int[] coordinates = new int[ 2 ];
							view.getLocationOnScreen( coordinates );
							magnifier.show( motionEvent.getRawX() - coordinates[ 0 ] , motionEvent.getRawY() - coordinates[ 1 ] );
						}
						break;
					case MotionEvent.ACTION_UP :
						if( isMagnifier ) magnifier.dismiss();
						isMagnifier = false;
						view.performClick();
					default :
						// Nothing to do.
				}

				return isMagnifier;
			}

			return false;
		}
	};
	//////////////////////////////////////////////////////////////////////////////////////////////	
}
