/*
 * Binds bookmark records to list rows that each show a page number and a registration time cut to
 * minutes. getView reuses or inflates the row layout, reads the record at the row's position from
 * the list given to the constructor, and fills both text views through convertString2DateFormat.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.object.data.BookMarkData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BookMarkListAdapter extends ArrayAdapter<BookMarkData> {
    protected static final String TAG = "[BookMarkListAdapter]";

    private LayoutInflater inflater;

    /**
     * getView reads records from this list by position rather than through getItem.
     */
    private ArrayList<BookMarkData> bookMarkData;

    public BookMarkListAdapter(Context context, int textViewResourceId, ArrayList<BookMarkData> objects) {
        super(context, textViewResourceId, objects);

        bookMarkData = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if(view == null){
            view = inflater.inflate(R.layout.row_bookmark_list, null);
        }

        if( bookMarkData != null ){

            TextView numberView = (TextView)view.findViewById(R.id.bookmark_page_number);
            TextView timeView = (TextView)view.findViewById(R.id.bookmark_page_time);

            BookMarkData data = bookMarkData.get(position);

            // The stored cut is zero-based, so one is added and the result padded to at least two
            // digits: cut 0 shows 01, cut 8 shows 09, cut 99 shows 100.
            numberView.setText(String.format(Locale.US,"%02d",data.getBookMarkCut() + 1));
            timeView.setText(convertString2DateFormat(data.getBookMarkRegistDate()));
        }

        return view;
    }

    /**
     * 날짜형식 변환
     *
     * @return
     */
    private String convertString2DateFormat(String date){

        // 날짜 형식 변환
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date parsedDate = null;

        try {
            // Parsing with the seconds pattern and formatting without it drops the seconds, so a
            // time part of 13:05:42 comes out as 13:05.
            parsedDate = originalFormat.parse(date);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            return newFormat.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached when the text does not match the input pattern, and the null result goes to
        // setText.
        return null;
    }
}
