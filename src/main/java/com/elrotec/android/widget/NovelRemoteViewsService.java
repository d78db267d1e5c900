/*
 * Supplies the widget list with a NovelRemoteViewsFactory built from the application context and
 * the binding intent, which carries the lines NovelAppWidget put there.
 */
package com.elrotec.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.elrotec.android.zzangcomic.util.LogUtil;

public class NovelRemoteViewsService extends RemoteViewsService{

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent){
		LogUtil.d("RemoteViewsFactory onGetViewFactory()");
		System.out.println("NovelRemoteViewsFactory onGetViewFactory");
		return new NovelRemoteViewsFactory(this.getApplicationContext(),intent);
	}
}
