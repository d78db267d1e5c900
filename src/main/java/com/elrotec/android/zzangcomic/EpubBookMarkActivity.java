/*
 * Shows the bookmarks saved for one EPUB file and hands the chosen position back. Before the views
 * are built, every stored bookmark is loaded from a shared-preferences list and only those whose
 * file name matches the intent's EPUB_FILENAME are kept. The list view then shows them, or a
 * placeholder text when none match. A row tap finishes with RESULT_OK plus the bookmark's chapter
 * URI and scroll offset; the back button finishes with result code 0.
 */
package com.elrotec.android.zzangcomic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.adapter.EpubBookMarkAdapter;
import com.elrotec.android.zzangcomic.object.data.EpubBookMarkData;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.util.ArrayList;

public class EpubBookMarkActivity extends AppCompatActivity {
	public static final String TAG = "EpubBookMarkActivity";

	/**
	 * readDBBookMark replaces this list before the adapter is created, so the adapter holds the
	 * filtered list.
	 */
	private ArrayList<EpubBookMarkData> mBookMark = new ArrayList<EpubBookMarkData>();
	private String mFileName = null;

	public static final String INTENT_KEY_STR_EPUB_FILENAME = "EPUB_FILENAME";

	private View.OnClickListener mListenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.epub_viewer_index_btn_prev:
					// 0 is the value of RESULT_CANCELED.
					setResult(0);
					finish();
					break;
			}
		}

	};

	private AdapterView.OnItemClickListener mListenerItemClick = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unused")
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			LogUtil.d("mListenerItemClick::mBookMark.get(arg2).get_ResourceUri() = " + mBookMark.get(arg2).get_ResourceUri());

			// The launching intent is reused, so the result also carries its original extras such
			// as EPUB_FILENAME.
			Intent intent = getIntent();
			Bundle extras = new Bundle();
			extras.putString("MOVE_CHAPTER", mBookMark.get(arg2).get_ResourceUri());
			extras.putFloat("CHAPTER_SCROLL_Y", mBookMark.get(arg2).get_ScrollY());
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogUtil.d("onCreate::START");

		// Runs before super.onCreate; it only reads the intent and preferences, which need no
		// views.
		initDefaultData();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_epub_viewer_index);

		initDefaultView();
		bottomNavigationSetting();
	}

	private void bottomNavigationSetting() {
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
					decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void initDefaultData()
	{
		Intent intent = getIntent();

		if (intent != null)
		{
			// Null when the extra is missing; no bookmark then matches, since
			// equalsIgnoreCase(null) is false.
			mFileName = intent.getStringExtra(INTENT_KEY_STR_EPUB_FILENAME);

			LogUtil.d("initDefaultData::mFileName = " + mFileName);
		}
		
		readDBBookMark();
           
    }

	private void initDefaultView()
	{
		TextView title = (TextView) this.findViewById(R.id.epub_viewer_index_title);
		title.setText("책갈피목록");

		View btn_prev = this.findViewById(R.id.epub_viewer_index_btn_prev);
		btn_prev.setOnClickListener(mListenerClick);

		ListView list = (ListView) this.findViewById(R.id.epub_viewer_index_list);

		EpubBookMarkAdapter adapter = new EpubBookMarkAdapter(this, mBookMark);
		list.setAdapter(adapter);
		list.setOnItemClickListener(mListenerItemClick);
		adapter.notifyDataSetChanged();
		// The placeholder text and the list are shown in turn, never both.
		if(mBookMark.size() > 0) {
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.txt_bookmark_clear).setVisibility(View.GONE);
		} else {
			list.setVisibility(View.GONE);
			findViewById(R.id.txt_bookmark_clear).setVisibility(View.VISIBLE);
		}
	}

	private void readDBBookMark() {
		mBookMark = getBookMarkData(mFileName);
	}

	private ArrayList<EpubBookMarkData> getBookMarkData(String fileName) {
		ArrayList<EpubBookMarkData> bookData = new ArrayList<>();
		// One list holds bookmarks for all EPUB files; each element is cast to EpubBookMarkData.
		ArrayList<Object> bookMarkData = StringUtils.getArrayListPreferences(this, "SharedPreferences_key_Novel_Epub_BookMark");

		if (bookMarkData != null && bookMarkData.size() > 0) {
			for (int i = 0; i < bookMarkData.size(); i++) {
				EpubBookMarkData bookMarkDataClickRow = (EpubBookMarkData) bookMarkData.get(i);
				// Case-insensitive, so "Book.epub" and "book.epub" share bookmarks.
				if (bookMarkDataClickRow.get_FileName().equalsIgnoreCase(fileName)) {
					bookData.add(bookMarkDataClickRow);
				}
			}
		}
		return bookData;
	}
}
