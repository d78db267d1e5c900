/*
 * Holds six string values for one request and converts them into a parameter map. The class has
 * only the implicit no-argument constructor, so every field is null until its setter is called.
 * getPostValues sends all six keys and replaces null or empty values with "". toString prints each
 * value in single quotes for display.
 */
package com.elrotec.android.zzangcomic.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ViewLogReqData{

    private static final String TAG = "[ViewLogReqData]";

    private String mids;
    private String cidx;
    private String vidx;
    private String vtype;
    private String tasterYN;
    private String rental;

    public String getMids() {
        return mids;
    }

    public void setMids(String mids) {
        this.mids = mids;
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

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getTasterYN() {
        return tasterYN;
    }

    public void setTasterYN(String tasterYN) {
        this.tasterYN = tasterYN;
    }

    public String getRental() {
        return rental;
    }

    public void setRental(String rental) {
        this.rental = rental;
    }

    /**
     * Quotes every value, so an unset field prints as 'null' and an empty one as ''.
     */
    public String toString() {
     return  "ViewLogReqData{" +
            "mids='" + mids + '\'' +
            ", cidx='" + cidx + '\'' +
            ", vidx='" + vidx + '\'' +
            ", vtype='" + vtype + '\'' +
            ", tasterYN='" + tasterYN + '\'' +
            ", rental='" + rental + '\'' +
            '}';

    }

    /**
     * Always returns six keys. tasterYN goes out under the snake-case key "taster_yn", and the
     * other keys match their field names. For example, with only vtype "2" set, the map holds
     * vtype -> "2" and "" for the other five keys.
     */
    public Map<String, Object> getPostValues() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        String pmids = TextUtils.isEmpty(getMids()) ? "" : getMids();
        parameters.put("mids", pmids);

        String pcidx = TextUtils.isEmpty(getCidx()) ? "" : getCidx();
        parameters.put("cidx", pcidx);

        String pvidx = TextUtils.isEmpty(getVidx()) ? "" : getVidx();
        parameters.put("vidx", pvidx);

        String pvtype = TextUtils.isEmpty(getVtype()) ? "" : getVtype();
        parameters.put("vtype", pvtype);

        String ptasterYN = TextUtils.isEmpty(getTasterYN()) ? "" : getTasterYN();
        parameters.put("taster_yn", ptasterYN);

        String prental = TextUtils.isEmpty(getRental()) ? "" : getRental();
        parameters.put("rental", prental);

        return parameters;
    }


}
