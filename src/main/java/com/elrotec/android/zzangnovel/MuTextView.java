/*
 * Splits a long text into screen-sized pages on a background thread and, after a text-size change,
 * can find the page that holds a search word. setTextContents, or a layout pass once
 * isInitTextPaing is false, starts initTextPaging. That run measures lines with the view's paint
 * against the content size from onLayout and fills textPages. When it ends, a message goes to
 * initTextPagingHandler, after setTextSizeTransPage first picks the matching page if a search word
 * was set. setTextSizeTransColor then highlights the word and clears the pending search.
 */
package com.elrotec.android.zzangnovel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.util.ArrayList;

public class MuTextView extends AppCompatTextView {
	
	private static final String TAG = "[MuTextView]";
	/**
	 * Starts true, so layout triggers paging only after setInitTextPaing(false); onLayout sets it
	 * back to true after one run.
	 */
	private boolean isInitTextPaing = true;
	
	public static final String DEFAULT_ENCODING = "utf-8";
	private int widthLimit;
	private int heightLimit;
	private Thread pagingThread;
	private NovelEpubViewActivity viewactivity;
	private String textSizeTransSearchWord = "";
	/**
	 * Page chosen by setTextSizeTransPage; nowPageIndex is the page its search window centres on.
	 * setTextSizeTransColor resets both to 0.
	 */
	private int movePageIndex = 0;
	private int nowPageIndex = 0;

	private boolean isSearch = false;

	private StringBuilder textContents = new StringBuilder();
	public ArrayList<String> textPages = new ArrayList<String>();
	
	public MuTextView(Context context) {
		super(context);
	}

	public MuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MuTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		// Content area inside the compound paddings; this is the width and height each page is
		// measured against.
		setWidthLimit(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
		setHeightLimit(bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());

		if(!isInitTextPaing) {
			initTextPaging(getWidthLimit(), getHeightLimit());
			isInitTextPaing = true;
		}

		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setTextSizeTransColor() {
		if(isSearch) {
			// Passes the current text and search word to StringUtils.onChangeTextColor with a
			// green colour, and keeps the old text when that returns null.
			SpannableStringBuilder spannableString = StringUtils.onChangeTextColor(getText().toString(), getTextSizeTransSearchWord(), Color.parseColor("#318A08"));
			if(spannableString != null) {
				setText(spannableString);
			}

			isSearch = false;
		}

		if(textSizeTransSearchWord.length()>0){
			// Needs setViewactivity to have been called. Resetting the word and both indices
			// afterwards stops the next paging run from searching again.
			getViewactivity().deleteBookInherit();

			nowPageIndex = 0;
			movePageIndex = 0;
			textSizeTransSearchWord= "";
		}
	}

	public int getWidthLimit() {
		return widthLimit;
	}

	public void setWidthLimit(int widthLimit) {
		this.widthLimit = widthLimit;
	}

	public int getHeightLimit() {
		return heightLimit;
	}

	public void setHeightLimit(int heightLimit) {
		this.heightLimit = heightLimit;
	}

	public boolean isInitTextPaing() {
		return isInitTextPaing;
	}

	public void setInitTextPaing(boolean isInitTextPaing) {
		this.isInitTextPaing = isInitTextPaing;
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the view; the paging thread posts here when it finishes.
	 */
	Handler initTextPagingHandler = new Handler() {
		public void handleMessage(Message msg) {

			if(textPages.size() > 0) {
				getViewactivity();
			}
		}
	};
	
	private void initTextPaging(final int widthLimit, final int heightLimit) {

    	// The list is cleared and refilled by the paging thread once any previous run has ended, so
    	// readers see it grow until paging finishes.
    	final Thread previousThread = pagingThread;
        	
    	// Joining the previous thread first means two runs never fill textPages at once; an
    	// interrupt while waiting abandons this run.
    	pagingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	try {
		    		if (previousThread != null) {
		    			previousThread.join();
		    		}
		    	} catch (InterruptedException e) {
		    		return;
		    	}
		    	textPages.clear();
		    	TextPaint tp = getPaint();
		    	int lineHeight = getLineHeight();
		    	// Whole lines per page: a 1000 px height with 48 px lines gives 20. If this is 0,
		    	// the line count never matches and all the text goes to one page.
		    	int maxLine = heightLimit / lineHeight;
		    	String text = textContents.toString();
		    	String temp;
		    	StringBuffer buffer = new StringBuffer();
		    	String[] paragraphs = text.split("\\n");
		    	int startIndex;
		    	int endIndex;
		    	int line = 1;
		    	int paragraphLength;
		    	
		    	for (String paragraph : paragraphs) {
					startIndex = 0;
					// An empty paragraph gives endIndex 0, so it adds one blank line and the loop
					// ends at once.
					do {
						paragraphLength = paragraph.length();
						// breakText measures forward and returns how many characters from
						// startIndex fit in widthLimit, so each pass takes one screen line.
						endIndex = startIndex
								+ tp.breakText(paragraph.substring(startIndex, paragraphLength), true, widthLimit, null);

						temp = paragraph.substring(startIndex, endIndex);
						buffer.append(temp);
						buffer.append("\n");

						if (isMaxLineCountPerPage(maxLine, line)) {
							textPages.add(buffer.toString());
							buffer.delete(0, buffer.length());
							line = 1;
						} else {
							line++;
						}

						startIndex = endIndex;
					} while(endIndex < paragraph.length());
				}

				// The remainder becomes the last page, and it is added even when empty, for
				// example when the final line has just completed a page.
				textPages.add(buffer.toString());
				buffer.delete(0, buffer.length());

				if(textSizeTransSearchWord.length()>0){
					setTextSizeTransPage();
				}else{
					Message m = initTextPagingHandler.obtainMessage();
					initTextPagingHandler.sendMessage(m);
				}
			}
		});
    	
