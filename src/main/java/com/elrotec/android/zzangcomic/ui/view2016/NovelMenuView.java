/*
 * Bottom menu overlay for the novel viewer. It inflates view_novel_menu into itself, wires the
 * buttons, seek bar and settings panel, and turns taps into calls on the OnNovelMenuViewListener
 * supplied by the host. Reader settings (text size, volume-key use, scroll or page-turn mode) are
 * read from and written to app preferences, so the panel reopens with the last choices. When the
 * hosting Context is a NovelEpubViewActivity, some actions also call that activity directly.
 * setEpub switches the view into EPUB mode, which changes what the font-size callbacks receive and
 * stops the percent label from updating.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.util.Locale;

public class NovelMenuView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener  {
	private static final String TAG = "NovelMenuView";
	private Context context;
	
	private LinearLayout layoutNovelSetupMenu;
	private LinearLayout layoutBackgroundSetup;
	
	private LinearLayout layoutFontSizeIcon;
	private ImageView[] fontSizeIcon = new ImageView[8];
	/**
	 * Point sizes in ascending order. Index i pairs with fontSizeIcon[i], and the EPUB font level
	 * sent to the listener is i + 1, so 16 is level 3.
	 */
	private int[] fontSize = {10,14,16,20,24,28,32,36};
	/**
	 * Current text size in points. It is one of the fontSize values whenever it comes from the
	 * default or from the small/large buttons.
	 */
	private int textSize;
	
	private Button btnVolumeOFF;
	private Button btnVolumeON;
	private ImageButton btnFontSizeS;
	private ImageButton btnFontSizeL;
	/**
	 * True when a font-size button may act. A tap clears it and it is set again 500 ms later, so a
	 * second tap inside that window is ignored.
	 */
	private boolean isDoubleClick = true;
	private SeekBar seekbarNovel;
	private TextView textNovelPage;
	private TextView textNovelTotalpage;
	private TextView textNovelPersent;
	private TextView textNovelContents;
	private ImageView imgMenuSetup;
	private LinearLayout layoutNovelSeekbar;
	
	private ImageView imgMenuControlType;
	private TextView textMenuControlType;
	
	private LinearLayout layoutMenuBefore;
	private ImageView imgMenuBefore;
	private TextView textMenuBefore;
	
	private LinearLayout layoutMenuNext;
	private ImageView imgMenuNext;
	private TextView textMenuNext;
	
	private LinearLayout layoutNormalMenu;
	private LinearLayout layoutTasterMenu;
	private Button btnTasterNext;
	private OnNovelMenuViewListener listener;
	private View thisView;
	/**
	 * Set only by setEpub; selects EPUB behaviour in font and seek handling.
	 */
	private boolean isEpub = false;

	// SeekBar 세팅
	private SeekBar.OnSeekBarChangeListener pageSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch( SeekBar seekBar ) {
		}

		@Override
		public void onStartTrackingTouch( SeekBar seekBar ) {
			// Outside EPUB mode, starting a drag asks the host activity to hide its top and bottom
			// hidden views, but only once a listener is set.
			if (listener != null && !isEpub) {
				if (context instanceof NovelEpubViewActivity) {
					((NovelEpubViewActivity) context).hideTopAndBottomHiddenView();
				}
			}

		}

		// Passes every change to the listener, including changes made in code through setProgress
		// (with fromUser false). In non-EPUB mode it then refreshes the percent label; EPUB shows
		// chapter pages from setEpubChapter instead.
		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
			LogUtil.d("onProgressChanged progress = " + progress + ", fromUser = " + fromUser);
			if ( listener != null ) {
				listener.onClickMenuViewPageSeek( progress, fromUser );

				if ( !isEpub ) {
					setTextNovelPersent();
				}
			}
		}
	};
	
	public NovelMenuView( Context context ) {
		super( context );
		init( context );
	}

	public NovelMenuView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}

	public void setOnMenuViewListener( OnNovelMenuViewListener listener ) {
		this.listener = listener;
	}

	/**
	 * Finds and wires every child before calling setControlTypeOrientation, initTextFontSize and
	 * setupViewerAll. Those three write to the views found here, so moving them earlier would
	 * dereference null fields.
	 */
	private void init( Context context ) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		thisView = inflater.inflate( R.layout.view_novel_menu, this );
		// The main container consumes touches through onTouch, so taps on empty menu space don't
		// reach the reader underneath.
		thisView.findViewById( R.id.layout_menu_main ).setOnTouchListener( this );
		
		layoutNovelSetupMenu = (LinearLayout)thisView.findViewById(  R.id.layout_novel_setup_menu );
		
		layoutBackgroundSetup = (LinearLayout)findViewById( R.id.layout_background_setup );
		(( TextView ) thisView.findViewById( R.id.text_setup_bg01 )).setOnClickListener( this );
		(( TextView ) thisView.findViewById( R.id.text_setup_bg02 )).setOnClickListener( this );
		(( TextView ) thisView.findViewById( R.id.text_setup_bg03 )).setOnClickListener( this );
		(( TextView ) thisView.findViewById( R.id.text_setup_bg04 )).setOnClickListener( this );
		btnVolumeOFF = (Button) thisView.findViewById(R.id.btn_volume_off);
		btnVolumeOFF.setOnClickListener( this );
		btnVolumeON = (Button) thisView.findViewById(R.id.btn_volume_on);
		btnVolumeON.setOnClickListener(this);
		
		btnFontSizeS = (ImageButton) thisView.findViewById( R.id.novel_btn_font_size_s );
		btnFontSizeS.setOnClickListener( this );
		btnFontSizeL = (ImageButton) thisView.findViewById( R.id.novel_btn_font_size_l );
		btnFontSizeL.setOnClickListener( this );
		layoutFontSizeIcon = (LinearLayout)thisView.findViewById( R.id.layout_font_size_icon );
		
		layoutNovelSeekbar = (LinearLayout)thisView.findViewById( R.id.layout_novel_seekbar );
		
		// seekbarNovel
		seekbarNovel = (SeekBar)thisView.findViewById( R.id.seekbar_novel );
		// The listener field is still null during construction, so any seek callbacks caused by
		// the next two calls reach no listener.
		seekbarNovel.setOnSeekBarChangeListener( pageSeekBarListener );
		seekbarNovel.setProgress( 0 );
		// The range stays 0–100 until the host calls setMax.
		seekbarNovel.setMax( 100 );
		
		textNovelPage = ((TextView) thisView.findViewById( R.id.text_novel_page ));
		textNovelPage.setText("1");
		textNovelTotalpage = ((TextView) thisView.findViewById( R.id.text_novel_totalpage ));
		textNovelTotalpage.setText("/1");
		
		textNovelContents = ((TextView) thisView.findViewById( R.id.text_novel_contents ));
		textNovelPersent = ((TextView) thisView.findViewById( R.id.text_novel_persent ));
		
		// 하단 메뉴
		((LinearLayout)thisView.findViewById( R.id.layout_menu_setup )).setOnClickListener( this );
		imgMenuSetup = (ImageView)thisView.findViewById( R.id.img_menu_setup );
		
		((LinearLayout)thisView.findViewById( R.id.layout_menu_control_type )).setOnClickListener( this );
		imgMenuControlType = (ImageView)thisView.findViewById( R.id.img_menu_control_type );
		textMenuControlType = (TextView)thisView.findViewById( R.id.text_menu_control_type );
		
		layoutMenuBefore = (LinearLayout)thisView.findViewById( R.id.layout_menu_before );
		layoutMenuBefore.setOnClickListener( this );
		imgMenuBefore = (ImageView)thisView.findViewById( R.id.img_menu_before );
		textMenuBefore = (TextView)thisView.findViewById( R.id.text_menu_before );
		
		layoutMenuNext = (LinearLayout)thisView.findViewById( R.id.layout_menu_next );
		layoutMenuNext.setOnClickListener( this );
		imgMenuNext = (ImageView)thisView.findViewById( R.id.img_menu_next );
		textMenuNext = (TextView)thisView.findViewById( R.id.text_menu_next );
		
		layoutNormalMenu = (LinearLayout)thisView.findViewById( R.id.layout_normal_menu );
		layoutTasterMenu = (LinearLayout)thisView.findViewById( R.id.layout_taster_menu );
		btnTasterNext = (Button) thisView.findViewById( R.id.btn_taster_next );
		btnTasterNext.setOnClickListener( this );
		
		setControlTypeOrientation();
		initTextFontSize();
		setupViewerAll();

		// Hidden at first; setMenuBarAnimation(false) makes it visible.
		setVisibility( View.GONE );
	}

	@Override
	public void onClick( View v ) {
		// Every case, including the setup toggle and the background buttons, is ignored until
		// setOnMenuViewListener has supplied a listener.
		if ( listener != null ) {
			switch ( v.getId() ) {
				case R.id.layout_menu_control_type:	// 넘기기/스크롤 변환버튼
				{
					// In portrait the saved mode is flipped and saved: a saved "Y" (scroll)
					// becomes page-turn, and any other value becomes scroll.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (ZzangApp.getNovelControlTypeScrollYN(context).equalsIgnoreCase("Y")) {		// 스크롤
							setControlTypeIsScroll(false, true, true);
						} else {	// 넘기기
							setControlTypeIsScroll(true, true, true);
						}
					} else {
						// Landscape allows only scrolling, so scroll is shown without saving, and
						// the toast explains why.
						setControlTypeIsScroll(true, false, true);
						Toast.makeText(context, "가로화면에서는 스크롤만 가능합니다.", Toast.LENGTH_SHORT).show();
					}
					
					// After the mode change, asks the host activity to run its title bar and menu
					// bar animation with true.
					if (context instanceof NovelEpubViewActivity) {
						((NovelEpubViewActivity) context).setTitleBarAndMenuBarAnimation( true );
					}
				}
					break;

				// The preview bar's next button and the normal next item both request the next
				// volume.
				case R.id.btn_taster_next:
				case R.id.layout_menu_next:
					if ( listener != null ) {
						listener.onClickMenuViewNextVolume();
					}
					break;

				case R.id.layout_menu_before: // 이전 권
					if ( listener != null ) {
						listener.onClickMenuViewPrevVolume();
					}
					break;

				case R.id.novel_btn_font_size_s: // 글자 작게
					// Debounce. The flag is re-armed by a Runnable posted on the button, which
					// runs on the UI thread 500 ms later.
					if (!isDoubleClick) {
						return;
					} else {
						isDoubleClick = false;
						btnFontSizeS.postDelayed(new Runnable() {
							@Override
							public void run() {
								isDoubleClick = true;
							}
						}, 500);
					}
					
					if ( listener != null ) {
						int listFontSize = 0;
						
						// Steps one entry down the fontSize table and records the 1-based level,
						// e.g. 20 becomes 16 with level 3. At 10 a toast reports the minimum, and
						// the method returns without saving or calling the listener.
						switch(textSize) {
						case 36:
							textSize = 32;
							listFontSize = 7;
							break;
						case 32:
							textSize = 28;
							listFontSize = 6;
							break;
						case 28:
							textSize = 24;
							listFontSize = 5;
							break;
						case 24:
							textSize = 20;
							listFontSize = 4;
							break;
						case 20:
							textSize = 16;
							listFontSize = 3;
							break;
						case 16:
							textSize = 14;
							listFontSize = 2;
							break;
						case 14:
							textSize = 10;
							listFontSize = 1;
							break;
						case 10:
							Toast.makeText( context, R.string.textsize_row, Toast.LENGTH_SHORT ).show();
							return;
						}
						
						// Lights only the icon whose fontSize entry equals the new size; null
						// slots are skipped.
						for (int i=0; i<fontSizeIcon.length; i++) {
							if (fontSizeIcon[i] == null) {
								continue;
							}
							
							if (textSize == fontSize[i]) {
								fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_on);
							} else {
								fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_off);
							}
						}

						// Saved as a decimal string so initTextFontSize can restore it next time.
						StringUtils.setAppPreferences(context, "SharedPreferences_key_Novel_TextSize", textSize+"");
						
						// Non-EPUB readers get the point size; EPUB readers get the 1-based level,
						// e.g. size 14 is sent as 2.
						if ( !isEpub ) {
							listener.onClickMenuViewFontSizeSmall( textSize );
						}
						else {
							listener.onClickMenuViewFontSizeSmall( listFontSize );
						}
					}
					break;

				case R.id.novel_btn_font_size_l: // 글자 크게
					if (!isDoubleClick) {
						return;
					} else {
						isDoubleClick = false;
						btnFontSizeL.postDelayed(new Runnable() {
							@Override
							public void run() {
								isDoubleClick = true;
							}
						}, 500);
					}
					
					if ( listener != null ) {
						int listFontSize = 0;
						
						// Steps one entry up the table. At 36 a toast reports the maximum and the
						// method returns with no change. Example: 32 becomes 36 with level 8,
						// which is the last index 7 plus one.
						switch(textSize) {
						case 10:
							textSize = 14;
							listFontSize = 2;
							break;
						case 14:
							textSize = 16;
							listFontSize = 3;
							break;
						case 16:
							textSize = 20;
							listFontSize = 4;
							break;
						case 20:
							textSize = 24;
							listFontSize = 5;
							break;
						case 24:
							textSize = 28;
							listFontSize = 6;
							break;
						case 28:
							textSize = 32;
							listFontSize = 7;
							break;
						case 36:
							Toast.makeText( context, R.string.textsize_high, Toast.LENGTH_SHORT ).show();
							return;
						case 32:
							textSize = 36;
							listFontSize = 8;
							break;
						}
						
						for (int i=0; i<fontSizeIcon.length; i++) {
							if (fontSizeIcon[i] == null) {
								continue;
							}
							
							if (textSize == fontSize[i]) {
								fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_on);
							} else {
								fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_off);
							}
						}
						
						StringUtils.setAppPreferences(context, "SharedPreferences_key_Novel_TextSize", textSize+"");

						// Same split as the smaller-size case: point size for non-EPUB readers,
						// level for EPUB.
						if ( !isEpub ) {
							listener.onClickMenuViewFontSizeLarge( textSize );
						}
						else {
							listener.onClickMenuViewFontSizeLarge(  listFontSize );
						}
					}
					break;

				case R.id.layout_menu_setup: // 설정 슬라이딩 메뉴 sHow/Hide
					setSetupMeunShow();
					break;

				case R.id.text_setup_bg01:	//	배경
					if ( null != listener ) {
						// Background choices are passed as the strings "0" to "3", one per
						// text_setup_bg button in order.
						listener.onClickMenuViewBackGroupColor( "0" );
					}
					break;
				case R.id.text_setup_bg02:	//	배경
					if ( null != listener ) {
						listener.onClickMenuViewBackGroupColor( "1" );
					}
					break;
				case R.id.text_setup_bg03:	//	배경
					if ( null != listener ) {
						listener.onClickMenuViewBackGroupColor( "2" );
					}
					break;
				case R.id.text_setup_bg04:	//	배경
					if ( null != listener ) {
						listener.onClickMenuViewBackGroupColor( "3" );
					}
					break;
					
				case R.id.btn_volume_off:
					// Tag "0" marks the inactive button, so only a tap on it saves the new
					// setting, notifies the listener and swaps the highlight. Tapping the already
					// active button does nothing.
					if ( btnVolumeOFF.getTag().equals("0") ) {
						StringUtils.setAppPreferences( context, "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN", "N" );
						listener.onClickMenuViewVolumUse(false);
						setupViewerVolumButton( false );
					}
					break;
					
				case R.id.btn_volume_on:
					if ( btnVolumeON.getTag().equals("0") ) {
						StringUtils.setAppPreferences( context, "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN", "Y" );
						listener.onClickMenuViewVolumUse(true);
						setupViewerVolumButton( true );
					}
					break;
			}
		}
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		// Consumes every touch delivered to the main layout.
		return true;
	}


	/**
	 * A purchase_yn of "Y", in any letter case, shows the preview (taster) bar with its single
	 * next button; any other value shows the normal bar.
	 */
	public void setBottomMenu( String purchase_yn ) {
		if ( purchase_yn.equalsIgnoreCase( "Y" ) ) {	// 미리보기
			layoutNormalMenu.setVisibility( View.GONE );
			layoutTasterMenu.setVisibility( View.VISIBLE );
		} else {	// 일반
			layoutNormalMenu.setVisibility( View.VISIBLE );
			layoutTasterMenu.setVisibility( View.GONE );
		}

	}

	/**
	 * Callbacks the host implements. Despite their parameter name, the font-size methods receive a
	 * point size or an EPUB level, depending on whether setEpub was called.
	 */
	public interface OnNovelMenuViewListener {
		public void onClickMenuViewPageSeek( int page, boolean fromUser );
		public void onClickMenuViewPrevVolume();
		public void onClickMenuViewNextVolume();
		public void onClickMenuViewFontSizeSmall( int page );
		public void onClickMenuViewFontSizeLarge( int page );
		public void onClickMenuViewBackGroupColor( String page );
		public void onClickMenuViewVolumUse( boolean use );
		public void onClickMenuViewCallTasterPaymentDialog( int restCount );

	}
	
	/**
	 * An empty string or "-1" disables the previous-volume item and greys it out with #808080
	 * text; any other value enables it with white text.
	 */
	public void setEnablePrevImageButton (String check) {
		if (TextUtils.isEmpty(check) || check.equals("-1")) {
			layoutMenuBefore.setEnabled(false);
			imgMenuBefore.setBackgroundResource(R.drawable.bottom_before_off_g);
			textMenuBefore.setTextColor(Color.parseColor("#808080"));
		} else {
			layoutMenuBefore.setEnabled(true);
			imgMenuBefore.setBackgroundResource(R.drawable.selector_bottom_before);
			textMenuBefore.setTextColor(Color.parseColor("#ffffff"));
		}
	}
	
	/**
	 * Only "-1" disables the next-volume item and greys it out; any other value enables it with
	 * white text.
	 */
	public void setEnableNextImageButton (String check) {
		if (check.equals("-1")) {
			layoutMenuNext.setEnabled(false);
			imgMenuNext.setBackgroundResource(R.drawable.bottom_next_off_g);
			textMenuNext.setTextColor(Color.parseColor("#808080"));
		} else {
			layoutMenuNext.setEnabled(true);
			imgMenuNext.setBackgroundResource(R.drawable.selector_bottom_next);
			textMenuNext.setTextColor(Color.parseColor("#ffffff"));
		}
	}
	
	/**
	 * When the value actually changes, SeekBar also calls onProgressChanged, which passes it to
	 * the listener with fromUser false.
	 */
	public void setProgress(int progress) {
		LogUtil.d("setProgress progress = " + progress);
		if ( seekbarNovel != null ) {
			seekbarNovel.setProgress( progress );
		}
		
		if ( !isEpub ) {
			setTextNovelPersent();
		}
	}
	
	public int getProgress() {
		if ( seekbarNovel != null ) {
			return seekbarNovel.getProgress();
		}
		
		return 0;
	}
	
	public void setMax(int max) {
		if ( seekbarNovel != null ) {
			seekbarNovel.setMax( max );
		}
	}
	
	public void setSeekbarEnabled(boolean isEnabled) {
		if ( seekbarNovel != null ) {
			seekbarNovel.setEnabled( isEnabled );
		}
	}
	
	/**
	 * Integer percent of progress over max, padded to two digits. Progress 37 of max 200 gives
	 * 3700 / 200 = 18, shown as "18%"; 5 of 100 gives "05%". Zero progress shows "00%" without
	 * dividing.
	 */
	public void setTextNovelPersent() {
		if ( seekbarNovel != null ) {
			String persent = "00%";
			if ( seekbarNovel.getProgress() != 0 ) {
				persent = String.format( Locale.US, "%02d", seekbarNovel.getProgress() * 100 / seekbarNovel.getMax() ) + "%";
			}
			
			textNovelPersent.setText( persent );
		}
	}
	
	/**
	 * current is zero-based and shown plus one; for example, current 0 and page 12 show "1" and
	 * "/12".
	 */
	public void setEpubChapter(int current, int page, String chapter) {
		textNovelPage.setText(current+1 + "");
		textNovelTotalpage.setText(String.format(Locale.US, "/%d", page));
		textNovelContents.setText(chapter);
	}
	
	
	/**
	 * Toggles between the settings panel and the seek bar row, so one of the two is visible after
	 * each call. The setup icon shows the on image while the panel is open.
	 */
	public void setSetupMeunShow() {
		if (layoutNovelSetupMenu.getVisibility() == View.GONE) {
			layoutNovelSetupMenu.setVisibility( View.VISIBLE );
			layoutNovelSeekbar.setVisibility(View.GONE);
			imgMenuSetup.setBackgroundResource( R.drawable.bottom_setup_on );
		} else {
			layoutNovelSetupMenu.setVisibility( View.GONE );
			layoutNovelSeekbar.setVisibility(View.VISIBLE);
			imgMenuSetup.setBackgroundResource( R.drawable.bottom_setup_off );
		}
	}
	
	/**
	 * Highlights the volume button from preferences. "Y" in any case means on, another non-empty
	 * value means off, and no stored value defaults to on without saving it.
	 */
	public void setupViewerAll() {
		String setupVolum = StringUtils.getAppPreferences( context, "SharedPreferences_key_Setup_Novel_Viewer_Volum_YN" );
		if ( !TextUtils.isEmpty( setupVolum ) ) {
			if (setupVolum.equalsIgnoreCase("Y")) {
				setupViewerVolumButton( true );
			} else {
				setupViewerVolumButton( false );
			}
		} else {
			// 기본값 설정
			setupViewerVolumButton( true );
		}
	}
	
	/**
	 * Tag "1" marks the selected button (blue #006ff9) and "0" the other one (black); the volume
	 * click handlers read these tags.
	 */
	public void setupViewerVolumButton( boolean isVolum ) {
		if ( isVolum ) {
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
	 * Clears any running animation and makes the view visible first, so the out animation can be
	 * seen. After it ends the view is GONE, while the in animation leaves it VISIBLE.
	 */
	public void setMenuBarAnimation(boolean isOut) {
		Animation animation = null;
		thisView.setAnimation(null);
		thisView.setVisibility(VISIBLE);
		if ( isOut ) {
			animation = AnimationUtils.loadAnimation( context, R.anim.menu_bar_out );
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					thisView.setVisibility(GONE);
				}
			});
		} else {
			animation = AnimationUtils.loadAnimation( context, R.anim.menu_bar_in );
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					thisView.setVisibility(VISIBLE);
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
	
	/**
	 * Shows the mode for the current orientation without saving or showing a tip: portrait follows
	 * the saved flag, and landscape always shows scroll.
	 */
	public void setControlTypeOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ZzangApp.getNovelControlTypeScrollYN(context).equalsIgnoreCase("Y")) {		// 스크롤
				setControlTypeIsScroll( true, false, false );
			} else {	// 넘기기
				setControlTypeIsScroll( false, false, false );
			}
		} else {
			setControlTypeIsScroll( true, false, false );
		}
	}
	
	/**
	 * isScroll maps to the saved value "Y". In scroll mode the button shows the slide icon with
	 * the 넘기기 label, which the click handler's comment names page-turn, and the host's top and
	 * bottom hidden views are hidden; the other mode shows the scroll icon and label. isSave
	 * writes the flag, and isShowTip asks the host to show its user guide.
	 */
	public void setControlTypeIsScroll(boolean isScroll, boolean isSave, boolean isShowTip) {
		String controlType;
		if ( isScroll ) {
			imgMenuControlType.setBackgroundResource(R.drawable.selector_bottom_slide);
			textMenuControlType.setText("넘기기");
			controlType = "Y";
			if (context instanceof NovelEpubViewActivity) {
				((NovelEpubViewActivity)context).hideTopAndBottomHiddenView();
			}
		} else {
			imgMenuControlType.setBackgroundResource(R.drawable.selector_bottom_scroll);
			textMenuControlType.setText("스크롤");
			controlType = "N";
		}
		
		if (isSave) {
			ZzangApp.setNovelControlTypeScrollYN(context, controlType);
		}
		
		if (isShowTip) {
			if (context instanceof NovelEpubViewActivity) {
				((NovelEpubViewActivity)context).showUserGuide(false);
			}
		}
	}
	
	/**
	 * Reads the saved size, defaulting to 16 when none is stored. It then builds eight icons
	 * spread equally across layoutFontSizeIcon (width -1 MATCH_PARENT, height -2 WRAP_CONTENT,
	 * weight 1), with the one matching textSize lit.
	 */
	private void initTextFontSize() {
		if (TextUtils.isEmpty(StringUtils.getAppPreferences(context, "SharedPreferences_key_Novel_TextSize"))) {
			textSize = 16;
		} else {
			// Integer.valueOf throws NumberFormatException if the stored value is not a decimal
			// integer.
			textSize = Integer.valueOf(StringUtils.getAppPreferences(context, "SharedPreferences_key_Novel_TextSize"));
		}
		
		// Replaces the array allocated at the field, so every slot holds a view created here and
		// added to the layout.
		fontSizeIcon = new ImageView[8];
		for (int i=0; i<fontSizeIcon.length; i++) {
			fontSizeIcon[i] = new ImageView(context);
			if (textSize == fontSize[i]) {
				fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_on);
			} else {
				fontSizeIcon[i].setImageResource(R.drawable.font_size_ico_off);
			}
			
			fontSizeIcon[i].setScaleType( ImageView.ScaleType.FIT_CENTER );
			layoutFontSizeIcon.addView(fontSizeIcon[i], new LinearLayout.LayoutParams(-1,-2, 1.0f));
		}
	}
	
	/**
	 * Hides the background choices and shows the chapter text. From then on the font callbacks
	 * send levels instead of point sizes, and seek changes no longer refresh the percent label.
	 */
	public void setEpub() {
		isEpub = true;
		
		layoutBackgroundSetup.setVisibility(View.GONE);
		textNovelContents.setVisibility(View.VISIBLE);
	}
}
