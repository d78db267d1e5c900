/*
 * Holds one bookmark as plain Serializable state: a row id, a comic index, a volume number, a cut
 * number, a registration date string and a vertical scroll offset. Values come in through the
 * five-argument constructor or the setters and go out through the getters and toString; nothing is
 * validated or derived.
 */
package com.elrotec.android.zzangcomic.object.data;

import java.io.Serializable;

public class BookMarkData implements Serializable {

	private static final long serialVersionUID = 1L;
	public final static String TAG = "[BookMarkData]";
	
	private int rowId;
	private int comicIndex;
	private int volumeNumber;
	private int bookMarkCut;
	private String bookMarkRegistDate;
	/**
	 * Neither constructor takes this offset, so it stays 0 until setBookMarkScorollY is called.
	 */
	private int bookMarkScorollY;
	
	public BookMarkData() {
	}
	
	/**
	 * Parameter nId becomes rowId; every value is stored as given, with no range or null checks.
	 */
	public BookMarkData(int nId, int comicIndex, int volumeNumber, int bookMarkCut, String bookMarkRegistDate) {
		this.rowId = nId;
		this.comicIndex = comicIndex;
		this.volumeNumber = volumeNumber;
		this.bookMarkCut = bookMarkCut;
		this.bookMarkRegistDate = bookMarkRegistDate;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public int getRowId() {
		return rowId;
	}

	public void setComicIndex(int comicIndex) {
		this.comicIndex = comicIndex;
	}

	public int getComicIndex() {
		return comicIndex;
	}

	public void setVolumeNumber(int volumeNumber) {
		this.volumeNumber = volumeNumber;
	}

	public int getVolumeNumber() {
		return volumeNumber;
	}

	public void setBookMarkCut(int bookMarkCut) {
		this.bookMarkCut = bookMarkCut;
	}

	public int getBookMarkCut() {
		return bookMarkCut;
	}

	public void setBookMarkRegistDate(String bookMarkRegistDate) {
		this.bookMarkRegistDate = bookMarkRegistDate;
	}

	public String getBookMarkRegistDate() {
		return bookMarkRegistDate;
	}

	public int getBookMarkScorollY() {
		return bookMarkScorollY;
	}

	public void setBookMarkScorollY(int bookMarkScorollY) {
		this.bookMarkScorollY = bookMarkScorollY;
	}

	/**
	 * One-line dump of all six fields with the date in single quotes, so a null date prints as
	 * 'null'.
	 */
	@Override
	public String toString() {
		return "BookMarkData{" +
				"rowId=" + rowId +
				", comicIndex=" + comicIndex +
				", volumeNumber=" + volumeNumber +
				", bookMarkCut=" + bookMarkCut +
				", bookMarkRegistDate='" + bookMarkRegistDate + '\'' +
				", bookMarkScorollY=" + bookMarkScorollY +
				'}';
	}
}
