/*
 * Shows an EPUB table of contents from the NavPoint list passed in the intent and returns the
 * picked entry's content path. Before super.onCreate, initDefaultData finds the current chapter as
 * the first NavPoint whose content occurs in the current chapter URI. initDefaultView gives that
 * index to the adapter and scrolls the list to it. A row tap finishes with RESULT_OK and
 * MOVE_CHAPTER; the back button finishes with result code 0.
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
import com.elrotec.android.zzangcomic.adapter.EpubViewerIndexAdapter;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.epub.parser.NavPoint;

import java.util.ArrayList;

public class EpubViewerIndexActivity extends AppCompatActivity
{
	public static final String TAG = "EpubViewerIndexActivity";
	
	public static final String INTENT_KEY_ARRAY_NAVIPOINT = "ARRAY_NAVIPOINT";
	public static final String INTENT_KEY_STR_CURRENT_CHAPTER_URI = "CURRENT_CHAPTER_URI";
	
	private ArrayList<NavPoint> mNavPoints = null;
	/**
	 * -1 when no entry matches or the list is missing; the list is then not scrolled.
	 */
	private int currentChapterIndex = 0;
	
	private View.OnClickListener mListenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{				
			case R.id.epub_viewer_index_btn_prev :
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
            LogUtil.d("mListenerItemClick::mNavPoints.get(arg2).getContent() = " + mNavPoints.get(arg2).getContent());
            
            Intent intent = getIntent();
            Bundle extras = new Bundle();
			// Only the content path is returned, not the row index.
			extras.putString("MOVE_CHAPTER", mNavPoints.get(arg2).getContent());
        	intent.putExtras(extras);
        	setResult(RESULT_OK, intent);
			finish();
		}

	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogUtil.d("onCreate::START");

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
	protected void onDestroy()
	{
		LogUtil.d("onDestroy::START");

		super.onDestroy();
		
	}
    
	private void initDefaultData()
	{	
		Intent intent = getIntent();
		
		if (intent != null)
		{
			// Null when the extra is missing, leaving currentChapterIndex at -1.
			mNavPoints = intent.getParcelableArrayListExtra(INTENT_KEY_ARRAY_NAVIPOINT);
			 String currentUri = intent.getStringExtra(INTENT_KEY_STR_CURRENT_CHAPTER_URI);
			 
			currentChapterIndex = -1;
		    if(mNavPoints != null)
		    {
				 int cnt = mNavPoints.size();
				 for(int i = 0; i<cnt ; i++)
				 {
				     // Substring test: for a current URI "OEBPS/ch2.xhtml#p3" an entry "ch2.xhtml"
				     // matches, and the first match wins, so an earlier entry whose content also
				     // occurs in the URI takes precedence.
				     if(currentUri.contains( mNavPoints.get(i).getContent()))
				     {
						 currentChapterIndex = i;
				    	 break;
				     }
				 }
	        }
		}
	}
    
    private void initDefaultView()
	{
		TextView title = (TextView) this.findViewById(R.id.epub_viewer_index_title);
		title.setText("목차");
		
		View btn_prev = this.findViewById(R.id.epub_viewer_index_btn_prev);
		btn_prev.setOnClickListener(mListenerClick);

		ListView list = (ListView) this.findViewById(R.id.epub_viewer_index_list);

		EpubViewerIndexAdapter adapter = new EpubViewerIndexAdapter(this, mNavPoints,currentChapterIndex);
		list.setAdapter(adapter);
		list.setOnItemClickListener(mListenerItemClick);
		// Scrolls so the current chapter is the selected row.
		if(currentChapterIndex>=0) list.setSelection(currentChapterIndex);
	}  
        
}
