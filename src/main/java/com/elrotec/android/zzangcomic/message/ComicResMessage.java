/*
 * Holds one comic or volume record decoded from a JSON response with Gson, and also implements
 * Serializable so the same object can go through Java serialization. Fields with @SerializedName
 * take their JSON key from the annotation; the rest are matched by their own field name under
 * Gson's default naming policy. Most values stay as raw strings, including flags, prices, indexes,
 * URLs and yyyy-mm-dd dates, and nothing here parses or checks them. The class has no logic beyond
 * plain getters and setters and a toString that dumps every field, and it shares no state with
 * other objects.
 */
package com.elrotec.android.zzangcomic.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson builds instances through the implicit no-argument constructor, so the field initializers
 * below run first and only keys present in the JSON overwrite them. No serialVersionUID is
 * declared, so the serialization runtime derives one from the class structure. Adding, removing or
 * retyping a field therefore makes previously serialized instances unreadable by the changed
 * class.
 */
public class ComicResMessage implements Serializable {

    /**
     * Has no annotation, so the JSON key is literally results. The value is kept as text and
     * nothing in this class interprets it.
     */
    private String results;
    @SerializedName("user_idx")
    private String userIdx;
    /**
     * Decoded under its field name mypoint and kept as a string even when the JSON sends a number.
     * Gson's string adapter turns a JSON number such as 1500 into the text "1500".
     */
    private String mypoint;
    @SerializedName("comic_idx")
    private String comicIdx;
    private String title;
    @SerializedName("title_sub")
    private String titleSub;
    /**
     * Price fields are not typed alike. This one, beforPrice, afterPrice, rentalRatePrice and
     * buyRatePrice are strings, while rentalPrice, buyPrice and the befor/after rental and buy
     * prices are int, so arithmetic needs parsing for some but not others.
     */
    @SerializedName("smart_price")
    private String smartPrice;
    @SerializedName("cartoon_genre_idx")
    private String cartoonGenreIdx;
    /**
     * Flag fields ending in Yn are plain strings with no boolean conversion. "Y".equals(freeYn)
     * returns false for null, whereas freeYn.equals("Y") throws NullPointerException when the key
     * was absent.
     */
    @SerializedName("free_yn")
    private String freeYn;
    @SerializedName("taster_yn")
    private String tasterYn;
    @SerializedName("complete_yn")
    private String completeYn;
    @SerializedName("default_url")
    private String defaultUrl;
    @SerializedName("agency_company_idx")
    private String agencyCompanyIdx;
    @SerializedName("license_company_idx")
    private String licenseCompanyIdx;
    @SerializedName("volume_num")
    private String volumeNum;
    /**
     * The start and end cut values are text. Comparing them as strings orders "10" before "9", so
     * they must be parsed to numbers before any range check.
     */
    @SerializedName("start_cut")
    private String startCut;
    @SerializedName("end_cut")
    private String endCut;
    @SerializedName("img_format")
    private String imgFormat;
    @SerializedName("writer_doc")
    private String writerDoc;
    @SerializedName("writer_img")
    private String writerImg;
    /**
     * Starts as "0", so a response without taster_page leaves "0" rather than null. A JSON null
     * for this key still overwrites it with null, because Gson assigns null to non-primitive
     * fields.
     */
    @SerializedName("taster_page")
    private String tasterPage = "0";
    @SerializedName("viewer_type")
    private String viewerType; //뷰어타입

    @SerializedName("download_count")
    private String downloadCount;         // 다운로드 수
    /**
     * The download dates are kept as raw yyyy-mm-dd text, as the comments beside them describe. No
     * parsing, and no ordering between the registration, application and end dates, is enforced
     * here.
     */
    @SerializedName("download_reg_date")
    private String downloadRegDate;       // 대여 등록일자 yyyy-mm-dd
    @SerializedName("download_app_date")
    private String downloadAppDate;       // 대여 적용일자 yyyy-mm-dd
    @SerializedName("download_end_date")
    private String downloadEndDate;       // 대여 완료일자 yyyy-mm-dd

