/*
 * Shows a comic page through an image matrix: it fits the page to the view, then supports drag,
 * pinch zoom, double-tap zoom and turning taps or flings into page-navigation callbacks.
 * setImagePit computes the fit scale into defaultScale. matrixTurning, onDoubleTap and
 * matrixDefaultComparison all measure against that value, so it runs from init() on the first
 * layout, on a size change and after every new image. onTouch rebuilds the matrix from a snapshot
 * taken at gesture start and passes single-pointer events to the GestureDetector. It then clamps
 * the matrix with matrixTurning, applies it, and lets the parent intercept touches only while the
 * page sits at its fit scale.
 */
package com.elrotec.android.zzangcomic.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.prilatia.master.BuildConfig;

public class ComicZoomImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Callbacks for the host: tap zones and horizontal flings map to previous, next or menu, and a
     * long press reports raw screen coordinates for the magnifier.
     */
    public interface OnComicZoomImageViewListener {
        void onTapPrev();

        void onTapNext();

        void onTapMenu();

        void onTapMagnifier(float x, float y);
    }

    /**
     * May stay null, and every callback site checks for that, so no navigation is reported until
     * setOnTapListener is called.
     */
    OnComicZoomImageViewListener listener;

    public void setOnTapListener(OnComicZoomImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Live transform shown by the view; every gesture and every refit writes into this one
     * instance.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts; each move rebuilds from it, so drag offsets and zoom
     * ratios stay relative to the start and do not compound.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last matrix accepted by matrixTurning; when a zoom passes the cap, its translation is used
     * again.
     */
    private Matrix savedMatrix2 = new Matrix();

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set to DRAG on the first finger and to ZOOM on a usable second finger, and cleared when a
     * pointer lifts or after a double tap; only DRAG and ZOOM move the matrix.
     */
    private int mode = NONE;

    private GestureDetector gestureDetector;

    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger distance when pinching starts; the zoom factor is newDist / oldDist, so fingers going
     * from 200 px to 300 px apart give 1.5.
     */
    private double oldDist = 1;

    public ComicZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ComicZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComicZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * False until the first layout has fitted the image; the image setters clear it so that the
     * next layout fits again.
     */
    private boolean isInit = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first layout always fits; later layouts refit only when the view bounds changed, so
        // a plain relayout keeps the user's zoom and pan.
        if (!isInit) {
            init();
            isInit = true;
        } else if (changed) {
            init();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Fits right away and also clears the flag, so the next layout refits once the view size
        // is known.
        this.isInit = false;
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.isInit = false;
        init();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.isInit = false;
        init();
    }

    /**
     * Fit scale for X and Y (always equal), written by setImagePit and used as the 1× reference
     * for zoom limits and for the default-state test.
     */
    float[] defaultScale = new float[2];

    protected void init() {
        matrixTurning(matrix, this);

        setImageMatrix(matrix);

        setImagePit();
    }

    /**
     * Fits by width first and, if the scaled height then overflows, fits by height instead, then
     * centres any axis shorter than the view. Example: a 1080x1920 view and an 800x1600 image give
     * 1.35, a height of 2160 > 1920, so 1.2; the width becomes 960 and is offset by 60 px.
     */
    public void setImagePit() {
        float[] value = new float[9];
        matrix.getValues(value);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Drawable drawable = getDrawable();
        // Without a drawable there is nothing to measure, so the matrix and defaultScale keep
        // their old values.
        if( drawable == null) return;
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();

        // 정렬
        value[Matrix.MTRANS_X] = 0;
        value[Matrix.MTRANS_Y] = 0;

        // 가로 맞춤
        float scaleX = (float) viewWidth / (float) imageWidth;
        value[Matrix.MSCALE_X] = scaleX;
        value[Matrix.MSCALE_Y] = scaleX;

        int imageFixWidth = (int) ((float) imageWidth * value[Matrix.MSCALE_X]);
        int imageFixHeight = (int) ((float) imageHeight * value[Matrix.MSCALE_Y]);

        // 가로 비율 오버
        if (imageFixWidth > viewWidth) {
            value[Matrix.MSCALE_X] = scaleX;
            value[Matrix.MSCALE_Y] = scaleX;
        }

        // 세로 비율 오버
        if (imageFixHeight > viewHeight) {
            float scaleY = (float) viewHeight / (float) imageHeight;
            value[Matrix.MSCALE_X] = scaleY;
            value[Matrix.MSCALE_Y] = scaleY;
        }

        imageFixWidth = (int) ((float) imageWidth * value[Matrix.MSCALE_X]);
        imageFixHeight = (int) ((float) imageHeight * value[Matrix.MSCALE_Y]);

        // Recorded after the height correction, so it holds the scale at which the whole page is
        // visible.
        defaultScale[0] = value[Matrix.MSCALE_X];
        defaultScale[1] = value[Matrix.MSCALE_Y];

        // 가로 가운데 정렬
        if (imageFixWidth < viewWidth) {
            value[Matrix.MTRANS_X] = (float) viewWidth / 2f - (float) imageFixWidth / 2f;
        }

        // 세로 가운데 정렬
        if (imageFixHeight < viewHeight) {
            value[Matrix.MTRANS_Y] = (float) viewHeight / 2f - (float) imageFixHeight / 2f;
        }

        // 이미지 줌 세팅
        matrix.setValues(value);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        LogUtil.d("ev.getPointerCount() = " + ev.getPointerCount());
        ImageView view = (ImageView) v;
        // Handle touch events here...
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d("ACTION_DOWN");
                savedMatrix.set(matrix);
                start.set(ev.getX(), ev.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.d("ACTION_POINTER_DOWN");
                oldDist = spacing(ev);
                // A second finger closer than 10 px is ignored, which keeps the later ratio from
                // being divided by a near-zero distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, ev);
                    mode = ZOOM;
                    // 이미지 Zoom시 부모 뷰가 스크롤 되는것을 방지
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.d("ACTION_POINTER_UP");
                // Lifting either of two fingers ends the gesture; the finger left down will not
                // drag until a new ACTION_DOWN takes a fresh snapshot.
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.d("ACTION_MOVE");
                if (mode == DRAG) {
                    // Reset to the snapshot, so the offset is the total from where the touch
                    // began, not the change since the last move.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(ev.getX() - start.x, ev.getY() - start.y); // create the transformation in the matrix of points
                } else if (mode == ZOOM) {
                    // pinch zooming
                    if (ev.getPointerCount() != 2) break;
                    double newDist = spacing(ev);
                    LogUtil.d("newDist = " + newDist);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = (float) (newDist / oldDist);
                        LogUtil.d("newDist = " + newDist + ", scale = " + scale);
                        matrix.postScale(scale, scale, mid.x, mid.y); // create the transformation in the matrix of points
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.d("ACTION_UP");
                break;
        }
        LogUtil.d("mode = " + mode);

        // 한 손가락 터치일 때만 제스처를 처리한다
        if (ev.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(ev);
        }
        // Clamping runs after every event, including ones that changed nothing, so the view always
        // shows a matrix that has been bounded and centred.
        matrixTurning(matrix, view);
        view.setImageMatrix(matrix);
        // At fit scale the parent may take the touch stream (for example to page); once zoomed,
        // this view keeps it for panning.
        if( matrixDefaultComparison(matrix) ) {
            // 기본상태이면 페이지 이동을 위해 풀어준다.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;

    }

    /**
     * True only when the X scale equals defaultScale[0] exactly; the Y scale and translation are
     * not checked.
     */
    private boolean matrixDefaultComparison(Matrix mx) {
        float[] value = new float[9];
        mx.getValues(value);
        float scaleX = value[Matrix.MSCALE_X];
        if( scaleX == defaultScale[0]) {
            return true;
        }
        return false;
    }

    /*
     * --------------------------------------------------------------------------
     * Method: spacing Parameters: MotionEvent Returns: double Description:
     * checks the spacing between the two fingers on touch
     * ----------------------------------------------------
     */
    private double spacing(MotionEvent ev) {
        // Straight-line distance between the first two pointers; the caller must ensure that at
        // least two are down.
        double x = ev.getX(0) - ev.getX(1);
        double y = ev.getY(0) - ev.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /*
     * --------------------------------------------------------------------------
     * Method: midPoint Parameters: PointF object, MotionEvent Returns: void
     * Description: calculates the midpoint between the two fingers
     * ------------------------------------------------------------
     */
    private void midPoint(PointF point, MotionEvent ev) {
        // Average of the two pointer positions; it becomes the fixed point for the pinch scale.
        float x = ev.getX(0) + ev.getX(1);
        float y = ev.getY(0) + ev.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Bounds the matrix in place: it keeps the image edges from pulling inside the view, caps zoom
     * at 2× the fit scale, raises a too-small scale back to a fit, and centres any axis that is
     * narrower than the view. The result is copied to savedMatrix2.
     */
    private void matrixTurning(Matrix matrix, ImageView view) {
        float[] value = new float[9];
        matrix.getValues(value);

        float[] value2 = new float[9];
        savedMatrix2.getValues(value2);

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        Drawable drawable = view.getDrawable();
        if (drawable == null) return;
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();

        int imageFixWidth = (int) ((float) imageWidth * value[Matrix.MSCALE_X]);
        int imageFixHeight = (int) ((float) imageHeight * value[Matrix.MSCALE_Y]);

        // The translation may not fall below view minus scaled size; with a 1080 px view and a
        // 1600 px image it stops at -520, so the right edge stays on screen.
        if (value[Matrix.MTRANS_X] < viewWidth - imageFixWidth) {
            value[Matrix.MTRANS_X] = viewWidth - imageFixWidth;
        }

        if (value[Matrix.MTRANS_Y] < viewHeight - imageFixHeight) {
            value[Matrix.MTRANS_Y] = viewHeight - imageFixHeight;
        }

        // The left and top edges may not move right of or below the view origin; the centring
        // further down overrides both for axes smaller than the view.
        if (value[Matrix.MTRANS_X] > 0) {
            value[Matrix.MTRANS_X] = 0;
        }

        if (value[Matrix.MTRANS_Y] > 0) {
            value[Matrix.MTRANS_Y] = 0;
        }

        // 2배까지 줌 적용
        float zoom = defaultScale[0] * 2f;
        if( value[Matrix.MSCALE_X] > zoom  || value[Matrix.MSCALE_Y] > zoom ) {
            value[Matrix.MSCALE_X] = zoom;
            value[Matrix.MSCALE_Y] = zoom;
            value[Matrix.MTRANS_X] = value2[Matrix.MTRANS_X];
            value[Matrix.MTRANS_Y] = value2[Matrix.MTRANS_Y];
        }

        // 최소 기본 값보다 작으면 default값 적용
        if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
            if (value[Matrix.MSCALE_X] < defaultScale[0]) {
                value[Matrix.MSCALE_X] = defaultScale[0];
            }
            if (value[Matrix.MSCALE_Y] < defaultScale[1]) {
                value[Matrix.MSCALE_Y] = defaultScale[1];
            }
        }
        // 최소 기본 값보다 작으면 default값 적용
        else if (imageFixWidth < viewWidth && imageFixHeight < viewHeight) {

            boolean isVertical = false;
            if ( imageWidth < imageHeight) {
                isVertical = true;
            }
            if ( isVertical == false) {
                value[Matrix.MSCALE_X] = (float) viewWidth / (float) imageWidth;
                value[Matrix.MSCALE_Y] = (float) viewWidth / (float) imageWidth;
            }

            if ( isVertical == true ) {
                value[Matrix.MSCALE_X] = (float) viewHeight / (float) imageHeight;
                value[Matrix.MSCALE_Y] = (float) viewHeight / (float) imageHeight;
            }

            imageFixWidth = (int) ((float) imageWidth * value[Matrix.MSCALE_X]);
            imageFixHeight = (int) ((float) imageHeight * value[Matrix.MSCALE_Y]);

            // 가로 비율 오버
            if (imageFixWidth > viewWidth) {
                value[Matrix.MSCALE_X] = (float) viewWidth / (float) imageWidth;
                value[Matrix.MSCALE_Y] = (float) viewWidth / (float) imageWidth;
            }

            // 세로 비율 오버
            if (imageFixHeight > viewHeight) {
                value[Matrix.MSCALE_X] = (float) viewHeight / (float) imageHeight;
                value[Matrix.MSCALE_Y] = (float) viewHeight / (float) imageHeight;
            }
        }

        // Recomputed because the scale may have changed above, and the centring must use the final
        // size.
        imageFixWidth = (int) ((float) imageWidth * value[Matrix.MSCALE_X]);
        imageFixHeight = (int) ((float) imageHeight * value[Matrix.MSCALE_Y]);

        // 가로 가운데 정렬
        if (imageFixWidth < viewWidth) {
            value[Matrix.MTRANS_X] = (float) viewWidth / 2f - (float) imageFixWidth / 2f;
        }

        // 세로 가운데 정렬
        if (imageFixHeight < viewHeight) {
            value[Matrix.MTRANS_Y] = (float) viewHeight / 2f - (float) imageFixHeight / 2f;
        }

        matrix.setValues(value);
        // Kept so that the next call that hits the zoom cap has a translation to return to.
        savedMatrix2.set(matrix);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // The action code indexes names directly, so the array order follows the MotionEvent
        // action constants from DOWN upward.
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        LogUtil.d(sb.toString());
    }


    /**
     * Runs only on single-pointer events; onTouch filters them out.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtil.d("onFling");
            try {
                // A fling that travels more than 250 px vertically is treated as a scroll and does
                // not page.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                if (listener != null) {
                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        listener.onTapNext();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        listener.onTapPrev();
                    }
                }

            } catch (Exception e) {
                // Any failure is logged and the fling still counts as consumed.
                LogUtil.e(e);
            }

            return true;
        }

        /**
         * 터치 확정
         * - 길게 눌렀을때는 호출되지 않는다.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // 이전, 메뉴, 다음으로 구간을 나누어 캡쳐 한다.
            int width = ComicZoomImageView.this.getWidth() / 5;
            LogUtil.d("width = " + ComicZoomImageView.this.getWidth() + ", e.getX() = " + e.getX() + ", width / 5 = " + width);

            if (listener != null) {
                // The width is cut into fifths with integer division; on a 1080 px view each fifth
                // is 216, so x < 432 goes back, x > 648 goes forward and the middle fifth opens
                // the menu.
                if (e.getX() < width * 2) {
                    listener.onTapPrev();
                } else if (e.getX() > width * 3) {
                    listener.onTapNext();
                } else {
                    listener.onTapMenu();
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 줌 토글. 1.5배 또는 원래대로.
            float[] value = new float[9];
            matrix.getValues(value);


            LogUtil.d("defaultScale[0] = " + defaultScale[0] + ", halfScale = " + defaultScale[0] * 1.5f + ", value[0] = " + value[0]);
            float halfScale = defaultScale[0] * 1.5f;
            // At 1.5× the fit scale or more, the scale returns to the fit and the translation
            // stays as it is. Below that it jumps to 1.5×, shifted by the tap position, and the
            // next touch event runs it through matrixTurning.
            if( value[Matrix.MSCALE_X] >= halfScale) {
                LogUtil.d("\uae30\ubcf8 \ube44\uc728\ub85c \uc14b\ud305.");
                matrix.postScale(defaultScale[0], defaultScale[0], mid.x, mid.y);
                value[Matrix.MSCALE_X] = defaultScale[0];
                value[Matrix.MSCALE_Y] = defaultScale[1];

            } else {
                LogUtil.d("1.5 \ubc30\uc728\ub85c \uc14b\ud305.");
                matrix.postScale(halfScale, halfScale, mid.x, mid.y);
                value[Matrix.MSCALE_X] = halfScale;
                value[Matrix.MSCALE_Y] = halfScale;

                value[Matrix.MTRANS_X] = e.getX() * -1f;
                value[Matrix.MTRANS_Y] = e.getY() * -1f;
            }

            matrix.setValues(value);
            setImageMatrix(matrix);
            // Clearing the mode means a move that follows within the same touch will not drag from
            // the old snapshot.
            mode = NONE;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                // Only outside a pinch, and only when BuildConfig.DEV_TEST is set; it raises the
                // activity's static magnifier flag before reporting screen coordinates.
                if (mode != ZOOM && BuildConfig.DEV_TEST ) {
                    ComicViewFileListActivity.isMagnifier = true;
                    float x = e.getRawX();
                    float y = e.getRawY();
                    listener.onTapMagnifier(x, y);
                }
            }

            super.onLongPress(e);
        }
    }

    /**
     * Swipe thresholds: travel in pixels, speed in pixels per second, as reported by
     * GestureDetector.
     */
    private static final int SWIPE_MIN_DISTANCE = 250;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 400;
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;

}
