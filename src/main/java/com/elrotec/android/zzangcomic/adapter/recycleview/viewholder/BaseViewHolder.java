/*
 * Generic RecyclerView holder base whose subclasses fill their inflated row from a single item of
 * type ITEM.
 */
package com.elrotec.android.zzangcomic.adapter.recycleview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<ITEM> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindView(ITEM item);
}
