/*
 * Holds eight string values for one request and turns them into a parameter map whose keys match
 * the field names. An instance is built either with the eight-argument constructor or with the
 * no-argument constructor followed by setters. getPostValues reads whatever values are current
 * when it is called. The class is Serializable, so instances can be written with standard Java
 * serialization.
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecommendChargeReqData implements Serializable {

	private String midx;
	private String mids;
	private String pid;
	private String cidx;
	/**
	 * These "" initializers run before either constructor body. The eight-argument constructor
	 * then overwrites them with its arguments, which may be null.
	 */
	private String vidx = "";
	private String gidx = "";
	private String cont_gubun = "";
	private String rental = "";

	/**
	 * Arguments are stored exactly as passed, including null. A null vidx here replaces the ""
	 * default, yet getPostValues still sends "" for it.
	 */
	public RecommendChargeReqData(String midx, String mids, String pid,
			String cidx, String vidx, String gidx, String cont_gubun, String rental) {
		super();
		this.midx = midx;
		this.mids = mids;
		this.pid = pid;
		this.cidx = cidx;
		this.vidx = vidx;
		this.gidx = gidx;
		this.cont_gubun = cont_gubun;
		this.rental = rental;
	}

	/**
	 * Always puts all eight keys, and null or empty values become "". For example, new
	 * RecommendChargeReqData() with only pid "3" set gives pid -> "3" and "" for the other seven
	 * keys.
	 */
	public Map<String, Object> getPostValues() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		String pmidx = TextUtils.isEmpty(getMidx()) ? "" : getMidx();
		parameters.put("midx", pmidx);

		String pmids = TextUtils.isEmpty(getMids()) ? "" : getMids();
		parameters.put("mids", pmids);

		String ppid = TextUtils.isEmpty(getPid()) ? "" : getPid();
		parameters.put("pid", ppid);

		String pcidx = TextUtils.isEmpty(getCidx()) ? "" : getCidx();
		parameters.put("cidx", pcidx);

		String pvidx = TextUtils.isEmpty(getVidx()) ? "" : getVidx();
		parameters.put("vidx", pvidx);

		String pgidx = TextUtils.isEmpty(getGidx()) ? "" : getGidx();
		parameters.put("gidx", pgidx);

		String pcont_gubun = TextUtils.isEmpty(getCont_gubun()) ? "" : getCont_gubun();
		parameters.put("cont_gubun", pcont_gubun);

		String prental = TextUtils.isEmpty(getRental()) ? "" : getRental();
		parameters.put("rental", prental);

		return parameters;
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


	public String getVidx() {
		return vidx;
	}


	public void setVidx(String vidx) {
		this.vidx = vidx;
	}


	public String getGidx() {
		return gidx;
	}


	public void setGidx(String gidx) {
		this.gidx = gidx;
	}

	public String getCont_gubun() {
		return cont_gubun;
	}

	public void setCont_gubun(String cont_gubun) {
		this.cont_gubun = cont_gubun;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	@Override
	public String toString() {
		// Shows the raw field values, so a null field appears as "null" rather than "".
		return "RecommendChargeReqData [midx=" + midx + ", mids=" + mids
				+ ", pid=" + pid + ", cidx=" + cidx + ", vidx=" + vidx
				+ ", gidx=" + gidx
				+ ", cont_gubun=" + cont_gubun
				+ ", rental=" + rental
				+ "]";
	}


	/**
	 * Reassigns the same four "" values the field initializers already set. midx, mids, pid and
	 * cidx stay null until their setters are called.
	 */
	public RecommendChargeReqData() {
		super();
		vidx = "";
		gidx = "";
		cont_gubun = "";
		rental = "";
	}

}
