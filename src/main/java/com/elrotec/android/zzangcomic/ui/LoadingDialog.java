/*
 * Keeps one app-wide loading spinner dialog in static state. show builds a Dialog holding an
 * animated loading image, and hide dismisses it and clears the reference so the next show starts
 * fresh. Each show also replaces the cancel listener: it uses the context if that implements
 * LoadingDialogCancelListener and null otherwise. Canceling the dialog calls whatever listener is
 * stored at that moment.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.util.LogUtil;

/**
 * 로딩 다이얼로그를 좀더 쉽게 사용하기 위해서 재정의
 */
public class LoadingDialog {
    /**
     * At most one dialog exists; it keeps its context referenced until hide sets this to null.
     */
    private static Dialog dialog = null;
    /**
     * Overwritten by every show, so a listener set before show is lost.
     */
    private static LoadingDialogCancelListener cancelListener = null;

    /**
     * To use a listener other than the context, call this after show.
     */
    public static void setLoadingDialogCancelListener(LoadingDialogCancelListener listener) {
        cancelListener = listener;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * False both before the first show and after hide or cancel.
     */
    public static boolean isShow() {
        if (dialog == null)
            return false;

        return dialog.isShowing();
    }


    public static void show(Context context, boolean isCancelable) {
        try {
            // 이미 표시 중이면 다시 표시하지 않는다.
            if (isShow())
                return;

            // A dialog that exists but is not showing, for example after a back-key cancel, is
            // cleared before a new one is made.
            if (dialog != null)
                hide();

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.drawable.loading_bar);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_lodingprogress);
            animation.setRepeatMode(Animation.RESTART);
            imageView.startAnimation(animation);

            dialog.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            // With false the back key does not cancel, so the cancel listener never runs.
            dialog.setCancelable(isCancelable);
            dialog.show();

            // 액티비티에 리스너가 있으면 등록해준다.
            if (context instanceof LoadingDialogCancelListener) {
                // 리스너 등록
                cancelListener = (LoadingDialogCancelListener) context;
            } else {
                // 리스너가 없는 컨텍스트면 이전 리스너를 null 처리 해준다.
                cancelListener = null;
            }
            // Reads the static listener at cancel time, so a later show changes what this dialog
            // reports to. Cancel does not null the field; the next show clears it instead.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.d("cancelListener = " + cancelListener);
                    if (cancelListener != null) {
                        cancelListener.onLoadingDialogCancel();
                    }
                }
            });
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that the spinner is not shown.
            LogUtil.e("------------------------------------------");
            LogUtil.e(e);
            LogUtil.e("------------------------------------------");
        }
    }


    /**
     * The finally block nulls the reference even if dismiss throws, so isShow turns false and show
     * can build a new dialog.
     */
    public static void hide() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            dialog = null;
        }
    }
}
