/*
 * Supplies list rows that each show one comic page image from a URL list. getView picks the image
 * source: first a bitmap already in the image loader's memory cache, then a byte-cached bitmap
 * held by the hosting activity when the page file exists locally, and otherwise a load through the
 * image loader. The URL list is shared with the superclass and refilled through setImgUrlList.
 * Each shown image is sized by resizeImageViewHeight, and taps on it are forwarded to the hosting
 * activity, which every cast here assumes is a ComicViewFileListActivity.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.ui.view.ComicZoomImageView;
import com.elrotec.android.zzangcomic.util.FileSaveThread;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicImageAdapter extends ArrayAdapter<String> implements ComicZoomImageView.OnComicZoomImageViewListener {
    private static final String TAG = ComicImageAdapter.class.getSimpleName();

    // Resource Id for the View of the Even Row
    private static final int viewResourceId = R.layout.row_view_comic;

    // ImageLoader
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;
    private LayoutInflater inflater;

    // URL 리스트
    private ArrayList<String> imgUrlList;

    // 로컬 파일 경로
    private String localFilePath;

    // 인디비쥬얼뷰어 웹툰형식 유무(true: 웹툰형식 , flase: 웹툰형식 아님)
    private boolean isWebtoon = false;

    // 이전에 표시한 위치
    private int oldIndex = 0;

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        /**
         * Holds the zoomable image so recycled rows skip findViewById; its tap listener is set
         * only once, when the row is first inflated.
         */
        private ComicZoomImageView comicImage;
    }

    /**
     * Create ArrayAdapter.
     */
    public ComicImageAdapter(Context context, ArrayList<String> imgUrlList) {
        // The same list object is kept in imgUrlList; setImgUrlList refills it, so the superclass
        // counts the URLs that getView reads.
        super(context, viewResourceId, imgUrlList);

        this.context = context;
        this.imgUrlList = imgUrlList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loading shows the default image first, decodes without scaling in RGB_565 (two bytes per
        // pixel), honours EXIF orientation and caches in memory and on disk, so a later getView
        // can hit the memory cache check.
        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.default_img).
                imageScaleType(ImageScaleType.NONE).
                bitmapConfig(Bitmap.Config.RGB_565).
                cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Create Views for the ListView.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Create View.
        if (view == null) {
            view = inflater.inflate(viewResourceId, null);

            // Set the ViewHolder to the View's tag.
            viewHolder = new ViewHolder();
            try {
                viewHolder.comicImage = (ComicZoomImageView) view.findViewById(R.id.comic_image);
                viewHolder.comicImage.setOnTapListener(this);

                view.setTag(viewHolder);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            // Recycle the ViewHolder.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Even positions get a yellow background and odd ones red, e.g. position 4 yellow,
        // position 5 red.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.YELLOW);
        } else {
            view.setBackgroundColor(Color.RED);
        }

        // 이미지 URL
        final String imgUrl = imgUrlList.get(position);

        try {
            // 메모리 캐시 먼저 읽는다.
            List<Bitmap> cacheKey = MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, imageLoader.getMemoryCache());
            // A memory-cache hit wins; after showing it, the activity is asked to fill its byte
            // cache for this position, also given the previous position.
            if (cacheKey.size() > 0) {
                // bitmap으로 변환해서 이미지 세팅(byte to cache)
                viewHolder.comicImage.setImageBitmap(cacheKey.get(0));

                // 바이트 캐시 세팅 - 메모리캐시는 존재하나 바이트캐시 없는 경우
                ((ComicViewFileListActivity) context).byteToCache(position, oldIndex);
                
            } else if (!((ComicViewFileListActivity) context).getTasterYn().equalsIgnoreCase("P")                                                                /*전체보기가 아닌 경우*/
                    && ((ComicViewFileListActivity) context).isFileExists(position)                                 /*파일이 존재하는 경우*/
                    && (FileSaveThread.getInstance().getCurrentFileSaveData() == null                               /*파일저장 페이지 정보가 없거나*/
                                || (FileSaveThread.getInstance().getCurrentFileSaveData() != null                   /*파일저장 페이지 정보가 있으나*/
                                    && FileSaveThread.getInstance().getCurrentFileSaveData().getIndex() != position))) { /*파일저장 정보내 페이지와 선택한 페이지가 같지 않은 경우*/
                
                // 바이트 캐시되어있는지 확인
                Bitmap bitmap = ((ComicViewFileListActivity) context).getComicByteBitmap(position, oldIndex);
                // This branch runs only when the taster flag is not P, the page file exists, and
                // the file save thread is not saving this same index; a byte-cached bitmap is
                // shown, else the URL is loaded without a resize callback.
                if (bitmap != null) {
                    // 바이트 캐시에 존재하면 보여준다.
                    viewHolder.comicImage.setImageBitmap(bitmap);
                } else {
                    // 없으면 url에서 받아온다.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageLoader.displayImage(imgUrl, viewHolder.comicImage, options);
                    }
                }

            } else {
                // 디스크에 이미지를 캐시
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Reached for the P flag, a missing page file, or a page the save thread is
                    // saving now; the holder is copied to a final local for the anonymous
                    // listener.
                    final ViewHolder holder = viewHolder;
                    imageLoader.displayImage(imgUrl, viewHolder.comicImage, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String loadedUri, View view, Bitmap loadedImage) {
                            // Runs again once the real bitmap is in place, because the resize
                            // right after displayImage may still see the loading placeholder's
                            // size.
                            resizeImageViewHeight(holder.comicImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                    });
                }
            }

            // Recorded after the source is chosen, so the next getView call passes this position
            // as oldIndex to the activity's byte cache methods.
            oldIndex = position;

            // 이미지 비율 유지한 상태로 사이즈 조절
            resizeImageViewHeight(viewHolder.comicImage);

        } catch (Exception e) {
            // Any failure, including a context that is not the expected activity, is logged and
            // the row is still returned.
            LogUtil.e(e);
        }

        return view;
    }

    /**
     * Returns the live list shared with the superclass, not a copy.
     */
    public ArrayList<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(ArrayList<String> imgUrlList) {
        // The copy comes first because the argument may be the very list this adapter holds;
        // clear() would empty it before addAll could read it.
        ArrayList<String> urls = new ArrayList<String>(imgUrlList);
        clear();
        addAll(urls);
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isWebtoon() {
        return isWebtoon;
    }

    /**
     * Read only by resizeImageViewHeight, where it switches portrait pages from full-screen sizing
     * to width-based sizing.
     */
    public void setWebtoon(boolean isWebtoon) {
        this.isWebtoon = isWebtoon;
    }

    /**
     * Event Listener
     */
    @Override
    public void onTapNext() {
        // Tap callbacks come from ComicZoomImageView, registered in getView, and are passed
        // straight to the activity.
        LogUtil.d(TAG, "onTapNext()");
        ((ComicViewFileListActivity) context).onTapNext();
    }

    @Override
    public void onTapPrev() {
        LogUtil.d(TAG, "onTapPrev()");
        ((ComicViewFileListActivity) context).onTapPrev();
    }

    @Override
    public void onTapMenu() {
        ((ComicViewFileListActivity) context).setTitleBarAndMenuBarAnimation();
    }

    @Override
    public void onTapMagnifier(float x, float y) {
        ((ComicViewFileListActivity) context).onTapMagnifier(x, y);
    }

    /**
     * 이미지 비율 유지한 상태로 사이즈 조절
     */
    private void resizeImageViewHeight(ImageView view) {
        // Nothing is resized until the view has a drawable, whether the placeholder or the loaded
        // bitmap.
        if (view.getDrawable() != null) {
            Drawable d = view.getDrawable();

            // The layout params are changed in place, which requires the image's parent to give it
            // RelativeLayout params.
            RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // 세로 화면이고 웹툰형이 아니면 화면 크기에 맞추고, 그 외에는 화면 너비에 맞춰 비율대로 높이를 정한다.
            if ( (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                 && !isWebtoon()) {

                // Portrait non-webtoon pages fill the whole screen, regardless of the image's own
                // proportions.
                imageLP.width = StringUtils.getScreenWidth(context);
                imageLP.height = StringUtils.getScreenHeight(context);

            } else {
                imageLP.width = StringUtils.getScreenWidth(context);
                // Height keeps the drawable's aspect ratio and is rounded up: a 1080-wide screen
                // and an 800x1200 drawable give 1080*1200/800 = 1620.
                imageLP.height = (int) Math.ceil((float) imageLP.width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            }


            view.invalidate();
        }
    }

}
