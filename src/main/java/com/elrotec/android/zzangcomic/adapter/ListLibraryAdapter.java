/*
 * Builds each row of the my-library list from a MyLibraryData item and switches between a normal
 * layout and a delete layout using the isDeleteMod flag. getView reuses rows through ViewHolder
 * tags, loads cover images through the shared ImageLoader singleton, shows the on-disk size of
 * downloaded content and wires the click handlers. Owned items open the viewer through CommonUtil.
 * In delete mode they instead toggle a checkbox whose listener writes back into the item's
 * delChecked flag. Recommended items post message 1001 with the item to the callback Handler, and
 * a thumbnail tap outside delete mode can finish the hosting MyLibraryActivity with a detail-page
 * URL as its result.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;

/**
 * 마이서재 에 사용되는 어댑터
 */
public class ListLibraryAdapter extends ArrayAdapter<MyLibraryData> {
	private final static String TAG = ListLibraryAdapter.class.getSimpleName();

	/**
	 * Row layout passed to the superclass and inflated in getView.
	 */
	private final static int viewResourceId = R.layout.row_list_library;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * List read by getView and getCount; it starts as the same reference given to the superclass.
	 */
	private ArrayList<MyLibraryData> myLibraryLists;
	
	/**
	 * Read on every getView call, so a change made through setDeleteMod reaches only rows bound
	 * after it.
	 */
	private boolean isDeleteMod = false;								// 마이서재 삭제 모드 선택한 경우
	/**
	 * Receives message 1001 with the clicked recommended item; while it is null, those clicks do
	 * nothing.
	 */
	private Handler callBackHandler;
	
