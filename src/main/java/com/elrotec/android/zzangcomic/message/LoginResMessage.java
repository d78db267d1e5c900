/*
 * Carries four login response strings through getters and setters: userId, userPw, returnUrl and
 * midx. It is Serializable, so an instance can be handed on whole.
 */
package com.elrotec.android.zzangcomic.message;

import java.io.Serializable;

public class LoginResMessage implements Serializable {
    /**
     * This is declared ahead of the fields it prints. Java resolves field references inside
     * methods regardless of declaration order, so the placement does not matter.
     */
    @Override
    public String toString() {
        return "LoginResMessage{" +
                "userId='" + userId + '\'' +
                ", userPw='" + userPw + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", midx='" + midx + '\'' +
                '}';
    }

    private String userId;
    private String userPw;
    private String returnUrl;
    private String midx;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPw() {
        return userPw;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getMidx() { return midx;}

    public void setMidx(String midx) {this.midx = midx;}


}
