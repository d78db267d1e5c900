/*
 * Builds a borderless, undimmed Android dialog from one layout, filling a title, a message and one
 * or two buttons that report clicks to a listener and then close the dialog. Callers make a
 * Builder, may set title, text, height and listener, then call onCreate; inside it setResources
 * replaces the text and button count for the known alert types and may adopt the context as
 * listener. The two loading-progress types only show the inflated layout without wiring buttons,
 * and dialogDismiss closes only those. The Builder keeps the last dialog it made so it can be
 * dismissed later.
 */
package com.elrotec.android.zzangnovel.object.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.andromu.ztcomics.R;

public class DialogDefault extends Dialog {

	@SuppressWarnings("unused")
	private static final String TAG = "[DialogDefault]";
	public DialogDefault(Context context, int theme) {
		super(context, theme);
	}

	public DialogDefault(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;

		/**
		 * Starts at 101, which is DialogType.FIRSTPAGE, so a Builder made with the private
		 * constructor shows the start-page alert.
		 */
		private int dialogType = 101;

		private DialogDefault dialog;
		private boolean isBackground;

		public static interface OnDialogDefaultListener {
			/**
			 * This method will be invoked when a button in the dialog is
			 * clicked.
			 * 
			 * @param dialog The dialog that received the click.
			 * @param dialogType The type of the dialog.
			 * @param which The button that was clicked
			 *            ({@link DialogType#BUTTON_OK} or
			 *            {@link DialogType#BUTTON_CANCEL}).
			 */
			public void onKeyDialogListener(DialogDefault dialog, int dialogType,
					int which);
		}

		/**
		 * A listener set here is replaced inside onCreate when the context itself implements
		 * OnDialogDefaultListener.
		 */
		public void setOnListener(OnDialogDefaultListener listener) {
			this.listener = listener;
		}

		private OnDialogDefaultListener listener;

		private Button okDialogButton;

		private Button cancelDialogButton;
		/** 타이틀 글씨 */
		private String title = null;
		/** 내용 글씨 */
		private String text = null;
		
		private float dataTextHeightDip = 0.0f;
		/** 확인 버튼 이미지 */
		private int okButtonResId = -1;
		/** 취소 버튼 이미지 */
		private int cancelButtonResId = -1;
		
		private int textAlign = Gravity.CENTER;
		
		private boolean isSingleButton = true;
		/** 버튼이 없을 경우 */
		private boolean isNothingButton = false;

		private TextView titleTextView;
		private TextView textTextView;

		private Builder(Context context){
			this.context = context;
		}
		/**
		 * isLongButton becomes isSingleButton: true gives only the OK button, false adds Cancel;
		 * setResources can override it for the known alert types.
		 */
		public Builder(Context context, int dialogtype,boolean isLongButton){
			this.context = context;
			this.dialogType = dialogtype;
			this.isSingleButton = isLongButton;
			this.isBackground = true;
		}
		public Builder(Context context, int dialogtype,boolean isLongButton, boolean isBackground){
			this.context = context;
			this.dialogType = dialogtype;
			this.isSingleButton = isLongButton;
			this.isBackground = isBackground;
		}
		public int getDialogType() {
			return dialogType;
		}
		public void setDialogType(int dialogType) {
			this.dialogType = dialogType;
		}
		public boolean isSingleButton() {
			return isSingleButton;
		}
		public void setSingleButton(boolean isLongButton) {
			this.isSingleButton = isLongButton;
		}
		public boolean isNothingButton() {
			return isNothingButton;
		}
		public void setNothingButton(boolean isLongButton) {
			this.isNothingButton = isLongButton;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setText(String text) {
			this.text = text;
		}
		public void setDataTextHeight(float textHeightDp){
			this.dataTextHeightDip = textHeightDp;
		}
		public void setLongButtonImageResource(int longButtonResId){
			this.okButtonResId = longButtonResId;
		}

		@SuppressLint("InflateParams") public DialogDefault onCreate(){
			DialogDefault dialog;
			View view;
			try {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialog  = new DialogDefault (this.context);
				// Stored so dialogDismiss can close it later; if a later step throws, this still
				// points at this dialog, not at the bare one the catch returns.
				this.dialog = dialog;
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A transparent window background plus no dim means only the layout's own drawing
				// shows, and the screen behind keeps its brightness.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);					//다이얼로그 dim 없애기
				view = inflater.inflate(R.layout.novel_dialog_default, null);
				switch(this.dialogType){
				case DialogType.LODING_PROGRESS_SHOW:
				case DialogType.LODING_PROGRESS_NOT_CANCEL_SHOW:
					
					break;
				default:
					
					titleTextView  = (TextView)view.findViewById(R.id.novel_dialog_default_title_text);
					textTextView  = (TextView)view.findViewById(R.id.novel_dialog_default_data_text);
					cancelDialogButton  = (Button)view.findViewById(R.id.novel_dialog_default_button_cancel);
					okDialogButton  = (Button)view.findViewById(R.id.novel_dialog_default_button_ok);
					// Runs before the title and text are applied, so for the five known alert
					// types it overwrites any setTitle, setText or setSingleButton values given
					// earlier.
					setResources();
					
					// A null title or text leaves whatever the layout already shows.
					if(this.title != null)titleTextView.setText(this.title);
					if(this.text != null)textTextView.setText(this.text);
					
					// A non-zero height also sizes the text view; the button setup runs in either case.
					if(this.dataTextHeightDip != 0.0f){
						
						final float scale = context.getResources().getDisplayMetrics().density;
						// Converts dp to pixels with rounding: 100 dp at density 2.0 gives 200.5,
						// cast to 200; 33 dp at density 1.5 gives 50.0, cast to 50.
						int heightPixel = (int) (this.dataTextHeightDip * scale + 0.5f);
						textTextView.setHeight(heightPixel);
					}
					if(this.isSingleButton){
						okDialogButton.setVisibility(View.VISIBLE);
						
						okDialogButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// listener and dialogType are read when the button is tapped, not
								// when onCreate ran, so later setOnListener or setDialogType calls
								// change what is reported; the listener runs before the dismiss.
								if(listener != null)listener.onKeyDialogListener(dialog, dialogType, DialogType.BUTTON_OK);
								dialog.dismiss();
							}
						});
						cancelDialogButton.setVisibility(View.GONE);
					}else{
						okDialogButton.setVisibility(View.VISIBLE);
						
						okDialogButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(listener != null)listener.onKeyDialogListener(dialog, dialogType, DialogType.BUTTON_OK);
								dialog.dismiss();
							}
						});
						
