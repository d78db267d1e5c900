/*
 * Defines four shared string constants, one per menu key, as interface fields.
 */
package com.elrotec.android.zzangnovel.menu;

public interface MenuType {
    String STORE = "store";
    String BEST = "best";
    String HOT = "hot";
    String GENRE = "genre";
}
