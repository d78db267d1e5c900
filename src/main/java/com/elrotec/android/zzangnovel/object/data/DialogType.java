package com.elrotec.android.zzangnovel.object.data;

/**
 * Type codes decide the preset text in DialogDefault.setResources.
 */
public interface DialogType {
	/** 로디드 프로그래스 보여줍니다. */
	int LODING_PROGRESS_SHOW = 1;
	/** 로디드 프로그래스 보여줍니다. ( 취소할 수 없음 ) */
	int LODING_PROGRESS_NOT_CANCEL_SHOW = 2;
	/** 기본 모드 보여줍니다. */
	int DEFAULT_LODING_PROGRESS_SHOW = 50;
	/** 포인트 부족 보여줍니다. */
	int POINT_SHORTAGE = 100;
	/** First Alert 보여줍니다. */
	int FIRSTPAGE = 101;
	/** ENDPAGE Alert 보여줍니다. */
	int ENDPAGE = 104;
	/** PREV_BOOK_SHOW Alert 보여줍니다. */
	int PREV_BOOK_SHOW = 102;
	/** NEXT_BOOK_SHOW Alert 보여줍니다. */
	int NEXT_BOOK_SHOW = 103;
	
	
	/**
	 * Values passed as the which argument of the listener.
	 */
	int BUTTON_OK = -1;
	int BUTTON_CANCEL = -2;
}
