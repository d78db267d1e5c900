/*
 * Listener callbacks for center-layout clicks, load completion, scroll position and temporary
 * load-page visibility.
 */
package com.elrotec.android.zzangnovel.epub;

public interface EpubViewerEvent {
  void onClickCenterLayout();

  void onLoadingFinished();

  void onScrollChanged(int scrollY);

  void onTempLoadPageShow();

  void onTempLoadPageHiden();
}
