/*
 * Feeds a home-screen collection widget. The constructor reads the string list from the launching
 * intent once, and the host then asks for the count and for one single-layout row per position.
 * The lifecycle callbacks are empty, so the rows never change for the life of this factory.
 */
package com.elrotec.android.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.andromu.ztcomics.R;

import java.util.ArrayList;

/**
 * One row of the widget's list for each line of the novel text that NovelAppWidget hands on.
 */
public class NovelRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private final ArrayList<String> lines;

	public NovelRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		ArrayList<String> extra = intent.getStringArrayListExtra(NovelAppWidget.INTENT_NOVELDATA);
		// A missing extra gives an empty list, so getCount returns 0 instead of failing.
		this.lines = extra == null ? new ArrayList<String>() : extra;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.row_novel_app_widget);
		row.setTextViewText(R.id.text_novel_widget_row, lines.get(position));
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, which works because the list is never replaced after
		// construction.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
