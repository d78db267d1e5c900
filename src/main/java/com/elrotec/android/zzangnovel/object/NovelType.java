package com.elrotec.android.zzangnovel.object;

/**
 * Codes for novel length and for whether a novel is linked.
 */
public interface NovelType {
    /** 짧은 소설 */
    public static final String SHORT = "S";
    /** 긴 소설 */
    public static final String LONG = "L";
    /** 연결 소설 */
    public static final String CONNECT = "Y";
    /** 연결 소설이 아닐경우 */
    public static final String UNCONNECT = "N";

    /**
     * Ordinal positions, separate from the string codes above.
     */
    public static final int FIRST = 0;
    public static final int SECONDE = 1;
}
