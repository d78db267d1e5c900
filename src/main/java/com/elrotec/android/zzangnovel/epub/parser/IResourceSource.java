/*
 * Single-method source that maps a resource URI to its response.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import android.net.Uri;

public interface IResourceSource {
  ResourceResponse fetch(Uri resourceUri);
}
