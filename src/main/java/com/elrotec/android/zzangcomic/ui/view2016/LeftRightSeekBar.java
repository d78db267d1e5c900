/*
 * Seek bar that can be mirrored left to right. When reverse is set, drawing is flipped around the
 * centre and touch x positions are mirrored to match, so the thumb and touches both run from the
 * right edge.
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class LeftRightSeekBar extends AppCompatSeekBar {

    private boolean isReverse = false;

    public LeftRightSeekBar(Context context) {
        super(context);
    }

    public LeftRightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftRightSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isReverse){
            // Scaling x by -1 about the centre flips the drawn bar horizontally.
            canvas.scale (-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isReverse){
            // Mirrors x to match the flipped drawing, e.g. width 200 and a touch at 50 becomes
            // 150, so the base class sets progress for the spot the user saw.
            event.setLocation(this.getWidth()-event.getX(), event.getY());
        }

        return super.onTouchEvent(event);
    }
}
