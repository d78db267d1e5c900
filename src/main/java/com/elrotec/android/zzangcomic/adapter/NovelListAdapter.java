/*
 * Renders each string of its list as one TextView row of a ListView, colored from the
 * NovelEpubViewActivity.FONTBGCOLOR pair chosen by fontBgColorIndex and sized by textSize, with
 * the row height trimmed to its laid-out text. The index is read once from app preferences in the
 * constructor, falling back to "0" when the preference is empty. After that the setters only
 * change fields, and new values reach rows as getView next binds them.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.util.ArrayList;

public class NovelListAdapter extends ArrayAdapter<String> {
	private final String TAG = "NovelListAdapter";

	private LayoutInflater                 inflater;
	private int                            resourceId;
	private ArrayList<String>              list;
	private String                         fontBgColorIndex;
	/**
	 * Starts at 16, the same value as NOVEL_TEXTSIZE_03; TextView.setTextSize with one argument
	 * reads it as scaled pixels.
	 */
	private int                            textSize = 16;
	
	/**
	 * Caches the row's TextView in the row's tag so recycled rows skip the findViewById lookup.
	 */
	private static class ViewHolder {
		private TextView textNovel;
	}

	public NovelListAdapter(Context context, int resourceId, ArrayList<String> list) {
		super(context, resourceId, list);

		this.resourceId = resourceId;
		this.list       = list;
		inflater        = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		fontBgColorIndex  = StringUtils.getAppPreferences(context, "SharedPreferences_key_Setup_Font_Bg_Color_Index");
		if(TextUtils.isEmpty(fontBgColorIndex))
			fontBgColorIndex = "0";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder viewHolder;
		
		if(convertView == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(resourceId, null);
			
			viewHolder.textNovel = (TextView)rowView.findViewById(R.id.text_novel);
			rowView.setTag(viewHolder);
		}
		else {
			rowView = convertView;
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Rows are read from this adapter's own list, which getCount also counts, so the two stay
		// in step after setList.
		String strNovel  = list.get(position);
		viewHolder.textNovel.setText(strNovel); 
		viewHolder.textNovel.setTextSize(textSize);
		// fontBgColorIndex must parse as a decimal integer that indexes FONTBGCOLOR; entry 0 of
		// the chosen pair is the text color and entry 1 the background, each a string that
		// Color.parseColor accepts.
		viewHolder.textNovel.setTextColor(Color.parseColor(NovelEpubViewActivity.FONTBGCOLOR[Integer.valueOf(fontBgColorIndex)][0]));
		viewHolder.textNovel.setBackgroundColor(Color.parseColor(NovelEpubViewActivity.FONTBGCOLOR[Integer.valueOf(fontBgColorIndex)][1]));
		
		// Any exception from the sizing below, such as a parent whose layout params are not
		// LinearLayout.LayoutParams, is logged and the row keeps the height it already had.
		try {
			// Fit the row height to the bottom of the last laid-out text line
			if(viewHolder.textNovel.getLayout() != null && viewHolder.textNovel.getMeasuredWidth() > 0) {
				// With its fixed width, setText above has already laid out this row's text, so a
				// recycled view is measured from the new text.
				int lineCount = viewHolder.textNovel.getLineCount();
		        // getLineBottom of the last line gives the pixel bottom of the whole text; with
		        // three lines the index asked for is 2.
		        int trueHeight = viewHolder.textNovel.getLayout().getLineBottom(lineCount-1);
		        
		        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.textNovel.getLayoutParams();
		        params.height = trueHeight;
		        viewHolder.textNovel.setLayoutParams(params);
			}
		} catch(Exception e) {
			LogUtil.e(e);
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Replaces only this field; the base ArrayAdapter keeps the list given to the constructor, and
	 * nothing is notified here, so rows change only when they are next drawn.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	public String getFontBgColorIndex() {
		return fontBgColorIndex;
	}

	public void setFontBgColorIndex(String fontBgColorIndex) {
		this.fontBgColorIndex = fontBgColorIndex;
	}
	
	/**
	 * Text size steps from 10 to 36 for setTextSize; the adapter itself does not read them.
	 */
	public static final int     NOVEL_TEXTSIZE_01                              = 10;
	public static final int     NOVEL_TEXTSIZE_02                              = 14;
	public static final int     NOVEL_TEXTSIZE_03                              = 16;
	public static final int     NOVEL_TEXTSIZE_04                              = 20;
	public static final int     NOVEL_TEXTSIZE_05                              = 24;
	public static final int     NOVEL_TEXTSIZE_06                              = 28;
	public static final int     NOVEL_TEXTSIZE_07                              = 32;
	public static final int     NOVEL_TEXTSIZE_08                              = 36;
}
