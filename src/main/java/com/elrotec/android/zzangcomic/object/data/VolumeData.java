/*
 * Holds the state of one volume: its id and subject, whether it is free or bought, cash and point
 * prices with their codes, a cut URL and cut count, and for both the previous and next volume an
 * existence flag with an id and free and bought values. All of it is plain Serializable fields
 * with getters and setters.
 */
package com.elrotec.android.zzangcomic.object.data;

import java.io.Serializable;

public class VolumeData implements Serializable {

	public final static String VOLUME_DATA = "VOLUME_DATA";

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to -1 rather than 0, so an instance that was never filled reports -1 here and in
	 * prevVolumeId and nextVolumeId.
	 */
	private int volumeId = -1;

	/**
	 * The subject and the four price strings start as empty strings rather than null, so String
	 * methods can be called on them before any setter runs; cutUrl has no initializer and starts
	 * null.
	 */
	private String volumeSubject = "";

	private boolean isCutView = false;

	private boolean isFree = false;

	private boolean isBought = false;

	private String priceCash = "";

	private String priceCashCode = "";

	private String pricePoint = "";

	private String pricePointCode = "";

	private String cutUrl;

	/**
	 * Starts at 0 until setTotalCutCount is called.
	 */
	private int totalCutCount;

	/**
	 * isPrevVolume is a separate flag from prevVolumeId; setting one does not change the other, so
	 * callers must keep them consistent.
	 */
	private boolean isPrevVolume = false;

	private int prevVolumeId = -1;

	private boolean isPrevVolumeFree = false;

	private boolean isPrevVolumeBought = false;

	/**
	 * The next volume works the same way: its flag, id, free and bought values are independent
	 * fields.
	 */
	private boolean isNextVolume = false;

	private int nextVolumeId = -1;

	private boolean isNextVolumeFree = false;

	private boolean isNextVolumeBought = false;

	public int getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(int volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeSubject() {
		return volumeSubject;
	}

	public void setVolumeSubject(String volumeSubject) {
		this.volumeSubject = volumeSubject;
	}

	/**
	 * Boolean accessors use the is prefix while setters drop it, e.g. setCutView pairs with
	 * isCutView.
	 */
	public boolean isCutView() {
		return isCutView;
	}

	public void setCutView(boolean isCutView) {
		this.isCutView = isCutView;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public boolean isBought() {
		return isBought;
	}

	public void setBought(boolean isBought) {
		this.isBought = isBought;
	}

	public String getPriceCash() {
		return priceCash;
	}

	public void setPriceCash(String priceCash) {
		this.priceCash = priceCash;
	}

	public String getPriceCashCode() {
		return priceCashCode;
	}

	public void setPriceCashCode(String priceCashCode) {
		this.priceCashCode = priceCashCode;
	}

	public String getPricePoint() {
		return pricePoint;
	}

	public void setPricePoint(String pricePoint) {
		this.pricePoint = pricePoint;
	}

	public String getPricePointCode() {
		return pricePointCode;
	}

	public void setPricePointCode(String pricePointCode) {
		this.pricePointCode = pricePointCode;
	}

	public String getCutUrl() {
		return cutUrl;
	}

	public void setCutUrl(String cutUrl) {
		this.cutUrl = cutUrl;
	}

	public int getTotalCutCount() {
		return totalCutCount;
	}

	public void setTotalCutCount(int totalCutCount) {
		this.totalCutCount = totalCutCount;
	}

	public boolean isPrevVolume() {
		return isPrevVolume;
	}

	public void setPrevVolume(boolean isPrevVolume) {
		this.isPrevVolume = isPrevVolume;
	}

	public int getPrevVolumeId() {
		return prevVolumeId;
	}

	public void setPrevVolumeId(int prevVolumeId) {
		this.prevVolumeId = prevVolumeId;
	}

	public boolean isPrevVolumeFree() {
		return isPrevVolumeFree;
	}

	public void setPrevVolumeFree(boolean isPrevVolumeFree) {
		this.isPrevVolumeFree = isPrevVolumeFree;
	}

	public boolean isPrevVolumeBought() {
		return isPrevVolumeBought;
	}

	public void setPrevVolumeBought(boolean isPrevVolumeBought) {
		this.isPrevVolumeBought = isPrevVolumeBought;
	}

	public boolean isNextVolume() {
		return isNextVolume;
	}

	public void setNextVolume(boolean isNextVolume) {
		this.isNextVolume = isNextVolume;
	}

	public int getNextVolumeId() {
		return nextVolumeId;
	}

	public void setNextVolumeId(int nextVolumeId) {
		this.nextVolumeId = nextVolumeId;
	}

	public boolean isNextVolumeFree() {
		return isNextVolumeFree;
	}

	public void setNextVolumeFree(boolean isNextVolumeFree) {
		this.isNextVolumeFree = isNextVolumeFree;
	}

	public boolean isNextVolumeBought() {
		return isNextVolumeBought;
	}

	public void setNextVolumeBought(boolean isNextVolumeBought) {
		this.isNextVolumeBought = isNextVolumeBought;
	}

}
