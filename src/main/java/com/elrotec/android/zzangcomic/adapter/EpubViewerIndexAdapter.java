/*
 * Lists an EPUB's navigation points as label rows and marks the chapter being read with a fixed
 * background colour, while other rows get the library list background drawable. The marked
 * position comes from the constructor, so the one-argument constructor marks position 0.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangnovel.epub.parser.NavPoint;

import java.util.ArrayList;

public class EpubViewerIndexAdapter extends ArrayAdapter<NavPoint> {

    private static int rowLayoutResourceId = R.layout.row_epub_viewer_index;

    private LayoutInflater inflater;

    /**
     * Compared with the row position, not with any field of the NavPoint.
     */
    private int currentChapterIndex = 0;


    public EpubViewerIndexAdapter(Context context){
        super(context, rowLayoutResourceId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EpubViewerIndexAdapter(Context context, ArrayList<NavPoint> array, int currentChapterIndex){
        super(context, rowLayoutResourceId, array);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currentChapterIndex = currentChapterIndex;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        NavPoint item = getItem(position);

        if(item == null){
            return convertView;
        }

        if(convertView == null){
            convertView = inflater.inflate(rowLayoutResourceId, parent, false);
        }

        TextView label = (TextView)convertView.findViewById(R.id.epub_viewer_index_label);
        label.setText(String.valueOf(item.getNavLabel()));

        // 현재 읽고있는 챕터의 색상 변경
        if (position == currentChapterIndex) {
            // Both branches set a background because a recycled row may still carry the highlight
            // from another position.
            convertView.setBackgroundColor(Color.parseColor("#d6e2e4"));
        } else {
            convertView.setBackgroundResource(R.drawable.list_library_background_color);
        }

        return convertView;
    }
}
