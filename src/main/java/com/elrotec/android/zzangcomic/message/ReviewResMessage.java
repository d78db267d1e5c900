/*
 * Carries a review list response: a result string, the caller's own star value, a total review
 * count and a list of ReviewData rows. Gson annotations map the JSON keys where they differ from
 * the field names.
 */
package com.elrotec.android.zzangcomic.message;

import com.google.gson.annotations.SerializedName;
import com.elrotec.android.zzangcomic.object.data.ReviewData;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewResMessage implements Serializable {

	private static final long serialVersionUID = -1860123190743332997L;
	
	private String results;
	private String vstar; // 내가 준 별점
	@SerializedName("review_total_count")
	private int reviewTotalCount; // 리뷰 갯수
	@SerializedName("list_data")
    private ArrayList<ReviewData> listData;
	
	public String getResults() {
		return results;
	}
	public void setResults(String results) {
		this.results = results;
	}

	public String getVstar() {
		return vstar;
	}

	public void setVstar(String vstar) {
		this.vstar = vstar;
	}

	public int getReviewTotalCount() {
		return reviewTotalCount;
	}

	public void setReviewTotalCount(int reviewTotalCount) {
		this.reviewTotalCount = reviewTotalCount;
	}

	public ArrayList<ReviewData> getListData() {
		return listData;
	}

	public void setListData(ArrayList<ReviewData> listData) {
		this.listData = listData;
	}

    /**
     * Prints the list through ArrayList's toString, which in turn calls each ReviewData's
     * toString.
     */
    @Override
    public String toString() {
        return "ReviewResMessage [results=" + results + ", vstar=" + vstar
                + ", reviewTotalCount=" + reviewTotalCount + ", listData="
                + listData + "]";
    }
	
	
}
