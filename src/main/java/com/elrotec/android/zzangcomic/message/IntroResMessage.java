/*
 * Holds the server's intro response as a flat set of string values. Gson fills it from the JSON
 * keys named in the @SerializedName annotations, and callers read it back through plain getters
 * and setters. Nothing is parsed, checked or defaulted here, so every value reaches callers as the
 * raw string, including times and versions, or as null when its key is absent. The class is
 * Serializable, so a filled instance can be passed whole between components, and toString prints
 * every field for logging.
 */
package com.elrotec.android.zzangcomic.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntroResMessage implements Serializable {

    /**
     * There is no annotation here, so Gson matches this field to a JSON key spelled exactly
     * "review". Renaming the field changes the key it reads.
     */
    private String review;
    /**
     * The annotation repeats the field name, so renaming the Java field keeps the JSON key
     * unchanged.
     */
    @SerializedName("smart_day_type")
    private String smart_day_type;

    @SerializedName("login_type")
    private String loginType; // 로그인 타입
    /**
     * Like review and midx, this field has no annotation, so it is read from the key "userId"
     * exactly as the field is named.
     */
    private String userId; // 로그인 아이디
    private String midx;
    @SerializedName("pay_msg")
    private String pay_msg; // 결제 추가 메세지
    @SerializedName("popup_type")
    private String popupType; // 광고 팝업타입
    @SerializedName("popup_msg")
    private String popupMessage; // 광고 팝업 메시지
    /**
     * The JSON key differs from the field name, so code and server payloads refer to this value by
     * different names.
     */
    @SerializedName("market_url")
    private String url; // 광고 마켓 URL
    /**
     * This is kept as a string, so callers that need a number must parse it themselves and handle
     * null or non-numeric text.
     */
    @SerializedName("popup_time")
    private String popupTime; // 광고 팝업 시간
    @SerializedName("end_popup_type")
    private String endPopupType; // 종료전 광고팝업 타입
    @SerializedName("end_popup_msg")
    private String endPopupMsg; // 종료팝업 메세지
    @SerializedName("end_market_url")
    private String endMarketUrl; // 종료팝업의 마켓URL
    @SerializedName("end_return_url")
    private String endReturnUrl; // 종료팝업의 RETURN URL
    /**
     * This is also a string and is read independently of popupTime, so the two popups can carry
     * different values.
     */
    @SerializedName("end_popup_time")
    private String endPopupTime; // 종료팝업의 보여주는 시간
    @SerializedName("popup_old_type")
    private String popupOldType; // 구버전 이용자 팝업
    @SerializedName("popup_only_type")
    private String popupOnlyType; // 구버전 이용자 첫방문 팝업
    /**
     * The JSON key is fixed by the annotation. Renaming the field or its accessors would not
     * affect parsing, but renaming the accessors would break callers.
     */
    @SerializedName("delete_package")
    private String deletePakage; // 삭제시켜야 할 패키지명
    @SerializedName("history_not_url")
    private String historyNotUrl;
    /**
     * No version comparison happens in this class; the server text is kept as is for callers to
     * interpret.
     */
    @SerializedName("app_last_version")
    private String appLastVersion; // 최신 앱 버전
    /**
     * This is stored as text rather than a boolean, so callers decide which strings count as yes.
     */
    @SerializedName("cookie_yn")
    private String cookieYN; // 쿠키 사용 여부

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getSmart_day_type() {
        return smart_day_type;
    }

    public void setSmart_day_type(String smart_day_type) {
        this.smart_day_type = smart_day_type;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMidx() {
        return midx;
    }

    public void setMidx(String midx) {
        this.midx = midx;
    }

    public String getPay_msg() {
        return pay_msg;
    }

    public void setPay_msg(String pay_msg) {
        this.pay_msg = pay_msg;
    }

    /**
     * The setter appears before its getter here, unlike the pairs above. Order has no effect on
     * Gson, which writes fields directly by reflection rather than through setters.
     */
    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public String getPopupType() {
        return popupType;
    }

    public void setPopupMessage(String popupMessage) {
        this.popupMessage = popupMessage;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }


    public String getPopupTime() {
        return popupTime;
    }

    public void setPopupTime(String popupTime) {
        this.popupTime = popupTime;
    }

    public String getEndPopupType() {
        return endPopupType;
    }

    public void setEndPopupType(String endPopupType) {
        this.endPopupType = endPopupType;
    }

    public String getEndPopupMsg() {
        return endPopupMsg;
    }

    public void setEndPopupMsg(String endPopupMsg) {
        this.endPopupMsg = endPopupMsg;
    }

    public String getEndMarketUrl() {
        return endMarketUrl;
    }

    public void setEndMarketUrl(String endMarketUrl) {
        this.endMarketUrl = endMarketUrl;
    }

    public String getEndReturnUrl() {
        return endReturnUrl;
    }

    public void setEndReturnUrl(String endReturnUrl) {
        this.endReturnUrl = endReturnUrl;
    }

    public String getEndPopupTime() {
        return endPopupTime;
    }

    public void setEndPopupTime(String endPopupTime) {
        this.endPopupTime = endPopupTime;
    }

    public String getPopupOldType() {
        return popupOldType;
    }

    public void setPopupOldType(String popupOldType) {
        this.popupOldType = popupOldType;
    }

    public String getPopupOnlyType() {
        return popupOnlyType;
    }

    public void setPopupOnlyType(String popupOnlyType) {
        this.popupOnlyType = popupOnlyType;
    }

    public String getDeletePakage() {
        return deletePakage;
    }

    public void setDeletePakage(String deletePakage) {
        this.deletePakage = deletePakage;
    }

    public String getHistoryNotUrl() {
        return historyNotUrl;
    }

    public void setHistoryNotUrl(String historyNotUrl) {
        this.historyNotUrl = historyNotUrl;
    }

    public String getAppLastVersion() {
        return appLastVersion;
    }

    public void setAppLastVersion(String appLastVersion) {
        this.appLastVersion = appLastVersion;
    }

    public String getCookieYN() {
        return cookieYN;
    }

    public void setCookieYN(String cookieYN) {
        this.cookieYN = cookieYN;
    }

    /**
     * Concatenates every field in declaration order. Null fields print as the text null inside
     * quotes, for example review='null'.
     */
    @Override
    public String toString() {
        return "IntroResMessage{" +
                "review='" + review + '\'' +
                ", smart_day_type='" + smart_day_type + '\'' +
                ", loginType='" + loginType + '\'' +
                ", userId='" + userId + '\'' +
                ", midx='" + midx + '\'' +
                ", pay_msg='" + pay_msg + '\'' +
                ", popupType='" + popupType + '\'' +
                ", popupMessage='" + popupMessage + '\'' +
                ", url='" + url + '\'' +
                ", popupTime='" + popupTime + '\'' +
                ", endPopupType='" + endPopupType + '\'' +
                ", endPopupMsg='" + endPopupMsg + '\'' +
                ", endMarketUrl='" + endMarketUrl + '\'' +
                ", endReturnUrl='" + endReturnUrl + '\'' +
                ", endPopupTime='" + endPopupTime + '\'' +
                ", popupOldType='" + popupOldType + '\'' +
                ", popupOnlyType='" + popupOnlyType + '\'' +
                ", deletePakage='" + deletePakage + '\'' +
                ", historyNotUrl='" + historyNotUrl + '\'' +
                ", appLastVersion='" + appLastVersion + '\'' +
                ", cookieYN='" + cookieYN + '\'' +
                '}';
    }
}
