/*
 * Serializable snapshot of a reading position: the book and episode codes, the page number, the
 * first text on that page, the text size used and a vertical offset, with the time and a login
 * response kept alongside. Values go in through one of three constructors or the setters and come
 * back out through the getters; nothing is checked or derived. Some accessor names differ from
 * their fields, so getNovelTaster reads novelTasterYn and getNovelTextSize reads saveTextSize.
 */
package com.elrotec.android.zzangnovel.object.data;

import com.elrotec.android.zzangcomic.message.LoginResMessage;

import java.io.Serializable;

public class BookMarkData implements Serializable {
	/**
	 * Fixed at 1 so a stored instance still reads back after compatible changes to the class;
	 * changing it makes previously serialized bookmarks fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public string key whose value equals its own name.
	 */
	public static final String BOOKMARK_DATA = "BOOKMARK_DATA";
	
	/** 북마크 시간 */
	private String nowTime;
	/** 책 코드 */
	private String novelIdx;
	/** 화 코드 */
	private String novelVidx;
	/** 맛보기 여부 */
	private String novelTasterYn;
	/** 처음 번째 문장 */
	private String pageFirstText;
	/** 해당 북마크 페이지 */
	private int pageNum;
	/** 글자의 크기 */
	private int saveTextSize;

	/**
	 * Serializing an instance while this is non-null also needs LoginResMessage to be
	 * serializable, or writing fails with NotSerializableException.
	 */
	private LoginResMessage loginResMessage;

	/**
	 * Vertical offset kept as a float; it stays 0 unless given to the nine-argument constructor or
	 * to setEpubMoveY.
	 */
	private float epubMoveY;
	
	public BookMarkData() {
		nowTime = null;
		novelIdx = null;
		novelVidx = null;
		novelTasterYn = null;
		pageFirstText = null;
		pageNum = 0;
		saveTextSize = 0;
		loginResMessage = null;
		epubMoveY = 0;
	}
	
	/**
	 * Leaves epubMoveY at its field default of 0.0f; use the nine-argument form to set it.
	 */
	public BookMarkData(String nowTime, String novelIdx, String novelVidx, String novelTasterYn, String pageFirstText, int pageNum, int saveTextSize, LoginResMessage loginResMessage) {
		this.nowTime = nowTime;
		this.novelIdx = novelIdx;
		this.novelVidx = novelVidx;
		this.novelTasterYn = novelTasterYn;
		this.pageFirstText = pageFirstText;
		this.pageNum = pageNum;
		this.saveTextSize = saveTextSize;
		this.loginResMessage = loginResMessage;
	}

	public BookMarkData(String nowTime, String novelIdx, String novelVidx, String novelTasterYn, String pageFirstText, int pageNum, int saveTextSize, LoginResMessage loginResMessage, float epubMoveY) {
		this.nowTime = nowTime;
		this.novelIdx = novelIdx;
		this.novelVidx = novelVidx;
		this.novelTasterYn = novelTasterYn;
		this.pageFirstText = pageFirstText;
		this.pageNum = pageNum;
		this.saveTextSize = saveTextSize;
		this.loginResMessage = loginResMessage;
		this.epubMoveY = epubMoveY;
	}

	@Override
	public String toString() {
		return "BookMarkData [nowTime=" + nowTime + ", novelIdx=" + novelIdx
				+ ", novelVidx=" + novelVidx + ", novelTasterYn=" + novelTasterYn
				+ ", pageFirstText=" + pageFirstText + ", pageNum=" + pageNum
				+ ", saveTextSize=" + saveTextSize + ", loginResMessage="
				+ loginResMessage + ", epubMoveY=" + epubMoveY + "]";
	}

	/** 책 코드 */
	public String getNovelIdx() {
		return novelIdx;
	}
	/** 책 코드 */
	public void setNovelIdx(String novelIdx) {
		this.novelIdx = novelIdx;
	}
	/** 화 코드 */
	public String getNovelVidx() {
		return novelVidx;
	}
	/** 화 코드 */
	public void setNovelVidx(String novelVidx) {
		this.novelVidx = novelVidx;
	}
	/** 맛보기 여부 */
	public String getNovelTaster() {
		return novelTasterYn;
	}
	/** 맛보기 여부 */
	public void setNovelTaster(String novelTasterYn) {
		this.novelTasterYn = novelTasterYn;
	}
	/** 처음 문단 */
	public String getPageFirstText() {
		return pageFirstText;
	}
	/** 처음 문단 */
	public void setPageFirstText(String pageFirstText) {
		this.pageFirstText = pageFirstText;
	}
	/** 해당 북마크 페이지 */
	public int getPageNum() {
		return pageNum;
	}
	/** 해당 북마크 페이지 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	/** 글자의 크기 Text Size */
	public int getNovelTextSize() {
		return saveTextSize;
	}
	/** 글자의 크기 Text Size */
	public void setNovelTextSize(int saveTextSize) {
		this.saveTextSize = saveTextSize;
	}

	public LoginResMessage getLoginResMessage() {
		return loginResMessage;
	}
	public void setLoginResMessage(LoginResMessage loginResMessage) {
		this.loginResMessage = loginResMessage;
	}
	public String getNowTime() {
		return nowTime;
	}
	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}
	public float getEpubMoveY() {
		return epubMoveY;
	}
	public void setEpubMoveY(float epubMoveY) {
		this.epubMoveY = epubMoveY;
	}

	
}
