package com.elrotec.android.zzangcomic.ui;

/**
 * 팝업창 종류 상수 정의. <br/>
 */
public interface DialogType {


	/**
	 * Cash and point ids share the values of OK and CANCEL, so a listener can't tell them apart by
	 * id alone.
	 */
	public static final int BUTTON_CASH = -1;									// 캐시 구매   버튼 클릭 id
	public static final int BUTTON_POINT = -2;									// 포인트 구매 버튼 클릭 id

	public static final int BUTTON_OK = -1;                                     // 확인 버튼        클릭 id
	public static final int BUTTON_CANCEL = -2;                                 // 동의 취소 버튼   클릭 id

	/** default 표시 */
	public static final int DEFAULT_SHOW = 0;						    		// 기본
	/** 기본 로딩 표시. */
	public static final int DEFAULT_LODING_PROGRESS_SHOW = 100;					// 기본 로딩
	/** 이동 네트워크 연결시 팝업창. */
	public static final int DEFAULT_NETWORK_MOBILE_CONNECT_SHOW = 101; 			// 이동 네트워크 연결시 팝업창
	/** 네트워크 연결이 끊겼을때 팝업창. */
	public static final int DEFAULT_NETWORK_DISCONNECTED_SHOW = 102; 			// 네트워크 연결 끊어졌을때 팝업창
	/** 업데이트가 있을때 팝업창. */
	public static final int DEFAULT_APP_UPDATE_SHOW = 103;						// 업데이트가 있을때 팝업창
	/** 프로그램 종료시 팝업창. */
	public static final int DEFAULT_APP_TERMINATION = 104;	 					// 앱 종료시 팝업창
	/** 종료 페이지 표시 팝업창. */
	public static final int DEFAULT_END_PAGE_SHOW= 105; 						// 종료 페이지 표시 팝업창
	/** 마이 라이브리 전체 삭제시 팝업창. */
	public static final int DEFAULT_MY_LIBRARY_ALL_DELETE_SHOW = 106; 			// 마이 라이브리 전체 삭제시 팝업창
	/** 마이 라이브리 선택 삭제시 팝업창. */
	public static final int DEFAULT_MY_LIBRARY_CHOICE_DELETE_SHOW = 107; 		// 마이 라이브리 선택 삭제시 팝업창
	/** 닉네임 중복시 팝업창. */
	public static final int DEFAULT_NICK_NAME_DUPLICATE_SHOW = 108; 			// 닉네임 중복시 팝업창
	/** 닉네임 등록 불가상태 팝업창. */
	public static final int DEFAULT_NICK_NAME_REG_ERROR = 109; 					// 닉네임 등록 에러시 팝업창
	/** 닉네임 등록 완료 팝업창. */
	public static final int DEFAULT_NICK_NAME_REG_OK = 110; 					// 닉네임 등록 완료 팝업창
	/** 시작 페이지 표시 팝업창. */
	public static final int DEFAULT_START_PAGE_SHOW = 111; 						// 시작 페이지 표시 팝업창

	/**
	 * 1. 뷰어내 충전 상세 페이지 표시 팝업창 <br/>
	 * 2. 충전단위 원고의 다음화 페이지로 이동시 팝업창 <br/>
	 * 3. 충전단위 원고의 이전화 페이지로 이동시 팝업창 <br/>
	 */
	public static final int CHARGE_DETAIL_SHOW = 200; 							// 충전 상세 페이지 표시 팝업창
	/**
	 * Charge types have no preset in DialogDefault's setResources.
	 */
	public static final int CHARGE_VIEWER_NEXT_SHOW = 300; 						// 충전단위 원고의 다음화 페이지로 이동시 팝업창
	public static final int CHARGE_VIEWER_PREV_SHOW = 400; 						// 충전단위 원고의 이전화 페이지로 이동시 팝업창
}
