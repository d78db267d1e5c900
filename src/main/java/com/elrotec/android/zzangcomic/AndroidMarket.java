/*
 * Holds five public string constants whose values equal their field names; no behaviour.
 */
package com.elrotec.android.zzangcomic;

public class AndroidMarket {
	public final static String GOOGLE = "GOOGLE";
	public final static String SAMSUNG = "SAMSUNG";
	public final static String OLLEH = "OLLEH";
	public final static String OZ = "OZ";
	public final static String TSTORE = "TSTORE";
}