						cancelDialogButton.setVisibility(View.VISIBLE);
						cancelDialogButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(listener != null)listener.onKeyDialogListener(dialog, dialogType, DialogType.BUTTON_CANCEL);
								dialog.dismiss();
							}
						});
					}
					break;
				}
				// Feature requests have to come before setContentView, since a window rejects them
				// once its content is set.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);
				
				return dialog;
				
			} catch (Exception e) {
				// On any failure a plain DialogDefault is made and returned.
				return new DialogDefault(this.context);
			}
		}

		/**
		 * Maps each known alert type to a title string, a message string and a button count:
		 * POINT_SHORTAGE and the two volume prompts get OK and Cancel, FIRSTPAGE and ENDPAGE get
		 * OK only. Other types keep the caller's values.
		 */
		private void setResources() {

			switch(this.dialogType){
			case DialogType.POINT_SHORTAGE:
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_charge_point_page_move));
				setSingleButton(false);
				break;
			case DialogType.FIRSTPAGE:
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_start_page_text));
				setSingleButton(true);
				break;
			case DialogType.PREV_BOOK_SHOW:
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_prev_volume_show));
				setSingleButton(false);
				break;
			case DialogType.NEXT_BOOK_SHOW:
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_next_volume_show));
				setSingleButton(false);
				break;
			case DialogType.ENDPAGE:
				setTitle(context.getString(R.string.dialog_default_title_text));
				setText(context.getString(R.string.dialog_end_page_text));
				setSingleButton(true);
				break;
			}
			// Done for every type, so a context that implements the interface receives clicks
			// without calling setOnListener.
			if(context instanceof OnDialogDefaultListener){
				setOnListener((OnDialogDefaultListener)context);
			}
		}

		/**
		 * Only dismisses the two loading-progress types, and only after onCreate has stored the dialog.
		 */
		public void dialogDismiss() {
			if((this.dialogType == DialogType.LODING_PROGRESS_SHOW || this.dialogType == DialogType.LODING_PROGRESS_NOT_CANCEL_SHOW) && dialog != null)dialog.dismiss();
		}
	}
}
