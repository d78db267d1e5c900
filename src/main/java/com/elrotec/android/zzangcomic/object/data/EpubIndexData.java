/*
 * Parcelable type whose CREATOR rebuilds an instance through the Parcel constructor and allocates
 * typed arrays, so it can be passed in Intents and Bundles.
 */
package com.elrotec.android.zzangcomic.object.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EpubIndexData implements Parcelable {
		
	public EpubIndexData(){
		
	}
	public EpubIndexData(JSONObject object){
	}
	
	@Override
	public String toString() {
		return "";
	}
	
	public EpubIndexData(Parcel in) {
		
		
	}
	
	public static final Creator CREATOR = new Creator() {
		@Override
		public EpubIndexData createFromParcel(Parcel source) {
			return new EpubIndexData(source);
		}
		@Override
		public EpubIndexData[] newArray(int size) {
			return new EpubIndexData[size];
		}
	};
	/**
	 * Booleans are written as int 1 or 0; readBoolean treats only 1 as true, so any other int
	 * reads back as false.
	 */
	private void writeBoolean(Parcel parcel, boolean val) {
		parcel.writeInt(val ? 1 : 0);
	}

	private boolean readBoolean(Parcel parcel) {
		return (parcel.readInt() == 1) ? true:false;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
