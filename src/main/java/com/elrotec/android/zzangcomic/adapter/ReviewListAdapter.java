/*
 * Fills review rows from a list of ReviewData: an icon for the posting device, the user id, date
 * and text, plus a delete button on rows the data marks as modifiable. Pressing delete opens a
 * confirmation dialog, and its OK button hands the review's index to ReviewActivity.deleteReview,
 * so the context passed in must be a ReviewActivity. The list given to the constructor is the same
 * one the ArrayAdapter base stores, and setDataLists refills it in place.
 */
package com.elrotec.android.zzangcomic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ReviewActivity;
import com.elrotec.android.zzangcomic.object.data.ReviewData;
import com.elrotec.android.zzangcomic.util.AndroidUtil;

import java.util.ArrayList;

public class ReviewListAdapter extends ArrayAdapter<ReviewData> {
    public static final String TAG = "ReviewActivity";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ReviewData> dataLists;
    /**
     * Every row inflates this one layout, which is also the resource passed to the base class.
     */
    private static final int viewResourceId = R.layout.row_review_list;

    /**
     * Holds the row's views in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView imgMobilePc;
        private TextView  textUserid;
        private TextView  textRegisterDate;
        private TextView  textContents;
        private ImageButton btnDelete;
    }

    public ReviewListAdapter(Context context, ArrayList<ReviewData> dataLists) {
        super(context, viewResourceId, dataLists);

        this.context     = context;
        this.dataLists = dataLists;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(viewResourceId, null);
            holder = new ViewHolder();

            try {
                holder.imgMobilePc = (ImageView) convertView.findViewById(R.id.img_mobile_pc);
                holder.textUserid = (TextView) convertView.findViewById(R.id.text_userid);
                holder.textRegisterDate = (TextView) convertView.findViewById(R.id.text_register_date);
                holder.textContents = (TextView) convertView.findViewById(R.id.text_contents);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);

                convertView.setTag(holder);
            } catch(Exception e) {
            }
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Declared final so the click listeners below can capture this row's data.
        final ReviewData data = dataLists.get(position);

        // An apptype of "Y" in any letter case shows the mobile icon; any other value shows the PC
        // icon.
        if(data.getApptype().equalsIgnoreCase("Y")){
            holder.imgMobilePc.setBackgroundResource(R.drawable.v_pop_ico_mobile);
        } else {
            holder.imgMobilePc.setBackgroundResource(R.drawable.v_pop_ico_pc);
        }

        holder.textUserid.setText(data.getMemId());
        holder.textRegisterDate.setText(data.getRegdate());
        holder.textContents.setText(data.getContent());
        if(data.getModify().equalsIgnoreCase("Y")) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, replacing one left by the recycled row's
            // earlier data, so a click acts on the review this row now shows.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty review index makes the click do nothing.
                    if(!TextUtils.isEmpty(data.getReviewIdx())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        // The custom title view is used when AndroidUtil supplies one; otherwise a
                        // plain title from the string resource is set.
                        TextView dialogTitle = AndroidUtil.getAlertTitleView(context, null);
                        if(dialogTitle != null)
                            builder.setCustomTitle(dialogTitle);
                        else
                            builder.setTitle(context.getString(R.string.dialog_default_title_text));
                        // With cancel disabled, back presses and outside taps do not close the
                        // dialog, so only the two buttons end it.
                        builder.setMessage(context.getString(R.string.dialog_review_delete))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The dialog is dismissed before the delete call; the cast
                                        // fails with ClassCastException if the adapter was built
                                        // with any other context.
                                        dialog.dismiss();
                                        ((ReviewActivity)context).deleteReview(data.getReviewIdx());
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.dialog_db_cancle), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }
                                );

                        builder.create();
                        builder.show();
                    }
                }
            });
        } else {
            // Hiding the button matters on recycled rows, which may still show it from a
            // modifiable review.
            holder.btnDelete.setVisibility(View.GONE);
        }

        return convertView;
    }

    public ArrayList<ReviewData> getDataLists() {
        return dataLists;
    }

    /**
     * Refills the list given to the constructor, which the ArrayAdapter base also holds, so the
     * count and the rows stay in step.
     */
    public void setDataLists(ArrayList<ReviewData> dataLists) {
        // The copy is taken before clear(), so passing the very list this adapter holds does not
        // wipe the new rows; with the base's default notify-on-change setting, clear and addAll
        // each notify the view.
        ArrayList<ReviewData> rows = new ArrayList<ReviewData>(dataLists);
        clear();
        addAll(rows);
    }
}
