/*
 * Home-screen widget provider that shows the decrypted text of one library novel as a list. On
 * each update it looks up a fixed novel and volume index in the library database and builds the
 * stored file's path from the result. It then reads and decrypts that file line by line into a
 * static list, and hands the list to NovelRemoteViewsService through the intent bound as the
 * list's remote adapter. onReceive turns an update broadcast into onUpdate for every placed
 * instance of this provider.
 */
package com.elrotec.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Environment;
import android.widget.RemoteViews;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.security.StringEncrypter;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.data.NovelInfoReqData;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class NovelAppWidget extends AppWidgetProvider {	
	/**
	 * Extra key under which the line list is put on the service intent.
	 */
	public static final String INTENT_NOVELDATA     = "INTENT_NOVELDATA";

	/**
	 * Shared by all updates. Null until a file first opens; if a later open fails the previous
	 * list remains, and if decryption fails it is left empty.
	 */
	private static ArrayList<String> novelTextLists = null;
	private static final String TAG = NovelAppWidget.class.getSimpleName()+" ";


	/**
	 * Runs synchronously for one widget id; each early return leaves that widget's current views
	 * unchanged.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {
		LogUtil.d(TAG+"updateAppWidget() ");
		NovelResMessage novelResMessage = null;

		try {
			NovelInfoReqData novelInfoReqData = new NovelInfoReqData();
			// The indexes are fixed, so every widget instance shows the same volume.
			novelInfoReqData.setNidx("26372");
			novelInfoReqData.setVidx("37695");
			// Without the library entry, or when the SQLException is swallowed, novelResMessage
			// stays null and the widget is left as it is.
			novelResMessage = MyLibraryExternalDBClass.getInstance(context, ZzangApp.isInternalStorageMode()).sMyLibrary(novelInfoReqData, 1);
		} catch (SQLException e) {
		}
		if (novelResMessage == null) return;


		// Path is the files folder in internal storage mode (external storage otherwise), the app
		// folder, the novel index folder, then fileName.fileFormat.
		String storage = ZzangApp.isInternalStorageMode() ? context.getFilesDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getPath();
		// For example, storage root D, folder F, novel index N, file name A and format X give
		// D/F/N/A.X.
		String strFilePath = storage + File.separator + ZzangApp.getFileFolder(context) + File.separator +
				novelResMessage.getNovelIdx() + File.separator +
				novelResMessage.getFileName() + "." + novelResMessage.getFileFormat();

		getLocalText(context,strFilePath);
		// Null only when no file has ever opened; an empty list still passes and gives an empty
		// widget list.
		if (novelTextLists == null) return;

		LogUtil.d(TAG+"novelTextLists =  "+novelTextLists.toString());

		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.novel_app_widget);

		Intent intent = new Intent(context, NovelRemoteViewsService.class);

		// ArrayList is Serializable, so the whole text travels in this extra.
		intent.putExtra(INTENT_NOVELDATA,novelTextLists );

		// The ListView gets its rows from the service named in the intent.
		views.setRemoteAdapter(R.id.listview_novel,intent );

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Enter relevant functionality for when the first widget is created

	}

	@Override
	public void onDisabled(Context context) {
		// Enter relevant functionality for when the last widget is disabled
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		final String action = intent.getAction();

		// super.onReceive already dispatches update broadcasts to onUpdate, so an update runs
		// onUpdate twice: once for the ids in the broadcast, once for the ids gathered here.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			// Gathers the ids of every placed instance of this provider, not only those in the
			// broadcast.
			ComponentName thisAppWidget = new ComponentName(	context.getPackageName(), NovelAppWidget.class.getName());

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)){

		}
	}

	/**
	 * Reads the file in the platform default charset and decrypts each line on its own with the
	 * key and IV string resources. It stores the resulting lines in novelTextLists.
	 */
	private static void getLocalText(Context context, String strFilePath)  {
		BufferedReader bufReader = null;
		File f = null;

		String line = "";
		try {
			f = new File(strFilePath);
			FileInputStream inputstream = new FileInputStream(f);

			InputStreamReader inputReader = new InputStreamReader(inputstream);
			bufReader = new BufferedReader(inputReader);

			String key = context.getString(R.string.security_key);
			String iv = context.getString(R.string.security_iv);

			StringEncrypter encrypter = new StringEncrypter(key, iv);

			// Assigned after the file opens but before decryption, so a decryption failure leaves
			// an empty list, not the previous one.
			novelTextLists = new ArrayList<String>();
			StringBuilder   sb     = new StringBuilder();

			while((line = bufReader.readLine()) != null){
				// A decrypted line may itself hold newlines; joining with "\n" and splitting below
				// turns them into separate entries, so lines decrypting to "a\nb" and "c" give [a,
				// b, c].
				sb.append(encrypter.decrypt(line)).append("\n");
			}

			// split drops trailing empty strings, so blank lines at the end add no entries.
			String[] array = sb.toString().split("\n");
			novelTextLists.addAll(Arrays.asList(array));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
