/*
 * Holds a recommend response: a result string, several identifier and URL strings, a total count,
 * and a list of RecommendData entries. Values are kept exactly as given with no parsing. As a
 * result, total_count stays text and is never checked against the list size.
 */
package com.elrotec.android.zzangcomic.message;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String result;
	private String midx;
	private String mid;
	private String pid;
	private String packagename;
	private String mode;
	private String login_url;
	private String adult_url;
	private String total_count;
	/**
	 * This stays null until set. getList_data returns this same list, so callers that add or
	 * remove items change the message's contents.
	 */
	private ArrayList<RecommendData> list_data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMidx() {
		return midx;
	}

	public void setMidx(String midx) {
		this.midx = midx;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}

	public String getAdult_url() {
		return adult_url;
	}

	public void setAdult_url(String adult_url) {
		this.adult_url = adult_url;
	}

	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public ArrayList<RecommendData> getList_data() {
		return list_data;
	}

	public void setList_data(ArrayList<RecommendData> list_data) {
		this.list_data = list_data;
	}

	/**
	 * Includes list_data through ArrayList's toString, which calls each RecommendData's own
	 * toString in turn.
	 */
	@Override
	public String toString() {
		return "RecommendMessage [result=" + result + ", midx=" + midx + ", mid=" + mid + ", pid=" + pid
				+ ", packagename=" + packagename + ", mode=" + mode + ", login_url=" + login_url + ", adult_url="
				+ adult_url + ", total_count=" + total_count + ", list_data=" + list_data + "]";
	}
}