    /**
     * befor_buy_yn and after_buy_yn are separate JSON keys from befor_buys_yn and after_buys_yn
     * further down. Each pair fills its own field, so code must read the one it means.
     */
    @SerializedName("befor_buy_yn")
    private String beforBuyYn;
    @SerializedName("after_buy_yn")
    private String afterBuyYn;
    @SerializedName("monthly_yn")
    private String monthlyYn; //월정액 권수 여부
    //이미지및 설명
    private String volumeIdx;
    /**
     * The Java name differs from the key: the JSON key img_url fills thumbnailUrl, so searching
     * for img_url finds only this annotation.
     */
    @SerializedName("img_url")
    private String thumbnailUrl;
    @SerializedName("graphic_type")
    private String graphicType;
    @SerializedName("magazine_yn")
    private String magazineYn;
    /**
     * Decoded under its field name vstar and kept as text, even if the JSON sends a number.
     */
    private String vstar;
    /**
     * A primitive int decoded from the review key. If the key is absent or null, the value stays
     * 0, since Gson skips nulls for primitives. A numeric string such as "12" is accepted and
     * becomes 12, while a non-numeric value makes the whole parse fail with a JsonSyntaxException.
     */
    private int review;
    /**
     * Decoded under its field name rental as a String, unlike the int-typed rental prices further
     * down.
     */
    private String rental;
    @SerializedName("experience_yn")
    private String experienceYn; //체험판이미지보는 권수 여부
    @SerializedName("experience_url")
    private String experienceUrl; //만화뷰어 URL
    @SerializedName("experience_start_cut")
    private String experienceStartCut; //만화뷰어 시작컷
    @SerializedName("experience_end_cut")
    private String experienceEndCut; //만화뷰어 종료컷
    @SerializedName("volume_img")
    private String volumeImg; //만화권수 이미지
    @SerializedName("phoneinfo_yn")
    private String phoneinfoYN; //개인정보 수집 여부
    @SerializedName("phoneinfo_count")
    private String phoneinfoCount; //개인정보 동적연동 동영상뷰어 카운트값 (정보수집후 인증했을때만 처리)

    /**
     * Starts as "-1", which survives when the response omits befor_volume_idx. A JSON null
     * replaces it with null instead, so an absent key and a null key give two different values:
     * "-1" and null.
     */
    @SerializedName("befor_volume_idx")
    private String beforVolumeIdx = "-1";
    @SerializedName("befor_free_yn")
    private String beforFreeYn;
    @SerializedName("befor_taster_yn")
    private String beforTasterYn;
    @SerializedName("befor_price")
    private String beforPrice;
    private Boolean beforVolume;
    @SerializedName("befor_img_url")
    private String beforImgUrl;

    /**
     * Defaults the same way as beforVolumeIdx: "-1" when after_volume_idx is absent, and null when
     * the key is sent as null.
     */
    @SerializedName("after_volume_idx")
    private String afterVolumeIdx = "-1";
    @SerializedName("after_free_yn")
    private String afterFreeYn;
    @SerializedName("after_taster_yn")
    private String afterTasterYn;
    @SerializedName("after_price")
    private String afterPrice;
    /**
     * Like beforVolume: boxed, unannotated, and null until something sets it.
     */
    private Boolean afterVolume;
    @SerializedName("after_img_url")
    private String afterImgUrl;

    /**
     * 대여 요금제 URL
     */
    @SerializedName("rental_charge_url")
    private String rentalChargeUrl;
    /**
     * 다회차 대여 요금제 URL
     */
    @SerializedName("rental_all_charge_url")
    private String rentalAllChargeUrl;
    /**
     * 구매 요금제 URL
     */
    @SerializedName("buy_charge_url")
    private String buyChargeUrl;
    /**
     * 다회차 구매 요금제 URL
     */
    @SerializedName("buy_all_charge_url")
    private String buyAllChargeUrl;
    /**
     * 소장가 타입
     */
    @SerializedName("fix_buy_type")
    private String fixBuyType;
    /**
     * 1 일반결제
     * 2 작품별 요금제
     * 3 작품별 요금제 할인률 적용
     * 4 코랄북 서비스(체험 종료 기점으로 판매가 개별로 설정)
     * 5 코인종료
     * 6 구비종료
     */
    @SerializedName("service_type")
    private String serviceType;
    /**
     * 작품별 대여 요금제 사용 유무
     * Y 사용 N 사용 안함
     * Appdel 표시용
     */
    @SerializedName("rental_rate_yn")
    private String rentalRateYn;
    /**
     * 작품별 구매 요금제 사용 유무
     * Y 사용 N 사용 안함
     * Appdel 표시용
     */
    @SerializedName("buy_rate_yn")
    private String buyRateYn;
    /**
     * 코인대여 기본사용일
     * 전체
     */
    @SerializedName("rental_day")
    private int rentalDay;
    /**
     * 작품별 대여 요금제 사용일
     * 다회차 대여
     */
    @SerializedName("all_rental_day")
    private int allRentalDay;

    /**
     * 코인대여 할인 퍼센트
     * 전체
     */
    @SerializedName("rental_discount_rate")
    private String rentalDiscountRate;

    /**
     * 작품별 대여 요금제 할인 가격
     * 퍼센트 적용시 적용되는 가격 표시용
     * 전체
     */
    @SerializedName("rental_rate_price")
    private String rentalRatePrice;
    /**
     * 작품별 대여 요금제
     * 대여권수
     * 전체
     */
    @SerializedName("retnal_rate_count")
    private String retnalRateCount;
    /**
     * 구매 할인 퍼센트
     */
    @SerializedName("buy_discount_rate")
    private String buyDiscountRate;

