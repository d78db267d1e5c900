/*
 * Carries a table-of-contents label and its target chapter between screens, either parcelled or
 * serialized, and both paths hold the same two strings.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One NCX table-of-contents entry. The content is the zip entry name of the chapter and may end
 * with a "#fragment". Parcelable for getParcelableArrayListExtra, and Serializable because the
 * list is put in the intent as a Serializable ArrayList.
 */
public class NavPoint implements Parcelable, Serializable {

    /**
     * Kept fixed so instances serialized into an intent still deserialize while the two fields
     * stay as they are.
     */
    private static final long serialVersionUID = 1L;

    private String mNavLabel;
    private String mContent;

    public NavPoint(String navLabel, String content) {
        mNavLabel = navLabel;
        mContent = content;
    }

    /**
     * Reads the label and then the content, the order writeToParcel writes them; the two methods
     * must change together or the fields come back swapped.
     */
    protected NavPoint(Parcel in) {
        mNavLabel = in.readString();
        mContent = in.readString();
    }

    public String getNavLabel() {
        return mNavLabel;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        // For example "Chapter 1 -> Text/ch1.xhtml#p3".
        return mNavLabel + " -> " + mContent;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNavLabel);
        dest.writeString(mContent);
    }

    public static final Creator<NavPoint> CREATOR = new Creator<NavPoint>() {
        @Override
        public NavPoint createFromParcel(Parcel in) {
            return new NavPoint(in);
        }

        @Override
        public NavPoint[] newArray(int size) {
            return new NavPoint[size];
        }
    };
}
