/*
 * Shows one EPUB spine resource at a time in a WebView and turns scrolling, drags, flings and taps
 * into moves within a chapter or to the next or previous one. Subclasses supply how a URI is
 * loaded, the WebViewClient and extra settings. The base class tracks content height, scroll
 * offset and top/bottom flags, and reports a 0–100 scroll percentage to an EpubViewerEvent
 * listener. A target set by loadChapter(uri, scrollY) is held and applied by scrollWhenPageLoaded
 * once initContentHeight has remeasured. Bookmarks are kept as one list in app preferences and
 * matched to the current position by spine href and scroll percentage.
 */
package com.elrotec.android.zzangnovel.epub.webview;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.object.data.EpubBookMarkData;
import com.elrotec.android.zzangcomic.ui.view2016.NovelTitleView;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.epub.EpubViewerEvent;
import com.elrotec.android.zzangnovel.epub.parser.Book;
import com.elrotec.android.zzangnovel.epub.parser.ManifestItem;
import com.elrotec.android.zzangnovel.epub.parser.NavPoint;
import com.elrotec.android.zzangnovel.object.data.BookMarkData;

import java.io.IOException;
import java.util.ArrayList;

public abstract class EpubWebView extends WebView {

	private final String TAG = "EpubWebView";
	/**
	 * Size of the text step scale; 8 is also the highest step in the constructor's mapping and the
	 * bound checked by increaseTextSize.
	 */
	public static final int TEXT_SIZE_STEP_COUNT = 8;
	private final int TEXT_SIZE_DEFAULT = 40;	// 0 스템의 기본 사이즈.
	/**
	 * Text zoom percent is TEXT_SIZE_DEFAULT + step * TEXT_SIZE_STEP_VALUE, so step 1 gives 55,
	 * the default step 3 gives 85 and step 8 gives 160.
	 */
	private final int TEXT_SIZE_STEP_VALUE = 15; // 스텝당 증가 사이즈
	private final int TEXT_SIZE_STEP_DEFAULT = 3; // 설정 사이즈 기본값

	private Book mBook;
	private Uri mCurrentResourceUri;
	private Rect mRawScreenDimensions;
	/**
	 * Last vertical scroll offset in pixels; only onScrollChanged updates it, and only while a
	 * listener is set.
	 */
	private int mScrollY = 0;
	/**
	 * Both heights are refreshed together by initContentHeight: the DP one from getContentHeight,
	 * the PX one from computeVerticalScrollRange.
	 */
	private int contentHeightDP;
	private float contentHeightPX;
	/**
	 * True when the view is at the top of the chapter; a left tap or downward drag then goes to
	 * the previous resource instead of scrolling.
	 */
	private boolean mScrollFirst = false;
	/**
	 * True at or past the bottom, or when the content fits in the view; a right tap or upward drag
	 * then goes to the next resource.
	 */
	private boolean mScrollEnd = false;
	private boolean mScrollNone = false;		 // 페이지 끝
	private float touchDownX = 0, touchDownY = 0;
	private boolean preScrollFirst = false;
	private boolean preScrollEnd = false;
	/**
	 * Running sums of absolute finger travel per axis since ACTION_DOWN, with the last seen
	 * position, used to tell a real drag from a tap.
	 */
	private float moveX = 0,moveXSum = 0;
	private float moveY = 0,moveYSum = 0;
	private float mScrollMinDistanceY = 0;
	private float mScrollMinDistanceX = 0;
	
	private int textZoomStep = TEXT_SIZE_STEP_DEFAULT;
	private EpubViewerEvent eventEpubViewer = null;

	private boolean isScrollWhenPageLoaded = false;
	/**
	 * Pending scroll target as a percentage 0..100 of the scrollable range, used only while
	 * isScrollWhenPageLoaded is true.
	 */
	private float scrollYWhenPageLoaded = 0; // 페이지 로딩시 이동 할 위치
	
	/**
	 * When set, the next scrollWhenPageLoaded jumps to the bottom of the newly loaded chapter, so
	 * stepping back lands at its end.
	 */
	private boolean isPrevPageMove = false; // 이전 페이지로 이동시 이동할 챕터 로드 중인가?

	/**
	 * Subclass hook that actually loads the resource; loadChapter calls it only for a URI
	 * different from the current one.
	 */
	protected abstract void LoadUri(Uri relativeUri);
	protected abstract WebViewClient createWebViewClient();
	protected abstract void addWebSettings(WebSettings settings);

