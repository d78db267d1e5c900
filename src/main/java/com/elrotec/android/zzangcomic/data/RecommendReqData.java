/*
 * Carries five string values for one request and converts them into a parameter map for posting.
 * An instance is filled either through the five-argument constructor or through setters, and
 * getPostValues reads the current values. The map always holds all five keys, with null or empty
 * values sent as "".
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecommendReqData implements Serializable {

	private String midx;
	private String mids;
	private String pid;
	private String packagename;
	private String mode = "";

	/**
	 * A null mode passed here overrides the "" default. getPostValues still sends it as "".
	 */
	public RecommendReqData(String midx, String mids, String pid, String packageName, String mode) {
		super();
		this.midx = midx;
		this.mids = mids;
		this.pid = pid;
		this.packagename = packageName;
		this.mode = mode;
	}


	/**
	 * The package name is put under the key "packageName" with a capital N, while the field is
	 * spelled packagename, which is the spelling toString prints.
	 */
	public Map<String, Object> getPostValues() {

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		String pmidx = TextUtils.isEmpty(getMidx()) ? "" : getMidx();
		parameters.put("midx", pmidx);

		String pmids = TextUtils.isEmpty(getMids()) ? "" : getMids();
		parameters.put("mids", pmids);

		String ppid = TextUtils.isEmpty(getPid()) ? "" : getPid();
		parameters.put("pid", ppid);

		String packageName = TextUtils.isEmpty(getPackageName()) ? "" : getPackageName();
		parameters.put("packageName", packageName);

		String pmode = TextUtils.isEmpty(getMode()) ? "" : getMode();
		parameters.put("mode", pmode);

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

	/**
	 * The getter and setter use the packageName spelling but read and write the packagename field.
	 */
	public String getPackageName() {
		return packagename;
	}


	public void setPackageName(String packageName) {
		this.packagename = packageName;
	}


	public String getMode() {
		return mode;
	}


	public void setMode(String mode) {
		this.mode = mode;
	}


	@Override
	public String toString() {
		return "RecommendReqData [midx=" + midx + ", mids=" + mids + ", pid="
				+ pid + ", packagename=" + packagename + ", mode=" + mode
				+ "]";
	}




	/**
	 * Only mode is given a default here. The other four fields stay null until set.
	 */
	public RecommendReqData() {
		super();
		this.mode = "";
	}


}
