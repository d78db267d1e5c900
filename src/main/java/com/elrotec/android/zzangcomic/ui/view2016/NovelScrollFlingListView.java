/*
 * A ListView that turns touches into page turns when the novel control type setting is "N" and the
 * screen is in portrait; in every other case it scrolls like a normal list. Every touch event is
 * fed to a GestureDetector built in init, and its GestureListener reports results to the listener
 * set through setOnTapListener. In page mode, horizontal flings and taps on the left or right part
 * of the view call onTapPrev or onTapNext, and middle taps call onTapMenu. Outside page mode, any
 * confirmed single tap calls onTapMenu.
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.LogUtil;

public class NovelScrollFlingListView extends ListView {
    /**
     * May stay null; every callback path checks it before use, so gestures are simply ignored
     * until a listener is set.
     */
    private OnNovelScrollFlingListViewListener listener;
    public void setOnTapListener(OnNovelScrollFlingListViewListener listener){
        this.listener = listener;
    }

    private Context context;

    public NovelScrollFlingListView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NovelScrollFlingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovelScrollFlingListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors share this, so gestureDetector is never null by the time onTouchEvent
     * runs.
     */
    private void init(Context context) {
        this.context = context;
        // Gesture detection
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Runs for touches passing down through the list. The title/menu bar animation only fires when
     * the host context is a NovelEpubViewActivity, and the decision to intercept is left to
     * ListView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 터치 시 타이틀 메뉴바 애니메이션
        if (context instanceof NovelEpubViewActivity) {
            ((NovelEpubViewActivity) context)
                    .hiddenTitleBarAndMenuBarAnimaiton();
        }
        return super.onInterceptTouchEvent(ev);
    }

    //Gesture detection
    private static final int SWIPE_MIN_DISTANCE = 250;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Together with the 250-pixel SWIPE_MIN_DISTANCE, the absolute horizontal fling velocity
     * (pixels per second, as GestureDetector reports it) must exceed 400 for a page turn.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 400;
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.d("NovelScrollFlingListView onTouchEvent 시작");
        // The detector gets every event first, in both modes, so taps are recognised whether or
        // not the list scrolls.
        gestureDetector.onTouchEvent(ev);

        // 페이지 뷰로 터치스크린 방향 전환 이벤트
        if(ZzangApp.getNovelControlTypeScrollYN(context).equalsIgnoreCase("N")
                && this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
        } else {
            // Only reached outside page mode. In page mode ListView never sees the event, so the
            // list cannot scroll, and returning true keeps the rest of the gesture coming to this
            // view.
            return super.onTouchEvent(ev);
        }
        // 세로화면일때 onTouchEvent는 항상 true
        return true;
    }

    /**
     * Inner class reading the outer view's context and listener.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            LogUtil.d("NovelScrollFlingListView onFling 시작");
            // Example in page mode: a fling from x=800 to x=300 with velocityX -1200 gives 500 >
            // 250 and 1200 > 400, so onTapNext runs. Moving more than 250 vertically returns false
            // before any page turn.
            try {
                // 페이지 뷰로 터치스크린 방향 전환 이벤트
                if(ZzangApp.getNovelControlTypeScrollYN(context).equalsIgnoreCase("N")
                    && NovelScrollFlingListView.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

                    //up&down swipe blocker
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE)
                        return false;

                    if(listener!=null) {
                        //page right and left swipe
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            listener.onTapNext();
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            listener.onTapPrev();
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; the fling is still reported as handled.
                LogUtil.e(e);
            }

            // Prevent other actions
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // GestureDetector confirms a single tap only after the double-tap timeout passes, so a
            // double tap never also turns a page.
            LogUtil.d("NovelScrollFlingListView onSingleTapConfirmed 시작");
            // 페이지 뷰로 터치스크린 방향 전환 이벤트
            if(ZzangApp.getNovelControlTypeScrollYN(context).equalsIgnoreCase("N")
                && NovelScrollFlingListView.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

                // Width is split into fifths with integer division. Example: width 1080 gives 216,
                // so x < 432 is previous, x > 648 is next, and 432 to 648 inclusive opens the
                // menu.
                final int width = getWidth();
                LogUtil.d("width = " + width + ", e.getX() = " + e.getX() + ", width / 5 = " + (width / 5));
                if (listener != null) {
                    if (e.getX() < (width / 5)*2) {
                        listener.onTapPrev();
                    } else if (e.getX() > (width / 5)*3) {
                        listener.onTapNext();
                    } else {
                        listener.onTapMenu();
                    }
                }
            } else {
                // Outside page mode, a tap anywhere opens the menu.
                if (listener != null) {
                    listener.onTapMenu();
                }
            }

            return true;
        }

        /**
         * Converts raw screen coordinates to view-local ones by subtracting the view's on-screen
         * position, then only logs the list position under the finger. The superclass result,
         * false, is returned.
         */
        public boolean onDoubleTap(MotionEvent ev) {
            LogUtil.d("NovelScrollFlingListView onDoubleTap 시작");
            try {
                int x,y;
                int[] listViewCoords = new int[2];
                NovelScrollFlingListView.this.getLocationOnScreen(listViewCoords);
                x = (int) ev.getRawX() - listViewCoords[0];
                y = (int) ev.getRawY() - listViewCoords[1];

                LogUtil.d("NovelScrollFlingListView.this.pointToPosition(x, y) = " + NovelScrollFlingListView.this.pointToPosition(x, y));
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return super.onDoubleTap(ev);
        }
    }

    /**
     * Callbacks for page navigation and menu requests, called on the UI thread from the gesture
     * handlers.
     */
    public interface OnNovelScrollFlingListViewListener {
        public void onTapPrev();
        public void onTapNext();
        public void onTapMenu();

    }
}
