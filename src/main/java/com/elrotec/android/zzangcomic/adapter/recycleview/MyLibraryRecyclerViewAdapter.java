/*
 * Feeds a RecyclerView list the same way as the grid adapter: each MyLibraryData is wrapped as a
 * RowTypeData of type 0, and the wrapper list drives the count and the binding. Each bind also
 * passes isDeleteMod and callBackHandler to the holder. Setting or appending source data posts the
 * rebuild to the main looper, so until that post runs getItemCount still reports the old rows,
 * while clear acts at once on the calling thread.
 */
package com.elrotec.android.zzangcomic.adapter.recycleview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotec.android.zzangcomic.adapter.recycleview.viewholder.BaseViewHolder;
import com.elrotec.android.zzangcomic.adapter.recycleview.viewholder.MyLibraryViewHolder;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.RowTypeData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.util.ArrayList;

public class MyLibraryRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int VIEW_HOLDER_TYPE_MYLIBRARY_LIST       = 0;
    /**
     * Held by reference; appending adds into the list object the adapter was given.
     */
    private ArrayList<MyLibraryData> myLibraryDataArrayList;
    private ArrayList<RowTypeData> rowTypeList;
    private Context context;

    private Handler callBackHandler;

    /**
     * Read only at bind time; setDeleteMod notifies nothing, so rows already on screen keep their
     * old mode until they are rebound.
     */
    private boolean isDeleteMod = false;

    public MyLibraryRecyclerViewAdapter(Context context, ArrayList<MyLibraryData> myLibraryDataArrayList) {
        this.context = context;
        this.myLibraryDataArrayList = myLibraryDataArrayList;
        initSetting();
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One holder kind serves every viewType.
        return MyLibraryViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            // Errors such as a failed holder cast or a stale position are logged, leaving the row
            // as it was.
            if(rowTypeList != null && rowTypeList.size() > 0 && rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_MYLIBRARY_LIST)
                ((MyLibraryViewHolder)holder).onBindView((MyLibraryData) rowTypeList.get(position).getObject(), isDeleteMod, callBackHandler);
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
        return 0;
    }

    private void initSetting() {
        // Always a fresh list, so lists returned earlier by getRowTypeList no longer follow the
        // adapter.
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
        // With no source yet, the caller's list itself becomes the source.
        if(this.myLibraryDataArrayList == null) {
            this.myLibraryDataArrayList = myLibraryDataArrayList;
        } else {
            this.myLibraryDataArrayList.addAll(myLibraryDataArrayList);
        }
        reflashList();
    }

    public void reflashList() {
        // The rows are rebuilt and notified together on the main looper, so RecyclerView sees the
        // new count only when it is told about it, and the calling thread needs no looper.
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                initSetting();
                notifyDataSetChanged();
            }
        });
    }

    public void clear() {
        // With a null or empty source, nothing is cleared or notified.
        if(myLibraryDataArrayList != null && myLibraryDataArrayList.size() > 0) {
            // The source count equals the row count when rows were last built from this source;
            // three items give a removal of positions 0 to 2.
            int size = myLibraryDataArrayList.size();
            this.myLibraryDataArrayList.clear();
            // rowTypeList is rebuilt here, so getItemCount matches the removal being notified.
            initSetting();
            notifyItemRangeRemoved(0, size);
        }
    }

    public Handler getCallBackHandler() {
        return callBackHandler;
    }

    public void setCallBackHandler(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    public boolean isDeleteMod() {
        return isDeleteMod;
    }

    public void setDeleteMod(boolean isDeleteMod) {
        this.isDeleteMod = isDeleteMod;
    }
}
