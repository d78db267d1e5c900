/*
 * Represents one recommended comic or novel entry, built in one of three ways: from an org.json
 * object, by copying a MyLibraryData record, or empty for filling through setters. Every value
 * except the recommend flag is a string, so values copied from MyLibraryData are turned into text
 * on the way in. It is Serializable with a fixed version id, so instances can travel inside
 * RecommendMessage lists.
 */
package com.elrotec.android.zzangcomic.message;

import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cont_gubun;
	private String cont_idx;
	private String volume_idx;
	private String genre_idx;
	private String title;
	private String icon_title;
	private String writer;
	private String url;
	private String free_count;
	private String cont_type;
	private String adult_type;
	private String rental;
	private String img_url;
	/**
	 * Only the MyLibraryData constructor and the setter change this flag. The JSON constructor
	 * never reads it, so JSON-built entries stay false.
	 */
	private boolean isRecommend = false;

	/**
	 * Reads the keys in the order written. getString throws for a missing key, and the catch then
	 * leaves that field and every later one null while earlier ones keep their values. For
	 * example, a missing "title" leaves title through img_url unset.
	 */
	public RecommendData(JSONObject json) {
		try {
			cont_gubun = json.getString("cont_gubun");
			cont_idx = json.getString("cont_idx");
			volume_idx = json.getString("volume_idx");
			genre_idx = json.getString("genre_idx");
			title = json.getString("title");
			icon_title = json.getString("icon_title");
			writer = json.getString("writer");
			url = json.getString("url");
			free_count = json.getString("free_count");
			cont_type = json.getString("cont_type");
			adult_type = json.getString("adult_type");
			rental = json.getString("rental");
			img_url = json.getString("img_url");
			
		} catch (Exception e) {
			// The exception is printed and not rethrown, so construction still returns an object,
			// possibly partly filled.
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies a library record into recommend form. A null argument is logged, and the object is
	 * left with every string null and the flag false.
	 */
	public RecommendData(MyLibraryData myLibraryData) {
		if (myLibraryData == null) {
			LogUtil.d("RecommendData::MyLibraryData is null");
			return;
		}
		
		// Type 0 becomes "COMIC", and any other value, such as 1 or 2, becomes "NOVEL".
		setCont_gubun(myLibraryData.getType() == 0 ? "COMIC" : "NOVEL");
		setCont_idx(String.valueOf(myLibraryData.getCidx()));
		// Concatenating with an empty string gives the same text form as String.valueOf above; for
		// example, 25 becomes "25".
		setVolume_idx(""+myLibraryData.getVidx());
		setGenre_idx(""+myLibraryData.getGidx());
		setTitle(myLibraryData.getTitle());
		setImg_url(myLibraryData.getThumbnailUrl());
		setWriter(myLibraryData.getWriterDoc());
		setFree_count(""+myLibraryData.getTotalCountDBSaveContents());
		setRecommend(myLibraryData.getRecommend());
		setCont_type(myLibraryData.getCont_type());
		setUrl(myLibraryData.getUrl());
		setAdult_type(myLibraryData.getAdultYN());
		setIcon_title(myLibraryData.getIcon_title());
		setRental(myLibraryData.getRental());
	}
	
	/**
	 * Leaves every string null and the flag false until setters are called.
	 */
	public RecommendData() {}

	public String getCont_gubun() {
		return cont_gubun;
	}

	public void setCont_gubun(String cont_gubun) {
		this.cont_gubun = cont_gubun;
	}

	public String getCont_idx() {
		return cont_idx;
	}

	public void setCont_idx(String cont_idx) {
		this.cont_idx = cont_idx;
	}

	public String getVolume_idx() {
		return volume_idx;
	}

	public void setVolume_idx(String volume_idx) {
		this.volume_idx = volume_idx;
	}

	public String getGenre_idx() {
		return genre_idx;
	}

	public void setGenre_idx(String genre_idx) {
		this.genre_idx = genre_idx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon_title() {
		return icon_title;
	}

	public void setIcon_title(String icon_title) {
		this.icon_title = icon_title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFree_count() {
		return free_count;
	}

	public void setFree_count(String free_count) {
		this.free_count = free_count;
	}

	public String getCont_type() {
		return cont_type;
	}

	public void setCont_type(String cont_type) {
		this.cont_type = cont_type;
	}

	public String getAdult_type() {
		return adult_type;
	}

	public void setAdult_type(String adult_type) {
		this.adult_type = adult_type;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public boolean getRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean recommend) {
		isRecommend = recommend;
	}

	/**
	 * Prints every field, including the boolean flag. The label at the front is not the class
	 * name, so log searches must use that label.
	 */
	@Override
	public String toString() {
		return "RecommendData20151120 [cont_gubun=" + cont_gubun + ", cont_idx=" + cont_idx + ", volume_idx="
				+ volume_idx + ", genre_idx=" + genre_idx + ", title=" + title + ", icon_title=" + icon_title
				+ ", writer=" + writer + ", url=" + url + ", free_count=" + free_count + ", cont_type=" + cont_type
				+ ", adult_type=" + adult_type + ", rental=" + rental + ", img_url=" + img_url + ", isRecommend="
				+ isRecommend + "]";
	}
}
