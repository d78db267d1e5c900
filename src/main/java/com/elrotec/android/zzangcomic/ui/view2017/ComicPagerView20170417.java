/*
 * Shows one comic page inside a pager. It inflates a layout that holds a zoomable image view and
 * an index label. It then fills the image from the image loader's memory cache, from a bitmap the
 * hosting activity decodes for that index, or by a URL load through the library. initComicPageView
 * is the entry point: it records the index and hands off to setImageView, which picks a source and
 * sizes the view. Tap and magnifier callbacks from the image view are passed to the host, so the
 * Context must be a ComicViewFileListActivity or those casts throw ClassCastException.
 */
package com.elrotec.android.zzangcomic.ui.view2017;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.ui.view.ComicZoomImageView;
import com.elrotec.android.zzangcomic.util.FileSaveThread;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class ComicPagerView20170417 extends RelativeLayout implements ComicZoomImageView.OnComicZoomImageViewListener{
    public final static String TAG = "ComicPagerView20170417";

    /**
     * Kept for the casts to the host activity and for screen-size lookups in
     * resizeImageViewHeight.
     */
    private Context context;
    private ComicZoomImageView comicImageView;
    private TextView test;
    /**
     * Built once in init. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. NONE decodes
     * at full size, and memory caching is what lets setImageView find the bitmap on a later visit.
     */
    private DisplayImageOptions options;

    /**
     * Defaults to the singleton. setImageView reads FileSaveThread.getInstance() directly, so
     * replacing this field through the setter does not change how pages are sourced.
     */
    private FileSaveThread fileSaveThread;
    private int imgIndex;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean isAdd = false;

    public ComicPagerView20170417(Context context) {
        super(context);
        init(context);
    }

    public ComicPagerView20170417(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shared by both constructors. Inflating with attachToRoot true adds the layout's children to
     * this RelativeLayout, so findViewById searches this view.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.view_comic_pager, this, true);

        comicImageView = (ComicZoomImageView)itemView.findViewById(R.id.comic_image);
        // Registering this view as the listener routes the onTap callbacks below to the host
        // activity.
        comicImageView.setOnTapListener(this);

        test = (TextView)itemView.findViewById(R.id.text_test);

        fileSaveThread = FileSaveThread.getInstance();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * imgIndex is stored even for a negative idx, but then the label and image keep their previous
     * contents. The placeholder is set before loading so that a reused view does not show the old
     * page during the load. Any exception is printed and swallowed.
     */
    public void initComicPageView(int idx, String strImagePath) {
        try {
            imgIndex = idx;

            if( idx >= 0) {
                test.setText(idx+"");
                comicImageView.setImageResource(R.drawable.default_img);

                // 페이지 가져오기
                setImageView(comicImageView, strImagePath, idx);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public FileSaveThread getFileSaveThread() {
        return fileSaveThread;
    }

    public void setFileSaveThread(FileSaveThread fileSaveThread) {
        this.fileSaveThread = fileSaveThread;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public void setImgIndex(int imgIndex) {
        this.imgIndex = imgIndex;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    /**
     * Source order is: memory cache hit; otherwise a host-decoded bitmap when getTasterYn is not
     * "P" (case-insensitive), the host reports the file exists and no save is running for this
     * index; otherwise a URL load whose listener resizes on completion. An empty URL does nothing
     * at all.
     */
    private void setImageView(final ComicZoomImageView comicView, String strURL, final int index) {
        try {
            if( !TextUtils.isEmpty(strURL) ) {
                ImageLoader imgLoader = ImageLoader.getInstance();
                MemoryCache memoryCache = imgLoader.getMemoryCache();

                // Matches cache entries for this URI at any cached size and takes the first one
                // found.
                List<Bitmap> memCacheBitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(strURL, memoryCache);
                if( memCacheBitmapList.size() > 0 ){//local caching 경우
                    comicView.setImageBitmap(memCacheBitmapList.get(0));
                }else{//local caching 없는 경우
                    // getTasterYn must be non-null here; a null would throw, and the catch below
                    // would swallow it, leaving the placeholder.
                    if( !((ComicViewFileListActivity) context).getTasterYn().equalsIgnoreCase("P")
                            && ((ComicViewFileListActivity) context).isFileExists(index)) {
                        // Equivalent to "no current save entry, or its index differs". For
                        // example, while index 5 is being saved, page 5 loads by URL and page 6 is
                        // decoded by the host.
                        if( FileSaveThread.getInstance().getCurrentFileSaveData() == null ||
                                ( FileSaveThread.getInstance().getCurrentFileSaveData() != null && FileSaveThread.getInstance().getCurrentFileSaveData().getIndex() != index) ) {

                            Bitmap bitmap = ((ComicViewFileListActivity) context).getComicByteBitmap(index, -1);
                            // When the host returns null, the URL load runs without a listener, so
                            // only the immediate resize below applies to it.
                            if( bitmap != null) comicView.setImageBitmap(bitmap);
                            else {
                                if( !TextUtils.isEmpty(strURL) ) imgLoader.displayImage(strURL, comicView, options);
                            }
                        } else {
                            if( !TextUtils.isEmpty(strURL) ) imgLoader.displayImage(strURL, comicView, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Needed because the resize at the end of setImageView sees
                                    // only the placeholder when loading is asynchronous.
                                    resizeImageViewHeight(comicView);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                }
                            });
                        }
                    } else {
                        if( !TextUtils.isEmpty(strURL) ) imgLoader.displayImage(strURL, comicView, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                resizeImageViewHeight(comicView);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    }
                }

                // Runs at once for every source. For synchronous bitmaps this is the only sizing;
                // for async loads it sizes against the placeholder until the callback runs.
                resizeImageViewHeight(comicView);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Portrait uses the full screen width and height. Landscape keeps the aspect ratio at screen
     * width: a 1920-wide screen with an 800x1200 image gives ceil(1920*1200/800) = 2880. The
     * params are changed in place, and the cast needs the view's parent to be a RelativeLayout.
     * Nothing happens when no drawable is set.
     */
    private void resizeImageViewHeight(final ImageView view){
        if(view.getDrawable() != null) {
            Drawable imgDrawable = view.getDrawable();

            LayoutParams params;
            params = (LayoutParams) view.getLayoutParams();
            if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                params.width = StringUtils.getScreenWidth(context);
                params.height = StringUtils.getScreenHeight(context);
            }else{
                params.width = StringUtils.getScreenWidth(context);

                params.height = (int) Math.ceil((float)params.width * imgDrawable.getIntrinsicHeight() / imgDrawable.getIntrinsicWidth());
            }
            view.invalidate();
        }
    }

    @Override
    public void onTapNext() {
        // Navigation is decided by the host activity; this view only relays the tap.
        LogUtil.d("onTapNext()~~~~~~~~~~~~~~~~~~~~~~~");
        ((ComicViewFileListActivity)context).onTapNext();
    }

    @Override
    public void onTapPrev() {
        LogUtil.d("onTapPrev()~~~~~~~~~~~~~~~~~~~~~~~");
        ((ComicViewFileListActivity)context).onTapPrev();
    }

    @Override
    public void onTapMenu() {
        ((ComicViewFileListActivity)context).setTitleBarAndMenuBarAnimation();
    }

    @Override
    public void onTapMagnifier(float scale, float rotation) {
        ((ComicViewFileListActivity)context).onTapMagnifier(scale, rotation);
    }
}
