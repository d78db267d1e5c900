/*
 * Lists the saved bookmarks for one comic volume and returns the chosen one. The comic index and
 * volume number come from the intent. Below API 33 storage permissions are requested first and
 * loading waits for the grant; otherwise loading starts at once. startAction opens
 * BookMarkDBClass, counts rows to choose the empty message or the list, fills the adapter and
 * wires clicks. A row click returns its cut; a denial returns INTENT_GO_MAIN true. bookMarkDB
 * stays open until a row click, the back label or the back key closes it.
 */
package com.elrotec.android.zzangcomic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.zzangcomic.adapter.BookMarkListAdapter;
import com.elrotec.android.zzangcomic.object.data.BookMarkDBClass;
import com.elrotec.android.zzangcomic.object.data.BookMarkData;
import com.elrotec.android.zzangcomic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BookMarkViewActivity extends AppCompatActivity {
	public static final String TAG = BookMarkViewActivity.class.getSimpleName();
	/**
	 * Both default to 0 when the caller omits the extras.
	 */
	private int comicIndex = 0;
	private int volumeNumber = 0;
	/**
	 * Backing list handed to the adapter; startAction refills it in place rather than replacing
	 * it.
	 */
	private ArrayList<BookMarkData> bookMarkData = null;
	private ArrayList<BookMarkData> bookMarkQueryData = null;
	private ListView bookMarkListView = null;
	private TextView noBookMarkTextView = null;
	private BookMarkListAdapter bookMarkAdapter = null;
	private BookMarkData bookMarkDataClickRow = null;
	private BookMarkDBClass bookMarkDB = null;
	/**
	 * A field so that the finally block in getBookMarkData can close it.
	 */
	private Cursor tempCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_bookmark_view);

			Intent intent = getIntent();
			comicIndex = intent.getIntExtra("comic_idx", 0);
			volumeNumber = intent.getIntExtra("volume_num", 0);

			bookMarkData = new ArrayList<BookMarkData>();
			bookMarkQueryData = new ArrayList<BookMarkData>();

			((TextView) findViewById(R.id.bookmark_back_textview)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeBookMarkData();
					finish();
				}
			});

			noBookMarkTextView = (TextView) findViewById(R.id.bookmark_no_have_bookmark_list);
			bookMarkListView = (ListView)findViewById(R.id.bookmark_listview);

			// From API 33 on no storage permission is requested.
			if(Build.VERSION.SDK_INT < 33) {
				TedPermission.Builder builder = null;
				builder = TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setDeniedTitle(R.string.app_name)
						.setDeniedCloseButtonText(R.string.label_permission_cancel)
						.setGotoSettingButtonText(R.string.label_permission_confirm)
						.setDeniedMessage(R.string.string_permissions_storage_text)
						.setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// The outcome arrives through permissionlistener, which either loads the list or
				// finishes.
				builder.check();
			}
			else{
				startAction();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
		// Outside the try, so the bar colours are set even when setup fails.
		bottomNavigationSetting();
	}

	private void bottomNavigationSetting() {
		// White navigation bar; the light flags are OR-ed into the existing bits so system icons
		// draw dark and earlier flags are kept.
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
					decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			startAction();
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			try {
				// The launching intent is reused as result data, so its original extras come back
				// with the flag.
				Intent intent = getIntent();

				intent.putExtra("INTENT_GO_MAIN", true);
				setResult(RESULT_OK, intent);

				finish();
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}
	};

	private void startAction(){
		try {
			// Also opens the database into bookMarkDB; getBookMarkData below depends on that
			// handle and returns an empty list without it.
			int iRet = openBookMarkData(comicIndex, volumeNumber);

			// Zero also covers an open or query failure, since openBookMarkData maps exceptions to
			// 0.
			if (iRet == 0){
				showNoHaveBookMarkList();
			}
			else{
				showBookMarkList();
			}

			// The rows come from fetchCountBookMark, a separate query from the count used for
			// visibility above.
			bookMarkQueryData = getBookMarkData(comicIndex, volumeNumber);
			bookMarkData.clear();
			bookMarkData.addAll(bookMarkQueryData);

			bookMarkAdapter = new BookMarkListAdapter(BookMarkViewActivity.this, R.layout.row_bookmark_list, bookMarkData);
			bookMarkListView.setAdapter(bookMarkAdapter);

			bookMarkAdapter.notifyDataSetChanged();
			bookMarkListView.setDivider(null);
			bookMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					bookMarkDataClickRow = bookMarkAdapter.getItem(position);

					// The launching intent is reused, so the result carries its original extras
					// plus the cut.
					Intent intent = getIntent();

					intent.putExtra("cut", bookMarkDataClickRow.getBookMarkCut());
					setResult(RESULT_OK, intent);

					closeBookMarkData();
					finish();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true consumes every key; back closes the database and finishes without setting
		// a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(bookMarkDB != null) {
				bookMarkDB.close();
			}

			finish();
		}

		return true;
	}

	private int openBookMarkData(int inComicIndex, int inVolumeNumber) {
		int iRet = 0;

		bookMarkDB = new BookMarkDBClass(this);


		try{
			bookMarkDB.open();

			Cursor cur = bookMarkDB.fetchAllBookMark(inComicIndex, inVolumeNumber);
			// This cursor serves only for its row count.
			iRet = cur.getCount();
			cur.close();
		}
		catch(Exception e){
			// Any failure, including open() throwing, reports no bookmarks, while bookMarkDB stays
			// assigned.
			iRet = 0;
		}

		return iRet;
	}

	private ArrayList<BookMarkData> getBookMarkData(int inComicIndex, int inVolumeNumber) {
		ArrayList<BookMarkData> markData = new ArrayList<BookMarkData>();

		try{
			// Null when openBookMarkData has not run, giving an empty list.
			if (bookMarkDB != null) {
				tempCursor = bookMarkDB.fetchCountBookMark(inComicIndex, inVolumeNumber);

				if(tempCursor != null){
					tempCursor.moveToFirst();

					while (tempCursor.isAfterLast() == false) {
						// Columns are read by position, four ints then a string, so the query's
						// column order must follow the BookMarkData constructor order.
						markData.add(new BookMarkData(tempCursor.getInt(0), tempCursor.getInt(1), tempCursor.getInt(2), tempCursor.getInt(3), tempCursor.getString(4)));
						tempCursor.moveToNext();
					}
				}

			}
		}
		finally{
			if(tempCursor != null){
				tempCursor.close();
			}
		}
		return markData;
	}

	private void closeBookMarkData() {
		try {
			// Any exception, such as a null bookMarkDB after an earlier close, is ignored, so
			// repeated calls do nothing more.
			bookMarkDB.close();
			bookMarkDB = null;
		} catch (Exception e) {
			;
		}
	}

	private void showNoHaveBookMarkList() {
		noBookMarkTextView.setVisibility(View.VISIBLE);
		bookMarkListView.setVisibility(View.GONE);
	}

	private void showBookMarkList() {
		noBookMarkTextView.setVisibility(View.GONE);
		bookMarkListView.setVisibility(View.VISIBLE);
	}
}
