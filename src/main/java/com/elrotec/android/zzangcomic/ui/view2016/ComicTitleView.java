/*
 * Shows the comic viewer's title bar: a title line, a download progress row, bookmark controls and
 * a payment-pass toggle, all inflated into this layout and hidden until setTitleBarAnimation
 * slides it in. setTitle stores the request data that the pass toggle later reads and writes, so
 * it has to run before the pass icon can be clicked. Bookmark clicks are forwarded to an
 * OnTitleViewListener. The pass icon either clears the stored pass type or, through the hosting
 * ComicViewFileListActivity, opens a dialog whose two check boxes choose rental "R" or purchase
 * "P".
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.data.CartoonInfoReqData;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.util.Locale;

public class ComicTitleView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = ComicTitleView.class.getSimpleName();

	private Context context;
	private View thisView;

	private LinearLayout layoutDownload;
	private ProgressBar progressbarComiDownload;
	private TextView textDownloadPercent;
	private TextView textComicTitle;

	private ImageView imgComicBookmark;
	private ImageButton btnComicBookmark;

	private ImageView imgPaymentPass;

	/**
	 * Receives bookmark clicks; it may stay null, in which case those clicks do nothing.
	 */
	private OnTitleViewListener listener;

	public void setOnTitleViewListener(OnTitleViewListener listener){
		this.listener = listener;
	}

	public ComicTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ComicTitleView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the inflated layout is attached to this view and the root itself is
        // returned, so thisView is this view and hiding either one hides the same bar.
        thisView = inflater.inflate(R.layout.view_comic_title, this);
        // Routes touches on the main area to onTouch, which consumes them all.
        thisView.findViewById(R.id.layout_title_main).setOnTouchListener(this);

        layoutDownload = (LinearLayout)thisView.findViewById(R.id.layout_download);
        progressbarComiDownload = (ProgressBar)thisView.findViewById(R.id.progressbar_comic_download);
        progressbarComiDownload.setProgress(0);
        progressbarComiDownload.setMax(100);
        textDownloadPercent = (TextView)thisView.findViewById(R.id.text_download_percent);

        textComicTitle = (TextView)thisView.findViewById(R.id.text_comic_title);

        imgComicBookmark = (ImageView)thisView.findViewById(R.id.img_comic_bookmark);
        imgComicBookmark.setOnClickListener(this);

        btnComicBookmark = (ImageButton)thisView.findViewById(R.id.btn_comic_bookmark);
        btnComicBookmark.setOnClickListener(this);

        imgPaymentPass = (ImageView)thisView.findViewById(R.id.img_payment_pass);
        imgPaymentPass.setOnClickListener(this);

		// Starts hidden; setTitleBarAnimation makes it visible.
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		if(v.equals(imgComicBookmark)){
			if(this.listener != null){
				// The tag holds "1" or "0" as written by setBookMarkIconOnOff, so that method must
				// run before this icon is clicked; "1" (bookmark on) is passed as true.
				if(((String)imgComicBookmark.getTag()).equals("1")){
					this.listener.onClickTitleViewSetBookMark(true);
				}else{
					this.listener.onClickTitleViewSetBookMark(false);
				}
			}
		}else if(v.equals(btnComicBookmark)){

			if(this.listener != null){
				this.listener.onClickTitleViewBookMarkCall();
			}
		}else if(v.equals(imgPaymentPass)){


			// 대여권 버튼 클릭
			// 대여권/구매권 사용 중인 경우
			if(!TextUtils.isEmpty(cartoonInfoReqData.getPaymentPassType())){

				// 대여권 해제
				imgPaymentPass.setImageResource(R.drawable.ico_pass_off);
				// An empty string marks the pass as unused, so the next click on the icon takes
				// the else branch.
				cartoonInfoReqData.setPaymentPassType("");

				Toast.makeText(context, context.getString(R.string.toast_payment_pass_off), Toast.LENGTH_SHORT).show();

			}
			// 대여권/구매권 사용 중이 아닌 경우
			else{
				// The context must be the hosting ComicViewFileListActivity for this cast to hold.
				ComicResMessage comicResMessage = ((ComicViewFileListActivity)context).getComicResMessage();

				// An empty service type means pass information is not there yet, so data is
				// requested from the activity instead of opening the dialog.
				if(TextUtils.isEmpty(comicResMessage.getServiceType())){

					// 인터넷 안됨
					if(AndroidUtil.getNetworkState(context) == NetworkInfo.State.UNKNOWN){

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						TextView alertTitle = AndroidUtil.getAlertTitleView(context, null);

						if(alertTitle != null){
							builder.setCustomTitle(alertTitle);
						}else{
							builder.setTitle(context.getString(R.string.dialog_default_title_text));
						}

						builder.setMessage(R.string.dialog_network_fail);
						builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
						builder.show();
					}else{
						((ComicViewFileListActivity)context).netReqComicViewData("netResComciViewDataPaymentPass");
					}

					// Returning here skips showPaymentPassMode whichever branch ran.
					return;
				}

				showPaymentPassMode(comicResMessage);

			}
		}
	}

	/**
	 * Set by setTitle and read or changed by the pass icon and the pass dialog; its pass type is
	 * empty when no pass is in use.
	 */
	private CartoonInfoReqData cartoonInfoReqData;

	/**
	 * Builds the title from the tasterYn mode, compared without case. "Y", "P" and "U" hide the
	 * download row and pass icon and clear any pass type. Every other value shows both and picks
	 * the pass icon from whether a pass type is already set.
	 */
	public void setTitle(String cartoonName, String chapterName, CartoonInfoReqData cartoonInfoReqData){

		if(textComicTitle != null){

			this.cartoonInfoReqData = cartoonInfoReqData;

			imgPaymentPass.setVisibility(View.GONE);

			String title = "";
			if(cartoonInfoReqData.getTasterYn().equalsIgnoreCase("Y")){
				title = cartoonName + " - 미리보기";
				layoutDownload.setVisibility(View.GONE);

				cartoonInfoReqData.setPaymentPassType("");

			}else if(cartoonInfoReqData.getTasterYn().equalsIgnoreCase("P")) {
				title = cartoonName + " - 체험판";
				layoutDownload.setVisibility(View.GONE);

				cartoonInfoReqData.setPaymentPassType("");

			}else if(cartoonInfoReqData.getTasterYn().equalsIgnoreCase("U")){
				title = cartoonName + " - " + chapterName;
				layoutDownload.setVisibility(View.GONE);

				cartoonInfoReqData.setPaymentPassType("");

			}else{
				title = cartoonName + " - " + chapterName;
				layoutDownload.setVisibility(View.VISIBLE);


				imgPaymentPass.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(cartoonInfoReqData.getPaymentPassType())){

					imgPaymentPass.setImageResource(R.drawable.ico_pass_on);
				}
				else{

					imgPaymentPass.setImageResource(R.drawable.ico_pass_off);
				}
			}

			textComicTitle.setText(title);
		}
	}

	public void setTitleBarAnimation(boolean isOut){

		// Clearing the previous animation and forcing visibility lets a new slide start even while
		// an earlier one is running or the bar is gone.
		thisView.setAnimation(null);
		thisView.setVisibility(View.VISIBLE);

		Animation anim = null;

		if(isOut){

			anim = AnimationUtils.loadAnimation(context, R.anim.title_bar_out);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the outgoing animation hides the bar, and only after it ends.
					thisView.setVisibility(View.GONE);
				}
			});
		}else{

			anim = AnimationUtils.loadAnimation(context, R.anim.title_bar_in);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}
			});
		}

		thisView.startAnimation(anim);
	}

	/**
	 * visible is a View visibility constant applied to both bookmark controls.
	 */
	public void setBookMarkListButtonVisible(int visible){
		imgComicBookmark.setVisibility(visible);
		btnComicBookmark.setVisibility(visible);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 뒤쪽 뷰에 이벤트가 넘어가지 않도록 처리
		return true;
	}

	/**
	 * Updates the download row from a counter and a total; calls with isComplete true change
	 * nothing. The work is posted to the percent text view so it runs on the UI thread, which lets
	 * callers report progress from a background thread.
	 */
	public void setDownloadInfomation(int downCnt, int total, boolean isComplete){

		if(!isComplete){
			final int finalDownCnt = downCnt;
			final int finalTotal = total;
			textDownloadPercent.post(new Runnable() {

				@Override
				public void run() {
					progressbarComiDownload.setMax(finalTotal-1);
					progressbarComiDownload.setProgress(finalDownCnt);

					// For example downCnt 5 and total 20 give 5/20*100 = 25, shown as "25%";
					// Locale.US keeps the digits ASCII.
					int percentInt = (int)((double)finalDownCnt/(double)finalTotal*100);
					LogUtil.d(TAG, "~~~~~~~~~downCnt = " + finalDownCnt + ", total = " + finalTotal + ", percent = " + percentInt);
					textDownloadPercent.setText(String.format(Locale.US, "%d", percentInt) + "%");

					// The row stays visible below 100 and hides once the count reaches the total.
					if(percentInt < 100){
						layoutDownload.setVisibility(View.VISIBLE);
					}else{
						layoutDownload.setVisibility(View.GONE);
					}

				}
			});

		}
	}

	/**
	 * The tag written here is what onClick reads to report the current bookmark state.
	 */
	public void setBookMarkIconOnOff(boolean isOn){

		if(isOn){
			imgComicBookmark.setImageResource(R.drawable.top_bmark_on);
			imgComicBookmark.setTag("1");
		}else{
			imgComicBookmark.setImageResource(R.drawable.top_bmark_off);
			imgComicBookmark.setTag("0");
		}
	}

	/**
	 * These belong to the latest payment-pass dialog; showPaymentPassMode replaces them each time
	 * it runs.
	 */
	private CheckBox checkBoxRental;
	private CheckBox checkBoxBuy;

	// 체크박스 온오프
	private android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the two boxes exclusive with one always checked: checking one clears the
			// other, and unchecking one while the other is off checks it again. For instance, with
			// rental checked, checking buy clears rental, and the nested callback for rental finds
			// buy checked and stops.
			if(isChecked){

				if(buttonView.equals(checkBoxRental)){
					checkBoxBuy.setChecked(false);
				}else if(buttonView.equals(checkBoxBuy)){
					checkBoxRental.setChecked(false);
				}
			}else{

				if(buttonView.equals(checkBoxRental)){

					if(!checkBoxBuy.isChecked()){
						checkBoxRental.setChecked(true);
					}
				}else if(buttonView.equals(checkBoxBuy)){
					if(!checkBoxRental.isChecked()){
						checkBoxBuy.setChecked(true);
					}
				}
			}
		}
	};

	/**
	 * Opens the pass choice dialog. The stored pass type changes only when the positive button is
	 * pressed, and cancel leaves it empty.
	 */
	public void showPaymentPassMode(final ComicResMessage comicResMessage){

		LogUtil.d("showPaymentPassMode comicResMessage = " + comicResMessage);

		View paymentPassView = View.inflate(context, R.layout.dialog_body_payment_pass, null);

		checkBoxRental = (CheckBox) paymentPassView.findViewById(R.id.checkbox_rental);
		// The listener is attached before any setChecked call below, so the exclusive rule already
		// applies to the initial choice.
		checkBoxRental.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxBuy = (CheckBox) paymentPassView.findViewById(R.id.checkbox_buy);
		checkBoxBuy.setOnCheckedChangeListener(onCheckedChangeListener);

		// 대여권만 적용
		if(comicResMessage.getMonthlyYn().equalsIgnoreCase("Y")
				&& comicResMessage.getFixBuyType().equalsIgnoreCase("Y")|| comicResMessage.getServiceType().equalsIgnoreCase("R")){
			// Because && binds tighter than ||, rental alone applies when both monthly and
			// fixed-buy flags are "Y", or when the service type is "R"; the boxes are hidden and
			// rental is preset.
			checkBoxRental.setVisibility(View.GONE);
			checkBoxBuy.setVisibility(View.GONE);
			checkBoxRental.setChecked(true);
		}
        else if(comicResMessage.getServiceType().equalsIgnoreCase("P")){  // 구매권만 적용
            checkBoxRental.setVisibility(View.GONE);
            checkBoxBuy.setVisibility(View.GONE);
            checkBoxBuy.setChecked(true);
        }
		// 대여권/구매권 모두 적용
		else{

			checkBoxRental.setVisibility(View.VISIBLE);
			checkBoxBuy.setVisibility(View.VISIBLE);
			// When both passes are offered, buysYn "Y" preselects purchase and any other value
			// preselects rental.
			if(comicResMessage.getBuysYn().equalsIgnoreCase("Y")){
				checkBoxBuy.setChecked(true);
			}else{
				checkBoxRental.setChecked(true);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		TextView alertTitle = AndroidUtil.getAlertTitleView(context, null);

		if(alertTitle != null){
			builder.setCustomTitle(alertTitle);
		}else{
			builder.setTitle(context.getString(R.string.dialog_default_title_text));
		}

		builder.setMessage(R.string.dialog_payment_pass);
		builder.setView(paymentPassView);
		builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				imgPaymentPass.setImageResource(R.drawable.ico_pass_on);

				// Rental is checked first, though the listener leaves only one box checked.
				if(checkBoxRental.isChecked()){
					cartoonInfoReqData.setPaymentPassType("R");
				}else if(checkBoxBuy.isChecked()){
					cartoonInfoReqData.setPaymentPassType("P");
				}

				Toast.makeText(context, context.getString(R.string.toast_payment_pass_on), Toast.LENGTH_SHORT).show();
			}
		});
		// Cancel does nothing, so the pass icon and pass type stay off.
		builder.setNegativeButton(R.string.label_cancel02, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		builder.show();
	}
}
