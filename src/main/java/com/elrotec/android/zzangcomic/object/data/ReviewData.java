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
	@SerializedName("modify")
	private String modify;
	@SerializedName("review_idx")
	private String reviewIdx;

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getModify() {
		return modify;
	}

	public void setModify(String modify) {
		this.modify = modify;
	}

	public String getReviewIdx() {
		return reviewIdx;
	}

	public void setReviewIdx(String reviewIdx) {
		this.reviewIdx = reviewIdx;
	}
}
