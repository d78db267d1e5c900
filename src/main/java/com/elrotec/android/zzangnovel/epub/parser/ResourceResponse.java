/*
 * Carries a fetched resource's MIME type, data stream and length, each replaceable through a
 * setter.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import java.io.InputStream;

public class ResourceResponse {

  private String mMimeType;
  private InputStream mData;
  /**
   * The constructor leaves this at 0, so it reads 0 until setSize is called.
   */
  private long mSize;

  public ResourceResponse(String mimeType, InputStream data) {
    mMimeType = mimeType;
    mData = data;
  }

  public String getMimeType() {
    return mMimeType;
  }

  public InputStream getData() {
    return mData;
  }

  public long getSize() {
    return mSize;
  }

  public void setMimeType(String value) {
    mMimeType = value;
  }

  public void setData(InputStream input) {
    mData = input;
  }

  public void setSize(long size) {
    mSize = size;
  }
}