	private ImageLoader imageLoader;
	/**
	 * One option set shared by every row, so all cells get the same placeholder, downsampling and
	 * caching behavior.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Holds the row's child views in the row tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public CheckBox rowChekboxDel;
		public ImageView imgThumnail;
		public RelativeLayout layoutFreeVoiume;
		public TextView textFreeVolume;
		public TextView rowTextTitle;
		public TextView rowTextWriter;
		public TextView rowTextSubtitle;
		public TextView rowTextDate;
		public TextView rowTextFilesize;
	}

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param myLibraryLists
	 */
	public ListLibraryAdapter(Context context, ArrayList<MyLibraryData> myLibraryLists) {
		// The superclass gets the same list reference that is stored in myLibraryLists below.
		super(context, viewResourceId, myLibraryLists);

		this.context = context;
		this.myLibraryLists = myLibraryLists;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// ImageLoader is a process-wide singleton, so only the first adapter constructed applies
		// its configuration. MyStudyGridAdapter uses the same guard and settings. With LIFO order,
		// the most recently queued image tasks run first.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
					// 한 이미지의 여러 해상도를 메모리에 캐싱하지 않는다.
					.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mystudy_thumnail102) 				// resource or drawable, 로딩 중일 때 보이는 이미지를 지정
				.showImageForEmptyUri(R.drawable.mystudy_thumnail102) 		// 빈 이미지가 있을 때 대신 보이는 이미지를 지정
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565) // default: ARGB_8888
				.cacheInMemory(true) // 메모리 캐시를 활성화
				.cacheOnDisk(true) // 디스크 캐시를 활성화
                .considerExifParams(true) // JPEG 이미지 정보를 조정
                .build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder viewHolder;

		// A new row gets a fresh ViewHolder stored as its tag; a recycled convertView reuses the
		// holder from its tag.
		if ((row == null)) {
			row = inflater.inflate(viewResourceId, null);
			viewHolder = new ViewHolder();

			try {
				viewHolder.rowChekboxDel = (CheckBox) row.findViewById(R.id.row_chekbox_del);
				viewHolder.imgThumnail = (ImageView) row.findViewById(R.id.img_thumnail);
				viewHolder.layoutFreeVoiume = (RelativeLayout) row.findViewById(R.id.layout_free_voiume);
				viewHolder.textFreeVolume = (TextView) row.findViewById(R.id.text_free_volume);
				viewHolder.rowTextTitle = (TextView) row.findViewById(R.id.row_text_title);
				viewHolder.rowTextWriter = (TextView) row.findViewById(R.id.row_text_writer);
				viewHolder.rowTextSubtitle = (TextView) row.findViewById(R.id.row_text_subtitle);
				viewHolder.rowTextDate = (TextView) row.findViewById(R.id.row_text_date);
				viewHolder.rowTextFilesize = (TextView) row.findViewById(R.id.row_text_filesize);

				row.setTag(viewHolder);
			} catch (Exception e) {
				
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// Every binding step below runs inside this try, so an exception is logged and the row
			// is returned with whatever was set before it.
			final MyLibraryData myLibraryData = myLibraryLists.get(position);

			// The listener is rebound to the current item before setChecked runs in delete mode.
			// In the other order, checking a recycled row would fire the previous item's listener
			// and write that item's delChecked flag.
			viewHolder.rowChekboxDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					myLibraryData.setDelChecked(isChecked);
				}
			});
			
			if (!isDeleteMod) { // 마이서재 삭제 모드가 아닌경우 
				viewHolder.rowChekboxDel.setVisibility(View.GONE);
				viewHolder.rowTextDate.setVisibility(View.VISIBLE);
				
				// 이미지 클릭한 경우 상세화면으로 이동
				viewHolder.imgThumnail.setOnClickListener(new View.OnClickListener() {
					// The click acts only when the activity's intro response has review "N",
					// ignoring case; otherwise the tap does nothing. context is cast to
					// MyLibraryActivity, so this adapter must be built with that activity.
					@Override
					public void onClick(View v) {
						// 리뷰 값이 "N"인 경우에만 상세화면 이동
						if (((MyLibraryActivity)context).getIntroResMessage() != null && 
								!TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview()) &&
										((MyLibraryActivity)context).getIntroResMessage().getReview().equalsIgnoreCase("N")) {
							// 네트워크 연결 메시지 처리
							if (AndroidUtil.getNetworkState(context) == NetworkInfo.State.UNKNOWN) { // 네트워크 연결이 안된경우
								// When the network state is UNKNOWN, only a non-cancelable notice
								// is shown, and the handler returns before the confirm dialog.
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								
								// Uses the custom title view when AndroidUtil returns one, else
								// the default title string.
								TextView alertTitleText = AndroidUtil.getAlertTitleView(context, null);
								if (alertTitleText != null) {
									builder.setCustomTitle(alertTitleText);
								} else {
									builder.setTitle(context.getString(R.string.dialog_default_title_text));
								}
								
								builder.setMessage(context.getString(R.string.dialog_network_fail)).setCancelable(false).setPositiveButton(context.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								builder.create();
								builder.show();
								return;
							}
							// The confirm dialog appears only when the network check passed.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							
							TextView alertTitleText = AndroidUtil.getAlertTitleView(context, null);
							if (alertTitleText != null) {
								builder.setCustomTitle(alertTitleText);
							} else {
								builder.setTitle(context.getString(R.string.dialog_default_title_text));
							}
							
							builder.setMessage(context.getString(R.string.dialog_deatil_page_move)).setCancelable(false)
									.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Type 0 uses the comic detail URL format and any
											// other type uses the novel one. Both fill the format
											// with cidx, so cidx 42 inserts "42", and return the
											// URL as INTENT_GO_URL with RESULT_OK before finishing
											// the activity.
											if (myLibraryData.getType() == 0) { // 만화 상세화면 
												String gotoUrl = String.format(context.getString(R.string.url_detail_toon_view), String.valueOf(myLibraryData.getCidx()));
												Intent intent = new Intent();
												intent.putExtra("INTENT_GO_URL", gotoUrl);
												((MyLibraryActivity)context).setResult(MyLibraryActivity.RESULT_OK, intent);
												((MyLibraryActivity)context).finish();
											} else {											// 소설 상세화면 
												String gotoUrl = String.format(context.getString(R.string.url_detail_novel_view), String.valueOf(myLibraryData.getCidx()));
												Intent intent = new Intent();
												intent.putExtra("INTENT_GO_URL", gotoUrl);
												((MyLibraryActivity)context).setResult(MyLibraryActivity.RESULT_OK, intent);
												((MyLibraryActivity)context).finish();
											}
											dialog.dismiss();
										}
									}).setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.create();
							builder.show();
						}
					}
				});
				
				// Outside delete mode the date is shown and the file size hidden; delete mode
				// reverses both.
				viewHolder.rowTextFilesize.setVisibility(View.GONE);
			} else {								// 마이서재 삭제 모드 경우
				viewHolder.rowChekboxDel.setVisibility(View.VISIBLE);
				// The checkbox state is restored from the item, so a recycled row shows this
				// item's selection rather than the previous one's.
				viewHolder.rowChekboxDel.setChecked(myLibraryData.isDelChecked());
				viewHolder.rowTextDate.setVisibility(View.GONE);
				// Clearing the listener keeps thumbnail taps in delete mode from opening the
				// detail dialog.
				viewHolder.imgThumnail.setOnClickListener(null);
				viewHolder.rowTextFilesize.setVisibility(View.VISIBLE);
			}
			
			// The volume image is used only when it is non-empty and magazineYn is "N", ignoring
			// case. Otherwise the thumbnail URL is used, and when that is empty too, the
			// placeholder drawable is shown.
			if (!TextUtils.isEmpty(myLibraryData.getVolumeImg()) && 
					!TextUtils.isEmpty(myLibraryData.getMagazineYn()) && 
					myLibraryData.getMagazineYn().equalsIgnoreCase("N")) { 			// 잡지가 아닌 경우 권 이미지 표시
				imageLoader.displayImage(myLibraryData.getVolumeImg(), viewHolder.imgThumnail, options);
			} else {
				if (!TextUtils.isEmpty(myLibraryData.getThumbnailUrl())) {
					imageLoader.displayImage(myLibraryData.getThumbnailUrl(), viewHolder.imgThumnail, options);
				} else {
					viewHolder.imgThumnail.setImageResource(R.drawable.mystudy_thumnail102);
				}
			}

			if (myLibraryData.getTitle() != null && !myLibraryData.getTitle().equals("")) { 
				viewHolder.rowTextTitle.setText(myLibraryData.getTitle());
			}

			if (myLibraryData.getTitleSub() != null && !myLibraryData.getTitleSub().equals("")) { 
				// Type 0 shows titleSub as is; other types put volumeNum in front, so volume 3
				// with titleSub "abc" shows "3abc".
				if (myLibraryData.getType() == 0) { // 만화인 경우
					viewHolder.rowTextSubtitle.setText(myLibraryData.getTitleSub());
				} else {
					viewHolder.rowTextSubtitle.setText(myLibraryData.getVolumeNum() + myLibraryData.getTitleSub());
				}
			}
			
			//////////////////////////////////////////////////////////////////
			// 다운로드된 화 체크 용량 표시
			String externalPath = "";
			// Internal storage mode reads from the app files directory; otherwise it reads from
			// the external storage root.
			if (ZzangApp.isInternalStorageMode()) {
				externalPath = context.getFilesDir().getAbsolutePath();
			} else { // SDCard, USB Memory
				externalPath = Environment.getExternalStorageDirectory().getPath();
			}
			
			File file;
			long filesize;
			// Shown unchanged when the folder or file does not exist.
			String myLibraryFileSizeText = "0 MB";
			if (myLibraryData.getType() == 0) {
				// Comics are measured as a whole volume folder, for example cidx 12 and volume 3
				// give externalPath/folder/12/3, summed by FileUtil.folderSize.
				String downFolder = externalPath + "/" + ZzangApp.getFileFolder(context) + "/" + myLibraryData.getCidx() + "/" + myLibraryData.getVolumeNum();
				file = new File(downFolder);
				if (file.exists()) {
					filesize = FileUtil.folderSize(file);
					// Bytes are divided by 1024 twice and shown with one decimal, so 5,242,880
					// bytes becomes "5.0 MB". String.format uses the default locale for the
					// decimal separator.
					myLibraryFileSizeText = String.format("%.1f", (filesize / 1024F) / 1024F) + " MB";
				}
			} else {
				String downFile;
				// For epub, the extension comes from a string resource instead of getFileFormat;
				// other formats use getFileFormat directly.
				if (myLibraryData.getFileFormat().equalsIgnoreCase("epub")) {
					downFile = externalPath + "/" + ZzangApp.getFileFolder(context) + "/" + myLibraryData.getCidx() + "/" + myLibraryData.getFileName() + "." + context.getString(R.string.epub_file_format);
				} else {
					downFile = externalPath + "/" + ZzangApp.getFileFolder(context) + "/" + myLibraryData.getCidx() + "/"	+ myLibraryData.getFileName() + "." + myLibraryData.getFileFormat();
				}
				file = new File(downFile);
				if (file.exists()) {
					// Non-comic content is a single file, so its length is used directly.
					filesize = file.length();
					myLibraryFileSizeText = String.format("%.1f", (filesize / 1024F) / 1024F) + " MB";
				}
			}
			
			viewHolder.rowTextFilesize.setText(myLibraryFileSizeText);
			
			//////////////////////////////////////////////////////////////////
			
			if (myLibraryData.getType() == 0 && !TextUtils.isEmpty(myLibraryData.getWriterImg())) { // 만화인 경우
				// Comics with a non-empty writerImg show writerDoc and writerImg joined by a
				// slash; every other case shows writerDoc alone.
				viewHolder.rowTextWriter.setText(myLibraryData.getWriterDoc() + " / " + myLibraryData.getWriterImg());
			} else {
				viewHolder.rowTextWriter.setText(myLibraryData.getWriterDoc());
			}

			if (myLibraryData.getDownloadAppDate() != null && !myLibraryData.getDownloadAppDate().equals("")) {
				try {
					// When StringUtils.diffOfDate against the fixed literal returns zero or less,
					// the fixed no-limit label is shown; otherwise the stored date follows the
					// label prefix. A parse failure is printed and leaves the date text unchanged.
					if (StringUtils.diffOfDate(myLibraryData.getDownloadAppDate(), "2200-01-01 00:00:00") <= 0) { // 기간제한 없이 보유
						viewHolder.rowTextDate.setText("보관기한 제한없음");
					} else {
						viewHolder.rowTextDate.setText("보관기한 " + myLibraryData.getDownloadAppDate());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			LogUtil.d("myLibraryData.getRecommend() = " + myLibraryData.getRecommend());
			// The row click listener is replaced on every bind, because the row may have been
			// recycled from another item.
			if (!myLibraryData.getRecommend()) { // 보유 컨텐츠
				// 클릭시 컨텐츠 뷰어를 통해 만화 read
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 삭제버튼이 보일경우 
						if (viewHolder.rowChekboxDel.getVisibility() == View.VISIBLE) {
							// In delete mode a row tap flips the checkbox, and the checkbox
							// listener set above updates delChecked.
							viewHolder.rowChekboxDel.setChecked(viewHolder.rowChekboxDel.isChecked() ? false : true);
							return;
						}
						
						CommonUtil.showComicNovelViewer(context, myLibraryData);
					}
				});
			} else { // 추천 아이템
				// Recommended rows hide the date and overwrite the subtitle with the saved-content
				// count, the content type and a fixed suffix.
				viewHolder.rowTextDate.setVisibility(View.GONE);
				viewHolder.rowTextSubtitle.setText(myLibraryData.getTotalCountDBSaveContents() + myLibraryData.getCont_type() + " 무료");
				
				// 클릭시 핸들러로 해당 아이템 전달
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callBackHandler != null) {
							// obtainMessage takes a Message from the handler's pool; the item
							// travels in obj for the receiver to cast.
							Message message = callBackHandler.obtainMessage();
							message.what = 1001;
							message.obj = myLibraryData;
							callBackHandler.sendMessage(message);
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return row;
	}

	/**
	 * Returns the live list reference, so callers see the delChecked changes the checkboxes make.
	 */
	public ArrayList<MyLibraryData> getMyLibraryLists() {
		return myLibraryLists;
	}

	@Override
	public int getCount() {
		// Counts myLibraryLists rather than the superclass list, so the count matches what getView
		// reads after setMyLibraryLists.
		return myLibraryLists.size();
	}

	public void setMyLibraryLists(ArrayList<MyLibraryData> myLibraryLists) {
		// This replaces the list read by getView and getCount; the superclass keeps the original list.
		this.myLibraryLists = myLibraryLists;
	}

	public boolean isDeleteMod() {
		return isDeleteMod;
	}

	/**
	 * Rows take the new mode only when getView runs again for them, for example after
	 * notifyDataSetChanged.
	 */
	public void setDeleteMod(boolean isDeleteMod) {
		this.isDeleteMod = isDeleteMod;
	}

	public Handler getCallBackHandler() {
		return callBackHandler;
	}

	/**
	 * Only recommended-item clicks use this handler.
	 */
	public void setCallBackHandler(Handler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}
	
}
