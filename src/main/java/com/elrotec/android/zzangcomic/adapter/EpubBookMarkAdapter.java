/*
 * Binds EPUB bookmark records to rows showing a zero-padded chapter number, the chapter's
 * navigation label and the save time cut to minutes. Rows come from ArrayAdapter's own item list,
 * filled by the array constructor or through ArrayAdapter's add methods, and getView inflates the
 * row layout only when no recycled view is given.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.object.data.EpubBookMarkData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EpubBookMarkAdapter extends ArrayAdapter<EpubBookMarkData> {

    private static int rowLayoutResourceId = R.layout.row_epub_viewer_bookmark_list;

    private LayoutInflater inflater;


    public EpubBookMarkAdapter(Context context){
        super(context, rowLayoutResourceId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EpubBookMarkAdapter(Context context, ArrayList<EpubBookMarkData> array){
        super(context, rowLayoutResourceId, array);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        EpubBookMarkData item = getItem(position);

        // A null item returns the recycled view as it is, which is null when nothing was recycled.
        if(item == null){
            return convertView;
        }

        if(convertView == null){
            // Inflating against the parent with attachToRoot false keeps the layout's row params
            // without adding the view to the list.
            convertView = inflater.inflate(rowLayoutResourceId, parent, false);
        }

        TextView eidView = (TextView)convertView.findViewById(R.id.epub_viewer_bookmark_chapter_number);
        // Chapter number padded to two digits, so 3 shows as 03 and 12 stays 12; unlike the comic
        // bookmark list, no one is added.
        String str = String.format(Locale.US,"%02d",item.get_ChapterNumber());

        eidView.setText(str);

        TextView chapterNameView = (TextView)convertView.findViewById(R.id.epub_viewer_bookmark_chapter_name);
        chapterNameView.setText(item.get_NavLabel());

        TextView timeView = (TextView) convertView.findViewById(R.id.bookmark_time);
        // A missing or unparsable time yields null, and the time view then keeps whatever text it
        // already had.
        String time = convertString2DateFormat(item.getmNowTime());
        if (!TextUtils.isEmpty(time)) {
            timeView.setText(time);
        }

        return convertView;
    }

    /**
     * 날짜형식 변환
     *
     * @param date
     * @return
     */
    private String convertString2DateFormat(String date){

        // 날짜 형식 변환
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date parsedDate = null;

        try {
            parsedDate = originalFormat.parse(date);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            return newFormat.format(parsedDate);

        } catch (Exception e) {
            // A null input also ends here, since parse rejects null, and the method then returns
            // null.
            LogUtil.e(e);
        }

        return null;
    }
}