    	pagingThread.start();
	}

	public NovelEpubViewActivity getViewactivity() {
		return viewactivity;
	}

	public void setViewactivity(NovelEpubViewActivity viewactivity) {
		this.viewactivity = viewactivity;
	}

	public String getTextSizeTransSearchWord() {
		return textSizeTransSearchWord;
	}

	public void setTextSizeTransSearchWord(String textSizeTransSearchWord, int nowPageIndex) {
		this.textSizeTransSearchWord = textSizeTransSearchWord;
		this.nowPageIndex = nowPageIndex;
	}

	/**
	 * Runs on the paging thread. It searches a window of pages around nowPageIndex: index 100 with
	 * 400 pages gives pages 0 to 250. It first looks for one page whose text, with line breaks
	 * removed, contains the word.
	 */
	private void setTextSizeTransPage() {

		int searchPageIndexStart = 0;
		int searchPageIndexEnd = 0;

		if(nowPageIndex-150<0){
			searchPageIndexStart = 0;
		}else{
			searchPageIndexStart = nowPageIndex - 150;
		}
		if(nowPageIndex+150>textPages.size()){
			searchPageIndexEnd = textPages.size();
		}else{
			searchPageIndexEnd = nowPageIndex + 150;
		}

		// 0 means the word was not found on a single page
		int foundPageIndex = 0;

		for(int page = searchPageIndexStart; page<=searchPageIndexEnd && page<textPages.size(); page++){
			if(textPages.get(page).toString().replace("\n","").contains(textSizeTransSearchWord)){
				isSearch = true;
				foundPageIndex = page;
				break;
			}
		}

		// the word may be split across two consecutive pages
		if(foundPageIndex==0){
			// Fallback joins each page with the next. The start < end-1 check keeps start+1 inside
			// the list, so with end 250 the last pair tried is pages 248 and 249.
			for(;searchPageIndexStart<=searchPageIndexEnd;searchPageIndexStart++){
				if(searchPageIndexStart<searchPageIndexEnd-1){
					if((textPages.get(searchPageIndexStart).toString().replace("\n","")+textPages.get(searchPageIndexStart+1).toString().replace("\n","")).contains(textSizeTransSearchWord)){
						isSearch = true;
						foundPageIndex = searchPageIndexStart;
						break;
					}
				}
			}
		}

		movePageIndex = foundPageIndex;

		if(foundPageIndex==0) {
			isSearch = false;
		}

		Message m = initTextPagingHandler.obtainMessage();
		initTextPagingHandler.sendMessage(m);
	}

	public String getTextContents() {
		return textContents.toString();
	}

	public void setTextContents(StringBuilder textContents) {
		this.textContents = textContents;
		initTextPaging(getWidthLimit(), getHeightLimit());
	}

	private boolean isMaxLineCountPerPage(int maxLine, int line) {
		return line == maxLine;
	}
}
