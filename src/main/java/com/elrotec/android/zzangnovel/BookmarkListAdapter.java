/*
 * Draws bookmark rows from a list it holds by reference, so getCount and getItem follow whatever
 * list the activity passes in. getView inflates the row layout when no view is recycled, then
 * fills in the first-text and time fields, with the stored time shortened to minutes.
 */
package com.elrotec.android.zzangnovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookmarkListAdapter extends BaseAdapter {

	private static final String TAG = "BookmarkListAdapter";

	private LayoutInflater mInflater;

    private List<BookmarkItem> arSrc;
    
    static final class ContactListItemCache {
    	public TextView bookmarkText;
    	public TextView bookmarkDateText;
    }

	public BookmarkListAdapter(Context context, List<BookmarkItem> al) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		arSrc = al;
	}

	@Override
	public int getCount() {
		return arSrc.size();
	}

	@Override
	public BookmarkItem getItem(int position) {
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
         // Must stay below getViewTypeCount, which is 1, so every row's Type has to be 0.
         return arSrc.get(position).Type;
    }

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		// A fresh holder is made on every call and stored as the view's tag; nothing here reads it
		// back from a recycled view.
		final ContactListItemCache holder = new ContactListItemCache();

		if (v == null) {
	        final int curType = getItemViewType(position); 
	        int resId = 0; 
	        switch (curType) { 
            case 0:
                resId = R.layout.list_store;
                break;
	        }
	        
            v = mInflater.inflate(resId, parent, false);
		}
		
		if (arSrc.get(position).Type == 0) {

			holder.bookmarkText = (TextView) v.findViewById(R.id.bookmark_text);
			holder.bookmarkText.setText(arSrc.get(position).novelText);

			holder.bookmarkDateText = (TextView) v.findViewById(R.id.bookmark_time);
			holder.bookmarkDateText.setText(convertString2DateFormat(arSrc.get(position).nowTime));

			v.setTag(holder);
		}
	
		return v;
	}
	
	/**
	 * Parses yyyy-MM-dd HH:mm:ss and formats it again without seconds. Any parse failure,
	 * including null input, is logged and returns null, which the TextView shows as empty.
	 */
	private String convertString2DateFormat(String strDate) {
		
		try {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(strDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			return dateFormat.format(date);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		return null;
	}
}
