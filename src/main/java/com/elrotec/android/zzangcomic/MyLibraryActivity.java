/*
 * Hosts a three-page library screen (all, comic, novel), each page a MyLibraryFragment, and drives
 * one shared top bar, the filter and search controls, and a four-digit PIN lock over them. Filter,
 * sort, tab and search choices live in this activity's fields and are mirrored to app preferences,
 * and reflashFragmentList turns them into one getDBMyLibraryList call on the page now shown. Each
 * page fragment reports a display list type (grid, list, detail, or a delete variant), and most
 * handlers branch on it through getCurrentDisplayListTypeFragment before reshaping the top bar.
 * initMyLibraryDisplay is the common reset point: it restores the normal bar, then either reloads
 * the list or shows the PIN pad, depending on whether a PIN is stored and isUnlock is set. The
 * three fragment fields are filled by the pager adapter's getItem or by setFragment, and list
 * refreshes wait until the first one exists.
 */
package com.elrotec.android.zzangcomic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andromu.ztcomics.R;
import com.google.android.material.appbar.AppBarLayout;
import com.elrotec.android.zzangcomic.fragment.MyLibraryFragment;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.storage.ScopedStorageUtil;
import com.elrotec.android.zzangcomic.ui.MyLibrarySyncFragmentDialog;
import com.elrotec.android.zzangcomic.ui.view2017.SwipeViewPager20170417;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangcomic.util.TextWatcherFocusMove;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Listens for app bar offset changes, and handles the clicks of the top bar, tabs, filter layouts
 * and search controls in a single onClick that compares the clicked view.
 */
public class MyLibraryActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener{
	public static final String TAG = "MyLibraryActivity";

	/**
	 * Page positions and fragment types share the values 0, 1 and 2: the adapter passes
	 * FRAGMENT_TYPE_ALL to page 0, COMIC to page 1 and NOVEL to page 2.
	 */
	public static final int FRAGMENT_TYPE_ALL = 0;
	public static final int FRAGMENT_TYPE_COMIC = 1;
	public static final int FRAGMENT_TYPE_NOVEL = 2;

	/**
	 * The five lock states held in currentDisplayLockType. BEFORE means no PIN is stored,
	 * LOCK_VIEW is the pad while locked, UNLOCK_VIEW is the list after a correct PIN, SETTING_VIEW
	 * is entry of a new PIN, and SETTING_LOCK_OFF_VIEW is entry of the PIN to remove it.
	 */
	public static String DISPLAY_LOCKTYPE_BEFORE = "DISPLAY_LOCKTYPE_BEFORE";
	public static String DISPLAY_LOCKTYPE_LOCK_VIEW = "DISPLAY_LOCKTYPE_LOCK_VIEW";
	public static String DISPLAY_LOCKTYPE_UNLOCK_VIEW = "DISPLAY_LOCKTYPE_UNLOCK_VIEW";
	public static String DISPLAY_LOCKTYPE_SETTING_VIEW = "DISPLAY_LOCKTYPE_SETTING_VIEW";
	public static String DISPLAY_LOCKTYPE_SETTING_LOCK_OFF_VIEW = "DISPLAY_LOCKTYPE_SETTING_LOCK_OFF_VIEW";
	private String currentDisplayLockType = MyLibraryActivity.DISPLAY_LOCKTYPE_BEFORE;
	/**
	 * These hold the first and second entries while a new PIN is set up. An empty password01 means
	 * the next complete entry counts as the first one.
	 */
	private String password01 = "";
	private String password02 = "";

	private IntroResMessage introResMessage;
	/**
	 * Set after a correct PIN or a completed setup, and kept for the life of this activity
	 * instance. With a stored PIN, it decides whether initMyLibraryDisplay shows the list or the
	 * pad, and whether editPwEvent removes the PIN or unlocks.
	 */
	private boolean isUnlock = false;
	/**
	 * Counts wrong PINs, but only when the wrong-PIN dialog is confirmed with OK. At 3 or more,
	 * the next wrong PIN shows the lock-fail dialog instead.
	 */
	private int passwordFailCnt = 0;
	/**
	 * Disposed in onDestroy. The getter hands out this same instance.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	private AppBarLayout appbarLayout;
	/**
	 * Layout params of the app bar. A height of 0 collapses the bar in the delete and detail
	 * views, and initMyLibraryDisplay restores firstCoordinatorLayoutHeight.
	 */
	private CoordinatorLayout.LayoutParams appbarParams;
	/**
	 * The app bar height, captured once on the first global layout. It stays 0 until then, and
	 * initMyLibraryDisplay skips the restore while it is 0.
	 */
	private int firstCoordinatorLayoutHeight;
	/**
	 * Label arrays for the three filter dialogs. The matching index fields point into them, are
	 * saved as preference strings, and are passed unchanged to getDBMyLibraryList.
	 */
	private String[] orderType = new String[] {"최신순", "제목순", "작가순", "보관기한순"};
	private String[] opusWhereType = new String[] {"작품별", "권별"};
	private String[] rentalBuyWhereType = new String[] {"전체", "대여", "구매"};
	private int orderTypeIndex = 0;
	private int opusWhereTypeIndex = 0;
	private int rentalBuyWhereTypeIndex = 0;
	/**
	 * The search term passed to the page list query. It is null before any search and empty after
	 * transSearchToCancle(false).
	 */
	private String searchWord = null;

	private LinearLayout layoutTab;
	private TextView txtTabAll;
	private TextView txtTabComic;
	private TextView txtTabNovel;
	private ImageButton btnTopLeft;
	private TextView textTopTitle;
	private ImageButton btnTopRight;
	private ImageButton btnTopBack;
	private ImageButton btnTopRefresh;
	/**
	 * Pager holding the three pages. Its current item is the position that every per-page switch
	 * in this class uses.
	 */
	private SwipeViewPager20170417 viewPager;

	//PIN 정보 뷰
	private LinearLayout layoutLibraryLock;
	/**
	 * Used only as the handle for postDelayed when the fourth PIN box fills.
	 */
	private LinearLayout layoutLibraryLockImg;
	private TextView textPw;
	/**
	 * Four one-character PIN boxes. The entry is their text joined in order.
	 */
	private EditText editPw01;
	private EditText editPw02;
	private EditText editPw03;
	private EditText editPw04;

	private LinearLayout layoutSpinnerOpusWhere;
	private TextView txtSpinnerOpusWhere;
	private LinearLayout layoutSpinnerRentalBuyWhere;
	private TextView txtSpinnerRentalBuyWhere;
	private LinearLayout layoutSpinnerNewOrder;
	private TextView txtSpinnerNewOrder;
	private EditText editSearch;
	private ImageView btnSearchTextDel;
	private Button btnSearch;
	private TextView txtRecommendGuide;

