/*
 * Carries a bookmark inside an EPUB-style book as Serializable state: file name, resource URI,
 * navigation label, chapter number, a float scroll offset and a time string. The first five fields
 * are public and are also reachable through underscore-named accessors, while the time string is
 * private and reachable only through getmNowTime and setmNowTime.
 */
package com.elrotec.android.zzangcomic.object.data;

import java.io.Serializable;

import org.json.JSONObject;

public class EpubBookMarkData implements Serializable {
	
	private static final long serialVersionUID = -2040225383343316277L;	
	
	public String mFileName;
	public String mResourceUri;
	public String mNavLabel;
	public int mChapterNumber;
	/**
	 * Kept as a float, unlike the int offset in BookMarkData, so fractional positions are kept.
	 */
	public float mScrollY;
	private String mNowTime;
	
	
	public String get_FileName() {
		return mFileName;
	}
	public void set_FileName(String mFileName) {
		this.mFileName = mFileName;
	}
	public String get_ResourceUri() {
		return mResourceUri;
	}
	public void set_ResourceUri(String mResourceUri) {
		this.mResourceUri = mResourceUri;
	}
	public String get_NavLabel() {
		return mNavLabel;
	}
	public void set_NavLabel(String mNavLabel) {
		this.mNavLabel = mNavLabel;
	}
	
	public int get_ChapterNumber() {
		return mChapterNumber;
	}
	public void set_ChapterNumber(int mChapterNumber) {
		this.mChapterNumber = mChapterNumber;
	}
	public float get_ScrollY() {
		return mScrollY;
	}
	public void set_ScrollY(float mScrollY) {
		this.mScrollY = mScrollY;
	}	
		
	public String getmNowTime() {
		return mNowTime;
	}
	public void setmNowTime(String mNowTime) {
		this.mNowTime = mNowTime;
	}
	
	public EpubBookMarkData() {
	}
	
	public EpubBookMarkData(JSONObject object) {
		
	}

	/**
	 * Multi-line dump with each field on its own line after a newline, so the text starts with a
	 * line break.
	 */
	@Override
	public String toString() {

		return "\nmFileName = " + mFileName 
		+ "\nmResourceUri = " + mResourceUri 
		+ "\nmNavLabel = " + mNavLabel		
		+ "\nmChapterNumber = " +mChapterNumber
		+ "\nmScrollY = " + mScrollY
		+ "\nmNowTime = " + mNowTime;
	}
}
