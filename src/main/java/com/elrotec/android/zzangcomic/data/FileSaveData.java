/*
 * Plain mutable record for one queued page: its index, source image URL, target file path and
 * format. Nothing is validated, so the fields stay 0 or null until set.
 */
package com.elrotec.android.zzangcomic.data;


/**
 * A comic page waiting in FileSaveThread: where it comes from and where it is saved.
 */
public class FileSaveData {

	private int index;
	private String filePath;
	private String format;
	private String imgUrl;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
