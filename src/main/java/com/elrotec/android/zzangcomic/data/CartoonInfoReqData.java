/*
 * Mutable holder for the comic viewer's request. Setters fill it, getPostValues turns it into form
 * fields with every key present, and toString lists every field.
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The comic viewer's request: the member, the volume and how it is viewed. Sent for the
 * volume data and for a purchase.
 */
public class CartoonInfoReqData implements Serializable {

	/**
	 * Member and title identifiers, each sent under its own name.
	 */
	private String midx;
	private String mids;
	private String pid;
	private String cidx;
	private String vidx;
	private String gidx;
	/**
	 * Numbered extra slots, sent as etc1 to etc10. Nothing here gives them a meaning.
	 */
	private String etc1;
	private String etc2;
	private String etc3;
	private String etc4;
	private String etc5;
	private String etc6;
	private String etc7;
	private String etc8;
	private String etc9;
	private String etc10;
	private String freerecommend;
	/**
	 * Starts as N, so the request sends taster_yn=N unless a setter changes it. Setting null or an
	 * empty string sends an empty value instead.
	 */
	private String tasterYn = "N";
	private String rental;
	private String uuid;
	private String phoneinfo;
	private String price;
	private String paymentType;
	private String paymentPassType;

	/** The form fields of the request; an unset value is sent as "". */
	public Map<String, Object> getPostValues() {
		// A new map is built on each call, so callers can add to it without touching this object.
		// HashMap does not keep key order.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// TextUtils.isEmpty treats null and "" alike, so both are sent as "". For example, midx
		// null gives midx="" and midx "12" gives "12".
		parameters.put("midx", TextUtils.isEmpty(midx) ? "" : midx);
		parameters.put("mids", TextUtils.isEmpty(mids) ? "" : mids);
		parameters.put("pid", TextUtils.isEmpty(pid) ? "" : pid);
		parameters.put("cidx", TextUtils.isEmpty(cidx) ? "" : cidx);
		parameters.put("vidx", TextUtils.isEmpty(vidx) ? "" : vidx);
		parameters.put("gidx", TextUtils.isEmpty(gidx) ? "" : gidx);
		parameters.put("etc1", TextUtils.isEmpty(etc1) ? "" : etc1);
		parameters.put("etc2", TextUtils.isEmpty(etc2) ? "" : etc2);
		parameters.put("etc3", TextUtils.isEmpty(etc3) ? "" : etc3);
		parameters.put("etc4", TextUtils.isEmpty(etc4) ? "" : etc4);
		parameters.put("etc5", TextUtils.isEmpty(etc5) ? "" : etc5);
		parameters.put("etc6", TextUtils.isEmpty(etc6) ? "" : etc6);
		parameters.put("etc7", TextUtils.isEmpty(etc7) ? "" : etc7);
		parameters.put("etc8", TextUtils.isEmpty(etc8) ? "" : etc8);
		parameters.put("etc9", TextUtils.isEmpty(etc9) ? "" : etc9);
		parameters.put("etc10", TextUtils.isEmpty(etc10) ? "" : etc10);
		parameters.put("freerecommend", TextUtils.isEmpty(freerecommend) ? "" : freerecommend);
		// The field names are camel case, but these three keys use underscores: taster_yn,
		// payment_type and payment_pass_type.
		parameters.put("taster_yn", TextUtils.isEmpty(tasterYn) ? "" : tasterYn);
		parameters.put("rental", TextUtils.isEmpty(rental) ? "" : rental);
		parameters.put("uuid", TextUtils.isEmpty(uuid) ? "" : uuid);
		parameters.put("phoneinfo", TextUtils.isEmpty(phoneinfo) ? "" : phoneinfo);
		parameters.put("price", TextUtils.isEmpty(price) ? "" : price);
		parameters.put("payment_type", TextUtils.isEmpty(paymentType) ? "" : paymentType);
		parameters.put("payment_pass_type", TextUtils.isEmpty(paymentPassType) ? "" : paymentPassType);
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

	public String getEtc1() {
		return etc1;
	}

	public void setEtc1(String etc1) {
		this.etc1 = etc1;
	}

	public String getEtc2() {
		return etc2;
	}

	public void setEtc2(String etc2) {
		this.etc2 = etc2;
	}

	public String getEtc3() {
		return etc3;
	}

	public void setEtc3(String etc3) {
		this.etc3 = etc3;
	}

	public String getEtc4() {
		return etc4;
	}

	public void setEtc4(String etc4) {
		this.etc4 = etc4;
	}

	public String getEtc5() {
		return etc5;
	}

	public void setEtc5(String etc5) {
		this.etc5 = etc5;
	}

	public String getEtc6() {
		return etc6;
	}

	public void setEtc6(String etc6) {
		this.etc6 = etc6;
	}

	public String getEtc7() {
		return etc7;
	}

	public void setEtc7(String etc7) {
		this.etc7 = etc7;
	}

	public String getEtc8() {
		return etc8;
	}

	public void setEtc8(String etc8) {
		this.etc8 = etc8;
	}

	public String getEtc9() {
		return etc9;
	}

	public void setEtc9(String etc9) {
		this.etc9 = etc9;
	}

	public String getEtc10() {
		return etc10;
	}

	public void setEtc10(String etc10) {
		this.etc10 = etc10;
	}

	/**
	 * freerecommend, uuid and phoneinfo have setters but no getters, so they are read only through
	 * getPostValues and toString.
	 */
	public void setFreerecommend(String freerecommend) {
		this.freerecommend = freerecommend;
	}

	public String getTasterYn() {
		return tasterYn;
	}

	public void setTasterYn(String tasterYn) {
		this.tasterYn = tasterYn;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setPhoneinfo(String phoneinfo) {
		this.phoneinfo = phoneinfo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getPaymentPassType() {
		return paymentPassType;
	}

	public void setPaymentPassType(String paymentPassType) {
		this.paymentPassType = paymentPassType;
	}

	@Override
	public String toString() {
		// Unlike getPostValues, unset fields print as null here, and uuid and phoneinfo appear
		// exactly as set.
		return "CartoonInfoReqData{" + "midx=" + midx + ", " + "mids=" + mids + ", " + "pid=" + pid + ", " + "cidx=" + cidx + ", " + "vidx=" + vidx + ", " + "gidx=" + gidx + ", " + "etc1=" + etc1 + ", " + "etc2=" + etc2 + ", " + "etc3=" + etc3 + ", " + "etc4=" + etc4 + ", " + "etc5=" + etc5 + ", " + "etc6=" + etc6 + ", " + "etc7=" + etc7 + ", " + "etc8=" + etc8 + ", " + "etc9=" + etc9 + ", " + "etc10=" + etc10 + ", " + "freerecommend=" + freerecommend + ", " + "tasterYn=" + tasterYn + ", " + "rental=" + rental + ", " + "uuid=" + uuid + ", " + "phoneinfo=" + phoneinfo + ", " + "price=" + price + ", " + "paymentType=" + paymentType + ", " + "paymentPassType=" + paymentPassType + "}";
	}
}