    /**
     * 작품별 구매 요금제 할인 가격
     * 퍼센트 적용시 적용되는 가격 표시용
     */
    @SerializedName("buy_rate_price")
    private String buyRatePrice;

    /**
     * 작품별 구매 요금제 구매권수
     */
    @SerializedName("buy_rate_count")
    private String buyRateCount;

    /**
     * 1권기준 대여 무료유무
     * Y : 무료
     * N : 일반
     * 전체
     */
    @SerializedName("rental_free_yn")
    private String rentalFreeYn;
    /**
     * 1권기준 코인권대여 최소금액
     * 전체
     */
    @SerializedName("rental_price")
    private int rentalPrice;
    /**
     * 1권기준 코인권대여 여부
     * Y : 유료
     * N : 미지원
     * 전체
     */
    @SerializedName("rental_yn")
    private String rentalYn;
    /**
     * 1권기준 코인구매 무료유무
     * Y : 무료
     * N : 일반
     */
    @SerializedName("buy_free_yn")
    private String buyFreeYn;
    /**
     * 1권기준 코인구매 최소금액
     */
    @SerializedName("buy_price")
    private int buyPrice;
    /**
     * 1권기준 코인구매 여부
     * Y : 유료
     * N : 미지원
     */
    @SerializedName("buys_yn")
    private String buysYn;
    /**
     * 이전권 대여 무료유무
     * Y : 무료
     * N : 일반
     * 전체
     */
    @SerializedName("befor_rental_free_yn")
    private String beforRentalFreeYn;
    /**
     * 이전권 코인권대여 최소금액
     * 전체
     */
    @SerializedName("befor_rental_price")
    private int beforRentalPrice;
    /**
     * 이전권 코인구매 무료유무
     * Y : 무료
     * N : 일반
     */
    @SerializedName("befor_buy_free_yn")
    private String beforBuyFreeYn;
    /**
     * 이전권 코인구매 최소금액
     */
    @SerializedName("befor_buy_price")
    private int beforBuyPrice;
    /**
     * 이전권 코인권대여 여부
     * Y : 유료
     * N : 미지원
     * 전체
     */
    @SerializedName("befor_rental_yn")
    private String beforRentalYn;
    /**
     * 이전권 코인구매 여부
     * Y : 유료
     * N : 미지원
     */
    @SerializedName("befor_buys_yn")
    private String beforBuysYn;
    /**
     * 다음권 대여 무료유무
     * Y : 무료
     * N : 일반
     * 전체
     */
    @SerializedName("after_rental_free_yn")
    private String afterRentalFreeYn;
    /**
     * 다음권 코인권대여 최소금액
     * 전체
     */
    @SerializedName("after_rental_price")
    private int afterRentalPrice;
    /**
     * 다음권 코인구매 무료유무
     * Y : 무료
     * N : 일반
     */
    @SerializedName("after_buy_free_yn")
    private String afterBuyFreeYn;
    /**
     * 다음권 코인구매 최소금액
     */
    @SerializedName("after_buy_price")
    private int afterBuyPrice;
    /**
     * 다음권 코인권대여 여부
     * Y : 유료
     * N : 미지원
     * 전체
     */
    @SerializedName("after_rental_yn")
    private String afterRentalYn;
    /**
     * 다음권 코인구매 여부
     * Y : 유료
     * N : 미지원
     */
    @SerializedName("after_buys_yn")
    private String afterBuysYn;

    /**
     * 선택작품 보유 쿠폰정보
     * A:월정액, B:권수별 대여권, C:권수별 구매권
     */
    @SerializedName("coupon_rental_index")
    private String couponRentalIndex;

    /**
     * 선택작품 보유 쿠폰정보
     * A:월정액, B:권수별 대여권, C:권수별 구매권
     */
    @SerializedName("coupon_buy_index")
    private String couponBuyIndex;
    /**
     * 이전권 보유 쿠폰 대여 가능권수
     * 0 : 권수 미포함 쿠폰,
     * 1 : 권수포함 쿠폰
     */
    @SerializedName("before_rental_coupon_yn")
    private String beforeRentalCouponYn;
    /**
     * 이전권 보유 쿠폰 구매 가능권수
     * 0 : 권수 미포함 쿠폰,
     * 1 : 권수포함 쿠폰
     */
    @SerializedName("before_buy_coupon_yn")
    private String beforeBuyCouponYn;
    /**
     * 다음권 보유 쿠폰 대여 가능권수
     * 0 : 권수 미포함 쿠폰,
     * 1 : 권수포함 쿠폰
     */
    @SerializedName("after_rental_coupon_yn")
    private String afterRentalCouponYn;
    /**
     * 다음권 보유 쿠폰 구매 가능권수
     * 0 : 권수 미포함 쿠폰,
     * 1 : 권수포함 쿠폰
     */
    @SerializedName("after_buy_coupon_yn")
    private String afterBuyCouponYn;
    /**
     * 쿠폰 대여 요금제 URL
     */
    @SerializedName("rental_coupon_charge_url")
    private String rentalCouponChargeUrl;
    /**
     * 구매 요금제 URL
     */
    @SerializedName("buy_coupon_charge_url")
    private String buyCouponChargeUrl;

