/*
 * A full-window dialog that appears at the edge of a comic or novel volume. It shows the title,
 * thumbnail, star rating and review count. It also sets up the rental or purchase choice for the
 * adjacent volume. The host creates it, calls setOnListener, shows it so that onCreate binds the
 * views, and then calls setComicUI or setNovelUI. The bottom button's String tag carries the
 * chosen amount, which is "닫기", "0" or a price. The click handler reads that tag and forwards it
 * through OnDialogEndListener. In the comic flow, onCheckedChanged, updateUIComicTab and
 * updateUIComicBtnNextText share onePrice and allPrice and keep the tag in step with the checked
 * controls.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prilatia.master.BuildConfig;

/**
 * Listens to its own toggles and checkboxes, so that setChecked calls made here also re-enter
 * onCheckedChanged.
 */
public class DialogPreNext extends Dialog implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Non-null only after setComicUI. updateUIComicTab and updateUIComicBtnNextText return early
	 * while it is null, so in the novel flow the checkbox callbacks leave the button text and tag
	 * alone.
	 */
	private ComicResMessage comicResMessage = null;
	private NovelResMessage novelResMessage = null;

	/**
	 * Chooses between the end-of-volume title, which contains the volume number, and the generic
	 * next title. It is read by setComicUI and updateUIComicBtnNextText.
	 */
	private boolean isEndText = false;
	/**
	 * Chooses between the following and preceding volume when picking prices, labels and payment
	 * type. Only setComicUI writes it; setNovelUI uses its own parameter instead.
	 */
	private boolean isNext = true;

	// 타이틀
	private TextView textDialogTitle = null;

	// 후기영역
	private LinearLayout layoutReview = null;
	private ImageView imgStar01 = null;
	private ImageView imgStar02 = null;
	private ImageView imgStar03 = null;
	private ImageView imgStar04 = null;
	private ImageView imgStar05 = null;
	private TextView textGrade = null;
	private TextView textReviewCnt = null;
	private ImageView imgReview = null;

	// 비로그인 사용자 안내
	private TextView textNoUser = null;

	// 썸네일
	private TextView textTitle = null;
	private ImageView imgThumbnail = null;
	private TextView textNextVolume = null;
	/**
	 * Receives every outward action. Each handler checks it for null, except the detail-confirm
	 * and login paths.
	 */
	private OnDialogEndListener listener = null;

	public void setOnListener(OnDialogEndListener listener) {
		this.listener = listener;
	}

	// 대여 구매
	private LinearLayout layoutRentalBuy = null;
	private ToggleButton toggleRental = null;
	private ToggleButton toggleBuy = null;

	private LinearLayout layoutCheckboxCoupon = null;
	private CheckBox checkboxCoupon = null;
	private CheckBox checkboxOne = null;
	private TextView textOnePriceInfo = null;
	private LinearLayout layoutAllPrice = null;
	private CheckBox checkboxAll = null;
	private TextView textAllPriceInfo = null;

	//btn 다음회차보기 이전회차보기.
	private Button btnNext = null;

	/**
	 * Read from the host activity in setComicUI or setNovelUI. The code branches on "N", "P", "U"
	 * and "Y", and any other value falls into the final else branches.
	 */
	private String tasterYn;

	private Context context = null;

	/**
	 * Prices of the current selection. updateUIComicTab or setNovelUI write them, and
	 * updateUIComicBtnNextText copies them into the button tag as decimal strings.
	 */
	private int onePrice = 0;
	private int allPrice = 0;

	/**
	 * Passed as the first argument of onKeyComicPaymentDialogListener. The comic button handler
	 * picks one from the checked toggle and checkbox pair.
	 */
	public final static String PAYMENT_TYPE_ONE_RENTAL = "PAYMENT_TYPE_ONE_RENTAL";
	public final static String PAYMENT_TYPE_ONE_BUY = "PAYMENT_TYPE_ONE_BUY";
	public final static String PAYMENT_TYPE_COUPON_RENTAL = "PAYMENT_TYPE_COUPON_RENTAL";
	public final static String PAYMENT_TYPE_COUPON_BUY = "PAYMENT_TYPE_COUPON_BUY";
	public final static String PAYMENT_TYPE_ALL_RENTAL = "PAYMENT_TYPE_ALL_RENTAL";
	public final static String PAYMENT_TYPE_ALL_BUY = "PAYMENT_TYPE_ALL_BUY";

	/**
	 * The process-wide ImageLoader and shared display options. The book_default drawable is shown
	 * while loading or for an empty URI, and results are cached in memory and on disk.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions 생성


	/**
	 * Callbacks the host implements. In this class, next and previous are fired only by the novel
	 * button, payment and negative-price only by the comic button, and review and detail by both
	 * flows.
	 */
	public interface OnDialogEndListener {
		public abstract void onKeyPreDiaglogListener(String comicVolume);

		public abstract void onKeyNextDialogListener(String comicVolume);

		public abstract void onKeyCallReviewListener(String comic_idx, int review_cnt);

		public abstract void onKeyComicPaymentDialogListener(String paymentType, String price);

		public abstract void onKeyCallDeatilListener(String strFlag);

		public abstract void onKeyMiunsPriceListener();
	}

	/**
	 * init runs here, before onCreate, so the image loader is ready before any set*UI call.
	 */
	public DialogPreNext(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog);
		this.context = context;

		init();
	}

	/**
	 * The loader is a singleton, so it is configured only the first time. A later dialog reuses
	 * that configuration and only rebuilds its own display options.
	 */
	private void init() {
		if(!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}

		imageLoader = ImageLoader.getInstance(); // ImageLoader 객체 생성

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book_default) // 로딩 중 이미지
				.showImageForEmptyUri(R.drawable.book_default) // 빈 이미지(Uri)인 경우 띄우는 이미지
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565) // 이미지 형식 설정
				.cacheInMemory(true) // 메모리 캐쉬 설정
				.cacheOnDisk(true) // 디스크 캐쉬 설정
				.considerExifParams(true)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_end_page);

		textDialogTitle = (TextView) findViewById(R.id.text_dialog_title);
		ImageView btnClose = (ImageView) findViewById(R.id.img_close);
		textTitle = (TextView) findViewById(R.id.text_title);
		// 후기영역
		layoutReview = (LinearLayout) findViewById(R.id.layout_review);
		imgStar01 = (ImageView) findViewById(R.id.img_star01);
		imgStar02 = (ImageView) findViewById(R.id.img_star02);
		imgStar03 = (ImageView) findViewById(R.id.img_star03);
		imgStar04 = (ImageView) findViewById(R.id.img_star04);
		imgStar05 = (ImageView) findViewById(R.id.img_star05);
		textGrade = (TextView) findViewById(R.id.text_grade);
		textReviewCnt = (TextView) findViewById(R.id.text_review_cnt);
		imgReview = (ImageView) findViewById(R.id.img_review);

		// The review-event string holds HTML markup. API 24 and later need the flags overload of
		// Html.fromHtml, while older releases only have the single-argument form.
		Spanned spanned = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			spanned = Html.fromHtml(context.getResources().getString(R.string.dialog_pre_next_review_event), Html.FROM_HTML_MODE_COMPACT);
		else
			spanned = Html.fromHtml(context.getResources().getString(R.string.dialog_pre_next_review_event));

		TextView text_review_event = (TextView) findViewById(R.id.text_review_event);
		text_review_event.setText(spanned);

		textNoUser = (TextView) findViewById(R.id.text_no_user);
		imgThumbnail = (ImageView) findViewById(R.id.img_thumbnail);
		textNextVolume = (TextView) findViewById(R.id.text_next_volume);
		layoutRentalBuy = (LinearLayout) findViewById(R.id.layout_rental_buy);

		toggleRental = (ToggleButton) findViewById(R.id.toggle_rental);
		toggleRental.setOnCheckedChangeListener(this);

		toggleBuy = (ToggleButton) findViewById(R.id.toggle_buy);
		toggleBuy.setOnCheckedChangeListener(this);

		layoutCheckboxCoupon = (LinearLayout) findViewById(R.id.layout_checkbox_coupon);
		checkboxCoupon = (CheckBox) findViewById(R.id.checkbox_coupon);
		checkboxCoupon.setOnCheckedChangeListener(this);
		checkboxOne = (CheckBox) findViewById(R.id.checkbox_one);
		checkboxOne.setOnCheckedChangeListener(this);
		textOnePriceInfo = (TextView) findViewById(R.id.text_one_price_info);

		layoutAllPrice = (LinearLayout) findViewById(R.id.layout_all_price);
		checkboxAll = (CheckBox) findViewById(R.id.checkbox_all);
		checkboxAll.setOnCheckedChangeListener(this);
		textAllPriceInfo = (TextView) findViewById(R.id.text_all_price_info);

		btnNext = (Button) findViewById(R.id.btn_next);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogPreNext.this.dismiss();
			}
		});
	}

	/**
	 * Makes the two toggles, and separately the three checkboxes, act like radio groups in which
	 * exactly one stays checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {

		// Checking one control unchecks its siblings. Each sibling's own callback then sees that a
		// partner is checked and does nothing. For example, tapping Buy unchecks Rental, Rental's
		// callback finds Buy checked and stops, and updateUIComicTab then recomputes prices.
		if (isChecked) {
 			if (v.getId() == R.id.toggle_rental) {
				toggleBuy.setChecked(false);
				updateUIComicTab();
			} else if (v.getId() == R.id.toggle_buy) {
				toggleRental.setChecked(false);
				updateUIComicTab();
			} else if (v.getId() == R.id.checkbox_coupon) {
				checkboxOne.setChecked(false);
				checkboxAll.setChecked(false);

				updateUIComicBtnNextText();
			} else if (v.getId() == R.id.checkbox_one) {
				checkboxCoupon.setChecked(false);
				checkboxAll.setChecked(false);

				updateUIComicBtnNextText();
			} else if (v.getId() == R.id.checkbox_all) {
				checkboxCoupon.setChecked(false);
				checkboxOne.setChecked(false);

				updateUIComicBtnNextText();
			}
		} else {
			LogUtil.d("checkboxOne.isChecked() = " + checkboxOne.isChecked());
			// An uncheck with no checked sibling is undone, so the user cannot leave a group
			// empty. Unchecks caused by the branch above always have a checked sibling and so pass
			// through.
			if (v.getId() == R.id.toggle_rental) {
				if (!toggleBuy.isChecked()) {
					toggleRental.setChecked(true);
				}
			} else if (v.getId() == R.id.toggle_buy) {
				if (!toggleRental.isChecked()) {
					toggleBuy.setChecked(true);
				}
			} else if (v.getId() == R.id.checkbox_coupon) {
				if (!checkboxOne.isChecked() && !checkboxAll.isChecked())
					checkboxCoupon.setChecked(true);
			} else if (v.getId() == R.id.checkbox_one) {
				if (!checkboxCoupon.isChecked() && !checkboxAll.isChecked())
					checkboxOne.setChecked(true);
			} else if (v.getId() == R.id.checkbox_all) {
				if (!checkboxCoupon.isChecked() && !checkboxOne.isChecked())
					checkboxAll.setChecked(true);
			}
		}
	}

	/**
	 * Requires onCreate to have run, since every view field is dereferenced, and requires context
	 * to be a ComicViewFileListActivity. It fills the dialog for logged-out users (anonymousYN
	 * true) or for logged-in users. For logged-in users it leaves the button tag as "닫기", "0" or a
	 * price, depending on ownership and the controls.
	 */
	public void setComicUI(boolean _isNext, boolean _isEndText, final ComicResMessage comicResMessage, boolean anonymousYN) {
		isNext = _isNext;
		isEndText = _isEndText;
		this.comicResMessage = comicResMessage;
		// A cast failure here throws ClassCastException before any view is touched.
		tasterYn = ((ComicViewFileListActivity) context).getTasterYn();
		setDialogLayoutSize();

		LogUtil.d("setComicUI::comicResMessage = "+comicResMessage.getTitle());
		LogUtil.d("setComicUI::textTitle = "+textTitle);


		// 제목
		textTitle.setText(comicResMessage.getTitle());
		// The thumbnail opens a non-cancelable confirm prompt. Only on confirm, and only while the
		// work's activeYN is "Y", is onKeyCallDeatilListener fired; otherwise noActiveAlert is
		// shown.
		imgThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null || TextUtils.isEmpty(comicResMessage.getComicIdx()))
					return;

				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				TextView title = AndroidUtil.getAlertTitleView(context, null);
				if (title != null)
					alert.setCustomTitle(title);
				else
					alert.setTitle(context.getString(R.string.dialog_default_title_text));

				alert.setMessage(context.getString(R.string.dialog_deatil_page_move))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								//Yes 버튼 클릭시 처리
								dialog.dismiss();

								// 비활성화 체크
								if (comicResMessage.getActiveYN().equalsIgnoreCase("Y"))
									listener.onKeyCallDeatilListener(comicResMessage.getComicIdx());
								else
									noActiveAlert();

							}
						}).setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						//No 버튼 클릭시 처리
						dialog.dismiss();
					}
				});

				AlertDialog dialog = alert.create();    //알림창 객체 생성
				//Alert을 화면에 표시
				dialog.show();
			}
		});


		// strSub is the unit suffix put after volume numbers. It is the last character of titleSub
		// and defaults to "회". For example, a titleSub of "3권" gives "권", so a next label built
		// from volume 3 reads "4권".
		String strSub = "회";
		if(! TextUtils.isEmpty(comicResMessage.getTitleSub())){
			try{
				strSub = comicResMessage.getTitleSub().substring(comicResMessage.getTitleSub().length() -1);
				LogUtil.d("strSub = "+strSub);
			}catch(Exception e){
				e.printStackTrace();
			}
		}


		// 비로그인 사용자
		if(anonymousYN){
			// Logged-out users see no review or payment area. Only a notice and a login button are
			// shown.
			layoutReview.setVisibility(View.GONE);
			layoutRentalBuy.setVisibility(View.GONE);
			textNoUser.setVisibility(View.VISIBLE);

			if (tasterYn.equalsIgnoreCase("U")) {
				if (isEndText) {
					textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), comicResMessage.getVolumeNum()+strSub));
				}else{
					textDialogTitle.setText(context.getString(R.string.dialog_next_title));
				}

				if(TextUtils.isEmpty(comicResMessage.getAfterImgUrl())){
					setThumbnailImage(comicResMessage.getThumbnailUrl());
				}else{
					setThumbnailImage(comicResMessage.getAfterImgUrl());
				}

				// An afterVolumeIdx of "-1" means there is no following volume, so the next-volume
				// label is left untouched. Otherwise volumeNum must parse as an int, and 7 becomes
				// "8" plus strSub.
				if (!comicResMessage.getAfterVolumeIdx().equals("-1")) {
					int nextNum = Integer.parseInt(comicResMessage.getVolumeNum()) + 1;
					textNextVolume.setText(nextNum+strSub);
				}
			} else if (tasterYn.equalsIgnoreCase("P")) {
				if (isEndText) {
					textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), "체험판"));
				}else{
					textDialogTitle.setText(context.getString(R.string.dialog_next_title));
				}

				setThumbnailImage(comicResMessage.getThumbnailUrl());

				// For these taster values, the label shows the current volume number unchanged
				// rather than number plus one.
				int nextNum = Integer.valueOf(comicResMessage.getVolumeNum());
				textNextVolume.setText(nextNum+strSub);
			}else{
				textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), "미리보기"));

				setThumbnailImage(comicResMessage.getThumbnailUrl());

				int nextNum = Integer.valueOf(comicResMessage.getVolumeNum());
				textNextVolume.setText(nextNum+strSub);
			}

			// This replaces any earlier listener. The login button dismisses the dialog and hands
			// the comic index to the activity's login route.
			btnNext.setText(context.getString(R.string.dialog_text_no_user_login));
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogPreNext.this.dismiss();

					((ComicViewFileListActivity) context).goMainActivityLogin(comicResMessage.getComicIdx());
				}
			});

		} else {
			// The logged-in path shows reviews and the rental or purchase area. The checks further
			// down may hide that area again.
			layoutReview.setVisibility(View.VISIBLE);
			layoutRentalBuy.setVisibility(View.VISIBLE);
			textNoUser.setVisibility(View.GONE);

			// 후기
			setVstar(comicResMessage.getVstar());
			// The review count is shown in parentheses, for example 12 becomes "(12)". The review
			// button forwards the index and count only when activeYN is "Y".
			String strReview = "("+comicResMessage.getReview()+")";
			textReviewCnt.setText(strReview);
			imgReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if( comicResMessage.getActiveYN().equalsIgnoreCase("Y")) {
				 		if (listener != null) {
							listener.onKeyCallReviewListener(comicResMessage.getComicIdx(), comicResMessage.getReview());
						}

					} else {
						noActiveAlert();
					}

				}
			});

			// The tag starts as the "닫기" sentinel, so clicking only dismisses unless a later
			// branch stores "0" or a price.
			btnNext.setText("닫기");
			btnNext.setTag("닫기");
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogPreNext.this.dismiss();

					// The tag is read at click time, so it reflects the last
					// updateUIComicBtnNextText run rather than the state when the listener was
					// set.
					String strAmount = (String)v.getTag();

					if (listener == null || TextUtils.isEmpty(strAmount) || strAmount.equals("닫기"))
						return;

					String paymentType = "0";
					// "0" marks a volume that is already owned or free. It skips the active check
					// and the control-based mapping, and goes straight to the payment callback
					// with amount "0".
					if(strAmount.equals("0")) {
						if(isNext) {
							// Chooses rental when monthlyYn and fixBuyType are both "Y", or when
							// both the buy-free and bought flags are missing or not "Y"; otherwise
							// it chooses buy. For example, afterBuysYn "Y" with monthlyYn "N"
							// gives PAYMENT_TYPE_ONE_BUY. A null or empty flag counts as "N".
							if((comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y"))
									|| (!(TextUtils.isEmpty(comicResMessage.getAfterBuyFreeYn()) ? "N" : comicResMessage.getAfterBuyFreeYn()).equalsIgnoreCase("Y")
									&& !(TextUtils.isEmpty(comicResMessage.getAfterBuysYn()) ? "N" : comicResMessage.getAfterBuysYn()).equalsIgnoreCase("Y"))) {
								paymentType = PAYMENT_TYPE_ONE_RENTAL;
							} else {
								paymentType = PAYMENT_TYPE_ONE_BUY;
							}
						} else {
							if((comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y"))
									|| (!(TextUtils.isEmpty(comicResMessage.getBeforBuyFreeYn()) ? "N" : comicResMessage.getBeforBuyFreeYn()).equalsIgnoreCase("Y")
									&& !(TextUtils.isEmpty(comicResMessage.getBeforBuysYn()) ? "N" : comicResMessage.getBeforBuysYn()).equalsIgnoreCase("Y"))) {
								paymentType = PAYMENT_TYPE_ONE_RENTAL;
							} else {
								paymentType = PAYMENT_TYPE_ONE_BUY;
							}
						}

						listener.onKeyComicPaymentDialogListener(paymentType, "0");
						return;
					}

					// 비활성화 체크
					if(comicResMessage.getActiveYN().equalsIgnoreCase("Y")) {
						// 마이너스 금액 체크
						if(Integer.parseInt(strAmount) < 0) {
							// A tag price below zero is reported through onKeyMiunsPriceListener
							// and never reaches the payment callback. Parsing assumes the tag is a
							// decimal integer.
							listener.onKeyMiunsPriceListener();
							return;
						}

						//결제 페이지로 이동.
						if (toggleRental.isChecked() && checkboxOne.isChecked()) {
							// The toggle and checkbox pair selects one of six payment types,
							// checked in order. If no pair matches, the fallback is one-volume
							// rental.
							paymentType = PAYMENT_TYPE_ONE_RENTAL;
						} else if (toggleRental.isChecked() && checkboxAll.isChecked()) {
							paymentType = PAYMENT_TYPE_ALL_RENTAL;
						} else if (toggleRental.isChecked() && checkboxCoupon.isChecked()) {
							paymentType = PAYMENT_TYPE_COUPON_RENTAL;
						} else if (toggleBuy.isChecked() && checkboxOne.isChecked()) {
							paymentType = PAYMENT_TYPE_ONE_BUY;
						} else if (toggleBuy.isChecked() && checkboxAll.isChecked()) {
							paymentType = PAYMENT_TYPE_ALL_BUY;
						} else if (toggleBuy.isChecked() && checkboxCoupon.isChecked()) {
							paymentType = PAYMENT_TYPE_COUPON_BUY;
						} else {
							paymentType = PAYMENT_TYPE_ONE_RENTAL;
						}

						listener.onKeyComicPaymentDialogListener(paymentType, strAmount);
					} else {
						noActiveAlert();
					}
				}
			});

			// For taster "N", both directions show the adjacent volume and may replace the tag
			// with "0". Every other taster value shows the current volume with the payment area
			// visible.
			if(tasterYn.equalsIgnoreCase("N")){
				if(isNext){
					//다음화 다운로드,(표지)
					if (isEndText)

						textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), comicResMessage.getVolumeNum()+strSub));
					else
						textDialogTitle.setText(context.getString(R.string.dialog_next_title));

					if (TextUtils.isEmpty(comicResMessage.getAfterImgUrl())) {
						setThumbnailImage(comicResMessage.getThumbnailUrl());
					} else {
						setThumbnailImage(comicResMessage.getAfterImgUrl());
					}

					//다음회차(EndText) 다음회차버튼 비활성화
					if (comicResMessage.getAfterVolumeIdx().equals("-1")) {
						// With no following volume, the label keeps the current number and the
						// payment area is hidden, so the tag stays "닫기".
						int nextNum = Integer.valueOf(comicResMessage.getVolumeNum());
						textNextVolume.setText(nextNum+strSub);
						layoutRentalBuy.setVisibility(View.GONE);
					} else {
						int nextNum = Integer.parseInt(comicResMessage.getVolumeNum()) + 1;
						textNextVolume.setText(nextNum+strSub);
						layoutRentalBuy.setVisibility(View.VISIBLE);


						// The following volume counts as owned when the activity's local database
						// has it, when monthlyYn and fixBuyType are both "Y", or when
						// afterRentalYn or afterBuysYn is "Y". In that case the payment area is
						// hidden and the tag becomes "0". Both indexes must parse as int.
						if (((ComicViewFileListActivity) context).isDBData(Integer.parseInt(comicResMessage.getComicIdx()), Integer.parseInt(comicResMessage.getAfterVolumeIdx()))
								//무료 정액권 이미 가능하거나 , 구매 한작품, 대여 한도서인 경우
								|| ((comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y")
								|| (TextUtils.isEmpty(comicResMessage.getAfterRentalYn()) ? "N" : comicResMessage.getAfterRentalYn()).equalsIgnoreCase("Y")
								|| (TextUtils.isEmpty(comicResMessage.getAfterBuysYn()) ? "N" : comicResMessage.getAfterBuysYn()).equalsIgnoreCase("Y")))) {

							layoutRentalBuy.setVisibility(View.GONE);

							// Hiding the area before this point means the controls below are
							// skipped, so updateUIComicBtnNextText will not overwrite this "0".
							btnNext.setTag("0");
							btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_next));
						}
					}
				}else{

					//이전화
					textDialogTitle.setText(context.getString(R.string.dialog_pre_title));

					if (TextUtils.isEmpty(comicResMessage.getBeforImgUrl())) {
						setThumbnailImage(comicResMessage.getThumbnailUrl());
					} else {
						setThumbnailImage(comicResMessage.getBeforImgUrl());
					}

					//이전화 없음 이전화버튼 비활성화
					if (comicResMessage.getBeforVolumeIdx().equals("-1")) {
						int nextNum = Integer.valueOf(comicResMessage.getVolumeNum());
						textNextVolume.setText(nextNum+strSub);
						layoutRentalBuy.setVisibility(View.GONE);
					} else {
						// The preceding volume mirrors the next-volume branch with the befor*
						// fields. For example, volume 7 shows "6" plus strSub.
						int nextNum = Integer.parseInt(comicResMessage.getVolumeNum()) - 1;
						textNextVolume.setText(nextNum+strSub);
						layoutRentalBuy.setVisibility(View.VISIBLE);

						// The same ownership test as for the next volume, using beforVolumeIdx,
						// beforRentalYn and beforBuysYn.
						if (((ComicViewFileListActivity) context).isDBData(Integer.parseInt(comicResMessage.getComicIdx()), Integer.parseInt(comicResMessage.getBeforVolumeIdx()))
								//무료 정액권 이미 가능하거나 , 구매 한작품, 대여 한도서인 경우
								|| ((comicResMessage.getMonthlyYn().equalsIgnoreCase("Y") && comicResMessage.getFixBuyType().equalsIgnoreCase("Y")
								|| (TextUtils.isEmpty(comicResMessage.getBeforRentalYn()) ? "N" : comicResMessage.getBeforRentalYn()).equalsIgnoreCase("Y")
								|| (TextUtils.isEmpty(comicResMessage.getBeforBuysYn()) ? "N" : comicResMessage.getBeforBuysYn()).equalsIgnoreCase("Y")))) {

							layoutRentalBuy.setVisibility(View.GONE);

							btnNext.setTag("0");
							btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_pre));
						}
					}
				}
			} else {

				// Taster modes always use the main thumbnail and the current volume number. The
				// button text later comes from updateUIComicBtnNextText.
				if (tasterYn.equalsIgnoreCase("P")) {
					if (isEndText) {
						textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), "체험판"));
					}else{
						textDialogTitle.setText(context.getString(R.string.dialog_next_title));
					}

				}else{

					textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), "미리보기"));

				}

				setThumbnailImage(comicResMessage.getThumbnailUrl());
				layoutRentalBuy.setVisibility(View.VISIBLE);

				int nextNum = Integer.valueOf(comicResMessage.getVolumeNum());
				textNextVolume.setText(nextNum+strSub);
			}

			// The payment controls are prepared only when the area survived the ownership checks
			// above.
			if (layoutRentalBuy.getVisibility() == View.VISIBLE) {
				// serviceType "R" offers only rental and "P" only purchase; any other value shows
				// both toggles.
				if (comicResMessage.getServiceType().equalsIgnoreCase("R")) {
					toggleRental.setVisibility(View.VISIBLE);
					toggleRental.setChecked(true);
					toggleBuy.setVisibility(View.GONE);
				} else if (comicResMessage.getServiceType().equalsIgnoreCase("P")) {
					toggleRental.setVisibility(View.GONE);
					toggleBuy.setVisibility(View.VISIBLE);
					toggleBuy.setChecked(true);
				} else {
					toggleRental.setVisibility(View.VISIBLE);
					toggleBuy.setVisibility(View.VISIBLE);

					toggleRental.setChecked(true);
					toggleBuy.setChecked(false);
					try {
						// When StringUtils.diffOfDate between the download date and the fixed
						// timestamp is zero or less, buy is preselected instead. A thrown
						// exception keeps rental preselected.
						if(StringUtils.diffOfDate(comicResMessage.getDownloadAppDate(), "2200-01-01 00:00:00") <= 0) {
							toggleRental.setChecked(false);
							toggleBuy.setChecked(true);
						}
					} catch (Exception e){
				      	if (BuildConfig.LOGING) { LogUtil.e(e); }
					}
				}

				// Called directly because setChecked(true) on a toggle that is already checked
				// fires no callback, and the prices and tag would otherwise stay stale.
				updateUIComicTab();
				updateUIComicBtnNextText();
			}

		}
	}


	/**
	 * Requires context to be a NovelEpubViewActivity. The isNext and isEndText parameters shadow
	 * the fields and are never stored; the button handler below captures the isNext parameter, so
	 * the "previous" dialog calls onKeyPreDiaglogListener.
	 */
	public void setNovelUI(boolean isNext, boolean isEndText, final NovelResMessage novelResMessage, boolean anonymousYN) {
		// The window size is applied before any view is filled.
		setDialogLayoutSize();

		// A cast failure here throws ClassCastException when context is not a
		// NovelEpubViewActivity.
		tasterYn = ((NovelEpubViewActivity) context).getTasterYn();

		// 제목
		textTitle.setText(novelResMessage.getTitle());

		// This is the same confirm-then-detail flow as the comic thumbnail, keyed by novelIdx.
		imgThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null || TextUtils.isEmpty(novelResMessage.getNovelIdx()))
					return;

				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				TextView title = AndroidUtil.getAlertTitleView(context, null);
				if (title != null)
					alert.setCustomTitle(title);
				else
					alert.setTitle(context.getString(R.string.dialog_default_title_text));

				alert.setMessage(context.getString(R.string.dialog_deatil_page_move))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								//Yes 버튼 클릭시 처리
								dialog.dismiss();
								// 비활성화 체크
								if (novelResMessage.getActiveYN().equalsIgnoreCase("Y"))
									listener.onKeyCallDeatilListener(novelResMessage.getNovelIdx());
								else
									noActiveAlert();

							}
						}).setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						//No 버튼 클릭시 처리
						dialog.dismiss();
					}
				});
				AlertDialog dialog = alert.create();    //알림창 객체 생성

				dialog.show();
			}
		});

		// The same last-character suffix rule as in setComicUI, defaulting to "회".
		String strSub = "회";
		if(! TextUtils.isEmpty(novelResMessage.getTitleSub())){
			try{
				strSub = novelResMessage.getTitleSub().substring(novelResMessage.getTitleSub().length() -1);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// The novel thumbnail is loaded directly, without the size adjustment in
		// setThumbnailImage. An empty URL leaves whatever image the view already had.
		if (!TextUtils.isEmpty(novelResMessage.getThumbnailUrl())) {
			imageLoader.displayImage(novelResMessage.getThumbnailUrl(), imgThumbnail, options);
		}


		// Logged-out users get the login button, and the label follows tasterYn and
		// afterVolumeIdx. No tag is set on this path.
		if(anonymousYN){

			layoutReview.setVisibility(View.GONE);
			layoutRentalBuy.setVisibility(View.GONE);
			textNoUser.setVisibility(View.VISIBLE);

			btnNext.setText(context.getString(R.string.dialog_text_no_user_login));
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogPreNext.this.dismiss();

					((NovelEpubViewActivity) context).goMainActivityLogin(novelResMessage.getNovelIdx());
				}
			});

			// Taster "Y" shows the current number. Any other value adds one unless afterVolumeIdx
			// is "-1".
			if(tasterYn.equalsIgnoreCase("Y")){
				textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title),  "미리보기"));
				int nextNum = Integer.valueOf(novelResMessage.getVolumeNum());
				textNextVolume.setText(nextNum+strSub);
			}else{
				if (isEndText)
					textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title),  novelResMessage.getVolumeNum()+strSub));
				else
					textDialogTitle.setText(context.getString(R.string.dialog_next_title));

				if (!novelResMessage.getAfterVolumeIdx().equals("-1")) {
					int nextNum = Integer.parseInt(novelResMessage.getVolumeNum()) + 1;
					textNextVolume.setText(nextNum+strSub);
				}else {
					int nextNum = Integer.valueOf(novelResMessage.getVolumeNum());
					textNextVolume.setText(nextNum+strSub);
				}
			}
		}else {

			layoutReview.setVisibility(View.VISIBLE);
			layoutRentalBuy.setVisibility(View.VISIBLE);
			textNoUser.setVisibility(View.GONE);

			setVstar(novelResMessage.getVstar());

			String strReview = "("+novelResMessage.getReview()+")";
			textReviewCnt.setText(strReview);
			imgReview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if( novelResMessage.getActiveYN().equalsIgnoreCase("Y")) {
						if (listener != null) {
							listener.onKeyCallReviewListener(novelResMessage.getNovelIdx(), novelResMessage.getReview());
						}
					} else {
						noActiveAlert();
					}
				}
			});

			btnNext.setText("닫기");
			btnNext.setTag("닫기");
			// The novel button forwards the tag string itself to the next or previous callback,
			// using the captured isNext parameter. "0" is also forwarded, and only "닫기" or an
			// empty tag is dropped.
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogPreNext.this.dismiss();

					String strAmount = (String)v.getTag();

					if (listener == null || TextUtils.isEmpty(strAmount) || strAmount.equals("닫기"))
						return;

					if (isNext) {
						listener.onKeyNextDialogListener(strAmount);
					} else {
						listener.onKeyPreDiaglogListener(strAmount);
					}
				}
			});

			// In taster mode, the tag and onePrice both come from smartPrice, which must parse as
			// an int.
			if(tasterYn.equalsIgnoreCase("Y")){
				textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), "미리보기"));
				int nextNum = Integer.valueOf(novelResMessage.getVolumeNum());
				textNextVolume.setText(nextNum+strSub);
				onePrice = Integer.parseInt(novelResMessage.getSmartPrice());
				btnNext.setText(context.getString(R.string.dialog_text_one_taster_next));
				btnNext.setTag(novelResMessage.getSmartPrice());
			} else {
				if (isNext) {
					//다음화 다운로드,(표지)
					if (isEndText) {
						textDialogTitle.setText(String.format(context.getString(R.string.dialog_end_title), novelResMessage.getVolumeNum() + strSub));
					} else {
						textDialogTitle.setText(context.getString(R.string.dialog_next_title));
					}

					//다음회차(EndText) 다음회차버튼 비활성화
					if (novelResMessage.getAfterVolumeIdx().equals("-1")) {
						int nextNum = Integer.valueOf(novelResMessage.getVolumeNum());
						textNextVolume.setText(nextNum + strSub);
						layoutRentalBuy.setVisibility(View.GONE);
					} else {

						layoutRentalBuy.setVisibility(View.VISIBLE);
						int nextNum = Integer.parseInt(novelResMessage.getVolumeNum()) + 1;
						textNextVolume.setText(nextNum + strSub);

						// The default is a paid next volume, with the tag set to afterPrice. The
						// ownership check below may override it.
						onePrice = Integer.parseInt(novelResMessage.getAfterPrice());
						btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_next));
						btnNext.setTag(novelResMessage.getAfterPrice());

						// An owned or free following volume hides the payment area, sets onePrice
						// to 0 and sets the tag to "0". The free label replaces the text only when
						// the volume is not in the local database, afterBuyYn is "N" and
						// afterFreeYn is "Y".
						boolean dbData = ((NovelEpubViewActivity) context).isDBData(Integer.parseInt(novelResMessage.getNovelIdx()), Integer.parseInt(novelResMessage.getAfterVolumeIdx()));
						if (dbData
								|| novelResMessage.getAfterBuyYn().equalsIgnoreCase("Y") || novelResMessage.getAfterFreeYn().equalsIgnoreCase("Y")) {

							layoutRentalBuy.setVisibility(View.GONE);
							onePrice = 0;
							btnNext.setTag("0");
							if(!dbData && novelResMessage.getAfterBuyYn().equalsIgnoreCase("N") && novelResMessage.getAfterFreeYn().equalsIgnoreCase("Y")){
								btnNext.setText(context.getString(R.string.dialog_text_free_rental_buy_next));
							}
						}
					}
				} else {

					//이전화
					textDialogTitle.setText(context.getString(R.string.dialog_pre_title));

					if (novelResMessage.getBeforVolumeIdx().equals("-1")) {
						//이전화 없음 이전화버튼 비활성화
						int nextNum = Integer.valueOf(novelResMessage.getVolumeNum());
						textNextVolume.setText(nextNum + strSub);
						layoutRentalBuy.setVisibility(View.GONE);
					} else {
						layoutRentalBuy.setVisibility(View.VISIBLE);
						int nextNum = Integer.parseInt(novelResMessage.getVolumeNum()) - 1;
						textNextVolume.setText(nextNum + strSub);

						// The previous-volume pricing mirrors the next-volume block using
						// beforPrice and the befor* flags.
						onePrice = Integer.parseInt(novelResMessage.getBeforPrice());
						btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_pre));
						btnNext.setTag(novelResMessage.getBeforPrice());

						boolean dbData = ((NovelEpubViewActivity) context).isDBData(Integer.parseInt(novelResMessage.getNovelIdx()), Integer.parseInt(novelResMessage.getBeforVolumeIdx()));
						if (dbData
								|| novelResMessage.getBeforBuyYn().equalsIgnoreCase("Y") || novelResMessage.getBeforFreeYn().equalsIgnoreCase("Y")) {

							layoutRentalBuy.setVisibility(View.GONE);
							onePrice = 0;
							btnNext.setTag("0");
							if (!dbData && novelResMessage.getBeforBuyYn().equalsIgnoreCase("N") && novelResMessage.getBeforFreeYn().equalsIgnoreCase("Y")) {
								btnNext.setText(context.getString(R.string.dialog_text_free_rental_buy_pre));
							}
						}
					}
				}
			}

			// usePeriod "1" means rental, with a rental-day label that needs rentalDay to parse as
			// an int. Anything else shows purchase.
			if(! TextUtils.isEmpty(novelResMessage.getUsePeriod()) && novelResMessage.getUsePeriod().equals("1")){
				toggleRental.setVisibility(View.VISIBLE);
				toggleRental.setChecked(true);
				toggleBuy.setVisibility(View.GONE);
				checkboxOne.setText(String.format(context.getString(R.string.dialog_one_rental_info), Integer.valueOf(novelResMessage.getRentalDay())));
			}else{
				toggleRental.setVisibility(View.GONE);
				toggleBuy.setVisibility(View.VISIBLE);
				toggleBuy.setChecked(true);
				checkboxOne.setText(context.getString(R.string.dialog_one_buy_info));
			}

			// The bulk option is hidden, so only the single-volume checkbox is offered. This
			// setChecked and the toggle calls above reach the comic updaters, which return because
			// comicResMessage is null.
			checkboxOne.setChecked(true);
			layoutAllPrice.setVisibility(View.GONE);

			// Shows onePrice after any zeroing above, so an owned volume displays the 0 price.
			textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
		}
	}


	/**
	 * Refreshes the review count and stars after the host receives new review data. It does
	 * nothing before onCreate has bound textReviewCnt.
	 */
	public void setReviewCnt(int review_cnt, String vstar) {
		if (textReviewCnt != null) {
			String strReview = "("+review_cnt+")";
			textReviewCnt.setText(strReview);
			setVstar(vstar);
		}
	}

	/**
	 * The score is rounded to the nearest whole star. For example, "3.6" rounds to 4 and lights
	 * stars 1–4, while textGrade shows "3.6".
	 */
	private void setVstar(String strVstar) {
		try {
			if (TextUtils.isEmpty(strVstar))
				strVstar = "0.0";

			// An unparsable string leaves the score at 0.0, so no star is lit and "0.0" is shown.
			float score = 0.0f;
			try {
				score = Float.parseFloat(strVstar);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			int v_star = Math.round(score);

			// Every star is reset first, so a lower score after a higher one clears stars left
			// lit. Rounded values of 0 or below, or 6 and above, match no case and leave all stars
			// off.
			imgStar05.setBackgroundResource(R.drawable.v_pop_ico_smallstar_off);
			imgStar04.setBackgroundResource(R.drawable.v_pop_ico_smallstar_off);
			imgStar03.setBackgroundResource(R.drawable.v_pop_ico_smallstar_off);
			imgStar02.setBackgroundResource(R.drawable.v_pop_ico_smallstar_off);
			imgStar01.setBackgroundResource(R.drawable.v_pop_ico_smallstar_off);
			// 점수 이하의 별을 모두 켠다 (fall-through)
			switch (v_star) {
				case 5:
					imgStar05.setBackgroundResource(R.drawable.v_pop_ico_smallstar_on);
				case 4:
					imgStar04.setBackgroundResource(R.drawable.v_pop_ico_smallstar_on);
				case 3:
					imgStar03.setBackgroundResource(R.drawable.v_pop_ico_smallstar_on);
				case 2:
					imgStar02.setBackgroundResource(R.drawable.v_pop_ico_smallstar_on);
				case 1:
					imgStar01.setBackgroundResource(R.drawable.v_pop_ico_smallstar_on);
			}

			textGrade.setText(String.valueOf(score));

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Shows the book_default drawable for an empty URL; otherwise it loads asynchronously through
	 * the shared options.
	 */
	private void setThumbnailImage(final String url) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgThumbnail.getLayoutParams();

		// 썸네일 기본 크기 (가로형 이미지는 로딩 후 크기 조정)
		params.width = AndroidUtil.getDpToPix(context, 55.5f);
		// The portrait size is written into the view's existing params on every call, so a
		// landscape size from an earlier image does not carry over.
		params.height = AndroidUtil.getDpToPix(context, 80.5f);

		if(TextUtils.isEmpty(url)) {
			imgThumbnail.setImageResource(R.drawable.book_default);
		} else {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, imgThumbnail, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String url, View view, Bitmap bitmap) {

					if (bitmap != null) {
						try {
							LogUtil.d("ImageLoader  onLoadingComplete bitmap.getWidth() = " + bitmap.getWidth() + ", bitmap.getHeight() = " + bitmap.getHeight());
							// Only an image wider than it is tall switches the params to the
							// landscape size. Square and portrait images keep the default.
							if (bitmap.getWidth() > bitmap.getHeight()) {
								params.width = AndroidUtil.getDpToPix(context, 126.5F);
								params.height = AndroidUtil.getDpToPix(context, 63.5F);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}


	/**
	 * Rebuilds labels and prices for whichever toggle is checked, then preselects a checkbox and
	 * refreshes the button. It is a no-op in the novel flow, where comicResMessage is null.
	 */
	private void updateUIComicTab() {
		if(comicResMessage == null)
			return;

		// Both prices are reset first, so a free single volume leaves onePrice at 0 and the tag
		// later becomes "0".
		if (toggleRental.isChecked()) {
			onePrice = 0;
			allPrice = 0;

			layoutCheckboxCoupon.setVisibility(View.GONE);
			// The coupon row starts hidden and is shown only when the relevant coupon flag is "Y".
			// The rental-day strings must parse as int.
			checkboxCoupon.setText(String.format(context.getString(R.string.dialog_text_coupon_rental_info), Integer.valueOf(comicResMessage.getRentalDay())));

			checkboxOne.setText(String.format(context.getString(R.string.dialog_one_rental_info), Integer.valueOf(comicResMessage.getRentalDay())));
			checkboxAll.setText(String.format(context.getString(R.string.dialog_all_rental_info), comicResMessage.getRetnalRateCount(), Integer.valueOf(comicResMessage.getAllRentalDay())));

			// Taster "N" prices the adjacent volume in the isNext direction; any other taster
			// value uses the work-level rental fields.
			if(tasterYn.equalsIgnoreCase("N")) {
				if(isNext) {
					//다음화 대여료 구하기.
					if ((TextUtils.isEmpty(comicResMessage.getAfterRentalFreeYn()) ? "N" : comicResMessage.getAfterRentalFreeYn()).equalsIgnoreCase("Y")) {
						textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
					} else {
						if (comicResMessage.getAfterRentalCouponYn().equalsIgnoreCase("Y"))
							layoutCheckboxCoupon.setVisibility(View.VISIBLE);

						// A rental price of 1500, for example, is shown through
						// StringUtils.transComaPrice, which formats the number for display.
						onePrice = comicResMessage.getAfterRentalPrice();
						textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
					}
				} else {
					//이전화 대여료 구하기.
					if ((TextUtils.isEmpty(comicResMessage.getBeforRentalFreeYn()) ? "N" : comicResMessage.getBeforRentalFreeYn()).equalsIgnoreCase("Y")) {
						textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
					} else {

						if (comicResMessage.getBeforeRentalCouponYn().equalsIgnoreCase("Y"))
							layoutCheckboxCoupon.setVisibility(View.VISIBLE);

						onePrice = comicResMessage.getBeforRentalPrice();
						textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
					}
				}
			} else {
				if ((TextUtils.isEmpty(comicResMessage.getRentalFreeYn()) ? "N" : comicResMessage.getRentalFreeYn()).equalsIgnoreCase("Y")) {
					textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
				} else {

					if (comicResMessage.getAfterRentalCouponYn().equalsIgnoreCase("Y"))
						layoutCheckboxCoupon.setVisibility(View.VISIBLE);

					onePrice = comicResMessage.getRentalPrice();
					textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
				}
			}

			// Bulk rental is disabled when either the buy-rate or the rental-rate flag is "Y".
			// Otherwise allPrice comes from rentalRatePrice, where empty means 0.
			if (comicResMessage.getBuyRateYn().equalsIgnoreCase("Y") || comicResMessage.getRentalRateYn().equalsIgnoreCase("Y")) {
				checkboxAll.setEnabled(false);
				textAllPriceInfo.setVisibility(View.GONE);
			} else {
				checkboxAll.setEnabled(true);
				allPrice = TextUtils.isEmpty(comicResMessage.getRentalRatePrice()) ? 0 : Integer.parseInt(comicResMessage.getRentalRatePrice());
				textAllPriceInfo.setVisibility(View.VISIBLE);
				// A discount line appears only for a non-null rate other than "0%"; otherwise the
				// single-price format is reused for the bulk amount.
				if (comicResMessage.getRentalDiscountRate() != null && !comicResMessage.getRentalDiscountRate().equalsIgnoreCase("0%")) {
					textAllPriceInfo.setText(String.format(context.getString(R.string.dialog_all_rental_buy_price), StringUtils.transComaPrice(allPrice), comicResMessage.getRentalDiscountRate()));
				} else {
					textAllPriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(allPrice)));
				}
			}

			// The coupon is preferred when offered. If the chosen box was already checked, no
			// callback fires, which is why the refresh below is called explicitly.
			if (layoutCheckboxCoupon.getVisibility() == View.VISIBLE)
				checkboxCoupon.setChecked(true);
			else
				checkboxOne.setChecked(true);

			updateUIComicBtnNextText();

		} else if (toggleBuy.isChecked()) {
			// The buy branch follows the rental branch with the buy fields. Here only buyRateYn
			// disables the bulk option.
			onePrice = 0;
			allPrice = 0;

			layoutCheckboxCoupon.setVisibility(View.GONE);
			checkboxCoupon.setText(context.getString(R.string.dialog_text_coupon_buy_info));
			checkboxOne.setText(context.getString(R.string.dialog_one_buy_info));
			checkboxAll.setText(String.format(context.getString(R.string.dialog_all_buy_info), comicResMessage.getBuyRateCount()));

			if(tasterYn.equalsIgnoreCase("N")) {
				if(isNext) {
					if ((TextUtils.isEmpty(comicResMessage.getAfterBuyFreeYn()) ? "N" : comicResMessage.getAfterBuyFreeYn()).equalsIgnoreCase("Y")) {
						textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
					} else {
						if (comicResMessage.getAfterBuyCouponYn().equalsIgnoreCase("Y"))
							layoutCheckboxCoupon.setVisibility(View.VISIBLE);

						onePrice = comicResMessage.getAfterBuyPrice();
						textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
					}
				} else {
					if ((TextUtils.isEmpty(comicResMessage.getBeforBuyFreeYn()) ? "N" : comicResMessage.getBeforBuyFreeYn()).equalsIgnoreCase("Y")) {
						textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
					} else {
						if (comicResMessage.getBeforeBuyCouponYn().equalsIgnoreCase("Y"))
							layoutCheckboxCoupon.setVisibility(View.VISIBLE);

						onePrice = comicResMessage.getBeforBuyPrice();
						textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
					}
				}
			} else {

				if ((TextUtils.isEmpty(comicResMessage.getBuyFreeYn()) ? "N" : comicResMessage.getBuyFreeYn()).equalsIgnoreCase("Y")) {
					textOnePriceInfo.setText(context.getString(R.string.dialog_text_free));
				} else {

					if (comicResMessage.getAfterBuyCouponYn().equalsIgnoreCase("Y"))
						layoutCheckboxCoupon.setVisibility(View.VISIBLE);

					onePrice = comicResMessage.getBuyPrice();
					textOnePriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(onePrice)));
				}
			}

			if (comicResMessage.getBuyRateYn().equalsIgnoreCase("Y")) {
				checkboxAll.setEnabled(false);
				textAllPriceInfo.setVisibility(View.GONE);
			} else {
				checkboxAll.setEnabled(true);
				allPrice = TextUtils.isEmpty(comicResMessage.getBuyRatePrice()) ? 0 : Integer.parseInt(comicResMessage.getBuyRatePrice());
				textAllPriceInfo.setVisibility(View.VISIBLE);
				if (comicResMessage.getBuyDiscountRate() != null && !comicResMessage.getBuyDiscountRate().equalsIgnoreCase("0%")) {
					textAllPriceInfo.setText(String.format(context.getString(R.string.dialog_all_rental_buy_price), StringUtils.transComaPrice(allPrice), comicResMessage.getBuyDiscountRate()));
				} else {
					textAllPriceInfo.setText(String.format(context.getString(R.string.dialog_one_rental_buy_price), StringUtils.transComaPrice(allPrice)));
				}
			}

			if (layoutCheckboxCoupon.getVisibility() == View.VISIBLE)
				checkboxCoupon.setChecked(true);
			else
				checkboxOne.setChecked(true);

			updateUIComicBtnNextText();
		}
	}

	/**
	 * Copies the current selection into the button text and tag. The coupon and single-volume
	 * options both use onePrice, and the bulk option uses allPrice.
	 */
	private void updateUIComicBtnNextText() {

		LogUtil.d("updateUIComicBtnNextText onePrice = " + onePrice);

		if(comicResMessage == null)
			return;
		 // With the payment area hidden, the text and tag set in setComicUI, "닫기" or "0", are left
		 // unchanged.
		 if(layoutRentalBuy.getVisibility() == View.VISIBLE) {
			// The label depends on tasterYn, then isEndText for "P" or isNext for other values;
			// the tag is always onePrice. For example, onePrice 1500 stores "1500".
			if (checkboxCoupon.isChecked() || checkboxOne.isChecked()) {
				if (tasterYn.equalsIgnoreCase("P")) {
					if(isEndText)
						btnNext.setText(context.getString(R.string.dialog_text_one_taster_next));
					else

						btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_next));
				} else if (tasterYn.equalsIgnoreCase("Y")) {
					btnNext.setText(context.getString(R.string.dialog_text_one_taster_next));
				} else {
					if (isNext) {
						btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_next));
					} else {
						btnNext.setText(context.getString(R.string.dialog_text_one_rental_buy_pre));
					}

				}
				btnNext.setTag(String.valueOf(onePrice));
			} else if (checkboxAll.isChecked()) {
				// The bulk label picks rental or buy wording from the toggle, with the same taster
				// and direction rules as above.
				if(toggleRental.isChecked()) {
					if(tasterYn.equalsIgnoreCase("P")){
						if(isEndText){
							btnNext.setText(context.getString(R.string.dialog_text_all_rental_taster_next));
						}else {

							btnNext.setText(context.getString(R.string.dialog_text_all_rental_next));
						}
					} else if(tasterYn.equalsIgnoreCase("Y")){
						btnNext.setText(context.getString(R.string.dialog_text_all_rental_taster_next));
					}else {
						if (isNext) {
							btnNext.setText(context.getString(R.string.dialog_text_all_rental_next));
						} else {
							btnNext.setText(context.getString(R.string.dialog_text_all_rental_pre));
						}
					}
				} else {

					if(tasterYn.equalsIgnoreCase("P")){
						if(isEndText){
							btnNext.setText(context.getString(R.string.dialog_text_all_buy_taster_next));
						}else {

							btnNext.setText(context.getString(R.string.dialog_text_all_buy_next));
						}
					} else if(tasterYn.equalsIgnoreCase("Y")){
						btnNext.setText(context.getString(R.string.dialog_text_all_buy_taster_next));
					}else {
						if (isNext) {
							btnNext.setText(context.getString(R.string.dialog_text_all_buy_next));
						} else {
							btnNext.setText(context.getString(R.string.dialog_text_all_buy_pre));
						}
					}
				}

				// The tag for the bulk option is allPrice, which is "0" when the bulk option was
				// disabled for this mode.
				btnNext.setTag(String.valueOf(allPrice));
			}
		 }
	}

	/**
	 * Public, and called at the start of both set*UI methods. It needs the window, which a Dialog
	 * has once constructed.
	 */
	public void setDialogLayoutSize()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();

		int screenWidth = 0;

 		// The width is the screen width less 54 dp as converted by StringUtils.getDpToPix. If that
 		// call returns 162 pixels, a 1080-pixel screen gives 918, and the height wraps the
 		// content.
 		screenWidth = StringUtils.getScreenWidth(context) - StringUtils.getDpToPix(context, 54);

		params.width = screenWidth;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(params);
	}

	/**
	 * A non-cancelable notice with a single confirm button. It is shown whenever a review, detail
	 * or payment action meets an activeYN other than "Y".
	 */
	public void noActiveAlert()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		TextView title = AndroidUtil.getAlertTitleView(context, null);
		if (title != null)
			alert.setCustomTitle(title);
		else
			alert.setTitle(context.getString(R.string.dialog_default_title_text));
		alert.setMessage(context.getString(R.string.dialog_do_not_active))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						//Yes 버튼 클릭시 처리
						dialog.dismiss();
					}
				});

		AlertDialog dialog = alert.create();    //알림창 객체 생성
		dialog.show();
	}
}
