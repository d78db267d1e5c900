/*
 * Binds one library entry into a list row showing thumbnail, title, writer, subtitle,
 * storage-limit date and on-disk size, switching between a browse mode and an edit mode with a
 * delete checkbox. Callers must use the three-argument bind, which stores the item and handler
 * read by the row click and rewires the checkbox and thumbnail listeners each time. In browse mode
 * a thumbnail tap can hand a detail-page URL back to the hosting activity; in edit mode a row tap
 * toggles the checkbox, which writes the delete flag into the item.
 */
package com.elrotec.android.zzangcomic.adapter.recycleview.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.MyLibraryActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prilatia.master.BuildConfig;

import java.io.File;

public class MyLibraryViewHolder extends BaseViewHolder<MyLibraryData> implements View.OnClickListener{

    private Handler callBackHandler;

    private View itemView;
    private MyLibraryData item;

    private CheckBox rowChekboxDel;
    private ImageView imgThumnail;
    private RelativeLayout layoutFreeVoiume;
    private TextView textFreeVolume;
    private TextView rowTextTitle;
    private TextView rowTextWriter;
    private TextView rowTextSubtitle;
    private TextView rowTextDate;
    private TextView rowTextFilesize;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Same inflation as the grid holder but with the list row layout: not attached to the parent,
     * width matching it, height wrapping content.
     */
    public static MyLibraryViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_library, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyLibraryViewHolder(view);
    }

    public MyLibraryViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        rowChekboxDel = (CheckBox) itemView.findViewById(R.id.row_chekbox_del);
        imgThumnail = (ImageView) itemView.findViewById(R.id.img_thumnail);
        layoutFreeVoiume = (RelativeLayout) itemView.findViewById(R.id.layout_free_voiume);
        textFreeVolume = (TextView) itemView.findViewById(R.id.text_free_volume);
        rowTextTitle = (TextView) itemView.findViewById(R.id.row_text_title);
        rowTextWriter = (TextView) itemView.findViewById(R.id.row_text_writer);
        rowTextSubtitle = (TextView) itemView.findViewById(R.id.row_text_subtitle);
        rowTextDate = (TextView) itemView.findViewById(R.id.row_text_date);
        rowTextFilesize = (TextView) itemView.findViewById(R.id.row_text_filesize);
        itemView.setOnClickListener(this);

        // Shares the singleton setup with the grid holder; whichever holder is constructed first
        // decides the loader configuration.
        if (!ImageLoader.getInstance().isInited()) {  //이미지 캐시 사용 관련 코드
            // 이미지 로딩 처리관련 초기화
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(itemView.getContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(config);
        }

        // display task 틀 생성 이미지 로딩에 관한 옵션을 설정
        imageLoader = ImageLoader.getInstance();
        // Per-holder options, using the mystudy_thumnail102 drawable for loading and empty URIs.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mystudy_thumnail102).showImageForEmptyUri(R.drawable.mystudy_thumnail102)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public void onBindView(MyLibraryData item) {
        //not use
    }

    /**
     * editMode controls checkbox, date and size visibility and the thumbnail's listener; any
     * exception is caught and logged, so views after the failing step keep what they showed
     * before.
     */
    public void onBindView(MyLibraryData item, final boolean editMode, Handler callBackHandler) {
        try{
            this.item = item;
            this.callBackHandler = callBackHandler;

            // The listener is replaced before setChecked below, so restoring the saved state on a
            // recycled row writes into this bind's item rather than the previous one.
            rowChekboxDel.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    item.setDelChecked(checked);
                }
            });

            // Browse mode: checkbox and size hidden, date shown, and the thumbnail gets its own
            // click listener for the detail-page dialog.
            if(!editMode){
                rowChekboxDel.setVisibility(View.GONE);
                rowTextDate.setVisibility(View.VISIBLE);

                imgThumnail.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The dialog is offered only when the activity's intro response exists and
                        // its review flag equals "N" in any case; otherwise the tap does nothing.
                        // The context is cast to MyLibraryActivity outside the bind's try block,
                        // so the row must live in that activity.
                        if(((MyLibraryActivity) itemView.getContext()).getIntroResMessage() != null &&
                            !TextUtils.isEmpty(((MyLibraryActivity) itemView.getContext()).getIntroResMessage().getReview()) &&
                            ((MyLibraryActivity) itemView.getContext()).getIntroResMessage().getReview().equalsIgnoreCase("N")){

                            // Any network state other than UNKNOWN counts as reachable and offers
                            // the move; UNKNOWN shows a failure dialog with a single OK button.
                            if(AndroidUtil.getNetworkState(itemView.getContext()) != NetworkInfo.State.UNKNOWN){
                                AlertDialog.Builder alert = new AlertDialog.Builder(itemView.getContext());
                                // Both dialogs use AndroidUtil's custom title view when it returns
                                // one and fall back to the default title string on null.
                                TextView titleView = AndroidUtil.getAlertTitleView(itemView.getContext(), null);
                                if (titleView != null) {
                                    alert.setCustomTitle(titleView);
                                } else {
                                    alert.setTitle(itemView.getContext().getString(R.string.dialog_default_title_text));
                                }
                                alert.setMessage(itemView.getContext().getString(R.string.dialog_deatil_page_move)).setCancelable(false).setPositiveButton(itemView.getContext().getString(R.string.label_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Type 0 fills the toon detail URL format with cidx,
                                                // other types the novel one; the URL returns under
                                                // INTENT_GO_URL with RESULT_OK and the activity
                                                // finishes, leaving navigation to its caller.
                                                if(item.getType() == 0){
                                                    String url = String.format(itemView.getContext().getString(R.string.url_detail_toon_view), String.valueOf(item.getCidx()));
                                                    Intent intent = new Intent();
                                                    intent.putExtra("INTENT_GO_URL", url);
                                                    ((MyLibraryActivity) itemView.getContext()).setResult(Activity.RESULT_OK, intent);
                                                    ((MyLibraryActivity) itemView.getContext()).finish();

                                                }else{
                                                    String url = String.format(itemView.getContext().getString(R.string.url_detail_novel_view), String.valueOf(item.getCidx()));
                                                    Intent intent = new Intent();
                                                    intent.putExtra("INTENT_GO_URL", url);
                                                    ((MyLibraryActivity) itemView.getContext()).setResult(Activity.RESULT_OK, intent);
                                                    ((MyLibraryActivity) itemView.getContext()).finish();
                                                }

                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(itemView.getContext().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });

                                alert.create();
                                alert.show();
                            }else{
                                AlertDialog.Builder alert = new AlertDialog.Builder(itemView.getContext());
                                TextView titleView = AndroidUtil.getAlertTitleView(itemView.getContext(), null);
                                if (titleView != null) {
                                    alert.setCustomTitle(titleView);
                                } else {
                                    alert.setTitle(itemView.getContext().getString(R.string.dialog_default_title_text));
                                }
                                alert.setMessage(itemView.getContext().getString(R.string.dialog_network_fail)).setCancelable(false).setPositiveButton(itemView.getContext().getString(R.string.label_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });

                                alert.create();
                                alert.show();
                            }
                        }
                    }
                });

                rowTextFilesize.setVisibility(View.GONE);

            }else{
                // Edit mode: the checkbox shows the item's saved delete flag, the date hides, the
                // size shows, and the thumbnail loses its detail listener.
                rowChekboxDel.setVisibility(View.VISIBLE);
                rowChekboxDel.setChecked(item.isDelChecked());
                rowTextDate.setVisibility(View.GONE);
                imgThumnail.setOnClickListener(null);

                rowTextFilesize.setVisibility(View.VISIBLE);
            }

            // Thumbnail priority: the volume image, only when set and the magazine flag equals "N"
            // in any case, then the thumbnail URL, then the placeholder; a null or other flag
            // skips the volume image.
            if(!TextUtils.isEmpty(item.getVolumeImg()) && !TextUtils.isEmpty(item.getMagazineYn()) && item.getMagazineYn().equalsIgnoreCase("N")) {
                imageLoader.displayImage(item.getVolumeImg(), imgThumnail, options);
            }else if(!TextUtils.isEmpty(item.getThumbnailUrl())) {
                imageLoader.displayImage(item.getThumbnailUrl(), imgThumnail, options);
            }else {
                imgThumnail.setImageResource(R.drawable.mystudy_thumnail102);
            }

            // Null or empty titles skip setText, so the row keeps the title text it already had;
            // the subtitle below follows the same rule.
            if(item.getTitle() != null && !item.getTitle().equals(""))
                rowTextTitle.setText(item.getTitle());

            if(item.getTitleSub() != null && !item.getTitleSub().equals("")){
                // Type 0 shows the subtitle alone; other types prefix it with the volume number by
                // plain concatenation, with no separator.
                if(item.getType() == 0)
                    rowTextSubtitle.setText(item.getTitleSub());
                else
                    rowTextSubtitle.setText(item.getVolumeNum() + item.getTitleSub());
            }

            // Stays "0 MB" when the expected folder or file is missing.
            String fileSizeValue = "0 MB";
            String rootPath;
            // The root must match where downloads were stored: the app's private files directory
            // in internal mode, external storage otherwise.
            if(ZzangApp.isInternalStorageMode())
                rootPath = itemView.getContext().getFilesDir().getAbsolutePath();
            else
                rootPath = Environment.getExternalStorageDirectory().getPath();

            if(item.getType() == 0)     //만화인 경우
            {
                // Comics are sized as a folder, root/file folder/cidx/volumeNum, summed by
                // FileUtil.folderSize; 5,242,880 bytes / 1024 / 1024 = 5.0, shown as "5.0 MB".
                String localPath = rootPath + "/" +  ZzangApp.getFileFolder(itemView.getContext()) + "/" + item.getCidx() + "/" + item.getVolumeNum();
                File dirTemp = new File(localPath);
                if(dirTemp.exists()) {
                    fileSizeValue = String.format("%.1f", ((float) (FileUtil.folderSize(dirTemp))) / 1024 / 1024) + " MB";
                }

            }else{  //소설인 경우
                String localPath;
                // Epub files use the extension from the epub_file_format resource rather than the
                // stored format text; a row without a format (a recommendation) is not one.
                if("epub".equalsIgnoreCase(item.getFileFormat())){
                    localPath = rootPath + "/" +  ZzangApp.getFileFolder(itemView.getContext()) + "/" + item.getCidx() + "/" + item.getFileName() + "." + itemView.getContext().getString(R.string.epub_file_format);
                }else{
                    localPath = rootPath + "/" +  ZzangApp.getFileFolder(itemView.getContext()) + "/" + item.getCidx() + "/" + item.getFileName() + "." + item.getFileFormat();
                }

                // Novels are a single file; a 1,572,864-byte file gives 1.5 and shows "1.5 MB",
                // with %.1f keeping one rounded decimal.
                File fileTmp = new File(localPath);
                if(fileTmp.exists()) {
                    fileSizeValue = String.format("%.1f", ((float)fileTmp.length())/1024/1024) + " MB";
                }
            }

            rowTextFilesize.setText(fileSizeValue);

            // Comics with an illustrator name show both names split by " / "; everything else
            // shows only the writer name.
            if(item.getType() == 0 && !TextUtils.isEmpty(item.getWriterImg()))
                rowTextWriter.setText(item.getWriterDoc() + " / " + item.getWriterImg());
            else
                rowTextWriter.setText(item.getWriterDoc());

            if(item.getDownloadAppDate() != null && !item.getDownloadAppDate().equals("")){
                try {
                    // The stored date is compared with a fixed date string through
                    // StringUtils.diffOfDate; zero or less shows the no-limit label, anything
                    // greater shows the stored date after the storage-period label. A parse
                    // failure prints the trace and leaves the date text unchanged.
                    long diffDay = StringUtils.diffOfDate(item.getDownloadAppDate(), "2200-01-01 00:00:00");
                    if (diffDay <= 0) {
                        rowTextDate.setText("보관기한 제한없음");
                    } else {
                        rowTextDate.setText("보관기한 " + item.getDownloadAppDate());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            LogUtil.d("item.getRecommend() = " + item.getRecommend());

            // Runs last so it overrides the subtitle and date set above for recommended entries:
            // the subtitle becomes the saved-content count, then cont_type, then the free label,
            // so a count of 3 gives "3" followed by the type and " 무료".
            if(item.getRecommend()){    //무료보기 작품이 설정 되는 있는 경우..
                rowTextDate.setVisibility(View.GONE);
                rowTextSubtitle.setText(item.getTotalCountDBSaveContents() + item.getCont_type() + " 무료");
            }

        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());

            // Recommended entries only post what=1001 with the item when a handler is set; the
            // return skips edit and viewer handling.
            if(item != null){

                if(item.getRecommend()){
                    if(callBackHandler != null) {
                        Message msg = callBackHandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = item;
                        callBackHandler.sendMessage(msg);
                    }

                    return;

                }else{
                    // A visible checkbox means edit mode, so the tap toggles it and the listener
                    // set in bind stores the new flag in the item; otherwise the viewer opens for
                    // the item.
                    if(rowChekboxDel.getVisibility() == View.VISIBLE){
                        rowChekboxDel.setChecked(!rowChekboxDel.isChecked());
                    }else
                        CommonUtil.showComicNovelViewer(itemView.getContext(), item);
                }
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

}