	/**
	 * Ascending flags for the title, writer and date sorts. Each one flips whenever its sort is
	 * picked in the dialog, even when it is picked again, and is saved as Y or N.
	 */
	private boolean isTitleOrder = false;
	private boolean isWriterOrder = false;
	private boolean isDateOrder = true;
	/**
	 * Set when a search runs and cleared by the next updateTxtRecommendGuideDisplay call, which
	 * uses it to pick the guide wording.
	 */
	private boolean isBtnSearchClick = false;
	/**
	 * True while a PIN pad opened from the top-left button covers the list. While it is set,
	 * onBackPressed resets the display instead of leaving.
	 */
	private boolean isBackKeyIntiMyStudyView = false;

	/**
	 * Makes only the first onResume refresh the screen. The public setter can re-arm it.
	 */
	private boolean isOnResumeInitAction = true;
	private boolean mIsAvatarShown = true;
	private int mMaxScrollSize;
	/**
	 * The percentage of the app bar scroll range at which mIsAvatarShown flips. See
	 * onOffsetChanged.
	 */
	private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 20;


	/**
	 * Page fragments. They can be null until the pager creates them or setFragment sets them,
	 * which is why reflashFragmentList waits on allMyLibraryFragment.
	 */
	private MyLibraryFragment allMyLibraryFragment = null;
	private MyLibraryFragment comicMyLibraryFragment = null;
	private MyLibraryFragment novelMyLibraryFragment = null;

	/**
	 * Position of the page shown before the latest selection, seeded from the saved tab index.
	 * onPageSelected reads this page's list type before it overwrites the value.
	 */
	private int beforePosition = 0;

	/**
	 * Keeps the tab highlight, the saved tab index and the top bar in step with pager page
	 * changes.
	 */
	private ViewPager.OnPageChangeListener onPageChangerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights exactly the tab for the new position. A position outside 0 to 2 leaves
			// the highlights unchanged.
			switch (position) {
				case 0:
					txtTabAll.setSelected(true);
					txtTabComic.setSelected(false);
					txtTabNovel.setSelected(false);
					break;
				case 1:
					txtTabAll.setSelected(false);
					txtTabComic.setSelected(true);
					txtTabNovel.setSelected(false);
					break;
				case 2:
					txtTabAll.setSelected(false);
					txtTabComic.setSelected(false);
					txtTabNovel.setSelected(true);
					break;
			}

			// Saved so that initDefaultView reopens this tab next time.
			StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_TAB_INDEX", String.valueOf(position));

