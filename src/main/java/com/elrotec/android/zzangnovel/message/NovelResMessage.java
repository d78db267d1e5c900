/*
 * Carries one server response record that Gson fills from JSON. Snake_case keys reach camelCase
 * fields through @SerializedName, and unannotated fields bind by their exact field name. Most
 * fields hold raw strings, numeric-looking values and flags alike, so callers parse and compare
 * them themselves. Only beforVolume and afterVolume are nullable Booleans, and only review and
 * rentalDay are ints. Three fields start with defaults that survive when the response omits their
 * keys. Implementing Serializable lets a whole instance be handed on as one object.
 */
package com.elrotec.android.zzangnovel.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and bytes written with the earlier shape then fail to deserialize.
 * The implicit no-arg constructor is what Gson calls, which is why the field initializers below
 * run before JSON values are applied.
 */
public class NovelResMessage implements Serializable {
    /**
     * Bound to the JSON key "results" purely by field name. Renaming this or any other unannotated
     * field stops it from being filled, with no error raised.
     */
    private String results;

    /**
     * The annotation, not the field name, fixes the wire key. The Java name can change freely, but
     * the string must match the response key exactly.
     */
    @SerializedName("user_idx")
    private String userIdx;

    private String mypoint;

    @SerializedName("novel_idx")
    private String novelIdx;

    private String title;

    @SerializedName("title_sub")
    private String titleSub;

    @SerializedName("writer_name")
    private String writerName;

    @SerializedName("volume_num")
    private String volumeNum;

    @SerializedName("smart_price")
    private String smartPrice;

    @SerializedName("genre_name")
    private String genreName;

    @SerializedName("sub_genre_name")
    private String subGenreName;

    @SerializedName("free_yn")
    private String freeYn;

    @SerializedName("complete_yn")
    private String completeYn;

    @SerializedName("default_url")
    private String defaultUrl;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("file_format")
    private String fileFormat;

    @SerializedName("agency_name")
    private String agencyName;

    @SerializedName("adult_yn")
    private String adultYn;

    /**
     * Starts as "0". When the response has no "taster_page" key this value remains, so
     * getTasterPage returns "0" rather than null.
     */
    @SerializedName("taster_page")
    private String tasterPage = "0";

    /**
     * Holds "-1" until the response supplies "befor_volume_idx", so an absent key yields "-1"
     * instead of null.
     */
    @SerializedName("befor_volume_idx")
    private String beforVolumeIdx = "-1";

    /**
     * Has no annotation, so only a JSON key spelled exactly "beforVolume" fills it. Otherwise it
     * stays null, and unboxing it into a boolean then throws NullPointerException.
     */
    private Boolean beforVolume;

    @SerializedName("befor_volume_num")
    private String beforVolumeNum;

    @SerializedName("befor_free_yn")
    private String beforFreeYn;

    @SerializedName("befor_price")
    private String beforPrice;

    /**
     * Same "-1" default as beforVolumeIdx, applied when "after_volume_idx" is missing.
     */
    @SerializedName("after_volume_idx")
    private String afterVolumeIdx = "-1";

    /**
     * Like beforVolume, stays null unless a key spelled exactly "afterVolume" appears.
     */
    private Boolean afterVolume;

    @SerializedName("after_volume_num")
    private String afterVolumeNum;

    @SerializedName("after_free_yn")
    private String afterFreeYn;

    @SerializedName("after_price")
    private String afterPrice;

    @SerializedName("download_reg_date")
    private String downloadRegDate;

    @SerializedName("download_app_date")
    private String downloadAppDate;

    @SerializedName("download_end_date")
    private String downloadEndDate;

    @SerializedName("download_type")
    private String downloadType;

    @SerializedName("befor_buy_yn")
    private String beforBuyYn;

    @SerializedName("after_buy_yn")
    private String afterBuyYn;

    /**
     * Unlike novel_idx and the befor/after index fields, this has no annotation and so reads the
     * key "volumeIdx" verbatim.
     */
    private String volumeIdx;

    /**
     * The wire key "img_url" differs from the field name, while toString and the accessors all use
     * thumbnailUrl.
     */
    @SerializedName("img_url")
    private String thumbnailUrl;

    private String tasterYn;
    /**
     * Unannotated like tasterYn above, so both bind only to keys matching their field names
     * exactly.
     */
    private String vstar;
    /**
     * A primitive, so a missing "review" key leaves 0, and the value is never null, unlike the
     * String fields.
     */
    private int review;

