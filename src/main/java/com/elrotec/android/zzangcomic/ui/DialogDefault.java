package com.elrotec.android.zzangcomic.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.LogUtil;

/**
 * 기본 UI 팝업창 <br/>
 */
public class DialogDefault extends Dialog {
	private static final String TAG = "DialogDefault";

	public DialogDefault(Context context) {
		super(context);
	}

	public DialogDefault(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 진행바와 문구가 있는 UI를 생성 하는 다이얼로그 <br/> DEFAULT_LODING_PROGRESS_SHOW : 기본 진행바 <br/>
	 * DEFAULT_SHOW : 기본 dialog UI 표시 - 제목, 메시지, 아이콘 <br/>
	 */
	public static class Builder {


		/**
		 * The builder fills fields from setters or from setResources, then onCreate inflates the
		 * layout and wires the buttons; settings changed after onCreate do not affect the built
		 * dialog.
		 */
		private Context context;																	// 컨텍스트 참조를 위한 변수
		private int dialogType = DialogType.DEFAULT_LODING_PROGRESS_SHOW;												// 다이얼로그 종류, 기본 로딩 다이얼로그 표시
		private OnDialogDefaultListener listener;												// 버튼 클릭시 이벤트 처리 리스너
		private float dataTextHeightDip = 0f;													// 메시지 영역 높이 재설정 () 0이면 기본 값.
		private DialogDefault dialog;	
		private String title = null;															// 제목 텍스트
		private String text = null;																// 메시지 텍스트
		private int textAlign;																	// 메시지 정렬 (Gravity 참조 android.view.Gravity)
		private int okButtonResId;																// 확인 버튼 리소스 id, -1이면 기본 이미지
		private int cancelButtonResId;															// 취소 버튼 리소스 id, -1이면 기본 이미지
		private boolean isSingleButton;															// 기본 (동의 취소) 버튼 2개, 단일버튼 (확인)

		// 버튼 눌렀을때 처리를 위한 리스너
		public interface OnDialogDefaultListener {
			public void onKeyDialogListener(DialogDefault d, int dialogType, int id);
		}

		// 버튼 클릭시 처리를 위한 리스너 객체 등록
		public void setOnListener(OnDialogDefaultListener listener) {
			this.listener = listener;
		}

		// 멤버 변수 초기화
		private Builder(Context context) {
			dialogType = DialogType.DEFAULT_LODING_PROGRESS_SHOW;
			title = null;
			text = null;
			okButtonResId = -1;
			cancelButtonResId = -1;
			textAlign = Gravity.CENTER;
			isSingleButton = true;
			this.context = context;
		}

		/**
		 * @param context
		 * @param dialogType
		 * @param isSingleButton
		 */
		public Builder(Context context, int dialogType, boolean isSingleButton) {
			title = null;
			text = null;
			okButtonResId = -1;
			cancelButtonResId = -1;
			textAlign = Gravity.CENTER;

			this.context = context;
			this.dialogType = dialogType;
			this.isSingleButton = isSingleButton;
		}

		/**
		 * 진행바 혹은 Dialog 표시 종류 (default : 진행바)
		 * @return Dialog 표시시 보여질 문구 형태 （ DialogType 참고 ）
		 */	
		public int getDialogType() {
			return dialogType;
		}

		/**
		 * 진행바 혹은 Dialog 표시 종류 (default : 진행바)
		 * @param dialogType Dialog 표시시 보여질 문구 형태 참고 constant로 넣어주기 （ DialogType 참고 ）
		 */
		public void setDialogType(int dialogType) {
			this.dialogType = dialogType;
		}

		/**
		 * 팝업창 하단의 버튼을 2개 표시할것인지 1개만 표시할것인지.
		 * @return 버튼을 1개만 표시하는지
		 */
		public boolean isSingleButton() {
			return isSingleButton;
		}

		/**
		 * 팝업창 하단의 버튼을 2개 표시할것인지 1개만 표시할것인지.
		 * @param isSingleButton 버튼을 1개만 표시하는지
		 */
		public void setSingleButton(boolean isSingleButton) {
			this.isSingleButton = isSingleButton;
		}

		/**
		 * 타이틀 문구.
		 * @param title Dialog 타이틀 문구설정.
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * 본문 문구.
		 * @param text 본문 문구
		 */
		public void setText(String text) {
			this.text = text;
		}

		/**
		 * 본문 문구 정렬방식.
		 * @param textAlign 본문 문구 정렬방식 (Gravity 참조 android.view.Gravity)
		 */
		public void setTextAlign(int textAlign) {
			this.textAlign = textAlign;
		}

		/**
		 * 본문 텍스트 영역의 고정 기본 높이
		 * @param dataTextHeightDip 본문 텍스트 영역의 고정 기본 높이 (dip값)
		 */
		public void setDataTextHeight(float dataTextHeightDip) {
			this.dataTextHeightDip = dataTextHeightDip;
		}

		/**
		 * @param okButtonResId 확인 버튼 Drawable (R.drawable.ok_button)
		 */
		public void setOkButtonImageResource(int okButtonResId) {
			this.okButtonResId = okButtonResId;
		}

		/**
		 * @param cancelButtonResId 취소 버튼 Drawable (R.drawable.cancel_button)
		 */
		public void setCancelButtonImageResource(int cancelButtonResId) {
			this.cancelButtonResId = cancelButtonResId;
		}

		/**
		 * Any exception during setup is logged and an empty dialog is returned, so callers always
		 * get a non-null dialog, though it may show no content.
		 */
		public DialogDefault onCreate() 
		{
			try
			{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialog = new DialogDefault(context);
				// Title feature must be requested before setContentView; requesting it after
				// content is set throws.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Backgound Dimming 없애기
				View layout = inflater.inflate(R.layout.dialog_default, null);

				// The view fields are only assigned in this branch, so setResources and the button
				// listeners rely on running after these lookups.
				if(dialogType != DialogType.DEFAULT_LODING_PROGRESS_SHOW)
				{	
					titleTextView =  (TextView) layout.findViewById(R.id.dialog_default_title_text);				// 제목
					titleLineImageView = (ImageView) layout.findViewById(R.id.dialog_default_title_line_imageview);	// 선
					textTextView = (TextView) layout.findViewById(R.id.dialog_default_data_text);					// 본문
					cancelDialogButton = (ImageButton) layout.findViewById(R.id.dialog_default_button_cancel);		// 취소 버튼


					okDialogButton = (ImageButton) layout.findViewById(R.id.dialog_default_button_ok);				// 확인 버튼				

					// Runs before the title and text are applied, so per-type presets overwrite
					// anything set through the setters for the same fields.
					setResources();	// 리소스 세팅

					if(title != null)	{	// 제목 일경우 세팅
						titleTextView.setText(title);
					}

					if(text != null)	{	// 본문 일경우 세팅
						textTextView.setText(text);
					}
					textTextView.setGravity(textAlign);

					// 텍스트 영역 높이 별도 설정시 적용 예, 높이를 37dip 로 고정 적용하고 싶으면 Builder.setDataTextHeight로 dataTextHeight = 37 을 설정한다.
					if(dataTextHeightDip != 0) {
						float scale = context.getResources().getDisplayMetrics().density;
						// Converts dip to pixels with rounding, e.g. 37 dip at density 2.0 gives
						// (int)(74 + 0.5) = 74 px.
						int dataHeightPixel = (int) (dataTextHeightDip * scale + 0.5f);
						textTextView.setHeight(dataHeightPixel);
					}

					// 확인 버튼 Drawable 설정
					if(okButtonResId != -1) {
						okDialogButton.setImageResource(okButtonResId);
					}

					// 확인 버튼 클릭 이벤트 처리.
					okDialogButton.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							// The listener is read at click time, so one set after onCreate, or
							// the context picked up in setResources, is still used.
							if(listener != null) 
								listener.onKeyDialogListener(dialog, dialogType, DialogType.BUTTON_OK);
							dialog.dismiss();
						}
					});

					// 버튼이 1개일 경우만 처리
					if(isSingleButton)
						cancelDialogButton.setVisibility(View.GONE);
					else
					{
						cancelDialogButton.setVisibility(View.VISIBLE);

						if(cancelButtonResId != -1) {
							cancelDialogButton.setImageResource(cancelButtonResId);
						}

						// cancel 버튼 클릭 이벤트 처리.
						cancelDialogButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(listener != null) 
									listener.onKeyDialogListener(dialog, dialogType, DialogType.BUTTON_CANCEL);
								dialog.dismiss();
							}
						});
					}
				}
				else
				{
					// Loading type hides the whole message layout and shows only the spinning
					// image.
					layout.findViewById(R.id.dialog_default_layout).setVisibility(View.GONE);
					loadingImageView = (ImageView) layout.findViewById(R.id.dialog_loading_imageview);	// 로딩바
					loadingImageView.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_lodingprogress);
					animation.setRepeatMode(Animation.RESTART);
					loadingImageView.startAnimation(animation);
				}
				// Same request as above, made again just before the content is attached.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);
			}catch (Exception e) {
				LogUtil.e(e);
				dialog = new DialogDefault(context);
			}

			return dialog;
		}

		/**
		 * 현재 dialogType 별 문구 / 버튼 리소스 설정 (변경할 값들만 설정해 주세요.)
		 */
		private void setResources() 
		{
			// Types without a case, such as the charge types, keep whatever the caller set.
			switch(dialogType)
			{
			case DialogType.DEFAULT_LODING_PROGRESS_SHOW:	
				break;
			case DialogType.DEFAULT_SHOW:
				break;
			case DialogType.DEFAULT_NETWORK_MOBILE_CONNECT_SHOW:	// 이동 네트워크 연결시 메시지
				setTitle(context.getString(R.string.dialog_mobile_network_alert_title));
				setText(context.getString(R.string.dialog_mobile_network_alert_text));
				setOkButtonImageResource(R.drawable.selector_popup_connect_btn);
				setCancelButtonImageResource(R.drawable.selector_popup_stop_btn);
				setTextAlign(Gravity.START);
				setSingleButton(false);
				break;
			case DialogType.DEFAULT_NETWORK_DISCONNECTED_SHOW:						// 네트워크 연결 끊어졌을때
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_network_disconnected_text));
				setOkButtonImageResource(R.drawable.selector_popup_btn_again);
				setCancelButtonImageResource(R.drawable.selector_popup_btn_library);
				setSingleButton(false);
				break;
			case DialogType.DEFAULT_APP_UPDATE_SHOW:	// 업데이트 체크시 업데이트 있을때 해당 메시지
				setTitle(context.getString(R.string.dialog_update_alert_title));
				setText(context.getString(R.string.dialog_update_alert_text));
				setOkButtonImageResource(R.drawable.selector_popup_update_btn);
				break;
			case DialogType.DEFAULT_APP_TERMINATION:	// 앱 종료시 메시지
				setTitle(context.getString(R.string.dialog_app_termination_title));
				setText(context.getString(R.string.dialog_app_termination_text));
				setOkButtonImageResource(R.drawable.selector_popup_ok_short_btn);
				setCancelButtonImageResource(R.drawable.selector_popup_no_btn);
				setTextAlign(Gravity.START);
				setSingleButton(false);
				break;
			case DialogType.DEFAULT_END_PAGE_SHOW:	// 뷰어내 종료 페이지 표시
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_end_page_text));
				setOkButtonImageResource(R.drawable.selector_popup_ok_long_btn);
				break;
			case DialogType.DEFAULT_MY_LIBRARY_ALL_DELETE_SHOW:	// 마이 라이브러리 전체 삭제시
				setTitle("");
				setText(context.getString(R.string.dialog_my_lib_all_delete_text));
				// These types hide the title line, which needs titleLineImageView already looked
				// up in onCreate.
				titleLineImageView.setVisibility(View.GONE);
				setOkButtonImageResource(R.drawable.selector_popup_delete_btn);
				setCancelButtonImageResource(R.drawable.selector_popup_cancel_btn);
				setTextAlign(Gravity.CENTER);
				setSingleButton(false);
				break;
			case DialogType.DEFAULT_MY_LIBRARY_CHOICE_DELETE_SHOW:	// 마이 라이브러리 선택 삭제시
				setTitle("");
				setText(context.getString(R.string.dialog_my_lib_choice_delete_text));
				titleLineImageView.setVisibility(View.GONE);
				setOkButtonImageResource(R.drawable.selector_popup_delete_btn);
				setCancelButtonImageResource(R.drawable.selector_popup_cancel_btn);
				setTextAlign(Gravity.CENTER);
				setSingleButton(false);
				break;
			case DialogType.DEFAULT_NICK_NAME_DUPLICATE_SHOW:	// 닉네임 중복시
				setTitle("");
				setText(context.getString(R.string.dialog_nick_name_duplicate_text));
				titleLineImageView.setVisibility(View.GONE);
				setOkButtonImageResource(R.drawable.selector_popup_ok_long_btn);
				break;
			case DialogType.DEFAULT_NICK_NAME_REG_ERROR:	// 닉네임 등록 에러일때
				setTitle("");
				setText(context.getString(R.string.dialog_nick_name_register_error));
				titleLineImageView.setVisibility(View.GONE);
				setOkButtonImageResource(R.drawable.selector_popup_ok_long_btn);
				break;
			case DialogType.DEFAULT_NICK_NAME_REG_OK:	// 닉네임 등록 성공
				setTitle("");
				setText(String.format(context.getString(R.string.dialog_nick_name_register_ok), ZzangApp.getPreferenceNickName(context)));
				titleLineImageView.setVisibility(View.GONE);
				setOkButtonImageResource(R.drawable.selector_popup_ok_long_btn);
				break;
			case DialogType.DEFAULT_START_PAGE_SHOW:	// 시작 페이지 표시
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_start_page_text));
				setOkButtonImageResource(R.drawable.selector_popup_ok_long_btn);
				break;
			default:
				break;
			}

			// context 에 OnDialogDefaultListener 가 있는 context 일경우 Listener 재설정
			if(context instanceof OnDialogDefaultListener)
				setOnListener((OnDialogDefaultListener)context);
		}

		/**
		 * 프로그레스 dialog 제거 함수
		 */
		public void dialogDismiss()
		{
			// Only the loading type is dismissed here, and it needs onCreate to have run first,
			// otherwise dialog is null.
			if(dialogType == DialogType.DEFAULT_LODING_PROGRESS_SHOW)
			{
				dialog.dismiss();
			}
		}
		private TextView titleTextView;			// 제목
		private ImageView titleLineImageView;	// 라인
		private TextView textTextView;			// 본문
		private ImageButton okDialogButton;		// 연결 버튼
		private ImageButton cancelDialogButton;	// 취소 버튼
		private ImageView loadingImageView;		// 로딩
	}


}
