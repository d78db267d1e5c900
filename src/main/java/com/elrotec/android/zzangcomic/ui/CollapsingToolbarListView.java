/*
 * A ListView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent that does the scrolling.
 */
package com.elrotec.android.zzangcomic.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.RequiresApi;

public class CollapsingToolbarListView extends ListView {
    public CollapsingToolbarListView(Context context) {
        super(context);
    }

    public CollapsingToolbarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CollapsingToolbarListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 스크롤 영역 안에서도 모든 항목이 펼쳐지도록 높이를 최대치로 측정하는 함수
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED a ListView measures only one row, but under AT_MOST it adds up all row
        // heights up to the bound; shifting right by 2 keeps the size inside the 30 bits a
        // MeasureSpec has for size.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