	public EpubWebView(Context context) {
		this(context, null);
	}

	public EpubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The size is stored as a string preference; a missing or empty value keeps the default
		// step.
		if (TextUtils.isEmpty(StringUtils.getAppPreferences(context, "SharedPreferences_key_Novel_TextSize"))) {
			textZoomStep = TEXT_SIZE_STEP_DEFAULT;
		} else {
			int textSize = Integer.valueOf(StringUtils.getAppPreferences(context, "SharedPreferences_key_Novel_TextSize"));
			// Only the listed sizes map to a step, 1..8 as NovelMenuView passes them to
			// increase/decreaseTextSize. Any other stored number leaves textZoomStep at its default
			// of 3. A non-numeric stored value throws from Integer.valueOf.
			switch (textSize) {
				case 10:
					textZoomStep = 1;
					break;
				case 14:
					textZoomStep = 2;
					break;
				case 16:
					textZoomStep = 3;
					break;
				case 20:
					textZoomStep = 4;
					break;
				case 24:
					textZoomStep = 5;
					break;
				case 28:
					textZoomStep = 6;
					break;
				case 32:
					textZoomStep = 7;
					break;
				case 36:
					textZoomStep = 8;
					break;
			}
		}

        mGestureDetector = new GestureDetector(context, mGestureListener);

		WebSettings settings = this.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setBuiltInZoomControls(false);

		// Example: stored size 24 maps to step 5, giving 40 + 15 * 5 = 115 percent.
		settings.setTextZoom(TEXT_SIZE_DEFAULT + (TEXT_SIZE_STEP_VALUE * textZoomStep));
		// Called after the base settings so a subclass can override any of them.
		this.addWebSettings(settings);

		// Kept in a field so the getWebViewClient override can return it.
		mWebViewClient = createWebViewClient();

		setWebViewClient(mWebViewClient);
		setWebChromeClient(new WebChromeClient());
		// Every long click is consumed, so the view's default long-press handling does not run.
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any touch hides the host activity's title and menu bars when the host is
		// NovelEpubViewActivity.
		if (getContext() instanceof NovelEpubViewActivity)
			((NovelEpubViewActivity) getContext()).hiddenTitleBarAndMenuBarAnimaiton();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    LogUtil.d("EpubWebView onTouchEvent 시작");
		// A new gesture resets the travel sums and starts tracking from the down point.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();

			moveXSum = 0;
			moveYSum = 0;
			moveX = touchDownX;
			moveY = touchDownY;
		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			// Adds the absolute step, so a zigzag counts its whole path, not its net displacement.
			moveXSum += Math.abs(event.getX() - moveX);
			moveX = event.getX();

