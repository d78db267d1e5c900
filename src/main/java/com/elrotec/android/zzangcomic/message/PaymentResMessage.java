/*
 * Gson fills the four String fields from the JSON members named in the SerializedName annotations.
 * There are no setters, so the values come only from deserialization and are returned unchanged.
 */
package com.elrotec.android.zzangcomic.message;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The server's answer to a volume purchase or rental: results, the code in msgs (100-107),
 * the message text and the price paid.
 */
public class PaymentResMessage implements Serializable {

	@SerializedName("results")
	private String results;
	@SerializedName("msgs")
	private String msgs;
	@SerializedName("alt")
	private String alt;
	@SerializedName("price")
	private String price;

	public String getResults() {
		return results;
	}

	public String getMsgs() {
		return msgs;
	}

	public String getAlt() {
		return alt;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		// Fields that were never filled print as "null", because string concatenation converts
		// null that way.
		return "PaymentResMessage{" + "results=" + results + ", " + "msgs=" + msgs + ", " + "alt=" + alt + ", " + "price=" + price + "}";
	}
}