			try {
				//화면 전환 후 포커스 이동
				layoutSpinnerOpusWhere.requestFocus();

				// The list type comes from the page at beforePosition, which is the page being
				// left. A grid delete view open there is carried onto the new page; any other type
				// resets the display.
				String beforeListType = null;
				switch (beforePosition) {
					case 0:
						beforeListType = allMyLibraryFragment.getCurrentDisplayListType();
						break;
					case 1:
						beforeListType = comicMyLibraryFragment.getCurrentDisplayListType();
						break;
					case 2:
						beforeListType = novelMyLibraryFragment.getCurrentDisplayListType();
						break;
				}

				LogUtil.d("beforeListType = " + beforeListType);

				// If beforeListType stays null, or a fragment field is null, the catch below logs
				// the exception and beforePosition keeps its old value.
				if (beforeListType.equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL)) {
					btnTopLeft.setVisibility(View.INVISIBLE);
					textTopTitle.setText(getResources().getString(R.string.library_top_title_delete));
					btnTopRefresh.setVisibility(View.GONE);
					btnTopRight.setBackgroundResource(R.drawable.top_btn_cancel);
					btnTopBack.setVisibility(View.INVISIBLE);
					// A height of 0 collapses the app bar while the delete view is active.
					appbarParams.height = 0;

					setCurrentDisplayListTypeFragment(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL);
					reflashDelList();
				} else {
					initMyLibraryDisplay();
				}
				// Updated only when the block above finishes without an exception.
				beforePosition = position;
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}

	};

	/**
	 * Resets the search button when the user empties the field. transSearchToCancle detaches this
	 * watcher while it clears the text itself, so the reset does not call back into it.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.d("s = " + s.toString());
			// Only an empty field triggers the reset. Shortening the text keeps the cancel label
			// and searchWord as they are.
			if (s.toString().length() < 1) {
				transSearchToCancle(false);
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("onCreate::START");

		// The intent extra is read before super.onCreate. The view binding has to follow
		// setContentView, because findViewById needs the layout.
		initDefaultData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylibrary);
		initDefaultView();
		//Sync 로직
		myLibrarySyncAction();

		bottomNavigationSetting();
	}

	/**
	 * Sets a white navigation bar. On API 26 and above, it also ORs the light status bar and light
	 * navigation bar flags into the current system UI flags, so the icons draw dark.
	 */
	private void bottomNavigationSetting() {
		//내비게이션 바 색상 지정
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//상태 바, 내비게이션 바 아이콘 색상 지정(8.0부터 가능)
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d("onResume isOnResumeInitAction = " + isOnResumeInitAction);

		// Runs once, because the flag is cleared first. Later resumes do not reload unless
		// setOnResumeInitAction(true) re-arms it.
		if (isOnResumeInitAction) {
			isOnResumeInitAction = false;
			// A page already in detail view is redrawn as detail. Any other type goes through the
			// full reset, which may show the PIN pad.
			if (getCurrentDisplayListTypeFragment() != null && getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {
				reflashDetailList();
			} else {
				initMyLibraryDisplay();
			}
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 5000 with RESULT_OK and a non-null intent is handled. The tree URI's
		// read and write grant is persisted, its string is saved under SP_DOCUMENTFILE_URI (the
		// key permissionSAFDownloadFolder checks), and the delete view opens.
		if (requestCode == 5000) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					LogUtil.d("REQUEST_CODE_OPEN_DOCUMENT_TREE uri = " + uri);
					getContentResolver().takePersistableUriPermission(uri,
							(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					StringUtils.setAppPreferences(this, "SP_DOCUMENTFILE_URI", uri.toString());
					settingDelList();
				}
			}
		}
	}


	@Override
	protected void onDestroy() {
		if (!compositeDisposable.isDisposed()) {
			compositeDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The screen closes only when no pad was opened from the top-left button and the page is
		// neither grid/list delete nor detail; from that branch, detail delete returns to detail
		// instead of closing. Every other case goes to initMyLibraryDisplay. Back on the locked
		// pad, where the flag is false, therefore leaves the screen.
		if (!isBackKeyIntiMyStudyView
				&& !getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL)
				&& !getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {

			if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL_DEL)) {
				reflashDetailList();
			} else {
				// Returns RESULT_OK to the caller, and the slide-out animation replaces the
				// default exit transition.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.mystudy, R.anim.mystudy_right_out);
			}

		} else {
			initMyLibraryDisplay();
		}
	}

	@Override
	public void onClick(View v) {
		// The top-left button steps through the lock states. From BEFORE it opens the pad to set a
		// new PIN, and from UNLOCK_VIEW it opens the pad to remove the PIN. From LOCK_VIEW it acts
		// as back, and from either setting pad it cancels back to the list.
		if (v.equals(btnTopLeft)) {
			onHideSoftInputKeybord();
			if (currentDisplayLockType.equals(DISPLAY_LOCKTYPE_BEFORE)) {
				btnTopBack.setVisibility(View.GONE);
				btnTopLeft.setBackgroundResource(R.drawable.top_btn_cancel);
				btnTopRight.setVisibility(View.GONE);
				textTopTitle.setText(R.string.library_top_title_lock_setting);
				btnTopRefresh.setVisibility(View.GONE);
				pwdEditClear();
				layoutLibraryLock.setVisibility(View.VISIBLE);
				textPw.setText(getString(R.string.library_password_text01));
				currentDisplayLockType = MyLibraryActivity.DISPLAY_LOCKTYPE_SETTING_VIEW;
				isBackKeyIntiMyStudyView = true;
			} else if (currentDisplayLockType.equals(DISPLAY_LOCKTYPE_SETTING_VIEW)) {
				// Cancelling setup drops a half-entered first PIN, so the next setup starts from
				// the first entry again.
				password01 = "";
				password02 = "";
				initMyLibraryDisplay();
			} else if (currentDisplayLockType.equals(DISPLAY_LOCKTYPE_LOCK_VIEW)) {
				onBackPressed();
			} else if (currentDisplayLockType.equals(DISPLAY_LOCKTYPE_UNLOCK_VIEW)) {
				btnTopBack.setVisibility(View.GONE);
				btnTopLeft.setBackgroundResource(R.drawable.top_btn_cancel);
				btnTopRight.setVisibility(View.GONE);
				textTopTitle.setText(R.string.library_top_title_unlock);
				btnTopRefresh.setVisibility(View.GONE);

				pwdEditClear();
				layoutLibraryLock.setVisibility(View.VISIBLE);
				textPw.setText(getString(R.string.library_password_text01));
				currentDisplayLockType = MyLibraryActivity.DISPLAY_LOCKTYPE_SETTING_LOCK_OFF_VIEW;
				isBackKeyIntiMyStudyView = true;
			} else if (currentDisplayLockType.equals(DISPLAY_LOCKTYPE_SETTING_LOCK_OFF_VIEW)) {
				initMyLibraryDisplay();
			}

		} else if (v.equals(btnTopRight)) {
			onHideSoftInputKeybord();
			// The top-right button toggles delete mode. Grid, list and detail enter it, grid-list
			// delete returns to the list, and detail delete returns to detail.
			if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID)
					|| getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_LIST)
					|| getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {
				settingDelList();

			} else if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL)) {
				initMyLibraryDisplay();

			} else if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL_DEL)) {
				reflashDetailList();
			}

		} else if (v.equals(btnTopBack)) {
			// From detail, top-back returns to the list. Elsewhere it acts like the system back.
			if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {
				initMyLibraryDisplay();
			} else {
				onBackPressed();
			}

		} else if (v.equals(btnTopRefresh)) {
			//필터 정보 초기화
			opusWhereTypeIndex = 0;
			// Refresh resets all three filters to index 0 and saves them. The sort direction flags
			// keep their values.
			txtSpinnerOpusWhere.setText(opusWhereType[opusWhereTypeIndex]);
			StringUtils.setAppPreferences(this, "SP_KEY_MYLIBRARY_OPUSWHERE_TYPE_INDEX", ""+opusWhereTypeIndex);

			orderTypeIndex = 0;
			StringUtils.setAppPreferences(this, "SP_KEY_MYLIBRARY_ORDER_TYPE_INDEX", ""+orderTypeIndex);
			txtSpinnerNewOrder.setText(orderType[orderTypeIndex]);

			rentalBuyWhereTypeIndex = 0;
			txtSpinnerRentalBuyWhere.setText(rentalBuyWhereType[rentalBuyWhereTypeIndex]);
			StringUtils.setAppPreferences(this, "SP_KEY_MYLIBRARY_RENTALBUYWHERE_TYPE_INDEX", ""+rentalBuyWhereTypeIndex);

			// The search is cleared too. On page 0 the list reloads directly; otherwise switching
			// to page 0 reloads it through onPageSelected's reset path.
			transSearchToCancle(false);
			//첫번째 페이지 전체 작품일 경우만 갱신
			if (viewPager.getCurrentItem() == 0) {
				reflashFragmentList();
			} else {
				viewPager.setCurrentItem(0);
			}

		} else if (v.equals(textTopTitle)) {
			// The title acts as a refresh shortcut only while the refresh button is visible, which
			// is the normal list display.
			if (btnTopRefresh.getVisibility() == View.VISIBLE) {
				btnTopRefresh.performClick();
			}
		} else if (v.equals(txtTabAll)) {
			// Tapping the tab already shown cancels an active search when the button carries the
			// cancel label, or else resets the display. Tapping another tab only switches pages.
			if (viewPager.getCurrentItem() == 0) {

				if (btnSearch.getText().toString().equals("취소")) {
					btnSearch.performClick();
				} else {
					initMyLibraryDisplay();
				}

			} else {
				viewPager.setCurrentItem(0);
			}

		} else if (v.equals(txtTabComic)) {
			if (viewPager.getCurrentItem() == 1) {

				if (btnSearch.getText().toString().equals("취소")) {
					btnSearch.performClick();
				} else {
					initMyLibraryDisplay();
				}
			} else {
				viewPager.setCurrentItem(1);
			}

		} else if (v.equals(txtTabNovel)) {
			if (viewPager.getCurrentItem() == 2) {
				if (btnSearch.getText().toString().equals("취소")) {
					btnSearch.performClick();
				} else {
					initMyLibraryDisplay();
				}
			} else {
				viewPager.setCurrentItem(2);
			}

		} else if (v.equals(layoutSpinnerNewOrder)) {
			onHideSoftInputKeybord();
			new AlertDialog.Builder(this).
					setSingleChoiceItems(orderType, orderTypeIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									// The index is saved before the switch. Picking title, writer
									// or date sort flips that sort's direction each time, and
									// index 0 has no flag. Example: picking title sort twice in a
									// row turns isTitleOrder from false to true, then back to
									// false.
									orderTypeIndex = index;
									StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_ORDER_TYPE_INDEX", ""+orderTypeIndex);
									txtSpinnerNewOrder.setText(orderType[orderTypeIndex]);


									switch (index) {
										case 0:
											break;
										case 1:
											isTitleOrder = !isTitleOrder;
											StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_TITLE_ORDER_YN", isTitleOrder ? "Y" : "N");
											break;
										case 2:
											isWriterOrder = !isWriterOrder;
											StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_WRITER_ORDER_YN", isWriterOrder ? "Y" : "N");
											break;
										case 3:
											isDateOrder = !isDateOrder;
											StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_DATE_ORDER_YN", isDateOrder ? "Y" : "N");
											break;
										default:
											break;
									}
									// Reloads with the new index and direction. See
									// reflashFragmentList for how they map to isA2Z.
									reflashFragmentList();
									dialog.dismiss();
								}
							}).show();

		} else if (v.equals(layoutSpinnerOpusWhere)) {
			onHideSoftInputKeybord();
			new AlertDialog.Builder(this).
					setSingleChoiceItems(opusWhereType, opusWhereTypeIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									opusWhereTypeIndex = index;
									txtSpinnerOpusWhere.setText(opusWhereType[opusWhereTypeIndex]);
									StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_OPUSWHERE_TYPE_INDEX", ""+opusWhereTypeIndex);
									// Only the saved index changes here. The reload applies it to
									// the current page only.
									reflashFragmentList();

									dialog.dismiss();
								}
							}).show();

		} else if (v.equals(layoutSpinnerRentalBuyWhere)) {
			onHideSoftInputKeybord();
			new AlertDialog.Builder(this).
					setSingleChoiceItems(rentalBuyWhereType, rentalBuyWhereTypeIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									rentalBuyWhereTypeIndex = index;
									txtSpinnerRentalBuyWhere.setText(rentalBuyWhereType[rentalBuyWhereTypeIndex]);
									StringUtils.setAppPreferences(MyLibraryActivity.this, "SP_KEY_MYLIBRARY_RENTALBUYWHERE_TYPE_INDEX", ""+rentalBuyWhereTypeIndex);
									reflashFragmentList();

									dialog.dismiss();
								}
							}).show();

		} else if (v.equals(btnSearchTextDel)) {
			transSearchToCancle(false);

		} else if (v.equals(btnSearch)) {
			// The button label carries the state: the search label runs a search, and any other
			// label cancels it.
			if (btnSearch.getText().toString().trim().equals("검색")) {
				// Empty input shows a notice instead of searching. Whitespace-only input still
				// counts as a search word, because the length is not trimmed.
				if (editSearch.getText().toString().length() > 0) {
					onHideSoftInputKeybord();
					transSearchToCancle(true);
					// Marks the next guide update as driven by a search. See
					// updateTxtRecommendGuideDisplay.
					isBtnSearchClick = true;
					searchWord = editSearch.getText().toString();
					reflashFragmentList();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
					if (alertTitleView != null) {
						builder.setCustomTitle(alertTitleView);
					} else {
						builder.setTitle(getString(R.string.dialog_default_title_text));
					}
					builder.setMessage(
							getString(R.string.dialog_library_search_not_word_text)).setCancelable(true).setPositiveButton(getString(R.string.label_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}

							});
					builder.create();
					builder.show();

				}
			} else {
				// Cancel clears the field and searchWord, and the reset then reloads the list
				// without a search when no lock is shown.
				transSearchToCancle(false);
				initMyLibraryDisplay();
			}

		}

	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// The scroll range is fetched again while it is 0, which it can be before layout. Example:
		// with range 300 and offset -90, the result is 90*100/300 = 30 percent, past the threshold
		// of 20, so mIsAvatarShown becomes false. At exactly 20 percent both checks match, and the
		// second leaves it true.
		if (mMaxScrollSize == 0)
			mMaxScrollSize = appBarLayout.getTotalScrollRange();

		int currentScrollPercentage = (Math.abs(verticalOffset)) * 100
				/ mMaxScrollSize;

		if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR) {
			if (mIsAvatarShown) {
				mIsAvatarShown = false;
			}
		}

		if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR) {
			if (!mIsAvatarShown) {
				mIsAvatarShown = true;
			}
		}
	}

	private void initDefaultData() {
		// Null when the intent has no such extra. Here it is only stored and exposed through the
		// getter and setter.
		introResMessage = (IntroResMessage) getIntent().getSerializableExtra("introResMessage");

	}

	private void initDefaultView() {
		btnTopLeft = (ImageButton) findViewById(R.id.btn_top_left);
		btnTopLeft.setOnClickListener(this);

		textTopTitle = (TextView) findViewById(R.id.text_top_title);
		textTopTitle.setOnClickListener(this);

		btnTopRight = (ImageButton) findViewById(R.id.btn_top_right);
		btnTopRight.setOnClickListener(this);

		btnTopBack = (ImageButton) findViewById(R.id.btn_top_back);
		btnTopBack.setOnClickListener(this);
		btnTopRefresh = (ImageButton) findViewById(R.id.btn_top_refresh);
		btnTopRefresh.setOnClickListener(this);

		layoutTab = (LinearLayout) findViewById(R.id.layout_tab);

		txtTabAll = (TextView) findViewById(R.id.txt_tab_all);
		txtTabAll.setOnClickListener(this);
		txtTabComic = (TextView) findViewById(R.id.txt_tab_comic);
		txtTabComic.setOnClickListener(this);
		txtTabNovel = (TextView) findViewById(R.id.txt_tab_novel);
		txtTabNovel.setOnClickListener(this);

		txtTabAll.setSelected(true);
		txtTabComic.setSelected(false);
		txtTabNovel.setSelected(false);

		// The saved tab index picks the opening page and seeds beforePosition with the same value.
		int tabIndex = 0;
		String value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_TAB_INDEX");
		if (!TextUtils.isEmpty(value)) {
			tabIndex = Integer.valueOf(value);
			beforePosition = tabIndex;
		}
		viewPager =  (SwipeViewPager20170417) findViewById(R.id.viewpager);
		// The adapter's getItem fills the three fragment fields. An offscreen limit of 3 keeps all
		// three pages in the pager while the user switches between them.
		MyLibraryFragmentAdapter pagerAdapter = new MyLibraryFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(onPageChangerListener);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(tabIndex);
		viewPager.setSwipeEnabled(true);

		layoutSpinnerNewOrder = (LinearLayout) findViewById(R.id.layout_spinner_new_order);
		layoutSpinnerNewOrder.setOnClickListener(this);

		layoutSpinnerOpusWhere = (LinearLayout) findViewById(R.id.layout_spinner_opus_where);
		layoutSpinnerOpusWhere.setOnClickListener(this);

		layoutSpinnerRentalBuyWhere = (LinearLayout) findViewById(R.id.layout_spinner_rental_buy_where);
		layoutSpinnerRentalBuyWhere.setOnClickListener(this);


		// Saved filter and sort state is restored before the labels are drawn from it. A missing
		// preference keeps the field default: indexes 0, isDateOrder true, and the other two flags
		// false.
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_OPUSWHERE_TYPE_INDEX");
		if (!TextUtils.isEmpty(value)) {
			opusWhereTypeIndex = Integer.parseInt(value);
		}
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_ORDER_TYPE_INDEX");
		if (!TextUtils.isEmpty(value)) {
			orderTypeIndex = Integer.parseInt(value);
		}
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_RENTALBUYWHERE_TYPE_INDEX");
		if (!TextUtils.isEmpty(value)) {
			rentalBuyWhereTypeIndex = Integer.parseInt(value);
		}
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_TITLE_ORDER_YN");
		if (!TextUtils.isEmpty(value)) {
			// Any value other than Y, with case ignored, reads as false.
			isTitleOrder = value.equalsIgnoreCase("Y") ? true : false;
		}
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_WRITER_ORDER_YN");
		if (!TextUtils.isEmpty(value)) {
			isWriterOrder = value.equalsIgnoreCase("Y") ? true : false;
		}
		value = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_DATE_ORDER_YN");
		if (!TextUtils.isEmpty(value)) {
			isDateOrder = value.equalsIgnoreCase("Y") ? true : false;
		}

		txtSpinnerNewOrder = (TextView) findViewById(R.id.txt_spinner_new_order);
		txtSpinnerNewOrder.setText(orderType[orderTypeIndex]);

		txtSpinnerOpusWhere = (TextView) findViewById(R.id.txt_spinner_opus_where);
		txtSpinnerOpusWhere.setText(opusWhereType[opusWhereTypeIndex]);

		txtSpinnerRentalBuyWhere = (TextView) findViewById(R.id.txt_spinner_rental_buy_where);
		txtSpinnerRentalBuyWhere.setText(rentalBuyWhereType[rentalBuyWhereTypeIndex]);

		editSearch = (EditText) findViewById(R.id.edit_search);
		btnSearchTextDel = (ImageView) findViewById(R.id.btn_search_text_del);
		btnSearchTextDel.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// The keyboard's search action is routed through btnSearch, so the same search and
				// cancel logic applies. Any other action returns false and keeps its default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					btnSearch.performClick();

					return true;
				}
				return false;
			}
		});

		editSearch.addTextChangedListener(searchTextWatcher);

		txtRecommendGuide = (TextView) findViewById(R.id.txt_recommend_guide);

		layoutLibraryLock = (LinearLayout) findViewById(R.id.layout_library_lock);
		// A click listener makes the lock overlay clickable, so taps on it only hide the keyboard
		// and do not reach the list behind it.
		layoutLibraryLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHideSoftInputKeybord();
			}
		});
		layoutLibraryLockImg = (LinearLayout) findViewById(R.id.layout_library_lock_img);
		textPw = (TextView) findViewById(R.id.text_pw);
		editPw01 = (EditText) findViewById(R.id.edit_pw01);
		editPw02 = (EditText) findViewById(R.id.edit_pw02);
		editPw03 = (EditText) findViewById(R.id.edit_pw03);
		editPw04 = (EditText) findViewById(R.id.edit_pw04);

		// Each of the first three boxes gets a TextWatcherFocusMove with length 1 and the next box
		// as its target.
		editPw01.addTextChangedListener(new TextWatcherFocusMove(1, editPw02, new Handler()));
		editPw02.addTextChangedListener(new TextWatcherFocusMove(1, editPw03, new Handler()));
		editPw03.addTextChangedListener(new TextWatcherFocusMove(1, editPw04, new Handler()));
		// The check runs 100 ms after the fourth box reaches one character, posted on
		// layoutLibraryLockImg rather than run inside the watcher callback. Clearing the box back
		// to empty does not trigger it.
		editPw04.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() == 1) {
					layoutLibraryLockImg.postDelayed(new Runnable() {

								@Override
								public void run() {
									editPwEvent();

								}
							}, 100L);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editPw04.setTransformationMethod(new PasswordTransformationMethod());

		appbarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appbarLayout.addOnOffsetChangedListener(this);

		// The height is read on the first global layout, once it is known. The listener then
		// removes itself, so later layouts (including those after the height is set to 0) cannot
		// overwrite firstCoordinatorLayoutHeight.
		appbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						appbarLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						//높이값을 구해오는곳
						appbarLayout.getHeight();
						LogUtil.d("appbarLayout.getHeight() = " + appbarLayout.getHeight());

						firstCoordinatorLayoutHeight = appbarLayout.getHeight();

					}
				});
		// Read before layout, this value may be 0. onOffsetChanged fetches it again in that case.
		mMaxScrollSize = appbarLayout.getTotalScrollRange();
		appbarParams = (CoordinatorLayout.LayoutParams)appbarLayout.getLayoutParams();
	}

	/**
	 * Common reset after back, cancel, tab re-taps and PIN results. It restores the normal top bar
	 * and tabs, and restores the app bar height when a delete or detail view is left. Then it
	 * clears the PIN boxes and either reloads the list or shows the pad.
	 */
	public void initMyLibraryDisplay() {
		onHideSoftInputKeybord();
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopBack.setBackgroundResource(R.drawable.top_btn_home);
		textTopTitle.setText(getResources().getString(R.string.library_top_title_list));
		btnTopRefresh.setVisibility(View.VISIBLE);
		btnTopLeft.setVisibility(View.VISIBLE);
		btnTopRight.setBackgroundResource(R.drawable.top_btn_garbage_box);
		btnTopRight.setVisibility(View.VISIBLE);
		layoutLibraryLock.setVisibility(View.GONE);
		layoutTab.setVisibility(View.VISIBLE);
		viewPager.setSwipeEnabled(true);

		try {
			// The height is restored only when the page reports a delete or detail type, and only
			// once a height has been captured.
			if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL)
					|| getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL_DEL)
					|| getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {
				if (firstCoordinatorLayoutHeight > 0) {
					appbarParams.height = firstCoordinatorLayoutHeight;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		isBackKeyIntiMyStudyView = false;
		pwdEditClear();
		// A non-empty stored PIN locks the library unless isUnlock was set in this activity. With
		// no PIN, the lock icon offers setup and the list reloads at once.
		String checkPassword = StringUtils.getAppPreferences(this, "SharedPreferences_key_Lock_Password");

		if (checkPassword != null	&& checkPassword.length() > 0) {
			if (isUnlock) {
				btnTopLeft.setBackgroundResource(R.drawable.top_btn_lock);
				currentDisplayLockType = DISPLAY_LOCKTYPE_UNLOCK_VIEW;
				reflashFragmentList();
			} else {
				btnTopBack.setVisibility(View.GONE);
				btnTopLeft.setBackgroundResource(R.drawable.top_btn_cancel);
				textTopTitle.setText(R.string.library_top_title_lock);
				btnTopRefresh.setVisibility(View.GONE);
				btnTopRight.setVisibility(View.GONE);

				currentDisplayLockType = DISPLAY_LOCKTYPE_LOCK_VIEW;
				layoutLibraryLock.setVisibility(View.VISIBLE);
				textPw.setText(getString(R.string.library_password_text01));
			}
		} else {
			btnTopLeft.setBackgroundResource(R.drawable.top_btn_unlock);
			currentDisplayLockType = DISPLAY_LOCKTYPE_BEFORE;
			reflashFragmentList();
		}
	}

	/**
	 * Runs when the fourth box fills. With a stored PIN, it unlocks (isUnlock false) or removes
	 * the PIN (isUnlock true). With none, it drives the two-entry setup. Wrong entries show the OK
	 * dialog, and from the fail count of 3 on, the lock-fail dialog offers a confirm that calls
	 * setMyLibraryDelAllListData and blanks the PIN.
	 */
	private void editPwEvent() {
		String inputPassword = "";
		// If any box is empty, focus moves to the first empty box among the first three and the
		// fourth box is cleared. Clearing it does not re-run this check, because its watcher fires
		// only at length 1.
		if (editPw01.getText().length() < 1
				|| editPw02.getText().length() < 1
				|| editPw03.getText().length() < 1
				|| editPw04.getText().length() < 1) {
			if (editPw01.length() < 1) {
				editPw01.requestFocus();
			} else if (editPw02.length() < 1) {
				editPw02.requestFocus();
			} else if (editPw03.length() < 1) {
				editPw03.requestFocus();
			}
			editPw04.setText("");
			return;
		} else {
			inputPassword = editPw01.getText().toString()
					+ editPw02.getText().toString()
					+ editPw03.getText().toString()
					+ editPw04.getText().toString();
		}

		String checkPassword = StringUtils.getAppPreferences(this, "SharedPreferences_key_Lock_Password");

		if (checkPassword != null && checkPassword.length() > 0) {
			if (isUnlock) {
				// A match while unlocked blanks the stored PIN, so the reset below shows the list
				// with the setup icon.
				if (checkPassword.equalsIgnoreCase(inputPassword)) {
					isUnlock = false;
					StringUtils.setAppPreferences(this, "SharedPreferences_key_Lock_Password", "");
					password01 = "";
					password02 = "";
					initMyLibraryDisplay();
				} else {
					// Example: three earlier wrong PINs, each confirmed with OK, make
					// passwordFailCnt 3, so the fourth wrong PIN shows this dialog. Cancelling it
					// sets the count back to 0.
					if (passwordFailCnt >= 3) {
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
								this);
						TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
						if (alertTitleView != null) {
							builder.setCustomTitle(alertTitleView);
						} else {
							builder.setTitle(getString(R.string.dialog_default_title_text));
						}
						builder.setMessage(R.string.dialog_library_lock_fail);
						builder.setPositiveButton(R.string.label_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										passwordFailCnt = 0;
										// Confirming calls setMyLibraryDelAllListData and blanks
										// the stored PIN, so the reset that follows shows the list
										// without a lock.
										ZzangApp
												.setMyLibraryDelAllListData(MyLibraryActivity.this);
										StringUtils.setAppPreferences(MyLibraryActivity.this, "SharedPreferences_key_Lock_Password", "");
										dialog.dismiss();
										initMyLibraryDisplay();
									}

								});
						builder.setNegativeButton(R.string.label_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										passwordFailCnt = 0;
										pwdEditClear();
										editPw01.requestFocus();
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
								this);
						TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
						if (alertTitleView != null) {
							builder.setCustomTitle(alertTitleView);
						} else {
							builder.setTitle(getString(R.string.dialog_default_title_text));
						}
						builder.setMessage(R.string.dialog_library_password_fail);
						builder.setPositiveButton(R.string.label_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// The count rises only when OK is pressed. A dialog closed
										// any other way leaves it unchanged.
										passwordFailCnt++;
										pwdEditClear();
										editPw01.requestFocus();
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}

			} else {
				// A correct PIN while locked unlocks for this activity and clears the fail count.
				if (checkPassword.equalsIgnoreCase(inputPassword)) {
					isUnlock = true;
					passwordFailCnt = 0;
					initMyLibraryDisplay();
				} else {
					if (passwordFailCnt >= 3) {
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
								this);
						TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
						if (alertTitleView != null) {
							builder.setCustomTitle(alertTitleView);
						} else {
							builder.setTitle(getString(R.string.dialog_default_title_text));
						}
						builder.setMessage(R.string.dialog_library_lock_fail);
						builder.setPositiveButton(R.string.label_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										passwordFailCnt = 0;
										ZzangApp
												.setMyLibraryDelAllListData(MyLibraryActivity.this);
										StringUtils.setAppPreferences(MyLibraryActivity.this, "SharedPreferences_key_Lock_Password", "");
										dialog.dismiss();
										initMyLibraryDisplay();
									}

								});
						builder.setNegativeButton(R.string.label_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										passwordFailCnt = 0;
										pwdEditClear();
										editPw01.requestFocus();
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
								this);
						TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
						if (alertTitleView != null) {
							builder.setCustomTitle(alertTitleView);
						} else {
							builder.setTitle(getString(R.string.dialog_default_title_text));
						}
						builder.setMessage(R.string.dialog_library_password_fail);
						builder.setPositiveButton(R.string.label_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										passwordFailCnt++;
										pwdEditClear();
										editPw01.requestFocus();
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			}

		} else {

			// With no stored PIN, the first complete entry is held in password01 and the prompt
			// changes. The second entry must match it before it is saved under
			// SharedPreferences_key_Lock_Password and the list opens unlocked.
			if (password01.length() < 1) {
				password01 = inputPassword;

				// The prompt is built from HTML so that part of it shows in a highlight color.
				textPw.setText(Html.fromHtml("비밀번호 4자리를"
						+ "<br></br>"
						+ "<font color='#0267ad'>"
						+ "한번 더"
						+ "</font>"
						+ " 입력해 주십시오."));

				pwdEditClear();
				editPw01.requestFocus();

			} else {
				password02 = inputPassword;

				// A mismatch keeps password01, so after the dialog only the second entry is
				// repeated. Only cancelling setup with the top-left button drops password01.
				if (password01.equalsIgnoreCase(inputPassword)) {
					StringUtils.setAppPreferences(this, "SharedPreferences_key_Lock_Password", password02);
					isUnlock = true;
					password01 = "";
					password02 = "";
					initMyLibraryDisplay();
				} else {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					TextView alertTitleView = AndroidUtil.getAlertTitleView(this, null);
					if (alertTitleView != null) {
						builder.setCustomTitle(alertTitleView);
					} else {
						builder.setTitle(getString(R.string.dialog_default_title_text));
					}
					builder.setMessage(R.string.dialog_library_password_fail);
					builder.setPositiveButton(R.string.label_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									password02 = "";
									pwdEditClear();
									editPw01.requestFocus();
								}
							});
					builder.show();
				}
			}
		}

	}

	/**
	 * Clearing the boxes never triggers a PIN check, because the fourth box's watcher ignores an
	 * empty box.
	 */
	private void pwdEditClear() {
		editPw01.setText("");
		editPw02.setText("");
		editPw03.setText("");
		editPw04.setText("");
	}

	/**
	 * Switches the search button between its two labelled states, and onClick and the tab re-taps
	 * compare against that label. Going back to search also empties the field and searchWord, with
	 * the watcher detached so the clearing does not call back here.
	 */
	private void transSearchToCancle(boolean isCancle) {
		if (isCancle) {
			btnSearch.setText("취소");
			btnSearch.setBackgroundResource(R.drawable.mylibrary_search_btn_cancle_background);
			btnSearch.setTextColor(Color.parseColor("#a1a6b3"));
		} else {
			btnSearch.setText("검색");
			btnSearch.setBackgroundColor(Color.parseColor("#a1a6b3"));
			btnSearch.setTextColor(Color.parseColor("#ffffff"));

			editSearch.removeTextChangedListener(searchTextWatcher);
			editSearch.setText("");
			editSearch.addTextChangedListener(searchTextWatcher);
			searchWord = "";
		}
	}

	/**
	 * Loads the visible page's list from the filter fields. Until allMyLibraryFragment exists, it
	 * reposts itself every 200 ms; that is the only fragment it waits for.
	 */
	private void reflashFragmentList() {
		if (allMyLibraryFragment == null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					reflashFragmentList();
				}
			}, 200);

		} else {
			boolean isA2Z = false;

			// isA2Z is the direction flag of the chosen sort. Index 0 is always false, indexes 1
			// to 3 use the title, writer or date flag, and any other index is true. Example:
			// orderTypeIndex 3 with isDateOrder true passes isA2Z true.
			switch (orderTypeIndex) {
				case 0:
					isA2Z = false;
					break;
				case 1:
					isA2Z = isTitleOrder;
					break;
				case 2:
					isA2Z = isWriterOrder;
					break;
				case 3:
					isA2Z = isDateOrder;
					break;
				default:
					isA2Z = true;
					break;
			}


			// Only the visible page is queried. The other pages keep their last list until they
			// are refreshed.
			switch (viewPager.getCurrentItem()) {
				case 0:
					allMyLibraryFragment.getDBMyLibraryList(opusWhereTypeIndex, orderTypeIndex, rentalBuyWhereTypeIndex, isA2Z,
							searchWord);
					break;
				case 1:
					comicMyLibraryFragment.getDBMyLibraryList(opusWhereTypeIndex, orderTypeIndex, rentalBuyWhereTypeIndex, isA2Z,
							searchWord);
					break;
				case 2:
					novelMyLibraryFragment.getDBMyLibraryList(opusWhereTypeIndex, orderTypeIndex, rentalBuyWhereTypeIndex, isA2Z,
							searchWord);
					break;
			}
		}
	}

	/**
	 * Tells the visible page to show its delete layout. Both callers set the list type on that
	 * page first.
	 */
	private void reflashDelList() {
		switch (viewPager.getCurrentItem()) {
			case 0:
				allMyLibraryFragment.setDeleteDisplay();
				break;
			case 1:
				comicMyLibraryFragment.setDeleteDisplay();
				break;
			case 2:
				novelMyLibraryFragment.setDeleteDisplay();
				break;
		}
	}

	private void reflashDetailList() {
		switch (viewPager.getCurrentItem()) {
			case 0:
				allMyLibraryFragment.setDetailDisplay();
				break;
			case 1:
				comicMyLibraryFragment.setDetailDisplay();
				break;
			case 2:
				novelMyLibraryFragment.setDetailDisplay();
				break;
		}
	}

	/**
	 * Returns the grid type when the page's fragment is null, the position is outside 0 to 2, or
	 * the call throws.
	 */
	private String getCurrentDisplayListTypeFragment() {
		String result = MyLibraryFragment.DISPLAY_LISTTYPE_GRID;
		try {
			switch (viewPager.getCurrentItem()) {
				case 0:
					if (allMyLibraryFragment != null) {
						result = allMyLibraryFragment.getCurrentDisplayListType();
					}
					break;
				case 1:
					if (comicMyLibraryFragment != null) {
						result = comicMyLibraryFragment.getCurrentDisplayListType();
					}
					break;
				case 2:
					if (novelMyLibraryFragment != null) {
						result = novelMyLibraryFragment.getCurrentDisplayListType();
					}
					break;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return result;
	}
	/**
	 * Sets the type only on the visible page's fragment. The other pages keep theirs.
	 */
	private void setCurrentDisplayListTypeFragment(String displayListType) {
		switch (viewPager.getCurrentItem()) {
			case 0:
				allMyLibraryFragment.setCurrentDisplayListType(displayListType);
				break;
			case 1:
				comicMyLibraryFragment.setCurrentDisplayListType(displayListType);
				break;
			case 2:
				novelMyLibraryFragment.setCurrentDisplayListType(displayListType);
				break;
		}
	}

	/**
	 * Acts only if the visible page reports the detail type. The top bar becomes a back button,
	 * the title shows the detail item's trimmed title, tabs and swiping are turned off, and the
	 * app bar is collapsed to height 0.
	 */
	public void updateBtnTopBackDetailDisplay() {
		if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL)) {
			btnTopBack.setVisibility(View.VISIBLE);
			btnTopBack.setBackgroundResource(R.drawable.selector_top_btn_before);

			btnTopRight.setVisibility(View.VISIBLE);

			btnTopLeft.setVisibility(View.INVISIBLE);

			String title = null;

			try {
				switch (viewPager.getCurrentItem()) {
					case 0:
						title = allMyLibraryFragment.getDetailData().getTitle().trim();
						break;
					case 1:
						title = comicMyLibraryFragment.getDetailData().getTitle().trim();
						break;
					case 2:
						title = novelMyLibraryFragment.getDetailData().getTitle().trim();
						break;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

			// If the title lookup throws, title stays null and setText(null) leaves the top title
			// empty.
			textTopTitle.setText(title);

			btnTopRefresh.setVisibility(View.GONE);

			btnTopRight.setBackgroundResource(R.drawable.top_btn_garbage_box);

			layoutLibraryLock.setVisibility(View.GONE);
			layoutTab.setVisibility(View.GONE);
			viewPager.setSwipeEnabled(false);

			//상세보기이기 때문에 관련 뷰들 사이즈값주기
			appbarParams.height = 0;
		}
	}

	/**
	 * The search-click guide text is shown only for the list a search brought, because
	 * isBtnSearchClick is cleared here whether that list was empty or not.
	 */
	public void updateTxtRecommendGuideDisplay(int visibility) {
		txtRecommendGuide.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (isBtnSearchClick) {
				Spanned spanHtml = null;

				// The overload of Html.fromHtml that takes flags exists from API 24. Older devices
				// use the single-argument form.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					spanHtml = Html.fromHtml(getString(R.string.library_recommend_guide_search_click), Html.FROM_HTML_MODE_COMPACT);
				} else {
					spanHtml = Html.fromHtml(getString(R.string.library_recommend_guide_search_click));
				}
				txtRecommendGuide.setText(spanHtml);
			} else {
				txtRecommendGuide.setText(R.string.library_recommend_guide);
			}
		}
		isBtnSearchClick = false;
	}

	/**
	 * Fewer than two items pins the app bar open without animation; otherwise it is collapsed.
	 * Example: itemCount 1 expands it, and 2 collapses it.
	 */
	public void setAppbarLayoutExpanded(int itemCount) {
		//보관함 2개 미만이면 상단 고정
		if (itemCount < 2) {
			appbarLayout.setExpanded(true, false);
		} else {
			appbarLayout.setExpanded(false, false);
		}
	}

	/**
	 * Asks ScopedStorageUtil for folder access only when no tree URI is saved; onActivityResult
	 * then saves the URI and opens the delete view. With a saved URI, the delete view opens at
	 * once.
	 */
	private void permissionSAFDownloadFolder() {
		String savedTreeUri = StringUtils.getAppPreferences(this, "SP_DOCUMENTFILE_URI");
		if (TextUtils.isEmpty(savedTreeUri)) {
			ScopedStorageUtil.getInstance(this).permissionSAFDownloadFolder(this);
		} else {
			settingDelList();
		}
	}

	/**
	 * The sync dialog appears only in internal storage mode, and only while
	 * SP_KEY_MYLIBRARY_SYNC_YN is empty.
	 */
	private void myLibrarySyncAction() {
		if (ZzangApp.isInternalStorageMode()) {
			String isSyncYn = StringUtils.getAppPreferences(this, "SP_KEY_MYLIBRARY_SYNC_YN");
			//Sync 안한 사용자에게만 다이얼로그 동작
			if (TextUtils.isEmpty(isSyncYn)) {
				MyLibrarySyncFragmentDialog.getInstance().show(getSupportFragmentManager(),
						MyLibrarySyncFragmentDialog.TAG);
			}
		}
	}

	/**
	 * Enters delete mode on the visible page. Grid or list becomes grid-list delete with the tabs
	 * still usable. Any other type becomes detail delete, with the tabs hidden and swiping off.
	 * The app bar collapses in both cases.
	 */
	private void settingDelList() {
		btnTopLeft.setVisibility(View.INVISIBLE);
		textTopTitle.setText(getResources().getString(R.string.library_top_title_delete));
		btnTopRefresh.setVisibility(View.GONE);
		btnTopRight.setBackgroundResource(R.drawable.top_btn_cancel);
		btnTopBack.setVisibility(View.INVISIBLE);
		appbarParams.height = 0;

		if (getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_GRID)
				|| getCurrentDisplayListTypeFragment().equals(MyLibraryFragment.DISPLAY_LISTTYPE_LIST)) {
			setCurrentDisplayListTypeFragment(MyLibraryFragment.DISPLAY_LISTTYPE_GRID_LIST_DEL);
		} else {
			layoutTab.setVisibility(View.GONE);
			viewPager.setSwipeEnabled(false);

			setCurrentDisplayListTypeFragment(MyLibraryFragment.DISPLAY_LISTTYPE_DETAIL_DEL);
		}
		reflashDelList();
	}

	/**
	 * Positions outside 0 to 2 are ignored. The adapter's getItem fills the same fields, so
	 * whichever assignment runs last wins.
	 */
	public void setFragment(int position, MyLibraryFragment fragment) {
		switch (position) {
			case 0:
				allMyLibraryFragment = fragment;
				break;
			case 1:
				comicMyLibraryFragment = fragment;
				break;
			case 2:
				novelMyLibraryFragment = fragment;
				break;
		}
	}

	/**
	 * Uses editPw04's window token, which is the token of this activity's window. The hide request
	 * therefore covers any field on the screen, including the search box.
	 */
	public void onHideSoftInputKeybord() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editPw04.getWindowToken(), 0);
	}

	/**
	 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed. The other pages
	 * stay at STARTED.
	 */
	private class MyLibraryFragmentAdapter extends FragmentPagerAdapter {
		private MyLibraryFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the fragment already held in the field, so the activity's references match
			// the pages the pager shows. A position outside 0 to 2 returns null.
			switch (position) {
				case 0:
					if (allMyLibraryFragment == null) {
						allMyLibraryFragment = MyLibraryFragment.newInstance(FRAGMENT_TYPE_ALL);
					}

					return allMyLibraryFragment;
				case 1:
					if (comicMyLibraryFragment == null) {
						comicMyLibraryFragment = MyLibraryFragment.newInstance(FRAGMENT_TYPE_COMIC);
					}

					return comicMyLibraryFragment;
				case 2:
					if (novelMyLibraryFragment == null) {
						novelMyLibraryFragment = MyLibraryFragment.newInstance(FRAGMENT_TYPE_NOVEL);
					}

					return novelMyLibraryFragment;
			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	public IntroResMessage getIntroResMessage() {
		return introResMessage;
	}

	public void setIntroResMessage(IntroResMessage introResMessage) {
		this.introResMessage = introResMessage;
	}

	/**
	 * Returns the live instance that onDestroy disposes.
	 */
	public CompositeDisposable getCompositeDisposable() {
		return compositeDisposable;
	}

	/**
	 * After a replacement, onDestroy disposes the new instance, not the one it replaced.
	 */
	public void setCompositeDisposable(CompositeDisposable compositeDisposable) {
		this.compositeDisposable = compositeDisposable;
	}

	public boolean isOnResumeInitAction() {
		return isOnResumeInitAction;
	}

	/**
	 * Setting it to true makes the next onResume run its refresh again.
	 */
	public void setOnResumeInitAction(boolean onResumeInitAction) {
		isOnResumeInitAction = onResumeInitAction;
	}
}
