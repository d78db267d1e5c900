package com.elrotec.android.zzangcomic.ui;

/**
 * 로딩 다이얼로그의 캔슬 이벤트 받기 위한 리스너
 */
public interface LoadingDialogCancelListener {
    /**
     * Called when the user cancels a cancelable loading dialog.
     */
    public void onLoadingDialogCancel();
}