    /**
     * The key active_yn fills a field spelled activeYN. Like the other flags it stays as text.
     */
    @SerializedName("active_yn")
    private String activeYN;
    /**
     * Decoded under its field name regdate and stored as raw text, with no date format applied.
     */
    private String regdate;

    /**
     * Builds a one-line dump of every field declared above in the form name='value'. String fields
     * are quoted, while the int fields and the two Boolean fields are printed bare. String
     * concatenation renders null as null, so a null title prints as title='null', which looks the
     * same as the literal text "null". A newly added field appears here only if it is added to
     * this chain by hand.
     */
    @Override
    public String toString() {
        // For example, an instance with only comicIdx set to "7" starts
        // ComicResMessage{results='null', userIdx='null', mypoint='null', comicIdx='7'. Later in
        // the same text it shows tasterPage='0', review=0, beforVolume=null and
        // beforVolumeIdx='-1'.
        return "ComicResMessage{" +
                "results='" + results + '\'' +
                ", userIdx='" + userIdx + '\'' +
                ", mypoint='" + mypoint + '\'' +
                ", comicIdx='" + comicIdx + '\'' +
                ", title='" + title + '\'' +
                ", titleSub='" + titleSub + '\'' +
                ", smartPrice='" + smartPrice + '\'' +
                ", cartoonGenreIdx='" + cartoonGenreIdx + '\'' +
                ", freeYn='" + freeYn + '\'' +
                ", tasterYn='" + tasterYn + '\'' +
                ", completeYn='" + completeYn + '\'' +
                ", defaultUrl='" + defaultUrl + '\'' +
                ", agencyCompanyIdx='" + agencyCompanyIdx + '\'' +
                ", licenseCompanyIdx='" + licenseCompanyIdx + '\'' +
                ", volumeNum='" + volumeNum + '\'' +
                ", startCut='" + startCut + '\'' +
                ", endCut='" + endCut + '\'' +
                ", imgFormat='" + imgFormat + '\'' +
                ", writerDoc='" + writerDoc + '\'' +
                ", writerImg='" + writerImg + '\'' +
                ", tasterPage='" + tasterPage + '\'' +
                ", viewerType='" + viewerType + '\'' +
                ", downloadCount='" + downloadCount + '\'' +
                ", downloadRegDate='" + downloadRegDate + '\'' +
                ", downloadAppDate='" + downloadAppDate + '\'' +
                ", downloadEndDate='" + downloadEndDate + '\'' +
                ", beforBuyYn='" + beforBuyYn + '\'' +
                ", afterBuyYn='" + afterBuyYn + '\'' +
                ", monthlyYn='" + monthlyYn + '\'' +
                ", volumeIdx='" + volumeIdx + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", graphicType='" + graphicType + '\'' +
                ", magazineYn='" + magazineYn + '\'' +
                ", vstar='" + vstar + '\'' +
                ", review=" + review +
                ", rental='" + rental + '\'' +
                ", experienceYn='" + experienceYn + '\'' +
                ", experienceUrl='" + experienceUrl + '\'' +
                ", experienceStartCut='" + experienceStartCut + '\'' +
                ", experienceEndCut='" + experienceEndCut + '\'' +
                ", volumeImg='" + volumeImg + '\'' +
                ", phoneinfoYN='" + phoneinfoYN + '\'' +
                ", phoneinfoCount='" + phoneinfoCount + '\'' +
                ", beforVolumeIdx='" + beforVolumeIdx + '\'' +
                ", beforFreeYn='" + beforFreeYn + '\'' +
                ", beforTasterYn='" + beforTasterYn + '\'' +
                ", beforPrice='" + beforPrice + '\'' +
                ", beforVolume=" + beforVolume +
                ", beforImgUrl='" + beforImgUrl + '\'' +
                ", afterVolumeIdx='" + afterVolumeIdx + '\'' +
                ", afterFreeYn='" + afterFreeYn + '\'' +
                ", afterTasterYn='" + afterTasterYn + '\'' +
                ", afterPrice='" + afterPrice + '\'' +
                ", afterVolume=" + afterVolume +
                ", afterImgUrl='" + afterImgUrl + '\'' +
                ", rentalChargeUrl='" + rentalChargeUrl + '\'' +
                ", rentalAllChargeUrl='" + rentalAllChargeUrl + '\'' +
                ", buyChargeUrl='" + buyChargeUrl + '\'' +
                ", buyAllChargeUrl='" + buyAllChargeUrl + '\'' +
                ", fixBuyType='" + fixBuyType + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", rentalRateYn='" + rentalRateYn + '\'' +
                ", buyRateYn='" + buyRateYn + '\'' +
                ", rentalDay=" + rentalDay +
                ", allRentalDay=" + allRentalDay +
                ", rentalDiscountRate='" + rentalDiscountRate + '\'' +
                ", rentalRatePrice='" + rentalRatePrice + '\'' +
                ", retnalRateCount='" + retnalRateCount + '\'' +
                ", buyDiscountRate='" + buyDiscountRate + '\'' +
                ", buyRatePrice='" + buyRatePrice + '\'' +
                ", buyRateCount='" + buyRateCount + '\'' +
                ", rentalFreeYn='" + rentalFreeYn + '\'' +
                ", rentalPrice=" + rentalPrice +
                ", rentalYn='" + rentalYn + '\'' +
                ", buyFreeYn='" + buyFreeYn + '\'' +
                ", buyPrice=" + buyPrice +
                ", buysYn='" + buysYn + '\'' +
                ", beforRentalFreeYn='" + beforRentalFreeYn + '\'' +
                ", beforRentalPrice=" + beforRentalPrice +
                ", beforBuyFreeYn='" + beforBuyFreeYn + '\'' +
                ", beforBuyPrice=" + beforBuyPrice +
                ", beforRentalYn='" + beforRentalYn + '\'' +
                ", beforBuysYn='" + beforBuysYn + '\'' +
                ", afterRentalFreeYn='" + afterRentalFreeYn + '\'' +
                ", afterRentalPrice=" + afterRentalPrice +
                ", afterBuyFreeYn='" + afterBuyFreeYn + '\'' +
                ", afterBuyPrice=" + afterBuyPrice +
                ", afterRentalYn='" + afterRentalYn + '\'' +
                ", afterBuysYn='" + afterBuysYn + '\'' +
                ", couponRentalIndex='" + couponRentalIndex + '\'' +
                ", couponBuyIndex='" + couponBuyIndex + '\'' +
                ", beforeRentalCouponYn='" + beforeRentalCouponYn + '\'' +
                ", beforeBuyCouponYn='" + beforeBuyCouponYn + '\'' +
                ", afterRentalCouponYn='" + afterRentalCouponYn + '\'' +
                ", afterBuyCouponYn='" + afterBuyCouponYn + '\'' +
                ", rentalCouponChargeUrl='" + rentalCouponChargeUrl + '\'' +
                ", buyCouponChargeUrl='" + buyCouponChargeUrl + '\'' +
                ", activeYN='" + activeYN + '\'' +
                ", regdate='" + regdate + '\'' +
                '}';
    }

