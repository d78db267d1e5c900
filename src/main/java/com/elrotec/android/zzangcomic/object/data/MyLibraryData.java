/*
 * Holds one library entry as a flat Serializable set of ids, titles, prices, flags, URLs and
 * download dates, read and written through plain getters and setters. Most fields start at Java
 * defaults, but downloadCount starts at 2. The second constructor turns a RecommendData into an
 * entry by copying a subset of its fields, choosing type from cont_gubun and marking the entry as
 * recommended; every other field keeps its default. toString prints every field on one line for
 * logging.
 */
package com.elrotec.android.zzangcomic.object.data;

import com.elrotec.android.zzangcomic.message.RecommendData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.io.Serializable;

public class MyLibraryData implements Serializable {

	/**
	 * Only set through setDbid; neither constructor assigns it, so it stays 0 until a caller
	 * stores one.
	 */
	private int dbid;

	/**
	 * When built from a RecommendData this is 0 if cont_gubun equals "COMIC" exactly and 1 for any
	 * other value; otherwise it defaults to 0.
	 */
	private int type;

	/**
	 * Filled from cont_idx in the RecommendData constructor.
	 */
	private int cidx;

	/**
	 * Filled from volume_idx in the RecommendData constructor.
	 */
	private int vidx;

	/**
	 * Filled from genre_idx in the RecommendData constructor.
	 */
	private int gidx;

	/**
	 * Kept as a String, unlike the int vidx, and never set by the RecommendData constructor.
	 */
	private String volumeNum;

	/**
	 * Copied from the recommendation's title.
	 */
	private String title;

	private String titleSub;

	private String defaultUrl;

	private int agencyCompanyIdx;

	private int licenseCompanyIdx;

	private int startCut;

	/**
	 * startCut and endCut are plain ints set only through setters; nothing here checks that one is
	 * not above the other.
	 */
	private int endCut;

	/**
	 * Receives the recommendation's writer value in the converting constructor.
	 */
	private String writerDoc;

	private String writerImg;

	private int tasterPage;

	private String viewerType;

	/**
	 * The befor* and after* groups each pair a volume index with free, price and buy strings; all
	 * are set only through setters and are independent of each other.
	 */
	private int beforVolumeIdx;

	private String beforFreeYn;

	private String beforPrice;

	private String beforBuyYn;

	private int afterVolumeIdx;

	private String afterFreeYn;

	private String afterPrice;

	private String afterBuyYn;

	/**
	 * Starts at 2, not 0, so a fresh entry, including one built from a RecommendData, reports 2
	 * until setDownloadCount overrides it.
	 */
	private int downloadCount = 2;

	private String downloadRegDate;

	private String downloadAppDate;

	private String downloadEndDate;

	private String fileFormat;

	private String monthlyYn;

	private String genreName;

	private String subGenreName;

	private String fileName;

	private String agencyName;

	/**
	 * Copied from the recommendation's adult_type.
	 */
	private String adultYN;

	private String viewData;

	/**
	 * Copied from the recommendation's img_url in the converting constructor.
	 */
	private String thumbnailUrl;

	private String magazineYn;

	private String volumeImg;

	/**
	 * Copied from the recommendation's cont_type; this is separate from the int type, which comes
	 * from cont_gubun.
	 */
	private String cont_type;

	private int seq = 0;

	/**
	 * Starts false for every new entry and changes only through setDelChecked.
	 */
	private boolean delChecked = false;

	/**
	 * The converting constructor fills this from the recommendation's free_count value.
	 */
	private int totalCountDBSaveContents = 0;

	/**
	 * The RecommendData constructor sets this as its final step, so there it becomes true only
	 * when every earlier copy succeeded; the empty constructor and a null argument leave it false.
	 */
	private boolean isRecommend = false;

	/**
	 * Copied from the recommendation's url; separate from defaultUrl, which the converting
	 * constructor leaves null.
	 */
	private String url;

	/**
	 * icon_title and rental are copied as-is from the recommendation.
	 */
	private String icon_title;

	private String rental;

	/**
	 * Leaves every field at its default, for callers that fill the entry through setters.
	 */
	public MyLibraryData() {

	}

