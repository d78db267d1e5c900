/*
 * A ListView for scroll-mode comic pages. Every intercepted touch first asks the host activity to
 * hide its title and menu bars. While the magnifier is on, the list takes over the whole gesture.
 * Otherwise a drag whose first slop-exceeding move is sideways is turned into a cancel, so a
 * sideways swipe never starts a vertical list scroll.
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.util.LogUtil;

public class ComicScrollFlingListView extends ListView {

	private enum ScrollDirection {
		Horizontal,
		Vertical
	}
	
	private Context context;
	
	private ScrollDirection scrollDirection;
	private float downX = 0;
	private float downY = 0;
	/**
	 * The platform's scaled distance a finger must move before it counts as a drag. Each
	 * constructor sets it.
	 */
	private final int touchSlop;

	public ComicScrollFlingListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}
	
	public ComicScrollFlingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}

	public ComicScrollFlingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}
	
	/**
	 * The context must be a ComicViewFileListActivity, because of the cast below. The bars are
	 * hidden on every event, not just on the first touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		LogUtil.d("ScrollEventListView onInterceptTouchEvent 시작 ev.getActionMasked() = "+ev.getActionMasked());
		((ComicViewFileListActivity)context).hiddenTitleBarAndMenuBarAnimaiton();
		
		// 돋보기 상태에서는 그냥 터치만 한다.
		if(ComicViewFileListActivity.isMagnifier) {
			// Returning true intercepts the gesture, so list rows receive no touch events while
			// the magnifier is on.
			return true;
		}
		
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The direction is decided again for each new gesture.
				scrollDirection = null;
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (scrollDirection == null) {
					// Horizontal is checked first. With a slop of 16, a move of dx 20 and dy 30
					// locks the gesture to Horizontal.
					if (Math.abs(downX - ev.getX()) > touchSlop) {
						scrollDirection = ScrollDirection.Horizontal;
					} else if (Math.abs(downY - ev.getY()) > touchSlop) {
						scrollDirection = ScrollDirection.Vertical;
					}
				}
	
				if (scrollDirection == ScrollDirection.Horizontal) {
					// The direction stays locked until the next ACTION_DOWN. Every later move in
					// the gesture is therefore handed to ListView as a cancel, and it does not
					// scroll.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
