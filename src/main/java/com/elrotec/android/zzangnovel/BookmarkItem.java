/*
 * Holds the fields of one bookmark row, copied from a BookMarkData by BookmarkActivity and read
 * through its public fields by BookmarkListAdapter and the click handler.
 */
package com.elrotec.android.zzangnovel;

import com.elrotec.android.zzangcomic.message.LoginResMessage;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class BookmarkItem extends ArrayList<Integer> {
    public String nowTime;
    /**
     * View type returned by the adapter's getItemViewType; it must be 0, the only type the adapter
     * has a layout for and fills.
     */
    public int Type;
    public String nidx;
    public String vidx;
    public String tasterYn;
    public String novelText;
    public int pageNum;
    public int textSize;
    public LoginResMessage loginResMessage;

    public BookmarkItem(String nowTime, int type, String nidx, String vidx, String tasterYn, String novelText, int pageNum, int textSize, LoginResMessage loginResMessage) {
        this.nowTime = nowTime;
        Type = type;
        this.nidx = nidx;
        this.vidx = vidx;
        this.tasterYn = tasterYn;
        this.novelText = novelText;
        this.pageNum = pageNum;
        this.textSize = textSize;
        this.loginResMessage = loginResMessage;
    }

    public BookmarkItem() {
    }

    @Override
    public String toString() {
        return "ChargeItem [Type=" + Type + ", NovelText=" + novelText + "]";
    }


}