	/**
	 * Copies a recommendation into an entry. A null argument is logged and returns early, leaving
	 * the same defaults as the empty constructor.
	 */
	public MyLibraryData(RecommendData data) {
		if (data == null) {
			LogUtil.d("MyLibraryData::RecommendData is null");
			return;
		}

		// cont_gubun must be non-null because equals is called on it; the comparison is
		// case-sensitive, so "comic" maps to 1.
		if (data.getCont_gubun().equals("COMIC"))
			setType(0);
		else
			setType(1);

		// Each Integer.valueOf result is unboxed into an int setter; a value that cannot become an
		// int throws and skips every later assignment, including setRecommend(true).
		setCidx(Integer.valueOf(data.getCont_idx()));
		setVidx(Integer.valueOf(data.getVolume_idx()));
		setGidx(Integer.valueOf(data.getGenre_idx()));
		setTitle(data.getTitle());
		setThumbnailUrl(data.getImg_url());
		setWriterDoc(data.getWriter());
		setUrl(data.getUrl());
		setTotalCountDBSaveContents(Integer.valueOf(data.getFree_count()));
		setCont_type(data.getCont_type());
		setAdultYN(data.getAdult_type());
		setIcon_title(data.getIcon_title());
		setRental(data.getRental());
		setRecommend(true);
	}

	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCidx() {
		return cidx;
	}

	public void setCidx(int cidx) {
		this.cidx = cidx;
	}

	public int getVidx() {
		return vidx;
	}

	public void setVidx(int vidx) {
		this.vidx = vidx;
	}

	public String getVolumeNum() {
		return volumeNum;
	}

	public void setVolumeNum(String volumeNum) {
		this.volumeNum = volumeNum;
	}

	public int getGidx() {
		return gidx;
	}

