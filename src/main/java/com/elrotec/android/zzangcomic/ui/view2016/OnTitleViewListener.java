package com.elrotec.android.zzangcomic.ui.view2016;

/**
 * Callbacks raised by NovelTitleView for its bookmark and contents-list controls.
 */
public interface OnTitleViewListener {
    /**
     * @param bookMark 현재 북마크 아이콘의 상태 (true : bookmark on, false : bookmark off)
     * @return void 반환 없음
     * @title onClickTitleViewSetBookMark
     * @description 타이틀 뷰의 북마크 아이콘 이벤트 발생 시 이벤트 감지 리스너
     */
    void onClickTitleViewSetBookMark(boolean bookMark);

    /**
     * @return void 반환 없음
     * @title onClickTitleViewBookMarkCall
     * @description '북마크' 버튼 클릭시 이벤트 감지 리스너
     */
    void onClickTitleViewBookMarkCall();

    /**
     * @return void 반환 없음
     * @title onClickTitleViewEpubIndexCall
     * @description 타이틀 메뉴바의 '목차' 버튼 클릭시 이벤트 감지 리스너
     */
    void onClickTitleViewEpubIndexCall();
}
