/*
 * Models a library sync response that carries comic and novel results side by side, each with its
 * own page counters and data list. Gson maps the values from JSON keys named in the annotations.
 * The novel list uses a message type from a separate novel package, so this class joins the two
 * content kinds in one object. Page values stay as strings, leaving parsing and range checks to
 * callers.
 */
package com.elrotec.android.zzangcomic.message;

import com.google.gson.annotations.SerializedName;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class MyLibrarySyncResMessage implements Serializable {
    @SerializedName("user_idx")
    private String userIdx;

    /**
     * Without an annotation, this field is read from the key "results" exactly.
     */
    private String results;

    @SerializedName("comic_total_page")
    private String comicTotalPage;
    @SerializedName("comic_page")
    private String comicPage;
    @SerializedName("novel_total_page")
    private String novelTotalPage;
    @SerializedName("novel_page")
    private String novelPage;

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    /**
     * Although these lists are declared among the methods, placement does not change how Gson
     * fills them. Either list is left null when its key is missing, so callers should check before
     * iterating.
     */
    @SerializedName("comic_data")
    private ArrayList<ComicResMessage> comicDataList;
    @SerializedName("novel_data")
    private ArrayList<NovelResMessage> novelDataList;

    /**
     * Returns the stored list itself, so changes made by the caller are seen through this object.
     */
    public ArrayList<ComicResMessage> getComicDataList() {
        return comicDataList;
    }

    public String getComicTotalPage() {
        return comicTotalPage;
    }

    public void setComicTotalPage(String comicTotalPage) {
        this.comicTotalPage = comicTotalPage;
    }

    public String getComicPage() {
        return comicPage;
    }

    public void setComicPage(String comicPage) {
        this.comicPage = comicPage;
    }

    public String getNovelTotalPage() {
        return novelTotalPage;
    }

    public void setNovelTotalPage(String novelTotalPage) {
        this.novelTotalPage = novelTotalPage;
    }

    public String getNovelPage() {
        return novelPage;
    }

    public void setNovelPage(String novelPage) {
        this.novelPage = novelPage;
    }

    public void setComicDataList(ArrayList<ComicResMessage> comicDataList) {
        this.comicDataList = comicDataList;
    }

    public ArrayList<NovelResMessage> getNovelDataList() {
        return novelDataList;
    }

    public void setNovelDataList(ArrayList<NovelResMessage> novelDataList) {
        this.novelDataList = novelDataList;
    }

    /**
     * The lists are printed through ArrayList's toString, which calls toString on each element, so
     * large lists produce long log lines.
     */
    @Override
    public String toString() {
        return "MyLibrarySyncResMessage{" +
                "userIdx='" + userIdx + '\'' +
                ", results='" + results + '\'' +
                ", comicTotalPage='" + comicTotalPage + '\'' +
                ", comicPage='" + comicPage + '\'' +
                ", novelTotalPage='" + novelTotalPage + '\'' +
                ", novelPage='" + novelPage + '\'' +
                ", comicDataList=" + comicDataList +
                ", novelDataList=" + novelDataList +
                '}';
    }
}
