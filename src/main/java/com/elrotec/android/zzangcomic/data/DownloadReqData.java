/*
 * Collects nine string values for one request and converts them into a parameter map with one key
 * per field. Callers fill the fields through the setters and then call getPostValues, which reads
 * the current values at that moment. toString renders the same nine fields as an ampersand-joined
 * key=value string for display. Fields start out null, except vidx and gidx, which start as "",
 * and dtype, which starts as "1".
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadReqData {

	private static final String TAG = "[DownloadReqData]";

	private String midx;
	private String mids;
	private String pid;
	private String cidx;

	/**
	 * getPostValues turns null into "" anyway, so these empty defaults only change what toString
	 * prints: "vidx=" instead of "vidx=null".
	 */
	private String vidx = "";
	private String gidx = "";

	/**
	 * Sent as "1" unless a caller overrides it; setting it to null or "" makes getPostValues send
	 * "" instead.
	 */
	private String dtype = "1";

	private String uuid;
	private String phoneinfo;


	/**
	 * All nine keys are always present, because TextUtils.isEmpty is true for both null and "".
	 * For example, an unset midx yields the entry "midx" -> "". A new HashMap is built on every
	 * call, so changing the returned map does not touch this object.
	 */
	public Map<String, Object> getPostValues() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		String _midx = TextUtils.isEmpty(getMidx()) ? "" : getMidx();
		parameters.put("midx", _midx);

		String _mids = TextUtils.isEmpty(getMids()) ? "" : getMids();
		parameters.put("mids", _mids);

		String _pid = TextUtils.isEmpty(getPid()) ? "" : getPid();
		parameters.put("pid", _pid);

		String _cidx = TextUtils.isEmpty(getCidx()) ? "" : getCidx();
		parameters.put("cidx", _cidx);

		String _vidx = TextUtils.isEmpty(getVidx()) ? "" : getVidx();
		parameters.put("vidx", _vidx);

		String gidx = TextUtils.isEmpty(getGidx()) ? "" : getGidx();
		parameters.put("gidx", gidx);

		String _dtype = TextUtils.isEmpty(getDtype()) ? "" : getDtype();
		parameters.put("dtype", _dtype);

		String _uuid = TextUtils.isEmpty(getUuid()) ? "" : getUuid();
		parameters.put("uuid", _uuid);

		String _phoneinfo = TextUtils.isEmpty(getPhoneinfo()) ? "" : getPhoneinfo();
		parameters.put("phoneinfo", _phoneinfo);

		return parameters;
	}




	/**
	 * Values are neither URL-encoded nor null-checked. With only midx set to "7", the output is
	 * "midx=7&mids=null&pid=null&cidx=null&vidx=&gidx=&dtype=1&uuid=null&phoneinfo=null".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("midx="+midx)
		.append("&")
		.append("mids="+mids)
		.append("&")
		.append("pid="+pid)
		.append("&")
		.append("cidx="+cidx)
		.append("&")
		.append("vidx="+vidx)
		.append("&")
		.append("gidx="+gidx)
		.append("&")
		.append("dtype="+dtype)
		.append("&")
		.append("uuid="+uuid)
		.append("&")
		.append("phoneinfo="+phoneinfo);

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

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}


	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPhoneinfo() {
		return phoneinfo;
	}

	public void setPhoneinfo(String phoneinfo) {
		this.phoneinfo = phoneinfo;
	}

}