			moveYSum += Math.abs(event.getY() - moveY);
			moveY = event.getY();
		} else if(MotionEvent.ACTION_UP == event.getAction()) {
			float moveY = event.getY();

			float deltaY = moveY - touchDownY;

			LogUtil.d("Epub onTouch::moveXSum = "+moveXSum + "//moveYSum = "+moveYSum + "//deltaY = "+deltaY
			+ "//mScrollFirst = "+mScrollFirst+"//mScrollEnd = "+mScrollEnd);
			
			// A drag turns the page only if its total path is over 50 px across and over 200 px
			// down. At the top a downward drag (deltaY > 0) goes back; at the bottom an upward one
			// goes forward. Example: down at y=800, up at y=500 gives deltaY=-300. Returning here
			// skips both the detector and super.
			if(moveXSum > 50 &&
				moveYSum > 200) {
				if (mScrollFirst && deltaY > 0) {
					return singleTapLeftLayout();
				} else if (mScrollEnd && deltaY < 0) {
					return singleTapRightLayout();
				}
			}
		}

        // All other events reach the detector first and then the WebView, so normal scrolling
        // still works.
        mGestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	private WebViewClient mWebViewClient;

	@Override
	public WebViewClient getWebViewClient() {
		return mWebViewClient;
	}


	private GestureDetector mGestureDetector;
    /**
     * Fling limits in pixels, and pixels per second for velocity: over 250 px of horizontal
     * travel, at most 250 px vertical, speed over 300.
     */
    private static final int SWIPE_MIN_DISTANCE = 250;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    private WebView.PictureListener mPictureListener = new WebView.PictureListener() {
        @Override
        @Deprecated
        public void onNewPicture(WebView view, Picture picture) {
            setPictureListener(null);
            initContentHeight();
            scrollWhenPageLoaded();
        }
    };

    GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Only in page mode, where the scroll preference is "N". A mostly horizontal fast swipe
        // from right to left goes forward and from left to right goes back. Any exception is
        // swallowed and the fling reported as handled.
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            LogUtil.d("Epub NovelScrollFlingListView onFling 시작");

            try {
                if (ZzangApp.getNovelControlTypeScrollYN(getContext()).equalsIgnoreCase("N")) {
                    if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH){
                        return false;
                    }

                    // right to left swipe
                    if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        return singleTapRightLayout();

                        // left to right swipe
                    } else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        return singleTapLeftLayout();
                    }
                }
            } catch (Exception e) {
            }

            return true;
        }

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (ZzangApp.getNovelControlTypeScrollYN(getContext()).equalsIgnoreCase("N")) {
				// Width comes from the Rect recorded by the last onSizeChanged.
				int screenWidth = EpubWebView.this.mRawScreenDimensions.width();
				float deltaX = event.getX();
				
				LogUtil.d("Epub onSingleTapUp::deltaX = "+deltaX + "//mScrollFirst = "+mScrollFirst+"//mScrollEnd = "+mScrollEnd);
				
				if (deltaX < (screenWidth / 3)) {
					return singleTapLeftLayout();
				} else if ( deltaX>= (screenWidth / 3) && deltaX <= (screenWidth / 3) * 2) {
					if(eventEpubViewer != null) {
						eventEpubViewer.onClickCenterLayout();
						return true;
					}				
				} else if( deltaX > (screenWidth / 3) * 2 ) {
					return singleTapRightLayout();
				}

				return super.onSingleTapConfirmed(event);

			} else {
				if(eventEpubViewer != null) {
					eventEpubViewer.onClickCenterLayout();
				}
				return true;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {

		super.onSizeChanged(w, h, ow, oh);
		// Its bottom equals the view height and is used everywhere as one screen of scroll.
		mRawScreenDimensions = new Rect(0, 0, w, h);
	}

	/**
	 * Resets the edge flags to the top-of-chapter state before remeasuring. initContentHeight can
	 * then set mScrollEnd again for a page that fits the view.
	 */
	protected void onPageLoaded() {
		mScrollFirst = true;
		mScrollEnd = false;
		mScrollNone = false;
	    
	    initContentHeight();
	    if(eventEpubViewer != null) eventEpubViewer.onLoadingFinished();
	}

	public void setBook(String bookFilename) throws IOException {
		// Reuses the parsed book when the filename matches; otherwise it parses again and clears
		// the current URI so the next loadChapter always loads.
		if(mBook != null && mBook.getFileName().equals(bookFilename)) return;
			mBook = new Book(bookFilename);
			LogUtil.d("mBook = "+mBook.toString());
			mCurrentResourceUri = null;
			return;
	}
	
	// SCOPE_STORAGE setBook
	public void setBookScopedStorage(String bookFilename) throws IOException {
		// Always parses again, even for the same filename.
		mBook = new Book(bookFilename);
		LogUtil.d("mBook = "+mBook.toString());
		mCurrentResourceUri = null;
	}
	
	public Book getBook() {
		return mBook;
	}
	
	public Uri getCurrentResourceUri() {
		return mCurrentResourceUri;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (eventEpubViewer != null) {
			mScrollY = t;
			// Scrolling past the known height means the content grew, so it is remeasured before
			// the percentage is computed.
			if (mScrollY > contentHeightPX ) {
				LogUtil.d("onScrollChange::if( mScrollY > contentHeightPX )::mScrollY="+mScrollY+"//contentHeightPX="+contentHeightPX);
				initContentHeight();
			}

			// The scrollable range is content height minus view height. Example: content 5000 and
			// view 1000 give 4000, and mScrollY 1000 gives 25 percent. When the content fits, the
			// range is zero or negative and the ratio is not meaningful, but the end check below
			// then forces 100.
			float scrollPX = (contentHeightPX - mRawScreenDimensions.bottom);
			float scrlY = ((float) mScrollY / scrollPX) * 100;
			LogUtil.d("mScrollY="+mScrollY+"//contentHeightPX = "+contentHeightPX+"//scrollPX = "+scrollPX);
			LogUtil.d("mScrollY t="+t+"//getHeight() = "+getHeight()+"//getScaleY() = "+getScaleY());

			if (0 > scrlY) {
				scrlY = 0;
			} else if (100 < scrlY) {
				scrlY = 100;
			}

			// Any positive offset clears the top flag; offset 0 sets it.
			if(mScrollY  > 0) mScrollFirst = false; else mScrollFirst = true;
			// At or past the last scrollable pixel the chapter counts as ended and always reports
			// 100.
			if(mScrollY  < (int) scrollPX) {
				mScrollEnd = false;
			} else {
				mScrollEnd = true;
				scrlY = 100;
			}

			eventEpubViewer.onScrollChanged((int) scrlY);
			LogUtil.d("onScrollChange::mScrollY="+mScrollY+"//contentHeightPX="+contentHeightPX
					+"//mScrollFirst="+mScrollFirst+"//mScrollEnd="+mScrollEnd
					+"//bottom="+mRawScreenDimensions.bottom);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Every redraw request checks whether the page's content height changed since the last
		// measure. This catches late layout such as images loading, and remeasures.
		if(getContentHeight() > 0 && contentHeightDP != getContentHeight()) {
			LogUtil.d("webview getContentHeight() = "+getContentHeight());
			LogUtil.d("webview computeVerticalScrollRange() = " + computeVerticalScrollRange());
			initContentHeight();
		}
	}

	public void setEpubViewerEvent(EpubViewerEvent event) {
		eventEpubViewer = event;
	}

	/**
	 * A null URI means the book's first chapter; with no book nothing happens. The same URI as the
	 * current one is not reloaded, and any pending scroll is applied at once. A new URI is
	 * recorded, the in-memory cache is cleared (false keeps disk files) and the subclass loads it.
	 * Its pending scroll waits for scrollWhenPageLoaded.
	 */
	public void loadChapter(final Uri resourceUri) {
		LogUtil.d("loadChapter::resourceUri = "+resourceUri+"//isScrollWhenPageLoaded = "+isScrollWhenPageLoaded);
		LogUtil.d("loadChapter::mCurrentRer = "+mCurrentResourceUri);

		if (mBook != null) {
			Uri uriToLoad = resourceUri;
			if (uriToLoad == null) {
				uriToLoad = mBook.firstChapter();
				LogUtil.d("mBook.firstChapter() = "+mBook.firstChapter());
			}

			if (uriToLoad != null ) {
				if (mCurrentResourceUri != null && true == mCurrentResourceUri.equals(uriToLoad)) {
					// The stored percentage is divided by 100 to give the fraction
					// moveScrollPosition expects.
					if(isScrollWhenPageLoaded) moveScrollPosition(scrollYWhenPageLoaded/100);
					isScrollWhenPageLoaded = false;
					scrollYWhenPageLoaded = 0;
					return;
				} else {
					mCurrentResourceUri = uriToLoad;
					clearCache(false);
					LoadUri(uriToLoad);
				}
			}
		}
	}
	
	/**
	 * Example: loadChapter(uri, 40f) later scrolls to 40 percent of that chapter's scrollable
	 * range.
	 */
	public void loadChapter(final Uri resourceUri, float scrollY) {
		LogUtil.d("loadChapter::resourceUri = "+resourceUri+"//scrollY = "+scrollY);
		scrollYWhenPageLoaded = scrollY;
		isScrollWhenPageLoaded = true;
		loadChapter(resourceUri);
	}

	private boolean changeChapter(final Uri resourceUri) {
		if (resourceUri != null) {
			loadChapter(resourceUri);
			return true;
		}

		return false;
	}
	
	/**
	 * The temporary loading page and the jump to the bottom are only set up when a listener
	 * exists; scrollWhenPageLoaded hides that page again.
	 */
	private boolean changeChapterPrev(final Uri resourceUri) {
		if (resourceUri != null) {

			if(eventEpubViewer != null) {
				eventEpubViewer.onTempLoadPageShow();
				isPrevPageMove = true;
			}
			loadChapter(resourceUri);
			return true;
		}
		return false;
	}

	/**
	 * Takes a fraction 0..1 of the scrollable range. Example: 0.4 with a range of 4000 scrolls to
	 * y=1600.
	 */
	public void moveScrollPosition(float scroll) {
		float scrollPX = (contentHeightPX - mRawScreenDimensions.bottom);
		LogUtil.d("moveScrollPosition::scrollPX = "+scrollPX+"//(int)(contentHeightPX * mScrollY) = "+(int)(contentHeightPX * scroll)+", scroll = "+scroll);
		scrollTo(0, (int)(scrollPX * scroll));
	}
	
	/**
	 * At the top of the first spine resource the host activity's start-page dialog is shown. At
	 * the top of any other resource it moves to the previous one and lands at its bottom. Anywhere
	 * else it scrolls up one view height. The result is false only when no previous resource
	 * exists.
	 */
	public boolean singleTapLeftLayout() {
		boolean b = false;
		LogUtil.d("Epub singleTapLeftLayout()::11::mScrollFirst = "+mScrollFirst);
		if (mScrollFirst) {

			if (getBook().getIndexResource(mCurrentResourceUri) == 0) {
				((NovelEpubViewActivity)getContext()).deleteBookInherit();
				((NovelEpubViewActivity)getContext()).callStartPageDialog();
				b = true;
			} else {
				b = true;
				b = changeChapterPrev(mBook.previousResource(mCurrentResourceUri));
			}

		} else {
			scrollTo(0, mScrollY - mRawScreenDimensions.bottom);
			b = true;
		}
		return b;
	}
	
	/**
	 * At the end of the last spine resource the activity's inspectYNToAction runs. Otherwise, at
	 * the end of a resource, it moves to the next one unless the taster check stops it. Before the
	 * end it scrolls down one view height.
	 */
	public boolean singleTapRightLayout() {
		boolean b = false;
		LogUtil.d("Epub singleTapRightLayout()::11::mScrollEnd = "+mScrollEnd);
		if (mScrollEnd) {
			if (getBook().getIndexResource(mCurrentResourceUri) == getBook().getmSpine().size() - 1) {
				((NovelEpubViewActivity)getContext()).deleteBookInherit();
				((NovelEpubViewActivity)getContext()).inspectYNToAction();
				b = true;
			} else {
				// 타스터 결재 창을 위한 타스터 영역 설정
				if(((NovelEpubViewActivity)getContext()).getTasterYn().equalsIgnoreCase("Y")
						&& ((NovelEpubViewActivity)getContext()).getTasterPage() <= mBook.getIndexResource(mCurrentResourceUri) ) {
					// 타스터 결재를 위한 다이얼로그를 띄워야 함
					((NovelEpubViewActivity)getContext()).callTasterPaymentDialog();
					return true;
				}

				b = changeChapter(mBook.nextResource(mCurrentResourceUri));
			}
		} else {
			scrollTo(0, mScrollY + mRawScreenDimensions.bottom);
			b = true;
		}
		return b;
	}

	/**
	 * Unlike the tap and drag paths, these change chapter without the temporary page or the jump
	 * to the bottom.
	 */
	public boolean nextChapter() {
		return changeChapter(mBook.nextResource(mCurrentResourceUri));
	}
	
	public boolean previousChapter() {
		return changeChapter(mBook.previousResource(mCurrentResourceUri));
	}
	
	/**
	 * Returns the 1-based position of the first table-of-contents entry whose content is a suffix
	 * of the current URI, or 1 when none matches.
	 */
	public int getCurrentChapterIndex() {
		ArrayList<NavPoint> navPointList = getBook().getIndexData();
		String resource = mCurrentResourceUri.toString();
		int totalCount = navPointList.size();
			for (int i=0; totalCount>i; i++) {
				if (resource.endsWith(navPointList.get(i).getContent())) {
					return (i+1);
				}
			}
		return 1;
	}
	
	public void increaseTextSize(int step) {
		// Steps above 8 leave the zoom unchanged; otherwise the zoom uses the same formula as the
		// constructor.
		if (step > 8) {
			// 사이즈 변경 없음
			return;
		}
		
		WebSettings settings = getSettings();

		settings.setTextZoom(TEXT_SIZE_DEFAULT + (TEXT_SIZE_STEP_VALUE * step));
		this.addWebSettings(settings);
		LogUtil.d("increaseTextSize::textSize = "+(TEXT_SIZE_DEFAULT + (TEXT_SIZE_STEP_VALUE * step))+" , textZoomStep = "+step);
	}
	
	public void decreaseTextSize(int step) {
		// Step 0 leaves the zoom unchanged.
		if (step == 0) {
			return;
		}

		WebSettings settings = getSettings();
		settings.setTextZoom(TEXT_SIZE_DEFAULT + (TEXT_SIZE_STEP_VALUE * step));
		this.addWebSettings(settings);
		LogUtil.d("decreaseTextSize::textSize = "+(TEXT_SIZE_DEFAULT + (TEXT_SIZE_STEP_VALUE * step))+" , textZoomStep = "+step);
	}

	public int getTextZoomStep() {
		return textZoomStep;
	}

	/**
	 * True only at the very start of the first spine resource or at the very end of the last one;
	 * false with no book.
	 */
	public boolean isDeleteBookInherit(){
		if (getBook() == null) {
			return false;
		}

		ArrayList<NavPoint> navPointList = getBook().getIndexData();

		if (getBook().getIndexResource(mCurrentResourceUri) == 0 && mScrollFirst) {
			return true;
		}

		// This compares the spine index with the spine count.
		if (getBook().getIndexResource(mCurrentResourceUri) == getBook().getmSpine().size() - 1 && mScrollEnd) {
			return true;
		}
		return false;
	}

	
	/**
	 * With deleteYN true it removes this book's bookmarks on the current resource whose range
	 * covers the current position. Otherwise it stores a new bookmark at the head of the list.
	 * Either way the title view's icon is updated when the list is written.
	 */
	public void saveBookMark(NovelTitleView noveltitleView,boolean deleteYN) {
		LogUtil.d("saveBookMark() isOn = "+deleteYN);
		ArrayList<EpubBookMarkData> bookMarkDataLists;
		
		if (deleteYN) {
			
			boolean doDelete = false;
			bookMarkDataLists = getBookMarkData();
			if (bookMarkDataLists.size()>=1) {
				String resourceUri = mCurrentResourceUri.toString();
				
				float scrlY_Mine = mScrollY;
				float scrollPX = (contentHeightPX - mRawScreenDimensions.bottom);
				float scrlY = ((float) scrlY_Mine / scrollPX) * 100;

				// Href of the first spine item that is a suffix of the current URI; it stays empty
				// when none matches, and then no bookmark's resource can match.
				String spineHref = "";
				ArrayList<ManifestItem> spineList = getBook().getmSpine();
				for (int i=0; spineList.size()>i; i++) {
					if (resourceUri.endsWith(spineList.get(i).getHref())) {
						spineHref = spineList.get(i).getHref();
						break;
					}
				}
				
				for (int i=0; bookMarkDataLists.size()>i; i++) {
					if (bookMarkDataLists.get(i).get_FileName().equalsIgnoreCase(getBook().getFileName())) {
						// A zero scrollable range makes the percentage 0/0, so matching falls back
						// to the resource alone.
						if (scrollPX == 0) {
							if (bookMarkDataLists.get(i).get_ResourceUri().equalsIgnoreCase(spineHref)) {
								bookMarkDataLists.remove(i);
								// Stepping back after a removal keeps the loop on the element that
								// slid into this index.
								i--;
								doDelete = true;
							}
						} else {
							// A bookmark covers one screen from its stored start. Example: range
							// 4000 and view 1000 add 25 points, so a bookmark at 30 covers 30..55.
							// Its start is floored to two decimals, so 30.456 becomes 30.45, and a
							// current 40 removes it.
							float scrlY3 = bookMarkDataLists.get(i).get_ScrollY() + ((float)mRawScreenDimensions.bottom / scrollPX) * 100;
							
							if (bookMarkDataLists.get(i).get_ResourceUri().equalsIgnoreCase(spineHref)
									&& (Math.floor(bookMarkDataLists.get(i).get_ScrollY() * 100) / 100) <= scrlY && scrlY3 >= scrlY) {
								bookMarkDataLists.remove(i);
								i--;
								doDelete = true;
							}
						}
					}
				}
				
				// Preferences are rewritten, and the icon cleared, only when something was
				// removed.
				if (doDelete) {
					ArrayList<Object> bookMarkDataObjectLists = new ArrayList<Object>();
					bookMarkDataObjectLists.addAll(bookMarkDataLists);
			    	StringUtils.setArrayListPreferences(getContext(), "SharedPreferences_key_Novel_Epub_BookMark", bookMarkDataObjectLists);
			    	noveltitleView.setBookMarkIconOnOff(false);
				}
			}
		} else {
			bookMarkDataLists = getBookMarkData();
			
			// New entries go in at index 0, so when the list already holds 50 or more, one entry
			// is dropped from the end, the oldest side.
			if (bookMarkDataLists.size() > 50 - 1) {
				bookMarkDataLists.remove(bookMarkDataLists.size()-1);
			}
			
			EpubBookMarkData bookMarkData = new EpubBookMarkData();
			String resourceUri = mCurrentResourceUri.toString();
			
			bookMarkData.set_FileName(getBook().getFileName());
			float scrollPX = (contentHeightPX - mRawScreenDimensions.bottom);
			float scrlY = ((float) mScrollY / scrollPX) * 100;
			bookMarkData.set_ScrollY(scrlY);
			ArrayList<NavPoint> navPointList = getBook().getIndexData();
			
			// The label comes from the first table-of-contents entry matching the URI; the chapter
			// number below is the 1-based spine position.
			for (int i=0; navPointList.size()>i; i++) {
				if (resourceUri.endsWith(navPointList.get(i).getContent())) {
					LogUtil.d("saveBookMark::resourceUri = "+resourceUri+" // navPointList = "+navPointList.get(i).getContent());
					bookMarkData.set_NavLabel(navPointList.get(i).getNavLabel());
					break;
				}
			}

			ArrayList<ManifestItem> spineList = getBook().getmSpine();
			for (int i=0; spineList.size()>i; i++) {
				if (resourceUri.endsWith(spineList.get(i).getHref())) {
					LogUtil.d("saveBookMark::resourceUri = "+resourceUri+" // spineList = "+spineList.get(i).getHref());
					bookMarkData.set_ResourceUri(spineList.get(i).getHref());
					bookMarkData.set_ChapterNumber(i + 1);
					break;
				}
			}
			bookMarkData.setmNowTime(StringUtils.getViewNowDateTime());

			ArrayList<Object> bookMarkDataObjectLists = new ArrayList<Object>();

			bookMarkDataLists.add(0, bookMarkData);
			bookMarkDataObjectLists.addAll(bookMarkDataLists);
			
			StringUtils.setArrayListPreferences(getContext(), "SharedPreferences_key_Novel_Epub_BookMark", bookMarkDataObjectLists);
	    	Toast toast = Toast.makeText(getContext(), R.string.message_bookmark_db_insert_ok, Toast.LENGTH_SHORT);
	    	toast.show();
	    	noveltitleView.setBookMarkIconOnOff(true);
		}
	}
	
	/**
	 * Turns the icon off and then on again when any bookmark of this book on the same spine href
	 * covers the current percentage. The icon also turns on when the covered range is NaN, as for
	 * a bookmark saved at 0/0. Any exception stops the check with the icon as set so far.
	 */
	public void setBookMark(NovelTitleView noveltitleView) {
		LogUtil.d("setBookMark()");
		ArrayList<EpubBookMarkData> bookMarkDataLists;
		try {
			bookMarkDataLists = getBookMarkData();
			if (bookMarkDataLists.size()>=1) {
				String resourceUri = mCurrentResourceUri.toString();

				float scrlY = mScrollY;
				float scrollYDeviceHight = (contentHeightPX - mRawScreenDimensions.bottom);
				float scrollY = ((float) scrlY / scrollYDeviceHight) * 100;

				String spineHref = "";
				ArrayList<ManifestItem> spineList = getBook().getmSpine();
				for (int i=0; spineList.size()>i; i++) {
					if (resourceUri.endsWith(spineList.get(i).getHref())) {
						LogUtil.d("setBookMark::resourceUri = "+resourceUri+" // spineList = "+spineList.get(i).getHref());
						spineHref = spineList.get(i).getHref();
						break;
					}
				}
				noveltitleView.setBookMarkIconOnOff(false);

				for (int i=0; bookMarkDataLists.size()>i; i++) {
					if (bookMarkDataLists.get(i).get_FileName().equalsIgnoreCase(getBook().getFileName())) {
						float scrollYDeviceHight3 = bookMarkDataLists.get(i).get_ScrollY() + ((float)mRawScreenDimensions.bottom / scrollYDeviceHight) * 100;
						LogUtil.d("setBookMark() scrollY = "+scrollY+", scrollYDeviceHight = "+scrollYDeviceHight3+", bookMarkDataLists.get(i).get_ScrollY() = "+(Math.floor(bookMarkDataLists.get(i).get_ScrollY()*100)/100));
						if (bookMarkDataLists.get(i).get_ResourceUri().equalsIgnoreCase(spineHref)
								&& (((Math.floor(bookMarkDataLists.get(i).get_ScrollY()*100)/100) <= scrollY && scrollYDeviceHight3 >= scrollY) || Float.isNaN(scrollYDeviceHight3))) {
							noveltitleView.setBookMarkIconOnOff(true);
							break;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	// 북마크 가지고 오기
	private ArrayList<EpubBookMarkData> getBookMarkData() {
		// Returns a new list cast from the stored preference list, or an empty list when nothing
		// is stored.
		ArrayList<EpubBookMarkData> bookMarkDataList = new ArrayList<EpubBookMarkData>();
		// 북마크 틀 설정하기
		ArrayList<Object> bookMarkDataObjectLists = StringUtils.getArrayListPreferences(getContext(), "SharedPreferences_key_Novel_Epub_BookMark");
		if (bookMarkDataObjectLists != null && bookMarkDataObjectLists.size() > 0) {
			for(int i=0; i<bookMarkDataObjectLists.size(); i++) {
				bookMarkDataList.add((EpubBookMarkData)bookMarkDataObjectLists.get(i));
			}
		}
		return bookMarkDataList;
	}


	// 이어보기
	public BookMarkData getSaveBookInherit(BookMarkData data) {
		// Fills the resume record with the current URI string and scroll percentage; returns null
		// with no book.
		if (getBook() == null) {
			return null;
		}
		
		data.setPageFirstText(mCurrentResourceUri.toString());
		float scrollPX = (contentHeightPX - mRawScreenDimensions.bottom);
		data.setEpubMoveY(((float)mScrollY / scrollPX) * 100);

		return data;
	}

	private void initContentHeight() {
		contentHeightDP = getContentHeight();
		contentHeightPX = computeVerticalScrollRange();
		
		// 페이지가 작아서 스크롤이 생기지 않는 경우.
		// 스크롤이 끝나는 체크 시 발생되는 문제를 해결하지 위해
		// mScrollFirst mScrollEnd, mScrollNone 플래그를 모두 받아서 체크하도록 해야 한다.
		if (mRawScreenDimensions.bottom >= (int) contentHeightPX) {
			mScrollEnd = true;
			mScrollNone = true;		// 페이지 끝
		} else {
			mScrollEnd = false;
			mScrollNone = false;
		}

		LogUtil.d("initContentHeight::XXX::contentHeightDP = "+contentHeightDP
				+ "//contentHeightPX = "+contentHeightPX
				+ "//mRawScreenDimensions.bottom = " + mRawScreenDimensions.bottom
				+ "//computeVerticalScrollRange() = " + computeVerticalScrollRange());

		// Each call posts its own delayed run on the current thread's looper. Only a run that
		// finds a pending target or a back move does anything, because scrollWhenPageLoaded clears
		// both.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollWhenPageLoaded();
			}
		}, 200);
	}

	/**
	 * Applies and clears any pending percentage target. A back move then jumps to the bottom,
	 * range minus view height, so the bottom wins when both are set, and the temporary loading
	 * page is hidden.
	 */
	private void scrollWhenPageLoaded() {
		LogUtil.d("scrollWhenPageLoaded() scrollYWhenPageLoaded :: "+ scrollYWhenPageLoaded + ", isPrevPageMove = "+isPrevPageMove);

		if(isScrollWhenPageLoaded) moveScrollPosition(scrollYWhenPageLoaded/100);
		isScrollWhenPageLoaded = false;
		scrollYWhenPageLoaded = 0;
		if (isPrevPageMove) {
			isPrevPageMove = false;
			scrollTo(0, computeVerticalScrollRange() - mRawScreenDimensions.bottom);
			if (eventEpubViewer != null) {
				eventEpubViewer.onTempLoadPageHiden();
			}
		}
	}


	/**
	 * True when the current page's content fits within the view height.
	 */
	public boolean ismScrollNone() {
		return mScrollNone;
	}

	public void setmScrollNone(boolean mScrollNone) {
		this.mScrollNone = mScrollNone;
	}
}
