package com.elrotec.android.zzangcomic.string;

/**
 * Shared numeric constants for bookmark handling.
 */
public class AppString {
    //즐겨 찾기 리스트 클릭
    public static final int BOOKMARK_LIST_CLICK = 32000;

    //즐겨 찾기 리스트 최대 갯수
    public static final int BOOKMARK_LIST_MAX_SIZE = 50;
}
