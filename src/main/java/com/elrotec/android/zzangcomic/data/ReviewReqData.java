/*
 * Builds the parameter map and a matching text form for one request. midx, mids and pid are always
 * sent, with "" standing in for null. The value held in cidx goes out under "cidx" or "nidx",
 * depending on a flag fixed at construction. contents, starpoint and reviewIdx are added only when
 * they are non-empty. toString applies the same key choices, so its output lines up with
 * getPostValues.
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReviewReqData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4488878883344973010L;
	
	private static final String TAG = "[ReviewReqData]";

	private String midx;
	private String mids;
	private String pid;
	private String cidx;
	/**
	 * Because contents defaults to "", it is left out of getPostValues and toString until a
	 * non-empty value is set.
	 */
	private String contents = "";
	private String starpoint;
	private String reviewIdx;
	
	/**
	 * Set only through the constructor and never changed afterwards, so each instance sends cidx
	 * under one fixed key for its whole life.
	 */
	private boolean isComicViewer = true;

	public ReviewReqData() {
		super();
	}

	public ReviewReqData(boolean isComicViewer) {
		super();
		this.isComicViewer = isComicViewer;
	}
	
	/**
	 * Example: new ReviewReqData(false) with cidx "12" and starpoint "5" produces {midx:"",
	 * mids:"", pid:"", nidx:"12", starpoint:"5"}. Neither contents nor ridx appears.
	 */
	public Map<String, Object> getPostValues() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		String pmidx = TextUtils.isEmpty(getMidx()) ? "" : getMidx();
		parameters.put("midx", pmidx);

		String pmids = TextUtils.isEmpty(getMids()) ? "" : getMids();
		parameters.put("mids", pmids);

		String ppid = TextUtils.isEmpty(getPid()) ? "" : getPid();
		parameters.put("pid", ppid);
		
		// the same index is sent as "nidx" outside the comic viewer
		if (isComicViewer) {
			String pcidx = TextUtils.isEmpty(getCidx()) ? "" : getCidx();
			parameters.put("cidx", pcidx);
		} else {
			String pnidx = TextUtils.isEmpty(getCidx()) ? "" : getCidx();
			parameters.put("nidx", pnidx);
		}
		String pcontents = null;
		// Unlike the first three keys, this key is dropped entirely when the field is null or
		// empty, rather than being sent as "".
		if (!TextUtils.isEmpty(contents)) {
			pcontents = TextUtils.isEmpty(getContents()) ? "" : getContents();
			parameters.put("contents", pcontents);
		}

		String pstarpoint = null;
		if (!TextUtils.isEmpty(starpoint)) {
			pstarpoint = TextUtils.isEmpty(getStarpoint()) ? "" : getStarpoint();
			parameters.put("starpoint", pstarpoint);
		}
		
		String previewIdx = null;
		// The reviewIdx value is sent under the shorter key "ridx".
		if (!TextUtils.isEmpty(reviewIdx)) {
			previewIdx = TextUtils.isEmpty(getReviewIdx()) ? "" : getReviewIdx();
			parameters.put("ridx", previewIdx);
		}
		
		return parameters;
	}

	/**
	 * Follows the same rules as getPostValues for cidx versus nidx and for the optional keys. A
	 * null midx, mids, pid or cidx still prints as "null" here rather than "".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("midx="+midx)
		.append("&")
		.append("mids="+mids)
		.append("&")
		.append("pid="+pid);
		if (isComicViewer) {
			buff.append("&")
			.append("cidx="+cidx);
		} else {
			buff.append("&")
			.append("nidx="+cidx);
		}
			
		if (!TextUtils.isEmpty(contents)) {
			buff.append("&")
			.append("contents="+contents);
		}
		if (!TextUtils.isEmpty(starpoint)) {
			buff.append("&")
			.append("starpoint="+starpoint);
		}
		if (!TextUtils.isEmpty(reviewIdx)) {
			buff.append("&")
			.append("ridx="+reviewIdx);
		}
		
		return buff.toString();
	}


	public String getMidx() {
		return midx;
	}


	public void setMidx(String midx) {
		this.midx = midx;
	}


	public String getMids() {
		return mids;
	}


	public void setMids(String mids) {
		this.mids = mids;
	}


	public String getPid() {
		return pid;
	}


	public void setPid(String pid) {
		this.pid = pid;
	}


	public String getCidx() {
		return cidx;
	}


	public void setCidx(String cidx) {
		this.cidx = cidx;
	}

	public String getContents() {
		return contents;
	}


	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getStarpoint() {
		return starpoint;
	}


	public void setStarpoint(String starpoint) {
		this.starpoint = starpoint;
	}

	public String getReviewIdx() {
		return reviewIdx;
	}
	
	public void setReviewIdx(String reviewIdx) {
		this.reviewIdx = reviewIdx;
	}

}
