/*
 * A bottom menu overlay for the comic viewer. It inflates its layout into itself, wires the
 * buttons to its own click handler, and passes the user's choices to an OnComicMenuViewListener:
 * volume-key use, page sliding, auto-view delay, control type, previous and next volume, and page
 * seek. Each toggle pair keeps its selection in view tags: "1" marks the active option and "0" the
 * inactive one. Click handlers act only on a "0" tag, so tapping the active choice does nothing.
 * The volume and sliding choices are saved through StringUtils and the control type through
 * ZzangApp. The menu starts GONE and is shown or hidden through setMenuBarAnimation.
 */
package com.elrotec.android.zzangcomic.ui.view2016;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.util.Locale;

public class ComicMenuView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = ComicMenuView.class.getSimpleName();
	
	/**
	 * Callbacks the host implements. They are fired from onClick, from releasing the page seek
	 * bar, and from setControlTypeIsScroll.
	 */
	public interface OnComicMenuViewListener {
		public void onClickMenuViewVolumUse(boolean isUse);
		public void onClickMenuViewSlidingUse(boolean isUse);
		public void onClickMenuViewAutoView(int delayTime);
		public void onClickMenuViewTop();
		public void onClickMenuViewNextVolume();
		public void onClickMenuViewPrevVolume();
		public void onClickMenuViewPageSeek(int page);
		public void onClickMenuControlTypeIsScroll(int currentPage);
	}
	
	/**
	 * inflate(layout, this) attaches the layout to this view and returns this view, so thisView
	 * refers to the menu itself. Hiding thisView hides the whole menu.
	 */
	private View thisView;
	private Context context;

	private OnComicMenuViewListener 	listener;
	
	private LinearLayout layoutComicSetupMenu;
	private Button btnVolumeOFF;
	private Button btnVolumeON;
	private Button btnSlidingOFF;
	private Button btnSlidingON;
	private TextView textSliding;
	private LinearLayout layoutPassive;
	private ImageView	imgPassive;
	private LinearLayout layoutAutoX2;
	private ImageView	imgAutoX2;
	private LinearLayout layoutAutoX4;
	private ImageView	imgAutoX4;
	private LinearLayout layoutComicSeekbar;
	private LeftRightSeekBar seekbarComic;
	private TextView textComicPage, textComicTotalpage;
	
	private LinearLayout layoutMenuBefore;
	private ImageView 	imgMenuBefore;
	private TextView	textMenuBefore;
	
	
	private LinearLayout layoutMenuNext;
	private ImageView 	imgMenuNext;
	private TextView	textMenuNext;
	
	private ImageView 	imgMenuControlType;
	private TextView	textMenuControlType;
	
	private LinearLayout layoutNormalMenu;
	private LinearLayout layoutTasterMenu;
	private Button btnTasterNext;
	
	private ImageView 	imgMenuSetup;
	
	
	/**
	 * Only setWebToonInVisible sets this, and nothing shown clears it. It changes the control-type
	 * tap to a jump-to-top action and keeps the seek bar hidden when the setup panel closes.
	 */
	private boolean isWebToon = false;			//  웹툰 (세로 한방향)
	
	public ComicMenuView(Context context) {
		super(context);
		init(context);
	}
	
	public ComicMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setOnMenuViewListener(OnComicMenuViewListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * Looks up each child view and attaches listeners, then applies the stored control type and
	 * volume choice. The menu ends hidden.
	 */
	private void init(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = inflater.inflate(R.layout.view_comic_menu, this);

		View layoutMain = thisView.findViewById(R.id.layout_menu_main);
		// onTouch returns true for this layout, so taps on the menu background are consumed and do
		// not reach the comic views underneath.
		layoutMain.setOnTouchListener(this);
		
		layoutComicSetupMenu = (LinearLayout)thisView.findViewById(R.id.layout_comic_setup_menu);
		btnVolumeOFF = (Button) thisView.findViewById(R.id.btn_volume_off);
		btnVolumeOFF.setOnClickListener(this);
		btnVolumeON = (Button) thisView.findViewById(R.id.btn_volume_on);
		btnVolumeON.setOnClickListener(this);
		textSliding = (TextView) thisView.findViewById(R.id.text_sliding);
		btnSlidingOFF = (Button) thisView.findViewById(R.id.btn_sliding_off);
		btnSlidingOFF.setOnClickListener(this);
		btnSlidingON = (Button) thisView.findViewById(R.id.btn_sliding_on);
		btnSlidingON.setOnClickListener(this);
		
		layoutPassive = (LinearLayout)thisView.findViewById(R.id.layout_passive);
		layoutPassive.setOnClickListener(this);		
		imgPassive = (ImageView)thisView.findViewById(R.id.img_passive);
		layoutAutoX2 = (LinearLayout)thisView.findViewById(R.id.layout_auto_x2);
		layoutAutoX2.setOnClickListener(this);	
		imgAutoX2 = (ImageView)thisView.findViewById(R.id.img_auto_x2);
		layoutAutoX4 = (LinearLayout)thisView.findViewById(R.id.layout_auto_x4);
		layoutAutoX4.setOnClickListener(this);	
		imgAutoX4 = (ImageView)thisView.findViewById(R.id.img_auto_x4);
		
		
		layoutComicSeekbar = (LinearLayout)thisView.findViewById(R.id.layout_comic_seekbar);
		seekbarComic = (LeftRightSeekBar)thisView.findViewById(R.id.seekbar_comic);
		seekbarComic.setOnSeekBarChangeListener(pageSeekBarListener);
		seekbarComic.setProgress(0);
		// Progress 0 of 100 is only a starting range. setPageInfomation replaces it with the real
		// page range of the volume.
		seekbarComic.setMax(100);
		textComicPage = (TextView) thisView.findViewById(R.id.text_comic_page);
		textComicTotalpage = (TextView) thisView.findViewById(R.id.text_comic_totalpage);
		
		LinearLayout layoutMenuSetup = (LinearLayout)thisView.findViewById(R.id.layout_menu_setup);
		layoutMenuSetup.setOnClickListener(this);
		imgMenuSetup = (ImageView)thisView.findViewById(R.id.img_menu_setup);
		
		LinearLayout layoutMenuControlType = (LinearLayout)thisView.findViewById(R.id.layout_menu_control_type);
		layoutMenuControlType.setOnClickListener(this);	
		imgMenuControlType = (ImageView)thisView.findViewById(R.id.img_menu_control_type);
		textMenuControlType = (TextView)thisView.findViewById(R.id.text_menu_control_type);
		
		layoutMenuBefore = (LinearLayout)thisView.findViewById(R.id.layout_menu_before);
		layoutMenuBefore.setOnClickListener(this);
		imgMenuBefore = (ImageView)thisView.findViewById(R.id.img_menu_before);
		textMenuBefore = (TextView)thisView.findViewById(R.id.text_menu_before);
		
		layoutMenuNext = (LinearLayout)thisView.findViewById(R.id.layout_menu_next);
		layoutMenuNext.setOnClickListener(this);
		imgMenuNext = (ImageView)thisView.findViewById(R.id.img_menu_next);
		textMenuNext = (TextView)thisView.findViewById(R.id.text_menu_next);
		
		layoutNormalMenu = (LinearLayout)thisView.findViewById(R.id.layout_normal_menu);
		layoutTasterMenu = (LinearLayout)thisView.findViewById(R.id.layout_taster_menu);
		
		btnTasterNext = (Button)thisView.findViewById(R.id.btn_taster_next);
		btnTasterNext.setOnClickListener(this);	
		
		// The listener is still null during construction, so no callback fires here.
		// setControlTypeOrientation also passes isSetting false and isGuideHidden false, so the
		// saved preference is not rewritten and the context is not cast to the activity.
		setControlTypeOrientation();
		setupViewerVolum();
		
		// The menu stays hidden until setMenuBarAnimation(false) slides it in.
		setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, every tap is ignored. This includes the setup toggle and the
		// portrait scroll/slide switch, even though those do not need the listener.
		if(listener == null)
			return;
		
		switch(v.getId()) {
		case R.id.btn_volume_off :
			// A "0" tag means this option is not selected. The code saves the preference first,
			// then notifies the listener, then repaints both buttons so their tags flip.
			if(btnVolumeOFF.getTag().equals("0")) {
				StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Volum_YN", "N");
				listener.onClickMenuViewVolumUse(false);
				setupViewerVolumButton(false);
			}
			break;
		case R.id.btn_volume_on :
			if(btnVolumeON.getTag().equals("0")) {
				StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Volum_YN", "Y");
				listener.onClickMenuViewVolumUse(true);
				setupViewerVolumButton(true);
			}
			break;
		case R.id.btn_sliding_off :
			// enableSliding(false) disables both sliding buttons. This check also blocks a tap
			// while sliding is unavailable, such as in scroll mode or in webtoon mode.
			if(btnSlidingOFF.isEnabled() && btnSlidingOFF.getTag().equals("0")) {
				StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Sliding_YN", "N");
				listener.onClickMenuViewSlidingUse(false);
				setupViewerSlidingButton(false);
			}
			break;
		case R.id.btn_sliding_on :
			if(btnSlidingON.isEnabled() && btnSlidingON.getTag().equals("0")) {
				StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Sliding_YN", "Y");
				listener.onClickMenuViewSlidingUse(true);
				setupViewerSlidingButton(true);
				
			}
			break;
		case R.id.layout_passive :
			if(layoutPassive.getTag().equals("0")) {
				if(listener != null) {
					listener.onClickMenuViewAutoView(0);
					setAutoViewImageButton(0);
				}
			}
			break;
		case R.id.layout_auto_x2 :
			// The x2 option sends delay 4, and the x4 option below sends 2. setAutoViewImageButton
			// maps 4 to the x2 image and 2 to the x4 image, so the highlight matches the value
			// sent.
			if(layoutAutoX2.getTag().equals("0")) {
				if(listener != null) {
					listener.onClickMenuViewAutoView(4);
					setAutoViewImageButton(4);
				}
			}
			break;
		case R.id.layout_auto_x4 :
			if(layoutAutoX4.getTag().equals("0")) {
				if(listener != null) {
					listener.onClickMenuViewAutoView(2);
					setAutoViewImageButton(2);
				}
			}
			break;
		case R.id.layout_menu_setup :	// 설정아이콘 클릭
			setSetupMeunShow();
			break;
		case R.id.layout_menu_control_type :
			// In webtoon mode this button only asks the listener to jump to the top.
			if(isWebToon) {
				if(listener != null)
					listener.onClickMenuViewTop();
			} else {
				// In portrait the stored preference tells the current mode and the code switches
				// to the other one, saving it and hiding the guide. In landscape it always forces
				// scroll mode and shows a toast.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// A stored "Y" means scroll mode is active, so this tap switches to slide mode
					// (isScroll false).
					if(ZzangApp.getComicControlTypeScrollYN(context).equalsIgnoreCase("Y")) {
						setControlTypeIsScroll(false, true, true);
					} else {
						setControlTypeIsScroll(true, true, true);
					}
				} else {
					setControlTypeIsScroll(true, false, true);
					Toast.makeText(context, "가로화면에서는 스크롤만 가능합니다.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_taster_next :
		// The next-volume button in the taster menu and the one in the normal menu do the same
		// thing.
		case R.id.layout_menu_next :
			if(listener != null)
				listener.onClickMenuViewNextVolume();
			break;
		case R.id.layout_menu_before :
			if(listener != null)
				listener.onClickMenuViewPrevVolume();
			break;
		}
	}
	
	/**
	 * Only "Y" (any case) shows the taster menu. Any other value shows the normal menu. The
	 * argument must be non-null.
	 */
	public void setBottomMenu(String isTasterUse) {
		if(isTasterUse.equalsIgnoreCase("Y")) {
			layoutNormalMenu.setVisibility(View.GONE);
			layoutTasterMenu.setVisibility(View.VISIBLE);
		} else {
			layoutNormalMenu.setVisibility(View.VISIBLE);
			layoutTasterMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A disabled layout delivers no click events, so onClick never sees layout_menu_before while
	 * it is off. The icon and label turn grey to match.
	 */
	public void setEnablePrevImageButton(boolean isEnable) {
		layoutMenuBefore.setEnabled(isEnable);
		if(isEnable) {
			imgMenuBefore.setBackgroundResource(R.drawable.selector_bottom_before);
			textMenuBefore.setTextColor(Color.parseColor("#ffffff"));
		} else {
			imgMenuBefore.setBackgroundResource(R.drawable.bottom_before_off_g);
			textMenuBefore.setTextColor(Color.parseColor("#808080"));
		}
	}
	
	/**
	 * Works the same way as setEnablePrevImageButton, but for the next-volume item.
	 */
	public void setNextImageButton(boolean isEnable) {
		layoutMenuNext.setEnabled(isEnable);
		if(isEnable) {
			imgMenuNext.setBackgroundResource(R.drawable.selector_bottom_next);
			textMenuNext.setTextColor(Color.parseColor("#ffffff"));
		} else {
			imgMenuNext.setBackgroundResource(R.drawable.bottom_next_off_g);
			textMenuNext.setTextColor(Color.parseColor("#808080"));
		}
	}
	
	/**
	 * Pages are zero-based on the seek bar and one-based in the labels. For example, currentPage 0
	 * with maxPage 10 gives a range of 0..9 and the label "1" + "/10". setMax runs before
	 * setProgress, so the progress is checked against this volume's range.
	 */
	public void setPageInfomation(int currentPage, int maxPage) {
		LogUtil.d(TAG, "setPageInfomation current= "+currentPage + ", total = "+maxPage);
		seekbarComic.setMax(maxPage -1);
		seekbarComic.setProgress(currentPage);
		textComicPage.setText(String.valueOf(currentPage + 1));
		textComicTotalpage.setText(String.format(Locale.US, "/%d", maxPage));
	}
	
	/**
	 * Swaps between the setup panel and the page seek bar. On close, the seek bar comes back only
	 * outside webtoon mode, where setWebToonInVisible had hidden it.
	 */
	public void setSetupMeunShow() {
		if(layoutComicSetupMenu.getVisibility() == View.GONE) {
			layoutComicSetupMenu.setVisibility(View.VISIBLE);
			layoutComicSeekbar.setVisibility(View.GONE);
			imgMenuSetup.setBackgroundResource(R.drawable.bottom_setup_on);
		} else {
			layoutComicSetupMenu.setVisibility(View.GONE);
			if(!isWebToon)
				layoutComicSeekbar.setVisibility(View.VISIBLE);
			imgMenuSetup.setBackgroundResource(R.drawable.bottom_setup_off);
		}
	}
	
	/**
	 * A missing or empty preference defaults to volume keys on. Any stored value other than "Y"
	 * counts as off.
	 */
	public void setupViewerVolum() {
		String isVolum = StringUtils.getAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Volum_YN");
		if(!TextUtils.isEmpty(isVolum)) {
			if(isVolum.equalsIgnoreCase("Y")) {
				setupViewerVolumButton(true);
			} else {
				setupViewerVolumButton(false);
			}
		} else {
			setupViewerVolumButton(true);
		}
	}
	
	/**
	 * Exactly one button of the pair gets tag "1" and the blue highlight. onClick reads these tags
	 * to ignore taps on the active side.
	 */
	public void setupViewerVolumButton(boolean isUse) {
		if(isUse) {
			btnVolumeON.setTag("1");
			btnVolumeON.setBackgroundColor(Color.parseColor("#006ff9"));

			btnVolumeOFF.setTag("0");
			btnVolumeOFF.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			btnVolumeON.setTag("0");
			btnVolumeON.setBackgroundColor(Color.parseColor("#000000"));

			btnVolumeOFF.setTag("1");
			btnVolumeOFF.setBackgroundColor(Color.parseColor("#006ff9"));
		}
	}
	
	/**
	 * Same defaults as setupViewerVolum: empty means on, and anything but "Y" means off.
	 * enableSliding(true) calls this to restore the highlight.
	 */
	public void setupViewerSliding() {
		String isSliding = StringUtils.getAppPreferences(context, "SharedPreferences_key_Setup_Viewer_Sliding_YN");
		if(!TextUtils.isEmpty(isSliding)) {
			if(isSliding.equalsIgnoreCase("Y")) {
				setupViewerSlidingButton(true);
			} else {
				setupViewerSlidingButton(false);
			}
		} else {
			setupViewerSlidingButton(true);
		}
	}
	
	public void setupViewerSlidingButton(boolean isUse) {
		if(isUse) {
			btnSlidingON.setTag("1");
			btnSlidingON.setBackgroundColor(Color.parseColor("#006ff9"));

			btnSlidingOFF.setTag("0");
			btnSlidingOFF.setBackgroundColor(Color.parseColor("#000000"));
		} else {
			btnSlidingON.setTag("0");
			btnSlidingON.setBackgroundColor(Color.parseColor("#000000"));

			btnSlidingOFF.setTag("1");
			btnSlidingOFF.setBackgroundColor(Color.parseColor("#006ff9"));
		}
	}
	
	/**
	 * Disabling greys the text and clears both highlights but leaves the tags and the saved
	 * preference alone. Re-enabling repaints from the stored value. The enabled flag is applied
	 * last, on both paths.
	 */
	public void enableSliding(boolean isEnabled) {
		if(isEnabled) {
			textSliding.setTextColor(Color.parseColor("#ffffff"));
			btnSlidingON.setTextColor(Color.parseColor("#ffffff"));
			btnSlidingOFF.setTextColor(Color.parseColor("#ffffff"));
			
			setupViewerSliding();
		} else {
			textSliding.setTextColor(Color.parseColor("#666666"));
			btnSlidingON.setTextColor(Color.parseColor("#666666"));
			btnSlidingOFF.setTextColor(Color.parseColor("#666666"));
			
			btnSlidingON.setBackgroundColor(Color.parseColor("#3e3e3e"));
			btnSlidingOFF.setBackgroundColor(Color.parseColor("#3e3e3e"));
		}
		btnSlidingON.setEnabled(isEnabled);
		btnSlidingOFF.setEnabled(isEnabled);
	}
	
	/**
	 * Maps 0 to passive, 4 to x2 and 2 to x4. Any other value changes neither the tags nor the
	 * images.
	 */
	public void setAutoViewImageButton(int delayTime) {
		switch(delayTime) {
		case 0 :
			layoutPassive.setTag("1");
			imgPassive.setBackgroundResource(R.drawable.bottom_passive_on);
			layoutAutoX2.setTag("0");
			imgAutoX2.setBackgroundResource(R.drawable.bottom_x2_off);
			layoutAutoX4.setTag("0");
			imgAutoX4.setBackgroundResource(R.drawable.bottom_x4_off);
			break;
		case 2 :
			layoutPassive.setTag("0");
			imgPassive.setBackgroundResource(R.drawable.bottom_passive_off);
			layoutAutoX2.setTag("0");
			imgAutoX2.setBackgroundResource(R.drawable.bottom_x2_off);
			layoutAutoX4.setTag("1");
			imgAutoX4.setBackgroundResource(R.drawable.bottom_x4_on);
			break;
		case 4 :
			layoutPassive.setTag("0");
			imgPassive.setBackgroundResource(R.drawable.bottom_passive_off);
			layoutAutoX2.setTag("1");
			imgAutoX2.setBackgroundResource(R.drawable.bottom_x2_on);
			layoutAutoX4.setTag("0");
			imgAutoX4.setBackgroundResource(R.drawable.bottom_x4_off);
			break;
		}
	}
	
	/**
	 * Any pending animation is cleared and the view is made visible first, so the slide can play.
	 * After the out animation the view becomes GONE. After the in animation it stays VISIBLE.
	 */
	public void setMenuBarAnimation(boolean isMenuOut) {
		thisView.setAnimation(null);
		thisView.setVisibility(View.VISIBLE);
		
		Animation animation;
		if(isMenuOut) {
			animation = AnimationUtils.loadAnimation(context, R.anim.menu_bar_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					thisView.setVisibility(View.GONE);
				}
			});
		} else {
			animation = AnimationUtils.loadAnimation(context, R.anim.menu_bar_in );
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					thisView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		thisView.startAnimation(animation);
	}
	
	public void setReverseSeekBar(boolean isReverse) {
		seekbarComic.setReverse(isReverse);
	}
	
	
	/**
	 * Switches the menu into webtoon mode. A later call to setControlTypeIsScroll or
	 * setControlTypeOrientation would overwrite the button image, the label and the sliding state
	 * set here.
	 */
	public void setWebToonInVisible() {
		isWebToon = true;
		imgMenuControlType.setBackgroundResource(R.drawable.selector_bottom_top);
		textMenuControlType.setText("맨위로");
		layoutComicSeekbar.setVisibility(View.GONE);
		enableSliding(false);
	}
	
	/**
	 * Portrait follows the stored control type, and landscape always uses scroll. Nothing is saved
	 * and the guide is left alone.
	 */
	public void setControlTypeOrientation() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(ZzangApp.getComicControlTypeScrollYN(context).equalsIgnoreCase("Y")) {
				setControlTypeIsScroll(true, false, false);
			} else {
				setControlTypeIsScroll(false, false, false);
			}
		} else {
			setControlTypeIsScroll(true, false, false);
		}
	}
	
	/**
	 * The button shows the slide image while scroll mode is active, and the scroll image
	 * otherwise. Sliding is enabled only when scroll is off. isSetting saves the choice.
	 * isGuideHidden casts the context to ComicViewFileListActivity, so it may be true only when
	 * the menu is hosted there.
	 */
	public void setControlTypeIsScroll(boolean isScroll, boolean isSetting, boolean isGuideHidden) {
		String controlType;
		if(isScroll) {
			imgMenuControlType.setBackgroundResource(R.drawable.selector_bottom_slide);
			textMenuControlType.setText("넘기기");
			controlType = "Y";
			enableSliding(false);
		} else {
			imgMenuControlType.setBackgroundResource(R.drawable.selector_bottom_scroll);
			textMenuControlType.setText("스크롤");
			controlType = "N";
			enableSliding(true);
		}
		
		if(isSetting)
			ZzangApp.setComicControlTypeScrollYN(context, controlType);
		
		// The current seek position is passed along so the host can keep the same page when the
		// control type changes.
		if(listener != null)
			listener.onClickMenuControlTypeIsScroll(seekbarComic.getProgress());
		
		if(isGuideHidden)
			((ComicViewFileListActivity)context).showUserGuide(false);
	}
	
	
	/**
	 * The listener is told the page only when the finger lifts, not while dragging. The total
	 * label uses max + 1 because setPageInfomation stores maxPage - 1. For example, max 9 shows
	 * "/10".
	 */
	private SeekBar.OnSeekBarChangeListener pageSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(listener != null) {
				listener.onClickMenuViewPageSeek(seekBar.getProgress());
				textComicPage.setText(String.valueOf(seekBar.getProgress() + 1));
				textComicTotalpage.setText(String.format(Locale.US, "/%d", seekBar.getMax() + 1));
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
	
	
	
	/**
	 * Consumes every touch on the main layout and never passes it on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	
	
}