    @SerializedName("phoneinfo_yn")
    private String phoneinfoYN;

    @SerializedName("phoneinfo_count")
    private String phoneinfoCount;

    @SerializedName("use_period")
    private String usePeriod;

    /**
     * Also primitive: an absent "rental_day" gives 0, which cannot be told apart from an explicit
     * 0.
     */
    @SerializedName("rental_day")
    private int rentalDay;

    @SerializedName("active_yn")
    private String activeYN;

    private String regdate;

    @Override
    public String toString() {
        // Lists every field in declaration order. Most strings are wrapped in single quotes, so a
        // null shows as 'null'. beforVolume, afterVolume, review, rentalDay and activeYN print
        // bare, for example ", review=0" or ", beforVolume=null".
        return "NovelResMessage{" +
                "results='" + results + '\'' +
                ", userIdx='" + userIdx + '\'' +
                ", mypoint='" + mypoint + '\'' +
                ", novelIdx='" + novelIdx + '\'' +
                ", title='" + title + '\'' +
                ", titleSub='" + titleSub + '\'' +
                ", writerName='" + writerName + '\'' +
                ", volumeNum='" + volumeNum + '\'' +
                ", smartPrice='" + smartPrice + '\'' +
                ", genreName='" + genreName + '\'' +
                ", subGenreName='" + subGenreName + '\'' +
                ", freeYn='" + freeYn + '\'' +
                ", completeYn='" + completeYn + '\'' +
                ", defaultUrl='" + defaultUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileFormat='" + fileFormat + '\'' +
                ", agencyName='" + agencyName + '\'' +
                ", adultYn='" + adultYn + '\'' +
                ", tasterPage='" + tasterPage + '\'' +
                ", beforVolumeIdx='" + beforVolumeIdx + '\'' +
                ", beforVolume=" + beforVolume +
                ", beforVolumeNum='" + beforVolumeNum + '\'' +
                ", beforFreeYn='" + beforFreeYn + '\'' +
                ", beforPrice='" + beforPrice + '\'' +
                ", afterVolumeIdx='" + afterVolumeIdx + '\'' +
                ", afterVolume=" + afterVolume +
                ", afterVolumeNum='" + afterVolumeNum + '\'' +
                ", afterFreeYn='" + afterFreeYn + '\'' +
                ", afterPrice='" + afterPrice + '\'' +
                ", downloadRegDate='" + downloadRegDate + '\'' +
                ", downloadAppDate='" + downloadAppDate + '\'' +
                ", downloadEndDate='" + downloadEndDate + '\'' +
                ", downloadType='" + downloadType + '\'' +
                ", beforBuyYn='" + beforBuyYn + '\'' +
                ", afterBuyYn='" + afterBuyYn + '\'' +
                ", volumeIdx='" + volumeIdx + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", tasterYn='" + tasterYn + '\'' +
                ", vstar='" + vstar + '\'' +
                ", review=" + review +
                ", phoneinfoYN='" + phoneinfoYN + '\'' +
                ", phoneinfoCount='" + phoneinfoCount + '\'' +
                ", usePeriod='" + usePeriod + '\'' +
                ", rentalDay=" + rentalDay +
                ", activeYN=" + activeYN +
                ", regdate='" + regdate + '\'' +
                '}';
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getMypoint() {
        return mypoint;
    }

    public void setMypoint(String mypoint) {
        this.mypoint = mypoint;
    }

    public String getNovelIdx() {
        return novelIdx;
    }

    public void setNovelIdx(String novelIdx) {
        this.novelIdx = novelIdx;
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

    public String getSmartPrice() {
        return smartPrice;
    }

    public void setSmartPrice(String smartPrice) {
        this.smartPrice = smartPrice;
    }

    public String getWriterName() {
        return writerName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public String getFreeYn() {
        return freeYn;
    }

    public void setFreeYn(String freeYn) {
        this.freeYn = freeYn;
    }

    /**
     * Returns "0" when the response left taster_page out, because of the field default.
     */
    public String getTasterPage() {
        return tasterPage;
    }

    /**
     * Passing null here discards the "0" default, after which getTasterPage returns null.
     */
    public void setasterPage(String tasterPage) {
        this.tasterPage = tasterPage;
    }

    public String getCompleteYn() {
        return completeYn;
    }

    public void setCompleteYn(String completeYn) {
        this.completeYn = completeYn;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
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

    public String getVolumeNum() {
        return volumeNum;
    }

    public void setVolumeNum(String volumeNum) {
        this.volumeNum = volumeNum;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAdultYn() {
        return adultYn;
    }

    public void setAdultYn(String adultYn) {
        this.adultYn = adultYn;
    }

    public String getBeforVolumeNum() {
        return beforVolumeNum;
    }

    public void setBeforVolumeNum(String beforVolumeNum) {
        this.beforVolumeNum = beforVolumeNum;
    }

    /**
     * Returns "-1" until a value arrives from Gson or setBeforVolumeIdx.
     */
    public String getBeforVolumeIdx() {
        return beforVolumeIdx;
    }

    public void setBeforVolumeIdx(String beforVolumeIdx) {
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

    /**
     * Returns "-1" under the same rule as getBeforVolumeIdx.
     */
    public String getAfterVolumeIdx() {
        return afterVolumeIdx;
    }

    public void setAfterVolumeIdx(String afterVolumeIdx) {
        this.afterVolumeIdx = afterVolumeIdx;
    }

    public String getAfterFreeYn() {
        return afterFreeYn;
    }

    public void setAfterFreeYn(String afterFreeYn) {
        this.afterFreeYn = afterFreeYn;
    }

    public String getAfterVolumeNum() {
        return afterVolumeNum;
    }

    public void setAfterVolumeNum(String afterVolumeNum) {
        this.afterVolumeNum = afterVolumeNum;
    }

    public String getAfterPrice() {
        return afterPrice;
    }

    public void setAfterPrice(String afterPrice) {
        this.afterPrice = afterPrice;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadRegDate() {
        return downloadRegDate;
    }

    public void setDownloadRegDate(String downloadRegDate) {
        this.downloadRegDate = downloadRegDate;
    }

    /**
     * Returns the Boolean wrapper, which is null when never set.
     * Boolean.TRUE.equals(getBeforVolume()) tests it without risking an unboxing failure.
     */
    public Boolean getBeforVolume() {
        return beforVolume;
    }

    public void setBeforVolume(Boolean beforVolume) {
        this.beforVolume = beforVolume;
    }

    /**
     * Same null rule as getBeforVolume.
     */
    public Boolean getAfterVolume() {
        return afterVolume;
    }

    public void setAfterVolume(Boolean afterVolume) {
        this.afterVolume = afterVolume;
    }

    public String getVolumeIdx() {
        return volumeIdx;
    }

    public void setVolumeIdx(String volumeIdx) {
        this.volumeIdx = volumeIdx;
    }

    public String getDownloadEndDate() {
        return downloadEndDate;
    }

    public void setDownloadEndDate(String downloadEndDate) {
        this.downloadEndDate = downloadEndDate;
    }

    public String getDownloadAppDate() {
        return downloadAppDate;
    }

    public void setDownloadAppDate(String downloadAppDate) {
        this.downloadAppDate = downloadAppDate;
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

    /**
     * Yields the value that arrived under the "img_url" key.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVstar() {
        return vstar;
    }

    public void setVstar(String vstar) {
        this.vstar = vstar;
    }

    /**
     * Returns 0 when the response omitted the "review" key.
     */
    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public String getTasterYn() {
        return tasterYn;
    }

    public void setTasterYn(String tasterYn) {
        this.tasterYn = tasterYn;
    }

    public String getPhoneinfoYN() {
        return phoneinfoYN;
    }

    public void setPhoneinfoYN(String phoneinfoYN) {
        this.phoneinfoYN = phoneinfoYN;
    }

    public String getPhoneinfoCount() {
        return phoneinfoCount;
    }

    public void setPhoneinfoCount(String phoneinfoCount) {
        this.phoneinfoCount = phoneinfoCount;
    }

    public String getUsePeriod() {
        return usePeriod;
    }

    public void setUsePeriod(String usePeriod) {
        this.usePeriod = usePeriod;
    }

    /**
     * An int like getReview, 0 when rental_day was absent.
     */
    public int getRentalDay() {
        return rentalDay;
    }

    public void setRentalDay(int rentalDay) {
        this.rentalDay = rentalDay;
    }

    /**
     * toString prints this value without quotes, so a null appears as activeYN=null with nothing
     * marking it as a string field.
     */
    public void setActiveYN(String activeYN) {
        this.activeYN = activeYN;
    }

    public String getActiveYN() {
        return this.activeYN;
    }

    /**
     * Bound by field name to the key "regdate" with no annotation. The text is returned exactly as
     * received, unparsed.
     */
    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }
}
