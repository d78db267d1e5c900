/*
 * Renders each element of a caller-owned list through a LayoutDelegate and, while moreFlag is set,
 * reports one extra last position that it fills with a footer layout holding a "more" button and a
 * "go to top" button. The footer's button visibility is read from isBtnMore and isBtnUp only when
 * a footer is inflated, so those setters should be called before it is first built. Views are
 * tagged "footer" so recycled views never cross between the two layouts. A page counter starting
 * at 1 is kept and advanced only by increasePage.
 */
package com.elrotec.android.zzangcomic.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.andromu.ztcomics.R;

import java.util.ArrayList;

public class MoreArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * The same list handed to the superclass, so changes made through getObjects appear on the
	 * next getCount.
	 */
	private ArrayList<T> values;

	// lays out each data row
	private LayoutDelegate<T> delegate;

	// when set, an extra footer row is appended after the data rows
	private boolean moreFlag;
	private boolean hiddenFlag;
	private int viewUnit = 15;
	private int page = 1;

	private Context context;

	private int viewResourceId;

	private int footerResourceId;
	// more_btn
	private Button rowBtnMore;

	// top_btn
	private Button rowBtnGotop;
	private boolean isBtnMore =false;
	private boolean isBtnUp =false;

	public void increasePage() {
		this.page++;
	}

	public int getPage() {
		return page;
	}
	public MoreArrayAdapter(Context context, int viewResourceId,int footerResourceId, ArrayList<T> values, LayoutDelegate<T> delegate) {
		super(context, viewResourceId, values);

		this.context = context;
		this.viewResourceId = viewResourceId;
		this.footerResourceId = footerResourceId;
		this.values = values;
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		// Example: 15 values with moreFlag set gives 16, and position 15 becomes the footer.
		int count = values.size();
		if (moreFlag) {
				count += 1;
			}
		return count;
	}

	public boolean isHiddenFlag() {
		return this.hiddenFlag;
	}

	public void showHiddenView() {
		hiddenFlag = false;
	}

	public void setMoreFlag(boolean moreFlag) {
		this.moreFlag = moreFlag;
	}
	public boolean isMoreFlag() {
		return moreFlag;
	}

	public ArrayList<T> getObjects() {
		return this.values;
	}

	public void updateFlag( boolean moreFlag ) {
		this.moreFlag = moreFlag;
	}

	public void setMoreButton(boolean isBtnMore) {
		this.isBtnMore =isBtnMore;

	}

	public void setUpButton(boolean isBtnUp) {
		this.isBtnUp=isBtnUp;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ((hiddenFlag || moreFlag) && position == getCount() -1 ){

			// reuse an existing footer view as is
			if(convertView != null && "footer".equals(convertView.getTag()) ) {
				return convertView;
			}

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate( footerResourceId, null);

			LogUtil.d("-------------------------------------------------3");
			// These fields are overwritten each time a footer is inflated, so they hold only the
			// most recent footer's buttons.
			rowBtnMore=(Button) convertView.findViewById(R.id.row_btn_more);
			rowBtnGotop=(Button) convertView.findViewById(R.id.row_btn_gotop);

			if(isBtnMore)
				rowBtnMore.setVisibility(View.VISIBLE);
			else
				rowBtnMore.setVisibility(View.GONE);

			if(isBtnUp)
				rowBtnGotop.setVisibility(View.VISIBLE);
			else
				rowBtnGotop.setVisibility(View.GONE);

			// The tag lets the checks above and below tell a footer from a data row when Android
			// hands back a recycled view.
			convertView.setTag("footer");

		} else	{

			// a footer view cannot be recycled as a data row
			if (convertView == null  || "footer".equals(convertView.getTag()) ) {

				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate( viewResourceId, null);

			}

			// Positions past the end of the list return the row layout without filling it.
			if (position < values.size()) {

				T object = values.get(position);

				// A null element leaves the row as inflated or recycled, without calling the
				// delegate.
				if (object != null) {
					delegate.doLayout(convertView, object);
				}
			}

		}
		return convertView;
	}


}
