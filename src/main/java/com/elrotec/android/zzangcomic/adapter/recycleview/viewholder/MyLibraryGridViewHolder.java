/*
 * Shows one library entry as a grid cell with a thumbnail, a colored label strip and a title, and
 * turns a tap into a viewer launch or a message to the owning screen. Callers must use the
 * two-argument bind, which stores the item and handler that onClick later reads; the one-argument
 * override does nothing.
 */
package com.elrotec.android.zzangcomic.adapter.recycleview.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prilatia.master.BuildConfig;

public class MyLibraryGridViewHolder extends BaseViewHolder<MyLibraryData> implements View.OnClickListener{

    private Handler callBackHandler;

    private View itemView;
    private MyLibraryData item;

    private ImageView imgThumnail;
    private RelativeLayout layoutFreeVolume;
    private TextView textFreeVolume;
    private TextView textBookTitle;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Inflates the grid row against the parent without attaching it, then replaces its layout
     * params so the cell spans the full width and wraps its content height.
     */
    public static MyLibraryGridViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_mystudy, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyLibraryGridViewHolder(view);
    }

    public MyLibraryGridViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        imgThumnail = (ImageView) itemView.findViewById(R.id.img_thumnail);
        layoutFreeVolume = (RelativeLayout) itemView.findViewById(R.id.layout_free_volume);
        textFreeVolume = (TextView) itemView.findViewById(R.id.text_free_volume);
        textBookTitle = (TextView) itemView.findViewById(R.id.text_book_title);

        itemView.setOnClickListener(this);

        // Only the first holder built while the singleton is uninitialized configures it; later
        // holders of either library type reuse that setup, so edits to this config are ignored
        // once another holder has run.
        if (!ImageLoader.getInstance().isInited()) {  //이미지 캐시 사용 관련 코드
            // 이미지 로딩 처리관련 초기화
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(itemView.getContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(config);
        }

        // display task 틀 생성 이미지 로딩에 관한 옵션을 설정
        imageLoader = ImageLoader.getInstance();
        // These options belong to each holder: the mystudy_thumnail120 drawable stands in while
        // loading and for empty URIs, bitmaps decode as RGB_565 with power-of-two down-sampling,
        // and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mystudy_thumnail120).showImageForEmptyUri(R.drawable.mystudy_thumnail120)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public void onBindView(MyLibraryData item) {
        //not use
    }

    /**
     * Real bind entry point; onClick depends on the item and handler stored here, so a cell tapped
     * before any bind takes no action.
     */
    public void onBindView(MyLibraryData item, Handler callBackHandler) {
        try{
            this.item = item;
            this.callBackHandler = callBackHandler;

            // Recommended entries get one ARGB strip color and all others another; both branches
            // set it, so a recycled cell never keeps the previous entry's color.
            if(item.getRecommend()){
                layoutFreeVolume.setBackgroundColor(Color.parseColor("#aa298f3c"));
            }else{
                layoutFreeVolume.setBackgroundColor(Color.parseColor("#aa000000"));
            }

            try{
                // A null or empty URL sets the placeholder directly instead of leaving the
                // recycled cell's old image; loader errors are logged without skipping the text
                // binding below.
                if(!TextUtils.isEmpty(item.getThumbnailUrl()))
                    imageLoader.displayImage(item.getThumbnailUrl(), imgThumnail, options);
                else
                    imgThumnail.setImageResource(R.drawable.mystudy_thumnail120);
            }catch (Exception e){
                LogUtil.e(e);
            }

            textFreeVolume.setText(item.getIcon_title());
            textBookTitle.setText(item.getTitle());

        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());

            if(item != null){

                // Recommended entries go to the handler as what=1001 with the item in obj, and the
                // return prevents any viewer launch; without a handler the tap does nothing.
                if(item.getRecommend()){
                    if(callBackHandler != null) {
                        Message msg = callBackHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = item;
                        callBackHandler.sendMessage(msg);
                    }

                    return;

                }else{
                    // A saved-content count below two, zero included, opens the viewer at once;
                    // otherwise what=1002 carries the item in obj to the handler.
                    if(item.getTotalCountDBSaveContents() < 2){   //볼륨이 1개인 경우 해당 뷰어로 연결...
                        CommonUtil.showComicNovelViewer(itemView.getContext(), item);
                    }else{
                        //Volume List 화면으로 이동
                        if(callBackHandler != null) {
                            Message msg = callBackHandler.obtainMessage();
                            msg.what = 1002;
                            msg.obj = item;
                            callBackHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

}
