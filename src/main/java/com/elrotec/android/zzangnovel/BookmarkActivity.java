/*
 * Shows the saved bookmarks of one novel volume, chosen by the nidx and vidx intent extras, and
 * opens the viewer at the bookmark the user taps. onCreate binds the views, then calls
 * requestStoreItemsNew. That method reads the stored bookmark list through getBookMarkData, keeps
 * the entries whose novel and volume keys match, wraps each in a BookmarkItem and sorts them
 * newest first by nowTime. The sorted myArrayData list is both what BookmarkListAdapter draws and
 * what the click handler indexes by position. requestStoreItems and getBookMarkNowState do the
 * same work from a serialized file named after the two keys.
 */
package com.elrotec.android.zzangnovel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;
import com.elrotec.android.zzangnovel.object.data.BookMarkData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkActivity extends Activity {
    private static final String TAG = "BookmarkActivity";

    /**
     * Novel and volume keys from the launching intent; getStringExtra gives null when the extra is
     * missing.
     */
    private String nidx;
    private String vidx;

    private ListView bookmarkList;
    private TextView bookmarkClear;
    private BookmarkItem bookmarkItem;

    /**
     * Rows built from matching bookmarks before they are copied into myArrayData; arrayListClear
     * empties both before each load.
     */
    private ArrayList<BookmarkItem> storeItems;

    /**
     * Sorted rows, passed by reference to the adapter and read by position in the click handler,
     * so a tapped row's position maps straight to its bookmark.
     */
    private List<BookmarkItem> myArrayData;

    private BookmarkListAdapter storeListAdapter;

    private ZzangNovelViewResMessage zzangViewResMessage = null;

    /**
     * Static, so every instance shares one list; onCreate replaces it, and getBookMarkNowState
     * refills it from the file.
     */
    private static ArrayList<BookMarkData> tmpBookmark;

    /**
     * Scrolls the bookmark list back to its first row.
     */
    View.OnClickListener clickGoListTopButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bookmarkList.setSelection(0);
        }
    };

    private View.OnClickListener prevPageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Compares the nowTime strings with the default locale's Collator. It is used reversed, so
     * with the fixed-width yyyy-MM-dd HH:mm:ss text the adapter parses, later times sort first.
     */
    private static Comparator<BookmarkItem> myComparator = new Comparator<BookmarkItem>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(BookmarkItem one, BookmarkItem two) {

            return collator.compare(one.nowTime, two.nowTime);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_page);

        nidx = getIntent().getStringExtra("nidx");
        vidx = getIntent().getStringExtra("vidx");

        TextView prevButton = (TextView) findViewById(R.id.text_btn_prev);

        bookmarkList = (ListView) findViewById(R.id.bookmark_list);
        bookmarkClear = (TextView) findViewById(R.id.txt_bookmark_clear);

        bookmarkList.setTextFilterEnabled(true);

        storeItems = new ArrayList<BookmarkItem>();

        myArrayData = new ArrayList<BookmarkItem>();

        tmpBookmark = new ArrayList<>();

        prevButton.setOnClickListener(prevPageButtonOnClickListener);

        // Needs nidx, vidx and the views above to be set first.
        requestStoreItemsNew();

        bottomNavigationSetting();
    }

    private void bottomNavigationSetting(){
        // white navigation bar
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        // dark icons on the light navigation and status bars
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // ORs the light-bar flags into the current visibility so flags already set stay on;
            // the light navigation bar flag exists only from API 26.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * File-based variant: refills tmpBookmark from the serialized file, then builds, sorts and
     * shows every entry in it without a volume check, with the same click handling as
     * requestStoreItemsNew.
     */
    private void requestStoreItems() {

        getBookMarkNowState();

        arrayListClear();

        int cnt = tmpBookmark.size();

        if (cnt > 0) {
            bookmarkClear.setVisibility(View.GONE);

            for(int i = 0; i < cnt; i++) {
                bookmarkItem = new BookmarkItem(
                        tmpBookmark.get(i).getNowTime(),
                        0,
                        tmpBookmark.get(i).getNovelIdx(),
                        tmpBookmark.get(i).getNovelVidx(),
                        tmpBookmark.get(i).getNovelTaster(),
                        tmpBookmark.get(i).getPageFirstText(),
                        tmpBookmark.get(i).getPageNum(),
                        tmpBookmark.get(i).getNovelTextSize(),
                        tmpBookmark.get(i).getLoginResMessage()
                );

                storeItems.add(bookmarkItem);
            }

            myArrayData.addAll(storeItems);

            Collections.sort(myArrayData, Collections.reverseOrder(myComparator));

            storeListAdapter = new BookmarkListAdapter(BookmarkActivity.this, (List<BookmarkItem>) myArrayData);
            bookmarkList.setAdapter(storeListAdapter);
            storeListAdapter.notifyDataSetChanged();

            bookmarkList.setFocusable(false);

            zzangViewResMessage = new ZzangNovelViewResMessage();

            bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    zzangViewResMessage.setNidx(myArrayData.get(position).nidx);
                    zzangViewResMessage.setVidx(myArrayData.get(position).vidx);
                    zzangViewResMessage.setTaster(myArrayData.get(position).tasterYn);

                    Intent intent = new Intent(BookmarkActivity.this, NovelEpubViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 중복 액티비티 실행방지 플래그
                    intent.putExtra("zzangViewResMessage", zzangViewResMessage);
                    intent.putExtra("bookmarkPageNum", myArrayData.get(position).pageNum);
                    intent.putExtra("bookmarkTextSize", myArrayData.get(position).textSize);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else {
            // With no bookmarks, show the bookmarkClear text and still attach an adapter over the
            // empty list, so the list shows no rows.
            bookmarkClear.setVisibility(View.VISIBLE);

            storeListAdapter = new BookmarkListAdapter(BookmarkActivity.this, (List<BookmarkItem>) myArrayData);
            bookmarkList.setAdapter(storeListAdapter);
            storeListAdapter.notifyDataSetChanged();
        }
    }

    private void requestStoreItemsNew() {
        // Already limited to this novel and volume by getBookMarkData; an empty result takes the
        // else branch.
        ArrayList<BookMarkData> bookMarkList = getBookMarkData(nidx, vidx);

        arrayListClear();

        int cnt = bookMarkList.size();

        if (cnt > 0) {
            for(int i = 0; i < cnt; i++) {

                // vidx 가 다르면 등록되지 않음
                if(!bookMarkList.get(i).getNovelVidx().equalsIgnoreCase(vidx)) {
                    continue;
                }

                bookmarkItem = new BookmarkItem(
                        bookMarkList.get(i).getNowTime(),
                        0,
                        bookMarkList.get(i).getNovelIdx(),
                        bookMarkList.get(i).getNovelVidx(),
                        bookMarkList.get(i).getNovelTaster(),
                        bookMarkList.get(i).getPageFirstText(),
                        bookMarkList.get(i).getPageNum(),
                        bookMarkList.get(i).getNovelTextSize(),
                        bookMarkList.get(i).getLoginResMessage()
                );

                storeItems.add(bookmarkItem);
            }

            // Every entry can still be skipped by the volume check, so the bookmarkClear text
            // depends on the rows actually built rather than on cnt.
            if (storeItems.size() > 0) {
                bookmarkClear.setVisibility(View.GONE);

                myArrayData.addAll(storeItems);
            } else {
                bookmarkClear.setVisibility(View.VISIBLE);
            }

            Collections.sort(myArrayData, Collections.reverseOrder(myComparator));

            storeListAdapter = new BookmarkListAdapter(BookmarkActivity.this, (List<BookmarkItem>) myArrayData);
            bookmarkList.setAdapter(storeListAdapter);
            storeListAdapter.notifyDataSetChanged();

            bookmarkList.setFocusable(false);

            zzangViewResMessage = new ZzangNovelViewResMessage();

            // The message carries the novel, volume and taster flag, and the extras carry the
            // saved page number and text size. This screen then finishes, so Back from the viewer
            // does not return here.
            bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    LogUtil.d("myArrayData.get(position).pageNum = " + myArrayData.get(position).pageNum);
                    zzangViewResMessage.setNidx(myArrayData.get(position).nidx);
                    zzangViewResMessage.setVidx(myArrayData.get(position).vidx);
                    zzangViewResMessage.setTaster(myArrayData.get(position).tasterYn);

                    Intent intent = new Intent(BookmarkActivity.this, NovelEpubViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 중복 액티비티 실행방지 플래그
                    intent.putExtra("zzangViewResMessage", zzangViewResMessage);
                    intent.putExtra("bookmarkPageNum", myArrayData.get(position).pageNum);
                    intent.putExtra("bookmarkTextSize", myArrayData.get(position).textSize);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else {
            bookmarkClear.setVisibility(View.VISIBLE);

            storeListAdapter = new BookmarkListAdapter(BookmarkActivity.this, (List<BookmarkItem>) myArrayData);
            bookmarkList.setAdapter(storeListAdapter);
            storeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both row lists in place, keeping the same list objects that the adapter and click
     * handler read.
     */
    private void arrayListClear() {
        if (storeItems != null) {
            storeItems.clear();
        }

        if (myArrayData != null) {
            myArrayData.clear();
        }
    }

    /**
     * Reads this volume's bookmarks from nidx-vidx.ser in the app files directory, where a whole
     * ArrayList was written with Java serialization. Any failure, such as a missing file or a
     * class mismatch, is only logged and leaves tmpBookmark empty, so the caller shows no rows.
     */
    public void getBookMarkNowState() {
        if (tmpBookmark != null) {
            tmpBookmark.clear();
        }

        String rootPath = getFilesDir().getAbsolutePath();
        File file = new File(rootPath + "/" + nidx + "-" + vidx + ".ser");
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);

            tmpBookmark = (ArrayList) ois.readObject();

            ois.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Scans the list stored under the shared-preferences key and keeps entries whose novel key
     * matches nidx ignoring case and whose volume key equals vidx exactly. It returns an empty
     * list rather than null. Each element is cast to BookMarkData, so any other stored type throws
     * ClassCastException.
     */
    private ArrayList<BookMarkData> getBookMarkData(String nidx, String vidx) {
        ArrayList<BookMarkData> result = new ArrayList<>();

        ArrayList<Object> bookmarkArrayPrefer = StringUtils.getArrayListPreferences(this, "SharedPreferences_key_Novel_BookMark");

        int cnt = bookmarkArrayPrefer == null ? 0 : bookmarkArrayPrefer.size();

        if(bookmarkArrayPrefer != null && cnt > 0) {
            for(int i = 0; i < cnt; i++) {
                BookMarkData markData = (BookMarkData) bookmarkArrayPrefer.get(i);

                if(markData
                        .getNovelIdx()
                        .equalsIgnoreCase(nidx)
                        &&
                        markData
                                .getNovelVidx()
                                .equals(vidx)) {
                    result.add(markData);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; the call and camera keys are consumed and do nothing here; any
        // other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
