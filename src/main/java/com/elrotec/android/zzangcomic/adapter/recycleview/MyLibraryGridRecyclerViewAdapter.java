/*
 * Feeds a RecyclerView grid: each MyLibraryData in the source list is wrapped in a RowTypeData of
 * the single row type 0, and those wrappers, not the source list, are what getItemCount counts and
 * onBindViewHolder binds. Setting or appending source data rebuilds the wrapper list and notifies
 * a full data change on the calling thread. Each bound holder receives callBackHandler, which is
 * null until it is set.
 */
package com.elrotec.android.zzangcomic.adapter.recycleview;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotec.android.zzangcomic.adapter.recycleview.viewholder.BaseViewHolder;
import com.elrotec.android.zzangcomic.adapter.recycleview.viewholder.MyLibraryGridViewHolder;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.RowTypeData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.util.ArrayList;

public class MyLibraryGridRecyclerViewAdapter  extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int VIEW_HOLDER_TYPE_MYLIBRARY_LIST       = 0;
    /**
     * Held by reference: addMyLibraryDataArrayList appends into this list, which may be the one a
     * caller passed in.
     */
    private ArrayList<MyLibraryData> myLibraryDataArrayList;
    /**
     * Derived from the source list; initSetting discards it and builds a new one, so a list taken
     * from getRowTypeList earlier stops tracking the adapter.
     */
    private ArrayList<RowTypeData> rowTypeList;
    private Context context;

    private Handler callBackHandler;

    public MyLibraryGridRecyclerViewAdapter(Context context, ArrayList<MyLibraryData> myLibraryDataArrayList) {
        this.context = context;
        this.myLibraryDataArrayList = myLibraryDataArrayList;
        initSetting();
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because only one row type exists.
        return MyLibraryGridViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            // Rows of any other type are left unbound; a failed cast or bad position is logged
            // instead of thrown.
            if(rowTypeList != null && rowTypeList.size() > 0 && rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_MYLIBRARY_LIST)
                ((MyLibraryGridViewHolder)holder).onBindView((MyLibraryData) rowTypeList.get(position).getObject(), callBackHandler);
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return rowTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if(rowTypeList != null && rowTypeList.size() > 0)
                return rowTypeList.get(position).getRowType();
        } catch(Exception e) {
            LogUtil.e(e);
        }
        // Falls back to 0, which is the only row type, when rows are empty or the lookup fails.
        return 0;
    }

    private void initSetting() {
        rowTypeList = new ArrayList<>();
        setRowData();
    }

    private void setRowData() {
        // A null or empty source yields zero rows.
        if(myLibraryDataArrayList != null && myLibraryDataArrayList.size() > 0) {
            for (MyLibraryData data : myLibraryDataArrayList) {
                RowTypeData rowTypeData = new RowTypeData();
                rowTypeData.setRowType(VIEW_HOLDER_TYPE_MYLIBRARY_LIST);
                rowTypeData.setObject(data);
                rowTypeList.add(rowTypeData);
            }
        }
    }

    public ArrayList<RowTypeData> getRowTypeList() {
        return rowTypeList;
    }

    /**
     * Replaces the rows without notifying, and the next rebuild from the source list discards
     * them.
     */
    public void setRowTypeList(ArrayList<RowTypeData> rowTypeList) {
        this.rowTypeList = rowTypeList;
    }

    public ArrayList<MyLibraryData> getMyLibraryDataArrayList() {
        return myLibraryDataArrayList;
    }

    public void setMyLibraryDataArrayList(ArrayList<MyLibraryData> myLibraryDataArrayList) {
        this.myLibraryDataArrayList = myLibraryDataArrayList;
        reflashList();
    }

    public void addMyLibraryDataArrayList(ArrayList<MyLibraryData> myLibraryDataArrayList) {
        if(this.myLibraryDataArrayList == null) {
            this.myLibraryDataArrayList = myLibraryDataArrayList;
        } else {
            this.myLibraryDataArrayList.addAll(myLibraryDataArrayList);
        }
        reflashList();
    }

    /**
     * Rebuilds the rows and notifies at once, on whatever thread calls it.
     */
    public void reflashList() {
        initSetting();
        notifyDataSetChanged();
    }

    public void clear() {
        // Nothing is removed or notified when the source list is null or already empty.
        if(myLibraryDataArrayList != null && myLibraryDataArrayList.size() > 0) {
            // The count is taken before clearing: with five rows this notifies removal of
            // positions 0 through 4.
            int size = rowTypeList.size();
            this.myLibraryDataArrayList.clear();
            // Clears the source list and the rows built from it, so the item count reported here
            // matches the removal.
            rowTypeList.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public Handler getCallBackHandler() {
        return callBackHandler;
    }

    public void setCallBackHandler(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }
}