	public void setGidx(int gidx) {
		this.gidx = gidx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleSub() {
		return titleSub;
	}

	public void setTitleSub(String titleSub) {
		this.titleSub = titleSub;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}

	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	public int getAgencyCompanyIdx() {
		return agencyCompanyIdx;
	}

	public void setAgencyCompanyIdx(int agencyCompanyIdx) {
		this.agencyCompanyIdx = agencyCompanyIdx;
	}

	public int getLicenseCompanyIdx() {
		return licenseCompanyIdx;
	}

	public void setLicenseCompanyIdx(int licenseCompanyIdx) {
		this.licenseCompanyIdx = licenseCompanyIdx;
	}

	public int getStartCut() {
		return startCut;
	}

	public void setStartCut(int startCut) {
		this.startCut = startCut;
	}

	public int getEndCut() {
		return endCut;
	}

	public void setEndCut(int endCut) {
		this.endCut = endCut;
	}

	public String getWriterDoc() {
		return writerDoc;
	}

	public void setWriterDoc(String writerDoc) {
		this.writerDoc = writerDoc;
	}

	public String getWriterImg() {
		return writerImg;
	}

	public void setWriterImg(String writerImg) {
		this.writerImg = writerImg;
	}

	public int getTasterPage() {
		return tasterPage;
	}

	public void setTasterPage(int tasterPage) {
		this.tasterPage = tasterPage;
	}

	public String getViewerType() {
		return viewerType;
	}

	public void setViewerType(String viewerType) {
		this.viewerType = viewerType;
	}

	public int getBeforVolumeIdx() {
		return beforVolumeIdx;
	}

	public void setBeforVolumeIdx(int beforVolumeIdx) {
		this.beforVolumeIdx = beforVolumeIdx;
	}

	public String getBeforFreeYn() {
		return beforFreeYn;
	}

	public void setBeforFreeYn(String beforFreeYn) {
		this.beforFreeYn = beforFreeYn;
	}

	public String getBeforPrice() {
		return beforPrice;
	}

	public void setBeforPrice(String beforPrice) {
		this.beforPrice = beforPrice;
	}

	public int getAfterVolumeIdx() {
		return afterVolumeIdx;
	}

	public void setAfterVolumeIdx(int afterVolumeIdx) {
		this.afterVolumeIdx = afterVolumeIdx;
	}

	public String getAfterFreeYn() {
		return afterFreeYn;
	}

	public void setAfterFreeYn(String afterFreeYn) {
		this.afterFreeYn = afterFreeYn;
	}

	public String getAfterPrice() {
		return afterPrice;
	}

	public void setAfterPrice(String afterPrice) {
		this.afterPrice = afterPrice;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getDownloadRegDate() {
		return downloadRegDate;
	}

	public void setDownloadRegDate(String downloadRegDate) {
		this.downloadRegDate = downloadRegDate;
	}

	public String getDownloadAppDate() {
		return downloadAppDate;
	}

	public void setDownloadAppDate(String downloadAppDate) {
		this.downloadAppDate = downloadAppDate;
	}

	public String getDownloadEndDate() {
		return downloadEndDate;
	}

	public void setDownloadEndDate(String downloadEndDate) {
		this.downloadEndDate = downloadEndDate;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public String getSubGenreName() {
		return subGenreName;
	}

	public void setSubGenreName(String subGenreName) {
		this.subGenreName = subGenreName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getAdultYN() {
		return adultYN;
	}

	public void setAdultYN(String adultYN) {
		this.adultYN = adultYN;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public boolean isDelChecked() {
		return delChecked;
	}

	public void setDelChecked(boolean delChecked) {
		this.delChecked = delChecked;
	}

	public String getBeforBuyYn() {
		return beforBuyYn;
	}

	public void setBeforBuyYn(String beforBuyYn) {
		this.beforBuyYn = beforBuyYn;
	}

	public String getAfterBuyYn() {
		return afterBuyYn;
	}

	public void setAfterBuyYn(String afterBuyYn) {
		this.afterBuyYn = afterBuyYn;
	}

	public String getMonthlyYn() {
		return monthlyYn;
	}

	public void setMonthlyYn(String monthlyYn) {
		this.monthlyYn = monthlyYn;
	}

	public String getViewData() {
		return viewData;
	}

	public void setViewData(String viewData) {
		this.viewData = viewData;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getTotalCountDBSaveContents() {
		return totalCountDBSaveContents;
	}

	public void setTotalCountDBSaveContents(int totalCountDBSaveContents) {
		this.totalCountDBSaveContents = totalCountDBSaveContents;
	}

	public String getMagazineYn() {
		return magazineYn;
	}

	public void setMagazineYn(String magazineYn) {
		this.magazineYn = magazineYn;
	}

	/**
	 * Reports whether the entry came through the RecommendData constructor or through a caller's
	 * setRecommend(true).
	 */
	public boolean getRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getCont_type() {
		return cont_type;
	}

	public void setCont_type(String cont_type) {
		this.cont_type = cont_type;
	}

	public String getIcon_title() {
		return icon_title;
	}

	public void setIcon_title(String icon_title) {
		this.icon_title = icon_title;
	}

	public String getRental() {
		return rental;
	}

	public void setRental(String rental) {
		this.rental = rental;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVolumeImg() {
		return volumeImg;
	}

	public void setVolumeImg(String volumeImg) {
		this.volumeImg = volumeImg;
	}


	/**
	 * One-line dump of all fields for logging; String fields are wrapped in single quotes, so a
	 * null prints as 'null', while ints and booleans print bare.
	 */
	@Override
	public String toString() {
		return "MyLibraryData{" +
				"dbid=" + dbid +
				", type=" + type +
				", cidx=" + cidx +
				", vidx=" + vidx +
				", gidx=" + gidx +
				", volumeNum='" + volumeNum + '\'' +
				", title='" + title + '\'' +
				", titleSub='" + titleSub + '\'' +
				", defaultUrl='" + defaultUrl + '\'' +
				", agencyCompanyIdx=" + agencyCompanyIdx +
				", licenseCompanyIdx=" + licenseCompanyIdx +
				", startCut=" + startCut +
				", endCut=" + endCut +
				", fileFormat='" + fileFormat + '\'' +
				", writerDoc='" + writerDoc + '\'' +
				", writerImg='" + writerImg + '\'' +
				", tasterPage=" + tasterPage +
				", viewerType='" + viewerType + '\'' +
				", beforVolumeIdx=" + beforVolumeIdx +
				", beforFreeYn='" + beforFreeYn + '\'' +
				", beforPrice='" + beforPrice + '\'' +
				", beforBuyYn='" + beforBuyYn + '\'' +
				", afterVolumeIdx=" + afterVolumeIdx +
				", afterFreeYn='" + afterFreeYn + '\'' +
				", afterPrice='" + afterPrice + '\'' +
				", afterBuyYn='" + afterBuyYn + '\'' +
				", downloadCount=" + downloadCount +
				", downloadRegDate='" + downloadRegDate + '\'' +
				", downloadAppDate='" + downloadAppDate + '\'' +
				", downloadEndDate='" + downloadEndDate + '\'' +
				", monthlyYn='" + monthlyYn + '\'' +
				", genreName='" + genreName + '\'' +
				", subGenreName='" + subGenreName + '\'' +
				", fileName='" + fileName + '\'' +
				", agencyName='" + agencyName + '\'' +
				", adultYN='" + adultYN + '\'' +
				", viewData='" + viewData + '\'' +
				", thumbnailUrl='" + thumbnailUrl + '\'' +
				", magazineYn='" + magazineYn + '\'' +
				", volumeImg='" + volumeImg + '\'' +
				", seq=" + seq +
				", delChecked=" + delChecked +
				", totalCountDBSaveContents=" + totalCountDBSaveContents +
				", isRecommend=" + isRecommend +
				", cont_type='" + cont_type + '\'' +
				", url='" + url + '\'' +
				", icon_title='" + icon_title + '\'' +
				", rental='" + rental + '\'' +
				'}';
	}
}
