/*
 * Constants for the bookmark file name and its file extension.
 */
package com.elrotec.android.zzangnovel.bookmark;

public interface Bookmark {
  String FILENAME = "/bookmark";
  String Extension = ".ser";
}
