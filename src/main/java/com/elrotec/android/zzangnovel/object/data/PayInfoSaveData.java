/*
 * Serializable holder for three strings, an ID number, a carrier code and a phone number, set
 * through a constructor or setters and read back unchanged.
 */
package com.elrotec.android.zzangnovel.object.data;

import java.io.Serializable;

public class PayInfoSaveData implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String PAYINFOSAVE_DATA = "PAYINFOSAVE_DATA"; 
	
	/** 주민번호 */
	private String juminNumber;
	
	/** 통신사 코드 */
	private String newsAgency;
	
	/** 폰번호 */
	private String phoneNumber;

	/**
	 * Starts each field as an empty string, so getters return "" rather than null until a value is
	 * set.
	 */
	public PayInfoSaveData(){
		juminNumber = "";
		newsAgency = "";
		phoneNumber = "";		
	}
	public PayInfoSaveData(String juminNumber, String newsAgency, String phoneNumber){
		this.juminNumber = juminNumber;
		this.newsAgency = newsAgency;
		this.phoneNumber = phoneNumber;	
	}
	
	@Override
	public String toString() {
	
		// Joins all three values in order with " - " separators; each value appears in full.
		StringBuffer sb = new StringBuffer();
		
		sb.append("BookMarkData.juminNumber = "+juminNumber);
		sb.append(" - newsAgency = "+newsAgency);
		sb.append(" - phonenumber = "+phoneNumber);
		
		return sb.toString();
	}
		
	public String getJuminNumber() {
		return juminNumber;
	}
	public void setJuminNumber(String juminNumber) {
		this.juminNumber = juminNumber;
	}
	public String getNewsAgency() {
		return newsAgency;
	}
	public void setNewsAgency(String newsAgency) {
		this.newsAgency = newsAgency;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	
	
}
