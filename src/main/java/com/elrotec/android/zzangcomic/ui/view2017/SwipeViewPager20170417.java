/*
 * A ViewPager whose paging is turned on or off by setSwipeEnabled. swipeEnabled starts false, so
 * pages do not swipe until it is enabled. When the host is ComicViewFileListActivity, each
 * intercept check first asks it to hide its title and menu bars. While its static isMagnifier flag
 * is set, the pager takes every event from child pages, and onTouchEvent consumes them only if
 * swiping is enabled.
 */
package com.elrotec.android.zzangcomic.ui.view2017;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.util.LogUtil;

public class SwipeViewPager20170417 extends ViewPager {
    private static final String TAG = "SwipeViewPager20170417";

    // true if swiping is enabled, false otherwise
    private boolean swipeEnabled;

    private Context context;

    public SwipeViewPager20170417(Context context) {
        super(context);
        this.context = context;
    }

    public SwipeViewPager20170417(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Exceptions from the superclass are logged, and the event is reported as not handled.
            if (this.swipeEnabled) {
                return super.onTouchEvent(event);
            }
        }catch (Exception e){
            LogUtil.e(e);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if( context instanceof ComicViewFileListActivity) {
            ((ComicViewFileListActivity)context).hiddenTitleBarAndMenuBarAnimaiton();
        }

        // Returning true steals the gesture from the page views, so the zoom image view gets no
        // further events until isMagnifier is cleared.
        if( ComicViewFileListActivity.isMagnifier) return true;

        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