    /**
     * All accessors from here on are plain field reads and writes, with no validation, trimming or
     * defaulting. Every setter accepts null and replaces whatever initial value the field had.
     */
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

    public String getComicIdx() {
        return comicIdx;
    }

    public void setComicIdx(String comicIdx) {
        this.comicIdx = comicIdx;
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

    public String getCartoonGenreIdx() {
        return cartoonGenreIdx;
    }

    public void setCartoonGenreIdx(String cartoonGenreIdx) {
        this.cartoonGenreIdx = cartoonGenreIdx;
    }

    public String getFreeYn() {
        return freeYn;
    }

    public void setFreeYn(String freeYn) {
        this.freeYn = freeYn;
    }

    public String getTasterYn() {
        return tasterYn;
    }

    public void setTasterYn(String tasterYn) {
        this.tasterYn = tasterYn;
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

    public String getAgencyCompanyIdx() {
        return agencyCompanyIdx;
    }

    public void setAgencyCompanyIdx(String agencyCompanyIdx) {
        this.agencyCompanyIdx = agencyCompanyIdx;
    }

    public String getLicenseCompanyIdx() {
        return licenseCompanyIdx;
    }

    public void setLicenseCompanyIdx(String licenseCompanyIdx) {
        this.licenseCompanyIdx = licenseCompanyIdx;
    }

    public String getVolumeNum() {
        return volumeNum;
    }

    public void setVolumeNum(String volumeNum) {
        this.volumeNum = volumeNum;
    }

    public String getStartCut() {
        return startCut;
    }

    public void setStartCut(String startCut) {
        this.startCut = startCut;
    }

    public String getEndCut() {
        return endCut;
    }

    public void setEndCut(String endCut) {
        this.endCut = endCut;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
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

    /**
     * Returns "0" only while neither the JSON nor setTasterPage has replaced the initial value. It
     * returns null after a JSON null or setTasterPage(null).
     */
    public String getTasterPage() {
        return tasterPage;
    }

    public void setTasterPage(String tasterPage) {
        this.tasterPage = tasterPage;
    }

    /**
     * Returns the text as stored: an index sent as the JSON number 12 reads back as "12", so
     * comparisons must be string comparisons or parse first.
     */
    public String getBeforVolumeIdx() {
        return beforVolumeIdx;
    }

    /**
     * Overwrites the "-1" initial value, and nothing in this class restores it afterwards.
     */
    public void setBeforVolumeIdx(String beforVolumeIdx) {
        this.beforVolumeIdx = beforVolumeIdx;
    }

    public String getBeforFreeYn() {
        return beforFreeYn;
    }

    public void setBeforFreeYn(String beforFreeYn) {
        this.beforFreeYn = beforFreeYn;
    }

    public String getBeforTasterYn() {
        return beforTasterYn;
    }

    public void setBeforTasterYn(String beforTasterYn) {
        this.beforTasterYn = beforTasterYn;
    }

    public String getBeforPrice() {
        return beforPrice;
    }

    public void setBeforPrice(String beforPrice) {
        this.beforPrice = beforPrice;
    }

    /**
     * Returns the boxed value, which is null unless something set it. Writing if
     * (msg.getBeforVolume()) therefore unboxes null and throws NullPointerException without a
     * prior null check.
     */
    public Boolean getBeforVolume() {
        return beforVolume;
    }

    /**
     * Accepts null, which puts the field back to the same state as when nothing had set it.
     */
    public void setBeforVolume(Boolean beforVolume) {
        this.beforVolume = beforVolume;
    }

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

    public String getAfterTasterYn() {
        return afterTasterYn;
    }

    public void setAfterTasterYn(String afterTasterYn) {
        this.afterTasterYn = afterTasterYn;
    }

    public String getAfterPrice() {
        return afterPrice;
    }

    public void setAfterPrice(String afterPrice) {
        this.afterPrice = afterPrice;
    }

    /**
     * Behaves like getBeforVolume: the result is null until set, so unboxing it needs a null
     * check.
     */
    public Boolean getAfterVolume() {
        return afterVolume;
    }

    public void setAfterVolume(Boolean afterVolume) {
        this.afterVolume = afterVolume;
    }


    /**
     * Returns the count as text, for example "3". Arithmetic needs Integer.parseInt, which throws
     * NumberFormatException on null or an empty string.
     */
    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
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


    public void setViewerType(String viewerType) {
        this.viewerType = viewerType;
    }

    public String getViewerType() {
        return viewerType;
    }

    public String getVolumeIdx() {
        return volumeIdx;
    }

    public void setVolumeIdx(String volumeIdx) {
        this.volumeIdx = volumeIdx;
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



    /**
     * Returns the value that arrived under the img_url key, since that is the key bound to this
     * field.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGraphicType() {
        return graphicType;
    }

    public void setGraphicType(String graphicType) {
        this.graphicType = graphicType;
    }

    public String getMagazineYn() {
        return magazineYn;
    }

    public void setMagazineYn(String magazineYn) {
        this.magazineYn = magazineYn;
    }

    public String getVstar() {
        return vstar;
    }

    public void setVstar(String vstar) {
        this.vstar = vstar;
    }

    /**
     * Returns 0 both when the key was absent and when the response really held 0, because the int
     * type cannot tell these apart.
     */
    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public String getRental() {
        return rental;
    }

    public void setRental(String rental) {
        this.rental = rental;
    }

    public String getExperienceYn() {
        return experienceYn;
    }

    public void setExperienceYn(String experienceYn) {
        this.experienceYn = experienceYn;
    }

    public String getExperienceUrl() {
        return experienceUrl;
    }

    public void setExperienceUrl(String experienceUrl) {
        this.experienceUrl = experienceUrl;
    }

    public String getExperienceStartCut() {
        return experienceStartCut;
    }

    public void setExperienceStartCut(String experienceStartCut) {
        this.experienceStartCut = experienceStartCut;
    }

    public String getExperienceEndCut() {
        return experienceEndCut;
    }

    public void setExperienceEndCut(String experienceEndCut) {
        this.experienceEndCut = experienceEndCut;
    }


    public String getBeforImgUrl() {
        return beforImgUrl;
    }

    public void setBeforImgUrl(String beforImgUrl) {
        this.beforImgUrl = beforImgUrl;
    }

    public String getAfterImgUrl() {
        return afterImgUrl;
    }

    public void setAfterImgUrl(String afterImgUrl) {
        this.afterImgUrl = afterImgUrl;
    }

    public String getVolumeImg() {
        return volumeImg;
    }

    public void setVolumeImg(String volumeImg) {
        this.volumeImg = volumeImg;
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
    /**
     * Returns the URL text exactly as received; nothing here checks that it is absolute or
     * non-empty.
     */
    public String getRentalChargeUrl() {
        return rentalChargeUrl;
    }

    public void setRentalChargeUrl(String rentalChargeUrl) {
        this.rentalChargeUrl = rentalChargeUrl;
    }

    public String getRentalAllChargeUrl() {
        return rentalAllChargeUrl;
    }

    public void setRentalAllChargeUrl(String rentalAllChargeUrl) {
        this.rentalAllChargeUrl = rentalAllChargeUrl;
    }

    public String getBuyChargeUrl() {
        return buyChargeUrl;
    }

    public void setBuyChargeUrl(String buyChargeUrl) {
        this.buyChargeUrl = buyChargeUrl;
    }

    public String getBuyAllChargeUrl() {
        return buyAllChargeUrl;
    }

    public void setBuyAllChargeUrl(String buyAllChargeUrl) {
        this.buyAllChargeUrl = buyAllChargeUrl;
    }

    public String getFixBuyType() {
        return fixBuyType;
    }

    public void setFixBuyType(String fixBuyType) {
        this.fixBuyType = fixBuyType;
    }

    /**
     * Returns the code as text, for example "3" rather than 3, so the numeric codes listed on the
     * field must be compared as strings.
     */
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Follows the same rule as review: 0 means either a real zero or no rental_day in the
     * response, and a JSON null also leaves 0.
     */
    public int getRentalDay() {
        return rentalDay;
    }

    public void setRentalDay(int rentalDay) {
        this.rentalDay = rentalDay;
    }

    /**
     * Returns 0 for an absent or null all_rental_day, the same as a real zero.
     */
    public int getAllRentalDay() {
        return allRentalDay;
    }

    public void setAllRentalDay(int allRentalDay) {
        this.allRentalDay = allRentalDay;
    }

    public String getRentalDiscountRate() {
        return rentalDiscountRate;
    }

    public void setRentalDiscountRate(String rentalDiscountRate) {
        this.rentalDiscountRate = rentalDiscountRate;
    }

    public String getRentalRatePrice() {
        return rentalRatePrice;
    }

    public void setRentalRatePrice(String rentalRatePrice) {
        this.rentalRatePrice = rentalRatePrice;
    }

    /**
     * The annotation key carries the same spelling as this field. Any change must keep the
     * annotation string identical to the key the response sends, or the value stays null.
     */
    public String getRetnalRateCount() {
        return retnalRateCount;
    }

    public void setRetnalRateCount(String retnalRateCount) {
        this.retnalRateCount = retnalRateCount;
    }

    public String getBuyDiscountRate() {
        return buyDiscountRate;
    }

    public void setBuyDiscountRate(String buyDiscountRate) {
        this.buyDiscountRate = buyDiscountRate;
    }

    public String getBuyRatePrice() {
        return buyRatePrice;
    }

    public void setBuyRatePrice(String buyRatePrice) {
        this.buyRatePrice = buyRatePrice;
    }

    public String getBuyRateCount() {
        return buyRateCount;
    }

    public void setBuyRateCount(String buyRateCount) {
        this.buyRateCount = buyRateCount;
    }

    public String getBeforRentalFreeYn() {
        return beforRentalFreeYn;
    }

    public void setBeforRentalFreeYn(String beforRentalFreeYn) {
        this.beforRentalFreeYn = beforRentalFreeYn;
    }

    /**
     * An int, so a price the JSON sends as "1500" comes back as 1500. beforPrice, a String, keeps
     * "1500" as text.
     */
    public int getBeforRentalPrice() {
        return beforRentalPrice;
    }

    public void setBeforRentalPrice(int beforRentalPrice) {
        this.beforRentalPrice = beforRentalPrice;
    }

    public String getBeforBuyFreeYn() {
        return beforBuyFreeYn;
    }

    public void setBeforBuyFreeYn(String beforBuyFreeYn) {
        this.beforBuyFreeYn = beforBuyFreeYn;
    }

    public int getBeforBuyPrice() {
        return beforBuyPrice;
    }

    public void setBeforBuyPrice(int beforBuyPrice) {
        this.beforBuyPrice = beforBuyPrice;
    }

    public String getBeforRentalYn() {
        return beforRentalYn;
    }

    public void setBeforRentalYn(String beforRentalYn) {
        this.beforRentalYn = beforRentalYn;
    }

    public String getBeforBuysYn() {
        return beforBuysYn;
    }

    public void setBeforBuysYn(String beforBuysYn) {
        this.beforBuysYn = beforBuysYn;
    }

    public String getAfterRentalFreeYn() {
        return afterRentalFreeYn;
    }

    public void setAfterRentalFreeYn(String afterRentalFreeYn) {
        this.afterRentalFreeYn = afterRentalFreeYn;
    }

    /**
     * Like the other int prices, returns 0 when after_rental_price was absent or null.
     */
    public int getAfterRentalPrice() {
        return afterRentalPrice;
    }

    public void setAfterRentalPrice(int afterRentalPrice) {
        this.afterRentalPrice = afterRentalPrice;
    }

    public String getAfterBuyFreeYn() {
        return afterBuyFreeYn;
    }

    public void setAfterBuyFreeYn(String afterBuyFreeYn) {
        this.afterBuyFreeYn = afterBuyFreeYn;
    }

    public int getAfterBuyPrice() {
        return afterBuyPrice;
    }

    public void setAfterBuyPrice(int afterBuyPrice) {
        this.afterBuyPrice = afterBuyPrice;
    }

    public String getAfterRentalYn() {
        return afterRentalYn;
    }

    public void setAfterRentalYn(String afterRentalYn) {
        this.afterRentalYn = afterRentalYn;
    }

    public String getAfterBuysYn() {
        return afterBuysYn;
    }

    public void setAfterBuysYn(String afterBuysYn) {
        this.afterBuysYn = afterBuysYn;
    }

    public String getRentalRateYn() {
        return rentalRateYn;
    }

    public void setRentalRateYn(String rentalRateYn) {
        this.rentalRateYn = rentalRateYn;
    }

    public String getBuyRateYn() {
        return buyRateYn;
    }

    public void setBuyRateYn(String buyRateYn) {
        this.buyRateYn = buyRateYn;
    }

    public String getRentalFreeYn() {
        return rentalFreeYn;
    }

    public void setRentalFreeYn(String rentalFreeYn) {
        this.rentalFreeYn = rentalFreeYn;
    }

    /**
     * Returns 0 when rental_price was absent or null, the same value as a real price of 0.
     */
    public int getRentalPrice() {
        return rentalPrice;
    }

    public void setRentalPrice(int rentalPrice) {
        this.rentalPrice = rentalPrice;
    }

    public String getRentalYn() {
        return rentalYn;
    }

    public void setRentalYn(String rentalYn) {
        this.rentalYn = rentalYn;
    }

    public String getBuyFreeYn() {
        return buyFreeYn;
    }

    public void setBuyFreeYn(String buyFreeYn) {
        this.buyFreeYn = buyFreeYn;
    }

    /**
     * Returns 0 when buy_price was absent or null; a non-numeric value in the JSON fails the parse
     * before this getter is ever reached.
     */
    public int getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(int buyPrice) {
        this.buyPrice = buyPrice;
    }

    /**
     * Bound to the key buys_yn. No field in this class takes a plain buy_yn key, while
     * befor_buy_yn and after_buy_yn do exist.
     */
    public String getBuysYn() {
        return buysYn;
    }

    public void setBuysYn(String buysYn) {
        this.buysYn = buysYn;
    }

    /**
     * Returns the raw coupon code text. The field's comment lists single-letter codes, but nothing
     * here checks the value against them.
     */
    public String getCouponRentalIndex() {
        return couponRentalIndex;
    }

    public void setCouponRentalIndex(String couponRentalIndex) {
        this.couponRentalIndex = couponRentalIndex;
    }

    public String getCouponBuyIndex() {
        return couponBuyIndex;
    }

    public void setCouponBuyIndex(String couponBuyIndex) {
        this.couponBuyIndex = couponBuyIndex;
    }

    /**
     * The key prefix here is before_, while the volume fields use befor_. Both spellings occur
     * among the JSON keys, and each annotation must keep its own.
     */
    public String getBeforeRentalCouponYn() {
        return beforeRentalCouponYn;
    }

    public void setBeforeRentalCouponYn(String beforeRentalCouponYn) {
        this.beforeRentalCouponYn = beforeRentalCouponYn;
    }

    public String getBeforeBuyCouponYn() {
        return beforeBuyCouponYn;
    }

    public void setBeforeBuyCouponYn(String beforeBuyCouponYn) {
        this.beforeBuyCouponYn = beforeBuyCouponYn;
    }

    public String getAfterRentalCouponYn() {
        return afterRentalCouponYn;
    }

    public void setAfterRentalCouponYn(String afterRentalCouponYn) {
        this.afterRentalCouponYn = afterRentalCouponYn;
    }

    public String getAfterBuyCouponYn() {
        return afterBuyCouponYn;
    }

    public void setAfterBuyCouponYn(String afterBuyCouponYn) {
        this.afterBuyCouponYn = afterBuyCouponYn;
    }

    public String getRentalCouponChargeUrl() {
        return rentalCouponChargeUrl;
    }

    public void setRentalCouponChargeUrl(String rentalCouponChargeUrl) {
        this.rentalCouponChargeUrl = rentalCouponChargeUrl;
    }

    public String getBuyCouponChargeUrl() {
        return buyCouponChargeUrl;
    }

    public void setBuyCouponChargeUrl(String buyCouponChargeUrl) {
        this.buyCouponChargeUrl = buyCouponChargeUrl;
    }

    public void setActiveYN(String activeYN) {
        this.activeYN = activeYN;
    }

    public String getActiveYN() {
        return activeYN;
    }

    /**
     * Returns the raw text from the regdate key, or null when the response did not carry one.
     */
    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }
}
