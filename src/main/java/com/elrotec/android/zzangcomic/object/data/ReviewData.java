/*
 * Gson fills the six String fields from the JSON keys given in the SerializedName annotations, for
 * example "mem_id" into memId and "review_idx" into reviewIdx. There are no setters, so a review's
 * values come only from deserialization.
 */
package com.elrotec.android.zzangcomic.object.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One review of a title in the review list.
 */
public class ReviewData implements Serializable {

	@SerializedName("apptype")
	private String apptype;
	@SerializedName("mem_id")
	private String memId;
	@SerializedName("regdate")
	private String regdate;
	@SerializedName("content")
	private String content;
	/**
	 * Kept as the raw string from the JSON; nothing here interprets it.
	 */
	@SerializedName("modify")
	private String modify;
	@SerializedName("review_idx")
	private String reviewIdx;

	public String getApptype() {
		return apptype;
	}

	public String getMemId() {
		return memId;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getContent() {
		return content;
	}

	public String getModify() {
		return modify;
	}

	public String getReviewIdx() {
		return reviewIdx;
	}

}
