/*
 * A SwipeRefreshLayout that declines to intercept horizontal drags, so child views keep sideways
 * gestures while vertical pulls still reach the refresh logic. ACTION_DOWN records x, and any move
 * farther sideways than the system touch slop is left to the child.
 */
package com.elrotec.android.zzangcomic.ui.view2017;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeToRefresh extends SwipeRefreshLayout {
    private float mPrevX;
    private int mTouchSlop;

    public MySwipeToRefresh(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                // Example: with a slop of 16 px, a down at x=100 and a move to x=120 gives 20 >
                // 16, so the event is not intercepted.
                float xDiff = Math.abs(eventX - mPrevX);

                // let horizontal drags pass through to the child
                if( xDiff > mTouchSlop) {
                    return false;
                }
        }

        // ACTION_DOWN and small moves reach here, so the superclass still tracks the gesture for
        // pull-to-refresh.
        return super.onInterceptTouchEvent(event);
    }
}
