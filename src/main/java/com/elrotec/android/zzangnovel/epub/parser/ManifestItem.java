/*
 * Holds one manifest entry's id, resolved href and media type as unchanging strings; there are no
 * setters, and nulls are stored as given.
 */
package com.elrotec.android.zzangnovel.epub.parser;

/**
 * One OPF manifest item. The href is the zip entry name, already resolved against the OPF folder.
 */
public class ManifestItem {

    private String mID;
    private String mHref;
    private String mMediaType;

    public ManifestItem(String id, String href, String mediaType) {
        mID = id;
        mHref = href;
        mMediaType = mediaType;
    }

    public String getID() {
        return mID;
    }

    public String getHref() {
        return mHref;
    }

    public String getMediaType() {
        return mMediaType;
    }

    @Override
    public String toString() {
        // Prints, for example, "c1 OEBPS/c1.xhtml (application/xhtml+xml)"; a null part prints as
        // "null".
        return mID + " " + mHref + " (" + mMediaType + ")";
    }
}
