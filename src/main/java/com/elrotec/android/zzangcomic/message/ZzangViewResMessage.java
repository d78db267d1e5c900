/*
 * Holds the values needed to open a volume in the viewer, as plain mutable String fields that are
 * set and read back through accessors. Nothing here checks, converts or combines a value, so
 * callers decide what each field holds. Being Serializable, an instance can be stored or passed as
 * a whole by the standard Java serialization mechanisms.
 */
package com.elrotec.android.zzangcomic.message;

import java.io.Serializable;

/**
 * Opens a comic volume in the viewer: the title, volume and how it is viewed
 * (taster "N" full, "Y" preview, "P" experience, "U" free view without login).
 */
public class ZzangViewResMessage implements Serializable {

	private String cidx;
	private String vidx;
	private String gidx;
	/**
	 * Starts as "N", so a message whose taster is never set opens the volume in full. Calling
	 * setTaster(null) replaces that default with null rather than restoring it.
	 */
	private String taster = "N";
	private String rental;
	/**
	 * etc1 to etc10 are ten untyped slots that are passed along unchanged. Nothing in this class
	 * gives any of them a meaning.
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

	public String getTaster() {
		return taster;
	}

	public void setTaster(String taster) {
		this.taster = taster;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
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

	@Override
	public String toString() {
		// Lists all fifteen fields in declaration order, taster included. Unset fields appear as
		// "null".
		return "ZzangViewResMessage{" + "cidx=" + cidx + ", " + "vidx=" + vidx + ", " + "gidx=" + gidx + ", " + "taster=" + taster + ", " + "rental=" + rental + ", " + "etc1=" + etc1 + ", " + "etc2=" + etc2 + ", " + "etc3=" + etc3 + ", " + "etc4=" + etc4 + ", " + "etc5=" + etc5 + ", " + "etc6=" + etc6 + ", " + "etc7=" + etc7 + ", " + "etc8=" + etc8 + ", " + "etc9=" + etc9 + ", " + "etc10=" + etc10 + "}";
	}
}
