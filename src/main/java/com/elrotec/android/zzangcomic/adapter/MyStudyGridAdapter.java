/*
 * Binds MyLibraryData items into grid cells that show a cover image, an icon title and the book
 * title, using the same ImageLoader singleton guard and settings as ListLibraryAdapter. Each bind
 * picks a background color for the free-volume layout and a click action, depending on whether the
 * item is recommended. Recommended items post message 1001 with the item to the callback Handler.
 * Owned items open the viewer directly when they hold fewer than two saved contents; otherwise
 * they post message 1002 with the item.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

/**
 * 마이서재 그리드뷰 표시용 어댑터
 * 
 */

public class MyStudyGridAdapter extends ArrayAdapter<MyLibraryData>{
	private final static String TAG = MyStudyGridAdapter.class.getSimpleName();
	
	private final static int viewResourceId = R.layout.row_grid_mystudy;
	
	private LayoutInflater inflater;
	/**
	 * Read by getView and getCount; it starts as the same reference given to the superclass.
	 */
	private ArrayList<MyLibraryData> arrayMyLibraryData;
	
	private Context context;
	/**
	 * While it is null, clicks that would post a message do nothing.
	 */
	private Handler callBackHandler;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Cached in the cell's tag so a recycled cell skips the view lookups.
	 */
	private static class ViewHolder {
		private ImageView imgThumnail;
		private RelativeLayout layoutFreeVolume;
		private TextView textFreeVolume;
		private TextView textBookTitle;
	}
	
	/**
	 * 생성자
	 * 
	 * @param context
	 * @param arrayMyLibraryData
	 */
	public MyStudyGridAdapter(Context context, ArrayList<MyLibraryData> arrayMyLibraryData) {
		super(context, viewResourceId, arrayMyLibraryData);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.arrayMyLibraryData = arrayMyLibraryData;
		
		// Only the first adapter constructed configures the shared singleton; later ones reuse
		// that configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2) 					// 이미지 로딩 스레드 우선순위
			.denyCacheImageMultipleSizesInMemory() 						// 한 이미지의 여러 해상도를 메모리에 캐싱하지 않는다.
			.discCacheFileNameGenerator(new Md5FileNameGenerator())		// 파일 이름을 만들기 위한 인터페이스
			.tasksProcessingOrder(QueueProcessingType.LIFO)				// LIFO(Last In First Out)로 설정
			.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
		
		imageLoader = ImageLoader.getInstance();
		// Same loading and caching setup as the list adapter, but with the larger placeholder
		// drawable.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mystudy_thumnail120) 		// resource or drawable, 로딩 중일 때 보이는 이미지를 지정
				.showImageForEmptyUri(R.drawable.mystudy_thumnail120)	// 빈 이미지가 있을 때 대신 보이는 이미지를 지정
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)		// 이미지 크기를 조정하는 타입
				.bitmapConfig(Bitmap.Config.RGB_565) 						// 픽셀당 등급 default: ARGB_8888
				.cacheInMemory(true) 										// 메모리 캐시를 활성화
				.cacheOnDisk(true) 											// 디스크 캐시를 활성화
				.considerExifParams(true) 									// JPEG 이미지 정보를 조정
				.build();
	}

	@Override
	public int getCount() {
		// The count comes from arrayMyLibraryData, the same list that getView reads.
		return arrayMyLibraryData.size();
	}

	@Override
	public long getItemId(int i) {
		// ArrayAdapter returns the position itself as the id.
		return super.getItemId(i);
	}

	/**
	 * Returns the live list reference rather than a copy.
	 */
	public ArrayList<MyLibraryData> getArrayMyLibraryData() {
		return arrayMyLibraryData;
	}

	public void setArrayMyLibraryData(ArrayList<MyLibraryData> arrayMyLibraryData) {
		// This changes the list read by both getView and getCount.
		this.arrayMyLibraryData = arrayMyLibraryData;
	}

	public Handler getCallBackHandler() {
		return callBackHandler;
	}

	public void setCallBackHandler(Handler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder viewHolder;
		
		// The item is fetched before the cell is inflated or recycled, so position must be valid
		// for arrayMyLibraryData.
		final MyLibraryData data = arrayMyLibraryData.get(position);
		
		// A null convertView means a new cell is inflated; otherwise the holder comes back from
		// the tag.
		if (row == null) {
			viewHolder = new ViewHolder();
			
			row = inflater.inflate(R.layout.row_grid_mystudy, null);
			viewHolder.imgThumnail = (ImageView) row.findViewById(R.id.img_thumnail);
			viewHolder.layoutFreeVolume = (RelativeLayout) row.findViewById(R.id.layout_free_volume);
			viewHolder.textFreeVolume = (TextView) row.findViewById(R.id.text_free_volume);
			viewHolder.textBookTitle = (TextView) row.findViewById(R.id.text_book_title);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		// The background and the click listener are set on every bind, because a recycled cell may
		// carry the other kind of item's settings.
		if (data.getRecommend()) { // 추천 아이템
			viewHolder.layoutFreeVolume.setBackgroundColor(Color.parseColor("#aa298f3c"));
			
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (callBackHandler != null) {
						Message message = callBackHandler.obtainMessage();
						message.what = 1001;
						message.obj = data;
						callBackHandler.sendMessage(message);
					}
				}
			});
		} else {
			viewHolder.layoutFreeVolume.setBackgroundColor(Color.parseColor("#aa000000"));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 클릭시 1)	보유권 권수가 1권 이면 컨텐츠 뷰어 로 조회
	                //      2)  보유권이 2권 이상인 경우 핸들러로 전달
					if (data.getTotalCountDBSaveContents() < 2) {
						CommonUtil.showComicNovelViewer(context, data);
					} else {
						if (callBackHandler != null) {
							Message message = callBackHandler.obtainMessage();
							message.what = 1002;
							message.obj = data;
							callBackHandler.sendMessage(message);
						}
					}
				}
			});
		}
		
		try {
			// Image errors are logged but do not stop the text binding below; an empty URL shows
			// the placeholder drawable.
			if (!TextUtils.isEmpty(data.getThumbnailUrl())) {
				imageLoader.displayImage(data.getThumbnailUrl(), viewHolder.imgThumnail, options);
			} else {
				viewHolder.imgThumnail.setImageResource(R.drawable.mystudy_thumnail120);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		// Both texts are set unconditionally, so a recycled cell never keeps the previous item's
		// labels.
		viewHolder.textFreeVolume.setText(data.getIcon_title());
		viewHolder.textBookTitle.setText(data.getTitle());
		
		return row;
	}
	
}
