/*
 * Launches other screens: an external browser for a URI string, and the comic or novel viewer for
 * a library item or a recommendation. Both showComicNovelViewer overloads copy the content, volume
 * and genre indices into a viewer message as strings and pick the comic file list or the novel
 * EPUB activity. They add the "freerecommend" flag and, when present, the review value from the
 * calling screen, then set that screen to reinitialize on resume. Every viewer path casts the
 * context to MyLibraryActivity, so another context type throws ClassCastException.
 */
package com.elrotec.android.zzangcomic.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrotec.android.zzangcomic.ComicViewFileListActivity;
import com.elrotec.android.zzangcomic.MyLibraryActivity;
import com.elrotec.android.zzangcomic.NovelEpubViewActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.message.RecommendData;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;

public class CommonUtil {

	/**
	 * The URI is parsed with URI_INTENT_SCHEME, so "intent:" URIs work as well as plain links.
	 * Clearing the component and selector and adding the BROWSABLE category keeps the URI from
	 * naming a specific activity. NEW_TASK is set because the context may not be an activity. Any
	 * parse error or missing handler is logged and swallowed, so the caller gets no signal.
	 */
	public static void callBrowser(Context context, String url){
		try{
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent( null );
			intent.setSelector( null );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	public static void showComicNovelViewer(Context context, MyLibraryData myLibraryData){
		// A type of 0 opens the comic viewer, and every other value opens the novel viewer.
		if(myLibraryData.getType() == 0) { // 0: 만화
			ZzangViewResMessage zzangViewResMessage = new ZzangViewResMessage();
			// Concatenating with "" turns the numeric indices into strings. In the novel branch
			// the same cidx value is passed through setNidx.
			zzangViewResMessage.setCidx("" +myLibraryData.getCidx());
			zzangViewResMessage.setVidx("" +myLibraryData.getVidx());
			zzangViewResMessage.setGidx("" +myLibraryData.getGidx());
			zzangViewResMessage.setTaster("N");
			Intent intent = new Intent(context, ComicViewFileListActivity.class);
			// With CLEAR_TOP plus SINGLE_TOP, an existing viewer instance in the task gets the new
			// intent and the activities above it are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("zzangViewResMessage", zzangViewResMessage);
			intent.putExtra("freerecommend", "N");
			// The INTENT_INSPECTYN extra is set only when the intro message exists and its review
			// is non-empty. Otherwise the key is absent, not empty.
			if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
				intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
			}
			context.startActivity(intent);
		}else{
			ZzangNovelViewResMessage zzangViewResMessage = new ZzangNovelViewResMessage();
			zzangViewResMessage.setNidx("" +myLibraryData.getCidx());
			zzangViewResMessage.setVidx("" +myLibraryData.getVidx());
			zzangViewResMessage.setGidx("" +myLibraryData.getGidx());
			zzangViewResMessage.setTaster("N");
			Intent intent = new Intent(context, NovelEpubViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("zzangViewResMessage", zzangViewResMessage);
			intent.putExtra("freerecommend", "N");
			if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
				intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
			}
			context.startActivity(intent);
		}
		((MyLibraryActivity)context).setOnResumeInitAction(true);
	}

	/**
	 * 만화/소설 뷰어 페이지 호출
	 *
	 * @param context			Context
	 * @param recommendData	RecommendData
	 */
	public static void showComicNovelViewer(Context context, RecommendData recommendData){
		// An empty member index selects taster "U" and copies the rental value. A logged-in user
		// gets taster "N" with no rental. Every branch here sends freerecommend "Y", while the
		// library overload sends "N".
		if(TextUtils.isEmpty(ZzangApp.getLocalUserInfo(context).getMidx())){
			// "COMIC" is matched ignoring case, and any other value goes to the novel viewer. A
			// null cont_gubun throws NullPointerException.
			if(recommendData.getCont_gubun().equalsIgnoreCase("COMIC")){
				ZzangViewResMessage zzangViewResMessage = new ZzangViewResMessage();
				zzangViewResMessage.setCidx("" + recommendData.getCont_idx());
				zzangViewResMessage.setVidx("" + recommendData.getVolume_idx());
				zzangViewResMessage.setGidx("" + recommendData.getGenre_idx());
				zzangViewResMessage.setTaster("U");
				zzangViewResMessage.setRental(recommendData.getRental());
				Intent intent = new Intent(context, ComicViewFileListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("zzangViewResMessage", zzangViewResMessage);
				intent.putExtra("freerecommend", "Y");
				if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
					intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
				}
				context.startActivity(intent);
			}else{
				ZzangNovelViewResMessage zzangViewResMessage = new ZzangNovelViewResMessage();
				zzangViewResMessage.setNidx("" +recommendData.getCont_idx());
				zzangViewResMessage.setVidx("" +recommendData.getVolume_idx());
				zzangViewResMessage.setGidx("" +recommendData.getGenre_idx());
				zzangViewResMessage.setTaster("U");
				zzangViewResMessage.setRental(recommendData.getRental());
				Intent intent = new Intent(context, NovelEpubViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("zzangViewResMessage", zzangViewResMessage);
				intent.putExtra("freerecommend", "Y");
				if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
					intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
				}
				context.startActivity(intent);
			}
		}else{
			if(recommendData.getCont_gubun().equalsIgnoreCase("COMIC")){
				ZzangViewResMessage zzangViewResMessage = new ZzangViewResMessage();
				zzangViewResMessage.setCidx("" +recommendData.getCont_idx());
				zzangViewResMessage.setVidx("" +recommendData.getVolume_idx());
				zzangViewResMessage.setGidx("" +recommendData.getGenre_idx());
				zzangViewResMessage.setTaster("N");
				Intent intent = new Intent(context, ComicViewFileListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("zzangViewResMessage", zzangViewResMessage);
				intent.putExtra("freerecommend", "Y");
				if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
					intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
				}
				context.startActivity(intent);
			}else{
				ZzangNovelViewResMessage zzangViewResMessage = new ZzangNovelViewResMessage();
				zzangViewResMessage.setNidx("" +recommendData.getCont_idx());
				zzangViewResMessage.setVidx("" +recommendData.getVolume_idx());
				zzangViewResMessage.setGidx("" +recommendData.getGenre_idx());
				zzangViewResMessage.setTaster("N");
				Intent intent = new Intent(context, NovelEpubViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("zzangViewResMessage", zzangViewResMessage);
				intent.putExtra("freerecommend", "Y");
				if(((MyLibraryActivity)context).getIntroResMessage() != null && !TextUtils.isEmpty(((MyLibraryActivity)context).getIntroResMessage().getReview())) {
					intent.putExtra("INTENT_INSPECTYN", ((MyLibraryActivity) context).getIntroResMessage().getReview());
				}
				context.startActivity(intent);
			}
		}
		((MyLibraryActivity)context).setOnResumeInitAction(true);
	}
}
