/*
 * Keeps a local SQLite library of saved comic volumes (type 0) and novel volumes (type 1) in the
 * mylibrary table, plus a uuidT table of stored identifiers. One shared instance, made by
 * getInstance, owns a DatabaseHelper that points at either an app-private database file or a file
 * under external storage, and the static isInternalStorage flag records which one. Every data
 * method locks on the instance, takes a database from the helper into the bookMarkDb field, runs
 * its query or write, and calls close() in finally, so bookMarkDb is null between calls. Writes
 * arrive as ComicResMessage or NovelResMessage, and reads come back as MyLibraryData lists or as
 * those same message types.
 */
package com.elrotec.android.zzangcomic.object.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.data.CartoonInfoReqData;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.data.NovelInfoReqData;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyLibraryExternalDBClass {
	private static final String TAG = "MyLibraryExternalDBClass";

	public static String Lock = "dblock";
	public static String DATABASE_PATH;
	/**
	 * Used as the last path segment under the external folder; DATABASE_NAME_INTERNAL is the same
	 * name without the leading dot and is handed to the helper as a bare name.
	 */
	public static final String DATABASE_NAME = ".MED.zzngd";
	private static final String DATABASE_NAME_INTERNAL = "MED.zzngd";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open with the stored version
	 * as oldVersion; onUpgrade only acts while oldVersion is below 6, so a new version needs a
	 * matching branch there.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String MYLIBRARY_TABLE_NAME = "mylibrary";
	/**
	 * Schema for new files: onCreate runs it as is, and onUpgrade must bring older files to the
	 * same column set. Columns declared not null without a default (type, cidx, vidx, title,
	 * titleSub, volumeNum, tasterPage, beforVolumeIdx, afterVolumeIdx) make an insert fail when
	 * the values leave them out or hold null. Integer columns declared with default '' store an
	 * empty string, which Cursor.getInt reads back as 0.
	 */
	private static final String MYLIBRARY_TABLE_CREATE =  // 만화 테이블
			"create table " + MYLIBRARY_TABLE_NAME + " (" +
					"dbid integer primary key autoincrement, " +	//==> 본 데이터
					"type integer not null, " +						// 0. 만화 1. 소설
					"cidx integer not null, " +						// 만화, 소설 인덱스
					"vidx integer not null, " +						// 만화, 소설화 인덱스
					"gidx integer, " +								// 만화일경우만 해당
					"title text not null, " +						// 만화, 소설 타이틀
					"titleSub text not null, " +					// 회차 설명
					"volumeNum text not null, " +					// 회차 넘버
					"defaultUrl text default '', " +				// 본파일 경로
					"agencyCompanyIdx integer default '', " +		// 배급사 인덱스 : agencyCompanyIdx가 없는 소설이 있음
					"licenseCompanyIdx integer default '', " +		// 라이센스 파일 인덱스: licenseCompanyIdx가 없는 소설이 있음
					"startCut integer default 0, " +				// 시작컷 img : startCut이 없는 소설이 있음
					"endCut integer default 0, " +					// 끝컷 img : endCut이 없는 소설이 있음
					"fileFormat text default '', " +				// 파일 확장자 정보 : Jpeg, webp, png
					"writerDoc text default '', " +					// 소설, 작가 : 스토리 작가 : writerImg가 없는 작품이 있음
					"writerImg text default '', " +					// 만화, 작가 : 그림 작가
					"tasterPage integer not null, " +				// 맛보기 페이지
					"viewerType text default '', " +
					"beforVolumeIdx integer not null, " +			// 현재 권수 이전권 1
					"beforFreeYn text default '', " +				// 현재 권수 이전권 무료여부
					"beforPrice text default '', " +				// 현재 권수 이전권 가격
					"beforBuyYn text default 'N', " +				// 현재 권수 이전권 유무 소설인 경우 일단 'N'
					"afterVolumeIdx integer not null, " +			// 현재 권수 다음권 1
					"afterFreeYn text default '', " +				// 현재 권수 다음권 무료여부
					"afterPrice text default '', " +				// 현재 권수 다음권 가격
					"afterBuyYn text default 'N', " +				// 현재 권수 다음권 유무 소설인 경우 일단 'N'
					"downloadCount integer default 0, " +			// 다운로드 카운트
					"downloadRegDate text default (datetime('now','localtime')), " +			// 만료일 화면표시 default = 서버 없을경우 대비
					"downloadAppDate text default '', " +			// 만료일 기기표시 ex)2105-12-31
					"downloadEndDate text default '', " +			// 만료 스탭 체크 임시날짜 ex)2015-12-31
					"monthlyYn text default 'N', " +				// 월정액 상품 Y or N 값
					"genreName text default '', " +
					"subGenreName text default '', " +
					"fileName text default '', " +
					"agencyName text default '', " +				// 배급사명
					"adultYN text default '',"+
					"viewDate text default (datetime('now','localtime')),"+
					"thumbnailUrl text default '',"+
					"magazineYn text default 'N',"+
					"volumeImg text default '' " +
					"); ";

	/**
	 * One identifier per row; the autoincrement dbid gives insertion order, which sUUID uses to
	 * pick the newest.
	 */
	private static final String UUID_TABLE_NAME = "uuidT";
	private static final String KEY_UUID = "uuid";
	private static final String UUID_TABLE_CREATE =
			"create table " + UUID_TABLE_NAME + " (" +
					"dbid integer primary key autoincrement, " +         //==> 본 데이터
					KEY_UUID + " text default '' " +                                                //받아온 UUID값
					"); ";

	/**
	 * Column names shared with callers; they must match the names in MYLIBRARY_TABLE_CREATE,
	 * because ContentValues keys and getColumnIndex lookups use them verbatim.
	 */
	public static final String KEY_TYPE = "type";					// 0. 만화 1. 소설
	public static final String KEY_CIDX = "cidx";					// 만화, 소설 인덱스
	public static final String KEY_VIDX = "vidx";					// 만화, 소설화 인덱스
	public static final String KEY_GIDX = "gidx";					// 만화일경우만 해당
	public static final String KEY_TITLE = "title";					// 만화, 소설 타이틀
	public static final String KEY_TITLESUB = "titleSub";			// 회차 설명
	public static final String KEY_VOLUME_NUM = "volumeNum";		// 회차 넘버
	public static final String KEY_DEFAULTURL = "defaultUrl";		// 본파일 경로
	public static final String KEY_AGENCYCOMPANYIDX = "agencyCompanyIdx";	// 배급사 인덱스
	public static final String KEY_LICENSECOMPANYIDX = "licenseCompanyIdx";	// 라이센스 파일 인덱스
	public static final String KEY_STARTCUT = "startCut";					// 시작컷 img
	public static final String KEY_ENDCUT = "endCut";						// 끝컷 img
	public static final String KEY_FILEFORMAT = "fileFormat";				// 파일 확장자 정보 : Jpeg, webp, png
	public static final String KEY_WRITERDOC = "writerDoc";	// 소설, 작가 : 스토리 작가
	public static final String KEY_WRITERIMG = "writerImg";	// 만화, 작가 : 그림 작가
	public static final String KEY_TASTERPAGE = "tasterPage";	// 맛보기 페이지
	public static final String KEY_VIEWERTYPE = "viewerType";	// 뷰어 타입
	public static final String KEY_BEFORVOLUMEIDX = "beforVolumeIdx";	// 현재 권수 이전권 1
	public static final String KEY_BEFORFREEYN = "beforFreeYn";	// 현재 권수 이전권 무료여부
	public static final String KEY_BEFORPRICE = "beforPrice";	// 현재 권수 이전권 가격
	public static final String KEY_BEFORBUYYN = "beforBuyYn";	// 현재 권수 이전권 유무 소설인 경우 일단 'N'
	public static final String KEY_AFTERVOLUMEIDX = "afterVolumeIdx";	// 현재 권수 다음권 1
	public static final String KEY_AFTERFREEYN = "afterFreeYn";	// 현재 권수 다음권 무료여부
	public static final String KEY_AFTERPRICE = "afterPrice";	// 현재 권수 다음권 가격
	public static final String KEY_AFTERBUYYN = "afterBuyYn";	// 현재 권수 다음권 유무 소설인 경우 일단 'N'
	public static final String KEY_DOWNLOADREGDATE = "downloadRegDate";	// 다운로드 받은 날짜
	public static final String KEY_DOWNLOADAPPDATE = "downloadAppDate";	// 만료일 기기표시 ex)2105-12-31
	public static final String KEY_DOWNLOADENDDATE = "downloadEndDate";  // 만료 스탭 체크 임시날짜 ex)2015-12-31
	public static final String KEY_DOWNLOADCOUNT = "downloadCount";	// 다운로드 카운트
	public static final String KEY_MONTHLYYN = "monthlyYn";	// 월정액 다운로드 구분값
	public static final String KEY_GENRENAME = "genreName";	// 장르명
	public static final String KEY_SUBGENRENAME = "subGenreName";	// 서브 장르
	public static final String KEY_FILENAME = "fileName";	// 원소스명
	public static final String KEY_AGENCYNAME = "agencyName";	// 배급사명
	public static final String KEY_ADULTYN = "adultYN";	// 성인인증 유무 ex) N
	public static final String KEY_DBID = "dbid";	// 본 DB ID
	public static final String KEY_VIEWDATE = "viewDate";	// 보여질 날짜 정보
	public static final String KEY_THUMBNAILURL = "thumbnailUrl";
	public static final String KEY_MAGAZINEYN = "magazineYn";// 매거진 유무
	public static final String KEY_VOLUM_IMG = "volumeImg";	// 회차 구분 이미지

	/**
	 * Built once by open and kept until dbClose; data methods never create it, so open must have
	 * run before any of them is called.
	 */
	private DatabaseHelper bookMarkDbHelper;
	/**
	 * Assigned at the start of each data method and reset to null by close(), so it only refers to
	 * an open database inside a synchronized block.
	 */
	private SQLiteDatabase bookMarkDb;
	private final Context bookMarkContext;
	/**
	 * Static, so it describes the single shared instance; getInstance compares the requested
	 * storage against it to decide whether to rebuild.
	 */
	private static boolean isInternalStorage = false;

	/**
	 * Creates the tables for a new file and migrates older ones. The second constructor, used by
	 * open, takes either a bare file name, which SQLiteOpenHelper resolves inside the app's
	 * database directory, or an absolute external path, which it uses as is.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Builds the same external path as open(false): external storage root, then the folder
		 * from ZzangApp.getFileFolder, then DATABASE_NAME.
		 */
		DatabaseHelper(Context context) {
			super(context, Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ ZzangApp.getFileFolder(context)
					+ File.separator + DATABASE_NAME, null, DATABASE_VERSION);
		}
		DatabaseHelper(Context context, String path) {
			super(context, path, null, DATABASE_VERSION);
		}

		/**
		 * Creates both tables inside one transaction, so a new file is committed with both of them
		 * together.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			db.execSQL(MYLIBRARY_TABLE_CREATE);
			db.execSQL(UUID_TABLE_CREATE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Files already at version 6 or newer skip all work, including the transaction.
			if (oldVersion < 6) {
				db.beginTransaction();
				// Each case lists every step still missing for that starting version and ends with
				// break instead of falling through. Example: a file at version 3 runs only case 3,
				// which adds magazineYn and volumeImg and creates uuidT; a file at version 5 only
				// creates uuidT. All steps of one upgrade commit together.
				switch (oldVersion) {
					case 0:
					case 1:
					case 2:
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN thumbnailUrl TEXT DEFAULT ''");
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN magazineYn TEXT DEFAULT 'N'");
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN volumeImg TEXT DEFAULT ''");
						db.execSQL(UUID_TABLE_CREATE);
						break;
					case 3:
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN magazineYn TEXT DEFAULT 'N'");
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN volumeImg TEXT DEFAULT ''");
						db.execSQL(UUID_TABLE_CREATE);
						break;
					case 4:
						db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN volumeImg TEXT DEFAULT ''");
						db.execSQL(UUID_TABLE_CREATE);
						break;
					case 5:
						db.execSQL(UUID_TABLE_CREATE);
						break;
				}

				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	private static MyLibraryExternalDBClass instance = null;
	/**
	 * Lazily builds the shared instance on external storage. An existing instance is returned
	 * unchanged, even one that the two-argument overload opened on internal storage.
	 */
	public static MyLibraryExternalDBClass getInstance(Context context) {
		if(instance == null) {
			instance = new MyLibraryExternalDBClass(context);
			instance.open(false);
		}
		return instance;
	}
	/**
	 * Like getInstance(Context) but chooses the storage location; when the request differs from
	 * the static flag, the current instance is shut down with dbClose and a new one is opened on
	 * the requested location.
	 */
	public static MyLibraryExternalDBClass getInstance(Context context, boolean isInternalStorage) {
		if(instance == null) {
			instance = new MyLibraryExternalDBClass(context);
			instance.open(isInternalStorage);
		}else{
			// Example: instance opened with false, then called with true: dbClose releases the
			// handle and helper and clears instance, and the new helper is built for
			// DATABASE_NAME_INTERNAL.
			if(MyLibraryExternalDBClass.isInternalStorage!=isInternalStorage){
				instance.dbClose();
				instance = new MyLibraryExternalDBClass(context);
				instance.open(isInternalStorage);
			}
		}
		return instance;
	}

	/**
	 * Only stores the context; nothing is usable until open builds the helper.
	 */
	public MyLibraryExternalDBClass(Context context) {
		bookMarkContext = context;

	}

	//===============================================================================
	//#. Data context open & close : on/off
	//===============================================================================
	public MyLibraryExternalDBClass open(boolean isInternalStorage) throws SQLException {
		// Sets up the helper but opens no database; each data method gets a readable or writable
		// database from the helper when it runs. A second call on the same object does nothing,
		// because the helper already exists, and it also leaves the static flag as it was.
		if(bookMarkDbHelper==null){
			// Recorded before the helper is built, so getInstance can later compare a requested
			// storage location against it.
			MyLibraryExternalDBClass.isInternalStorage = isInternalStorage;
			// Internal storage passes the bare name, external storage an absolute path under the
			// external storage root.
			if(isInternalStorage){
				bookMarkDbHelper = new DatabaseHelper(bookMarkContext, DATABASE_NAME_INTERNAL);
			}else{
				bookMarkDbHelper = new DatabaseHelper(bookMarkContext,
						Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ ZzangApp.getFileFolder(bookMarkContext)
								+ File.separator + DATABASE_NAME);
			}
		}
		return this;
	}

	/**
	 * Releases only the database handle the data methods opened; the helper stays, so the next
	 * call can reopen through getWritableDatabase or getReadableDatabase.
	 */
	public void close(){
		if(bookMarkDb!=null)
		bookMarkDb.close();
		bookMarkDb = null;
	}

	/**
	 * Full shutdown: closes the handle and the helper and clears the static instance.
	 */
	public void dbClose(){
		if(bookMarkDb!=null)
			bookMarkDb.close();
		if(bookMarkDbHelper!=null)
			bookMarkDbHelper.close();
		bookMarkDbHelper = null;
		bookMarkDb = null;
		// Clearing the static reference is what lets the next getInstance build a replacement.
		instance = null;
	}

	/**
	 * Because every data method calls close() in its finally block, bookMarkDb is null between
	 * calls, and this returns false unless asked while a call is running.
	 */
	public boolean isOpen() {
		if (bookMarkDbHelper == null)
			return false;

		if (bookMarkDb == null)
			return false;

		return bookMarkDb.isOpen();
	}

	//==============================================================================
	//#. Data read & insert & update & delete : select & iu & d
	//==============================================================================
	/** nooas 뷰어에서 mylibrary 데이터 추가.*/
	public int iMyLibraryT(ComicResMessage d) {
		// Upserts one comic volume. A row counts as the same volume when cidx, volumeNum and gidx
		// match with type 0; vidx is not part of the key and is overwritten on update. Returns 0
		// after an update, the new row id after an insert, and -1 when anything in the try throws
		// (for instance a null title) or when insert rejects the row.
		long retVal = -1;

		// The lock covers the lookup and the write together, so two calls for the same volume on
		// this instance cannot both see no row and both insert.
		synchronized (this) {
			// getWritableDatabase reopens the file if close() released it after the previous call,
			// and runs onCreate or onUpgrade on the very first open.
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try {
				StringBuilder sb = new StringBuilder();
				// The same where clause and arguments serve both the existence count and the
				// update, so the update touches exactly the rows that were counted.
				String where = "cidx = ? and " + KEY_VOLUME_NUM + " = ? and " + KEY_GIDX + " = ? and type = 0";	//1. Update or Insert
				// All three values are bound as strings, e.g. comic 120, volume "3", genre 5 gives
				// {"120","3","5"}; SQLite converts the text to a number when comparing against the
				// integer columns cidx and gidx.
				String[] whereArgs = new String[] { String.valueOf(d.getComicIdx()), String.valueOf(d.getVolumeNum()), String.valueOf(d.getCartoonGenreIdx()) };
				sb.append("select * from " + MYLIBRARY_TABLE_NAME);
				sb.append(" where " + where);

				// Only the count matters: two or more matching rows still take the update path,
				// and the update then changes all of them.
				int cnt = getScoreData(sb.toString(), whereArgs);
				LogUtil.e("#### iMyLibraryT 의 sql ==> "+sb.toString() + ", cnt = " + cnt);

				// Update path: cidx, gidx, type and volumeNum are left as they are because they
				// identify the row.
				if (cnt > 0) { //#. Update
					ContentValues values = new ContentValues();
					// Apostrophes are removed before storing, so "Tom's" is saved as "Toms"; every
					// insert path does the same.
					values.put(KEY_TITLE, d.getTitle().replaceAll("'", ""));
					values.put(KEY_TITLESUB, d.getTitleSub());
					values.put(KEY_VIDX, d.getVolumeIdx());
					values.put(KEY_DEFAULTURL, d.getDefaultUrl());
					values.put(KEY_AGENCYCOMPANYIDX, d.getAgencyCompanyIdx());
					values.put(KEY_LICENSECOMPANYIDX, d.getLicenseCompanyIdx());
					values.put(KEY_STARTCUT, d.getStartCut());
					values.put(KEY_ENDCUT, d.getEndCut());
					values.put(KEY_FILEFORMAT, d.getImgFormat());
					values.put(KEY_WRITERDOC, d.getWriterDoc());
					values.put(KEY_WRITERIMG, d.getWriterImg());
					values.put(KEY_TASTERPAGE, d.getTasterPage());
					values.put(KEY_VIEWERTYPE, d.getViewerType());
					values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
					values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());
					values.put(KEY_BEFORPRICE, d.getBeforPrice());
					values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());
					values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
					values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());
					values.put(KEY_AFTERPRICE, d.getAfterPrice());
					values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());
					values.put(KEY_MONTHLYYN, d.getMonthlyYn());

					// Dates are written only when non-empty and not "-1", so an empty or "-1"
					// value keeps the stored date. dateForm trims a millisecond part, e.g.
					// "2015-12-31 10:20:30.123" becomes "2015-12-31 10:20:30".
					if (!TextUtils.isEmpty(d.getDownloadRegDate()) && !d.getDownloadRegDate().equals("-1"))  //발급일  ## NOOA에서 다운로드 시작한 날짜
						values.put(KEY_DOWNLOADREGDATE, dateForm(d.getDownloadRegDate()));

					if (!TextUtils.isEmpty(d.getDownloadAppDate()) && !d.getDownloadAppDate().equals("-1"))  //만료일 ## NOOA에서 다운로드가 끝난 날짜
						values.put(KEY_DOWNLOADAPPDATE, dateForm(d.getDownloadAppDate()));

					if (!TextUtils.isEmpty(d.getDownloadEndDate()) && !d.getDownloadEndDate().equals("-1"))  //삭제일  ## NOOA에서 만료처리가 끝난 날거
						values.put(KEY_DOWNLOADENDDATE, dateForm(d.getDownloadEndDate()));

					values.put(KEY_DOWNLOADCOUNT, d.getDownloadCount());
					// viewDate is reset to now on every save, which moves the volume up in the
					// newest-first listings.
					values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
					values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());
					values.put(KEY_MAGAZINEYN, d.getMagazineYn());
					values.put(KEY_VOLUM_IMG, d.getVolumeImg());
					LogUtil.d(TAG, "#### iMyLibraryT 의 values ==> "+values.toString());
					// Each write sits in its own transaction and commits before close() in finally
					// releases the handle.
					bookMarkDb.beginTransaction();
					bookMarkDb.update(MYLIBRARY_TABLE_NAME, values, where, whereArgs);
					bookMarkDb.setTransactionSuccessful();
					bookMarkDb.endTransaction();
					// Reported as 0 whatever number of rows the update changed.
					retVal = 0;
				} else { //#. Create
					// Insert path: dates are written whenever non-empty, so a "-1" value, which
					// dateForm cannot parse, is stored as "-1" here, unlike the update path.
					// Columns not put fall back to their schema defaults.
					ContentValues values = new ContentValues();
					values.put(KEY_TYPE, 0);
					values.put(KEY_CIDX, d.getComicIdx());
					values.put(KEY_VIDX, d.getVolumeIdx());
					values.put(KEY_GIDX, d.getCartoonGenreIdx());
					values.put(KEY_TITLE, d.getTitle().replaceAll("'", ""));
					values.put(KEY_TITLESUB, d.getTitleSub());
					values.put(KEY_VOLUME_NUM, d.getVolumeNum());
					values.put(KEY_DEFAULTURL, d.getDefaultUrl());
					values.put(KEY_AGENCYCOMPANYIDX, d.getAgencyCompanyIdx());
					values.put(KEY_LICENSECOMPANYIDX, d.getLicenseCompanyIdx());
					values.put(KEY_STARTCUT, d.getStartCut());
					values.put(KEY_ENDCUT, d.getEndCut());
					values.put(KEY_FILEFORMAT, d.getImgFormat());
					values.put(KEY_WRITERDOC, d.getWriterDoc());
					values.put(KEY_WRITERIMG, d.getWriterImg());
					values.put(KEY_TASTERPAGE, d.getTasterPage());
					values.put(KEY_VIEWERTYPE, d.getViewerType());
					values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
					values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());
					values.put(KEY_BEFORPRICE, d.getBeforPrice());
					values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());
					values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
					values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());
					values.put(KEY_AFTERPRICE, d.getAfterPrice());
					values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());
					values.put(KEY_MONTHLYYN, d.getMonthlyYn());
					values.put(KEY_DOWNLOADCOUNT, d.getDownloadCount());

					if (!TextUtils.isEmpty(d.getDownloadRegDate())) //## NOOA에서 다운로드 시작한 날짜
						values.put(KEY_DOWNLOADREGDATE, dateForm(d.getDownloadRegDate()));

					if (!TextUtils.isEmpty(d.getDownloadAppDate())) //## NOOA에서 다운로드가 끝난 날짜
						values.put(KEY_DOWNLOADAPPDATE, dateForm(d.getDownloadAppDate()));

					if (!TextUtils.isEmpty(d.getDownloadEndDate())) //## NOOA에서 만료처리가 끝난 날거
						values.put(KEY_DOWNLOADENDDATE, dateForm(d.getDownloadEndDate()));

					values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
					values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());
					values.put(KEY_MAGAZINEYN, d.getMagazineYn());
					values.put(KEY_VOLUM_IMG, d.getVolumeImg());

					bookMarkDb.beginTransaction();
					// The new dbid, or -1 when SQLite rejects the row, for example when a not null
					// column receives null.
					long mylibrary_t_id = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
					bookMarkDb.setTransactionSuccessful();
					bookMarkDb.endTransaction();

					retVal = mylibrary_t_id;
				}
			} catch (Exception e) {
				// Any exception inside the try makes the result -1; the handle is still closed by
				// finally.
				e.printStackTrace();
				retVal = -1;
			} finally {
				close();
			}
		}

		LogUtil.d(TAG, "#### iMyLibraryT 의 retVal ==> "+retVal);

		// The long row id is narrowed to int for callers.
		return (int)retVal;
	}

	/** nooas 뷰어에서 mylibrary 데이터 추가.*/
	public int iMyLibraryT(NovelResMessage d) {
		// Novel upsert: identity is cidx (the novel index) plus volumeNum with type 1, with no
		// genre index. Returns 0 after an update, the row id after an insert, and -1 on failure;
		// exceptions are discarded without a log, unlike the comic version, which prints the stack
		// trace.
		long retVal = -1;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try{
				// Matching by volumeNum means two novel volumes with different vidx but the same
				// number share one row.
				String where = "cidx = ? and " + KEY_VOLUME_NUM + " = ? and type = 1";	//1. Update or Insert
				String[] whereArgs = new String[] { String.valueOf(d.getNovelIdx()), String.valueOf(d.getVolumeNum()) };
				int cnt = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + " where " + where, whereArgs);

				if(cnt > 0) { //#. Update
					ContentValues values = new ContentValues();
					values.put(KEY_TITLE, d.getTitle().replaceAll("'", ""));
					values.put(KEY_TITLESUB, d.getTitleSub());
					values.put(KEY_VIDX, d.getVolumeIdx());
					// The novel's writer name goes into writerDoc, the same column the author
					// search and sort read.
					values.put(KEY_WRITERDOC, d.getWriterName());
					values.put(KEY_GENRENAME, d.getGenreName());
					values.put(KEY_SUBGENRENAME, d.getSubGenreName());
					values.put(KEY_DEFAULTURL, d.getDefaultUrl());
					values.put(KEY_FILENAME, d.getFileName());
					values.put(KEY_FILEFORMAT, d.getFileFormat());
					values.put(KEY_TASTERPAGE, d.getTasterPage());
					values.put(KEY_AGENCYNAME, d.getAgencyName());
					values.put(KEY_ADULTYN, d.getAdultYn());

					values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
					values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());
					values.put(KEY_BEFORPRICE, d.getBeforPrice());
					values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());
					values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
					values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());
					values.put(KEY_AFTERPRICE, d.getAfterPrice());

					// Novel dates are stored exactly as received, without dateForm, so any
					// millisecond suffix stays in the column.
					if(!TextUtils.isEmpty(d.getDownloadRegDate()) && !d.getDownloadRegDate().equals("-1"))  //발급일  ## NOOA에서 다운로드 시작한 날짜
						values.put(KEY_DOWNLOADREGDATE, d.getDownloadRegDate());

					if(!TextUtils.isEmpty(d.getDownloadAppDate()) && !d.getDownloadAppDate().equals("-1"))  //만료일 ## NOOA에서 다운로드가 끝난 날짜
						values.put(KEY_DOWNLOADAPPDATE, d.getDownloadAppDate());

					if(!TextUtils.isEmpty(d.getDownloadEndDate()) && !d.getDownloadEndDate().equals("-1"))  //삭제일  ## NOOA에서 만료처리가 끝난 날거
						values.put(KEY_DOWNLOADENDDATE, d.getDownloadEndDate());

					// Novel updates leave gidx, magazineYn, volumeImg, monthlyYn and downloadCount
					// untouched.
					values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());
					values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
					values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());

					bookMarkDb.beginTransaction();
					bookMarkDb.update(MYLIBRARY_TABLE_NAME, values, where, whereArgs);
					bookMarkDb.setTransactionSuccessful();
					bookMarkDb.endTransaction();

					retVal = 0;
				}else{
					// The insert writes no gidx, magazineYn or volumeImg, so those take schema
					// defaults (null for gidx, 'N' and '' for the others), and gidx reads back as
					// 0 through getInt.
					ContentValues values = new ContentValues();
					values.put(KEY_TYPE, 1);
					values.put(KEY_CIDX, d.getNovelIdx());
					values.put(KEY_VIDX, d.getVolumeIdx());
					values.put(KEY_TITLE, d.getTitle().replaceAll("'",""));
					values.put(KEY_TITLESUB, d.getTitleSub());
					values.put(KEY_VOLUME_NUM, d.getVolumeNum());
					values.put(KEY_WRITERDOC, d.getWriterName());
					values.put(KEY_GENRENAME, d.getGenreName());
					values.put(KEY_SUBGENRENAME, d.getSubGenreName());
					values.put(KEY_DEFAULTURL, d.getDefaultUrl());
					values.put(KEY_FILENAME, d.getFileName());
					values.put(KEY_FILEFORMAT, d.getFileFormat());
					values.put(KEY_TASTERPAGE, d.getTasterPage());
					values.put(KEY_AGENCYNAME, d.getAgencyName());
					values.put(KEY_ADULTYN, d.getAdultYn());
					values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
					values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());
					values.put(KEY_BEFORPRICE, d.getBeforPrice());
					values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());
					values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
					values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());
					values.put(KEY_AFTERPRICE, d.getAfterPrice());
					values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());

					// Empty dates are left out so the schema defaults apply: the local insertion
					// time for downloadRegDate and '' for the other two.
					if(!TextUtils.isEmpty(d.getDownloadRegDate()))
						values.put(KEY_DOWNLOADREGDATE, d.getDownloadRegDate());
					if(!TextUtils.isEmpty(d.getDownloadAppDate()))
						values.put(KEY_DOWNLOADAPPDATE, d.getDownloadAppDate());
					if(!TextUtils.isEmpty(d.getDownloadEndDate()))
						values.put(KEY_DOWNLOADENDDATE, d.getDownloadEndDate());

					values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
					values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());

					bookMarkDb.beginTransaction();
					long mylibrary_t_id = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
					bookMarkDb.setTransactionSuccessful();
					bookMarkDb.endTransaction();

					retVal = mylibrary_t_id;
				}
			} catch (Exception e) {
				retVal = -1;
			} finally {
				close();
			}
		}

		return (int)retVal;
	}


	/** 데이터 존재 유무 */
	private int getScoreData(String sql) {
		// Counts the rows the query yields; Cursor.getCount runs the query to its end, and the
		// cursor is closed before returning. bookMarkDb must already be open.
		Cursor scoreCursor = bookMarkDb.rawQuery(sql, null);
		int cnt = scoreCursor.getCount();
		scoreCursor.close();
		return cnt;
	}

	/** 데이터 존재 유무 (바인딩 인자 사용) */
	private int getScoreData(String sql, String[] args) {
		// Same as the overload above but with bound arguments, used where key values come from
		// request objects.
		Cursor scoreCursor = bookMarkDb.rawQuery(sql, args);
		int cnt = scoreCursor.getCount();
		scoreCursor.close();
		return cnt;
	}

	/** 보관함 데이터 조회. */
	public ArrayList<MyLibraryData> sMyLibrary(int type, int viewType, String s_type, String asc) {
		// Lists saved volumes, one item per row. type -1 means every type; s_type is matched with
		// LIKE against title when viewType is 1 or against either writer column when viewType is
		// 2, and is ignored for any other viewType. asc null or "0" gives descending, any other
		// string ascending. Returns an empty list, never null, when nothing matches or reading
		// fails.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			// Read-only access suffices because this method never writes.
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();
			String order = " desc";
			if(asc != null)
				if(asc.equals("0"))
					order = " desc";
				else
					order = " asc";
			StringBuffer sb = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			// "where 1 = 1" lets every later filter start with "and", whichever filters are added.
			sb.append("select *  from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

			// type is an int, so concatenating it needs no quoting; the search text instead goes
			// through a bound argument.
			if (type > -1)
				sb.append(" and type = " + type + " ");

			if (!TextUtils.isEmpty(s_type)) {
				switch (viewType) {
					case 1:	//1.제목
						sb.append(" and title like ? ");
						// The percent signs make a substring match, and SQLite LIKE ignores ASCII
						// case: searching "one" finds both "One Day" and "Someone".
						args.add("%" + s_type + "%");
						break;
					case 2:	//2.작가명
						sb.append(" and (writerDoc like ? ");
						sb.append(" or writerImg like ?) ");
						args.add("%" + s_type + "%");
						args.add("%" + s_type + "%");
						break;
				}
			}

			// viewType 0 sorts by viewDate, 1 by title then volume number, 2 by story writer then
			// title and volume number; only the first key follows the chosen direction. volumeNum
			// is text, so "10" sorts before "9" here.
			switch (viewType) {
				case 0:	//1.최신순
					sb.append(" order by "+KEY_VIEWDATE+order);
					break;
				case 1:	//1.이름순
					sb.append(" order by " + KEY_TITLE + order + ", " + KEY_VOLUME_NUM + " asc");
					break;
				case 2:	//2.작가명 순
					sb.append(" order by "+ KEY_WRITERDOC +order+"," + KEY_TITLE+ " asc "+ " , "+ KEY_VOLUME_NUM +"  asc");
					break;
			}

			// args.toArray gives an empty array when no search text was added, matching a query
			// with no placeholders.
			mCursor = bookMarkDb.rawQuery(sb.toString(), args.toArray(new String[0]));
			LogUtil.d(TAG, "#### sMyLibrary 의 sql ==> "+sb.toString());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setDbid(mCursor.getInt(mCursor.getColumnIndex(KEY_DBID)));
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						item.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						item.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						// agencyCompanyIdx and licenseCompanyIdx default to '', which getInt
						// returns as 0 for rows saved without them.
						item.setAgencyCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						item.setLicenseCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						item.setStartCut(mCursor.getInt(mCursor.getColumnIndex(KEY_STARTCUT)));
						item.setEndCut(mCursor.getInt(mCursor.getColumnIndex(KEY_ENDCUT)));
						item.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						item.setTasterPage(mCursor.getInt(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						item.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						item.setBeforVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						item.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						item.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						item.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						item.setAfterVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						item.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						item.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						item.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						item.setDownloadCount(mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						item.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						item.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						item.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						item.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						item.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						item.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));
						item.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						item.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						item.setAdultYN(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));
						item.setViewData(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						item.setMagazineYn(mCursor.getString(mCursor.getColumnIndex(KEY_MAGAZINEYN)));
						item.setVolumeImg(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUM_IMG)));

						LogUtil.d(TAG, "#### MyLibraryData = "+item.toString());

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				// The cursor is closed here and the handle right after, even when building an item
				// throws; items already added stay in the returned list.
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}


	/** 보관함 데이터 조회. */
	public ArrayList<MyLibraryData> sMyLibraryContentGroup(int type, int viewType, String s_type, String asc) {
		// Returns one item per work instead of per volume: rows are grouped by type and cidx,
		// viewDate is the latest view among its volumes, and count is the number of stored
		// volumes. Search and direction work as in sMyLibrary. Example: three saved volumes of
		// comic 120 give one item with count 3 and the newest viewDate of the three.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();
			String order = " desc";
			if(asc != null)
				if(asc.equals("0"))
					order = " desc";
				else
					order = " asc";
			StringBuffer sb = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			// vidx, gidx, title, writerDoc and thumbnailUrl are not aggregated; SQLite takes such
			// bare columns from the row holding MAX(viewDate), so they describe the most recently
			// viewed volume.
			sb.append("select "+KEY_TYPE+""+","+KEY_CIDX+""+","+  KEY_VIDX+""+","+ KEY_GIDX+""+","+
					KEY_TITLE+""+","+KEY_WRITERDOC+""+","+KEY_THUMBNAILURL+""+","+"MAX("+KEY_VIEWDATE+")as "+KEY_VIEWDATE+""+
					","+"COUNT("+KEY_TITLE+")" +" as "+"count "+
					" from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

			if (type > -1)
				sb.append(" and type = " + type + " ");

			if (!TextUtils.isEmpty(s_type)) {
				switch (viewType) {
					case 1:	//1.제목
						sb.append(" and title like ? ");
						args.add("%" + s_type + "%");
						break;
					case 2:	//2.작가명
						sb.append(" and (writerDoc like ? ");
						sb.append(" or writerImg like ?) ");
						args.add("%" + s_type + "%");
						args.add("%" + s_type + "%");
						break;
				}
			}
			// Grouping comes after all where filters and before order by, as SQL requires, so the
			// filters decide which volumes are counted.
			sb.append(" group by type, cidx");

			switch (viewType) {
				case 0:	//1.최신순
					sb.append(" order by "+KEY_VIEWDATE+order);
					break;
				case 1:	//1.이름순
					// In the grouped query volumeNum is a bare column, taken from the same row as
					// the other bare columns.
					sb.append(" order by " + KEY_TITLE + order + ", " + KEY_VOLUME_NUM + " asc");
					break;
				case 2:	//2.작가명 순
					sb.append(" order by "+ KEY_WRITERDOC +order+"," + KEY_TITLE+ " asc "+ " , "+ KEY_VOLUME_NUM +"  asc");
					break;
			}

			mCursor = bookMarkDb.rawQuery(sb.toString(), args.toArray(new String[0]));
			LogUtil.d(TAG, "#### sMyLibraryContent 의 sql ==> "+sb.toString()+", cursor.getCount() = "+mCursor.getCount());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setViewData(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						// "count" is the alias given to COUNT(title); title is not null, so it
						// equals the number of rows in the group.
						item.setTotalCountDBSaveContents(mCursor.getInt(mCursor.getColumnIndex("count")));

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/** 보관함 데이터 조회. 작품별 회차 목록 */
	public ArrayList<MyLibraryData> sMyLibraryTitle(int type, String c_idx, int viewType, String asc) {
		// Lists the volumes of one work. type is always applied; c_idx filters by cidx when
		// non-empty, otherwise every work of that type is returned. viewType 3 sorts by viewDate,
		// 4 by numeric volume number, and any other value adds no order by.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();
			String order = " desc";
			if(asc != null) {
				if (asc.equals("0"))
					order = " desc";
				else
					order = " asc";
			}
			StringBuffer sb = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			// intvolume casts volumeNum to a number so volumes sort numerically: text order puts
			// "10" before "9", the cast puts 9 before 10. A non-numeric volumeNum casts to 0 and
			// comes first in ascending order.
			sb.append("select * , cast( "+KEY_VOLUME_NUM+" as number) as intvolume from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

			sb.append(" and type = " + type + " ");

			// c_idx is bound as a string and converted to a number when compared with the integer
			// cidx column.
			if (!TextUtils.isEmpty(c_idx)) {
				sb.append(" and cidx = ? ");
				args.add(c_idx);
			}

			switch (viewType) {
				case 3:	//1.최신순
					sb.append(" order by "+KEY_VIEWDATE+order);
					break;
				case 4:	//2.회차순
					sb.append(" order by intvolume "+order);
					break;
			}

			mCursor = bookMarkDb.rawQuery(sb.toString(), args.toArray(new String[0]));

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setDbid(mCursor.getInt(mCursor.getColumnIndex(KEY_DBID)));
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						item.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						item.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						item.setAgencyCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						item.setLicenseCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						item.setStartCut(mCursor.getInt(mCursor.getColumnIndex(KEY_STARTCUT)));
						item.setEndCut(mCursor.getInt(mCursor.getColumnIndex(KEY_ENDCUT)));
						item.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						item.setTasterPage(mCursor.getInt(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						item.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						item.setBeforVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						item.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						item.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						item.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						item.setAfterVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						item.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						item.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						item.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						item.setDownloadCount(mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						item.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						item.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						item.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						item.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						item.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						item.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));
						item.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						item.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						item.setAdultYN(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));
						item.setViewData(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						item.setMagazineYn(mCursor.getString(mCursor.getColumnIndex(KEY_MAGAZINEYN)));
						item.setVolumeImg(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUM_IMG)));

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/** 보관함 데이터 조회 - 뷰어용. rec1*/
	public ComicResMessage sMyLibrary(CartoonInfoReqData d, int type) {
		// Looks up one saved comic volume for the viewer by cidx, vidx and gidx, then stamps its
		// viewDate with now. Returns null when no row matches; with several matches each pass
		// replaces retVal, so the last row read is returned. The update runs even when nothing
		// matched, and then changes no rows.
		ComicResMessage retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			// A writable database is taken because the same handle serves the update after the
			// read.
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select *  from "+MYLIBRARY_TABLE_NAME);
			sb.append(" where "+KEY_CIDX+" = ? ");
			sb.append(" and "+KEY_VIDX+" = ? ");
			sb.append(" and "+KEY_GIDX+" = ? ");
			sb.append(" and type = "+type+" ");
			// The same argument array is reused by the update below, whose where clause has the
			// same three placeholders in the same order.
			String[] whereArgs = new String[] { String.valueOf(d.getCidx()), String.valueOf(d.getVidx()), String.valueOf(d.getGidx()) };

			mCursor = bookMarkDb.rawQuery(sb.toString(), whereArgs);
			LogUtil.d("#### cursor ==> "+mCursor.getCount());
			LogUtil.d("#### sMyLibrary 의 sql ==> " + sb.toString());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						// A fresh message per row keeps fields from mixing between rows; only the
						// last one is kept.
						retVal = new ComicResMessage();
						//#. default
						//#. 서재
						retVal.setComicIdx(mCursor.getString(mCursor.getColumnIndex(KEY_CIDX)));
						retVal.setVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_VIDX)));
						retVal.setCartoonGenreIdx(mCursor.getString(mCursor.getColumnIndex(KEY_GIDX)));
						retVal.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						retVal.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						retVal.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						retVal.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						retVal.setAgencyCompanyIdx(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						retVal.setLicenseCompanyIdx(mCursor.getString(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						retVal.setStartCut(mCursor.getString(mCursor.getColumnIndex(KEY_STARTCUT)));
						retVal.setEndCut(mCursor.getString(mCursor.getColumnIndex(KEY_ENDCUT)));
						retVal.setImgFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						retVal.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						retVal.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						retVal.setTasterPage(mCursor.getString(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						retVal.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						retVal.setBeforVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						retVal.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						retVal.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						retVal.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						retVal.setAfterVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						retVal.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						retVal.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						retVal.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						retVal.setDownloadCount(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						retVal.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						retVal.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						retVal.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						retVal.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						retVal.setMagazineYn(mCursor.getString(mCursor.getColumnIndex(KEY_MAGAZINEYN)));
						retVal.setVolumeImg(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUM_IMG)));
						retVal.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						LogUtil.d("#### ComicResMessage = " + retVal.toString());
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				// Only the cursor is closed here; the handle stays open for the update and is
				// released in the second finally.
				if (mCursor!=null && mCursor.isClosed() == false)
					mCursor.close();
			}


			try {
				StringBuffer updateSb = new StringBuffer();
				updateSb.append("update "+MYLIBRARY_TABLE_NAME);
				// The timestamp is placed into the SQL as quoted literal text, while the key
				// values stay bound.
				updateSb.append(" set "+KEY_VIEWDATE+" = '"+StringUtils.getViewNowDateTime()+"' ");
				updateSb.append(" where "+KEY_CIDX+" = ? ");
				updateSb.append(" and "+KEY_VIDX+" = ? ");
				updateSb.append(" and "+KEY_GIDX+" = ? ");
				updateSb.append(" and type = "+type+" ");
				bookMarkDb.beginTransaction();
				bookMarkDb.execSQL(updateSb.toString(), whereArgs);
				bookMarkDb.setTransactionSuccessful();
				bookMarkDb.endTransaction();
			} catch(Exception e) {
				LogUtil.e(e);
			} finally {
				close();
			}
		}

		return retVal;
	}

	/** 보관함 데이터 조회 - 뷰어용. rec1*/
	public NovelResMessage sMyLibrary(NovelInfoReqData d, int type) {
		// Novel version of the viewer lookup: matches cidx against the request's nidx and vidx
		// with the given type, with no genre index, returns the last matching row or null, and
		// then sets viewDate to now on the matched rows.
		NovelResMessage retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select *  from " + MYLIBRARY_TABLE_NAME);
			sb.append(" where " + KEY_CIDX + " = ? ");
			sb.append(" and " + KEY_VIDX + " = ? ");
			sb.append(" and type = " + type + " ");
			String[] whereArgs = new String[] { String.valueOf(d.getNidx()), String.valueOf(d.getVidx()) };

			mCursor = bookMarkDb.rawQuery(sb.toString(), whereArgs);
			LogUtil.d("#### cursor ==> " + mCursor.getCount());
			LogUtil.d("#### sMyLibrary 의 sql ==> " + sb.toString());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						retVal = new NovelResMessage();
						//#. default
						//#. 서재
						retVal.setNovelIdx(mCursor.getString(mCursor.getColumnIndex(KEY_CIDX)));
						retVal.setVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_VIDX)));
						retVal.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						retVal.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						retVal.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						retVal.setWriterName(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						retVal.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						retVal.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						retVal.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));

						retVal.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						retVal.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						retVal.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						retVal.setasterPage(mCursor.getString(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						retVal.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						retVal.setAdultYn(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));

						retVal.setBeforVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						retVal.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						retVal.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						retVal.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						retVal.setAfterVolumeIdx(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						retVal.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						retVal.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						retVal.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						retVal.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						retVal.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						retVal.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						retVal.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));

						LogUtil.d("#### NovelResMessage = " + retVal.toString());
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();
			}


			try {
				StringBuffer updateSb = new StringBuffer();
				updateSb.append("update " + MYLIBRARY_TABLE_NAME);
				updateSb.append(" set " + KEY_VIEWDATE + " = '" + StringUtils.getViewNowDateTime() + "' ");
				updateSb.append(" where " + KEY_CIDX + " = ? ");
				updateSb.append(" and " + KEY_VIDX + " = ? ");
				updateSb.append(" and type = " + type + " ");
				bookMarkDb.beginTransaction();
				bookMarkDb.execSQL(updateSb.toString(), whereArgs);
				bookMarkDb.setTransactionSuccessful();
				bookMarkDb.endTransaction();
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				close();
			}
		}

		return retVal;
	}

	/** nooas 기간만료 데이터 만료처리와 삭제. 100% select 하고 지워야함! rec5*/
	public ArrayList<MyLibraryData> sDelMyLibrary() {
		// Selects the volumes whose downloadAppDate has passed; it removes nothing itself, and
		// dMyLibrary deletes a row by its dbid. Returns an empty list when none qualify.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();

			StringBuffer sb = new StringBuffer();
			sb.append("select *  from " + MYLIBRARY_TABLE_NAME);
			// strftime('%s', ...) turns both sides into epoch seconds; a non-negative difference
			// means the date is now or earlier, e.g. "2015-12-31 00:00:00" with a later clock is
			// selected. '-1' is replaced by 'now', which SQLite takes as UTC while the left side
			// is local time, so those rows are selected when the device time zone is at or ahead
			// of UTC. An empty date makes strftime return NULL, so that row is skipped.
			sb.append(" where strftime('%s','now','localtime') - strftime('%s', CASE "+KEY_DOWNLOADAPPDATE+" WHEN '-1' THEN 'now' ELSE "+KEY_DOWNLOADAPPDATE+" END ) >= 0 ");

			mCursor = bookMarkDb.rawQuery(sb.toString(), null);
			LogUtil.d("#### cursor ==> "+mCursor.getCount());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						// Each item carries dbid, the key that dMyLibrary takes.
						item.setDbid(mCursor.getInt(mCursor.getColumnIndex(KEY_DBID)));
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						item.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						item.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						item.setAgencyCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						item.setLicenseCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						item.setStartCut(mCursor.getInt(mCursor.getColumnIndex(KEY_STARTCUT)));
						item.setEndCut(mCursor.getInt(mCursor.getColumnIndex(KEY_ENDCUT)));
						item.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						item.setTasterPage(mCursor.getInt(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						item.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						item.setBeforVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						item.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						item.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						item.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						item.setAfterVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						item.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						item.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						item.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						item.setDownloadCount(mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						item.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						item.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						item.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						item.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						item.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						item.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));
						item.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						item.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						item.setAdultYN(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/** 보관함 전체 데이터 조회. */
	public ArrayList<MyLibraryData> sAllMyLibrary() {
		// Returns every saved row of both types with no filter; the query has no order by, so the
		// order is whatever SQLite yields. An empty table gives an empty list.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();

			StringBuffer sb = new StringBuffer();
			sb.append("select *  from " + MYLIBRARY_TABLE_NAME);

			mCursor = bookMarkDb.rawQuery(sb.toString(), null);
			LogUtil.d("#### cursor ==> "+mCursor.getCount());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setDbid(mCursor.getInt(mCursor.getColumnIndex(KEY_DBID)));
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						item.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						item.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));

						item.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setTasterPage(mCursor.getInt(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						item.setBeforVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						item.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						item.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						item.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						item.setAfterVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						item.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						item.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						item.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						item.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						item.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						item.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));

						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						item.setAgencyCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						item.setLicenseCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						item.setStartCut(mCursor.getInt(mCursor.getColumnIndex(KEY_STARTCUT)));
						item.setEndCut(mCursor.getInt(mCursor.getColumnIndex(KEY_ENDCUT)));
						item.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						item.setDownloadCount(mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						item.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						item.setMagazineYn(mCursor.getString(mCursor.getColumnIndex(KEY_MAGAZINEYN)));
						item.setVolumeImg(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUM_IMG)));
						item.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						item.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));
						item.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						item.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						item.setAdultYN(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/** 보관함 데이터 삭제. */
	public boolean dMyLibrary(int dbId) {
		// Deletes the row with the given dbid. Returns true when the statement ran, even if no row
		// had that id, and false when it threw.
		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try {
				StringBuffer sb = new StringBuffer();
				// dbId is an int, so concatenation yields e.g. " where dbid = 42".
				sb.append(" where dbid = " + dbId);
				bookMarkDb.beginTransaction();
				bookMarkDb.execSQL("delete from " + MYLIBRARY_TABLE_NAME + sb.toString());
				bookMarkDb.setTransactionSuccessful();
				bookMarkDb.endTransaction();
			} catch (Exception e) {
				// Returning from catch still runs finally, so the handle is released on both
				// paths.
				return false;
			} finally {
				close();
			}

			return true;
		}
	}

	/** 보관함 데이터의 이전권/다음권 정보 수정. */
	public int uMyLibraryTBeforAfter(MyLibraryData d) {
		// Rewrites only the previous and next volume fields of rows matching the item's cidx, vidx
		// and type. Returns 0 when the update ran, including when it matched no row, and -1 on an
		// exception.
		int retVal = -1;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
				values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());
				values.put(KEY_BEFORPRICE, d.getBeforPrice());
				values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());
				values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
				values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());
				values.put(KEY_AFTERPRICE, d.getAfterPrice());
				values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());

				// The key here uses vidx rather than volumeNum, and binds type as well.
				String where = KEY_CIDX + " = ? and " + KEY_VIDX + " = ? and type = ?";
				String[] whereArgs = new String[] { String.valueOf(d.getCidx()), String.valueOf(d.getVidx()), String.valueOf(d.getType()) };

				bookMarkDb.beginTransaction();
				bookMarkDb.update(MYLIBRARY_TABLE_NAME, values, where, whereArgs);
				bookMarkDb.setTransactionSuccessful();
				bookMarkDb.endTransaction();
				retVal = 0;
			} catch (Exception e) {
				retVal = -1;
			} finally {
				close();
			}

		}
		return retVal;
	}

	/** 보관함 데이터 존재 유무. */
	public boolean isMyLibraryTData(MyLibraryData d) {
		// Reports whether at least one row has the item's cidx, vidx and type. Any exception,
		// including a failing query, leaves the result false.
		boolean retVal = false;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			try {
				StringBuilder sb = new StringBuilder();
				// The values are joined into the SQL text rather than bound, giving for example "
				// where cidx = 120 and vidx = 7 and type = 0".
				sb.append(" where " + KEY_CIDX + " = " + d.getCidx() + " ");
				sb.append(" and " + KEY_VIDX + " = " + d.getVidx() + " ");
				sb.append(" and type = " + d.getType() + " ");

				int cnt = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + sb.toString());
				if (cnt >= 1)
					retVal = true;
			} catch (Exception e) {
			} finally {
				close();
			}
		}

		return retVal;
	}

	/** nooas 뷰어에서 mylibrary 데이터 추가. 동기화용 */
	public int iSyncMyLibraryT(ComicResMessage d) {
		// Insert-only comic variant for syncing: when a row with the same cidx, volumeNum and gidx
		// exists, nothing is written and the result stays -1, so -1 means either already present
		// or failed. Otherwise the new row id is returned.
		long retVal = -1;
		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("select * from " + MYLIBRARY_TABLE_NAME);
				sb.append(" where cidx = ? ");
				sb.append(" and " + KEY_VOLUME_NUM + " = ? ");
				sb.append(" and " + KEY_GIDX + " = ? ");
				sb.append(" and type = 0");

				int cnt = getScoreData(sb.toString(), new String[] { String.valueOf(d.getComicIdx()), String.valueOf(d.getVolumeNum()), String.valueOf(d.getCartoonGenreIdx()) });
				LogUtil.e("#### iMyLibraryT 의 sql ==> "+sb.toString() + ", cnt = " + cnt);

					// No update branch: existing rows keep their stored values.
					if(cnt < 1) { //#. Create
						ContentValues values = new ContentValues();
						values.put(KEY_TYPE, 0);
						values.put(KEY_CIDX, d.getComicIdx());
						values.put(KEY_VIDX, d.getVolumeIdx());
						values.put(KEY_GIDX, d.getCartoonGenreIdx());
						values.put(KEY_TITLE, d.getTitle().replaceAll("'", ""));
						values.put(KEY_TITLESUB, d.getTitleSub());
						values.put(KEY_VOLUME_NUM, d.getVolumeNum());
						values.put(KEY_DEFAULTURL, d.getDefaultUrl());
						values.put(KEY_AGENCYCOMPANYIDX, d.getAgencyCompanyIdx());
						values.put(KEY_LICENSECOMPANYIDX, d.getLicenseCompanyIdx());
						values.put(KEY_STARTCUT, d.getStartCut());
						values.put(KEY_ENDCUT, d.getEndCut());
						values.put(KEY_FILEFORMAT, d.getImgFormat());
						values.put(KEY_WRITERDOC, d.getWriterDoc());
						values.put(KEY_WRITERIMG, d.getWriterImg());
						values.put(KEY_VIEWERTYPE, d.getViewerType());
						values.put(KEY_MONTHLYYN, d.getMonthlyYn());

						if (!TextUtils.isEmpty(d.getDownloadAppDate()))
							values.put(KEY_DOWNLOADAPPDATE, dateForm(d.getDownloadAppDate()));

						// viewDate comes from d.getRegdate() rather than the current time, so
						// newest-first lists order synced rows by that date.
						values.put(KEY_VIEWDATE, d.getRegdate());

						values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());
						values.put(KEY_MAGAZINEYN, d.getMagazineYn());
						values.put(KEY_VOLUM_IMG, d.getVolumeImg());


						// tasterPage, beforVolumeIdx and afterVolumeIdx are not null columns
						// without defaults, so empty values become "0" and "-1" to keep the insert
						// from being rejected.
						if (!TextUtils.isEmpty(d.getTasterPage()))
							values.put(KEY_TASTERPAGE, d.getTasterPage());
						else
							values.put(KEY_TASTERPAGE, "0");

						if (!TextUtils.isEmpty(d.getBeforVolumeIdx()))
							values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
						else
							values.put(KEY_BEFORVOLUMEIDX, "-1");

						// The remaining optional fields are put only when non-empty, leaving the
						// schema defaults, e.g. beforBuyYn stays 'N'.
						if (!TextUtils.isEmpty(d.getBeforFreeYn()))
							values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());

						if (!TextUtils.isEmpty(d.getBeforPrice()))
							values.put(KEY_BEFORPRICE, d.getBeforPrice());

						if (!TextUtils.isEmpty(d.getBeforBuyYn()))
							values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());

						if (!TextUtils.isEmpty(d.getAfterVolumeIdx()))
							values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
						else
							values.put(KEY_AFTERVOLUMEIDX, "-1");

						if (!TextUtils.isEmpty(d.getAfterFreeYn()))
							values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());

						if (!TextUtils.isEmpty(d.getAfterPrice()))
							values.put(KEY_AFTERPRICE, d.getAfterPrice());

						if (!TextUtils.isEmpty(d.getAfterBuyYn()))
							values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());

						// downloadCount is put only when non-empty; otherwise it defaults to 0.
						if (!TextUtils.isEmpty(d.getDownloadCount()))
							values.put(KEY_DOWNLOADCOUNT, d.getDownloadCount());

						if (!TextUtils.isEmpty(d.getDownloadRegDate())) //다운로드 시작한 날짜
							values.put(KEY_DOWNLOADREGDATE, dateForm(d.getDownloadRegDate()));

						if (!TextUtils.isEmpty(d.getDownloadEndDate()))
							values.put(KEY_DOWNLOADENDDATE, dateForm(d.getDownloadEndDate()));


						bookMarkDb.beginTransaction();
						long mylibrary_t_id = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
						bookMarkDb.setTransactionSuccessful();
						bookMarkDb.endTransaction();

						retVal = mylibrary_t_id;
					}
			} catch (Exception e) {
				e.printStackTrace();
				retVal = -1;
			} finally {
				close();
			}
		}

		LogUtil.d(TAG, "#### iMyLibraryT 의 retVal ==> "+retVal);

		return (int)retVal;
	}

	public int iSyncMyLibraryT(NovelResMessage d) {
		// Novel sync insert: writes a type 1 row only when none has the same cidx and volumeNum,
		// using the same placeholders as the comic sync for the not null columns. Returns the new
		// row id, or -1 when the row exists or anything fails.
		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			long retVal = -1;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(" where cidx = ? ");
				sb.append(" and "+KEY_VOLUME_NUM+" = ? ");
				sb.append(" and type = 1");
				// The key is cidx and volumeNum only, the same as iMyLibraryT(NovelResMessage).
				int cnt = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + sb.toString(), new String[] { String.valueOf(d.getNovelIdx()), String.valueOf(d.getVolumeNum()) });

					if (cnt < 1) { //#. Create
						ContentValues values = new ContentValues();
						values.put(KEY_TYPE, 1);
						values.put(KEY_CIDX, d.getNovelIdx());
						values.put(KEY_VIDX, d.getVolumeIdx());
						values.put(KEY_TITLE, d.getTitle().replaceAll("'", ""));
						values.put(KEY_TITLESUB, d.getTitleSub());
						values.put(KEY_VOLUME_NUM, d.getVolumeNum());
						values.put(KEY_WRITERDOC, d.getWriterName());
						// Genre names are written only when present, so empty values keep the ''
						// default.
						if (!TextUtils.isEmpty(d.getGenreName()))
							values.put(KEY_GENRENAME, d.getGenreName());
						if (!TextUtils.isEmpty(d.getSubGenreName()))
							values.put(KEY_SUBGENRENAME, d.getSubGenreName());
						values.put(KEY_DEFAULTURL, d.getDefaultUrl());
						values.put(KEY_FILENAME, d.getFileName());
						values.put(KEY_FILEFORMAT, d.getFileFormat());

						values.put(KEY_AGENCYNAME, d.getAgencyName());
						values.put(KEY_ADULTYN, d.getAdultYn());


						// downloadAppDate is stored as received, while the registration and end
						// dates below pass through dateForm.
						if (!TextUtils.isEmpty(d.getDownloadAppDate()))
							values.put(KEY_DOWNLOADAPPDATE, d.getDownloadAppDate());

						values.put(KEY_VIEWDATE, d.getRegdate());

						values.put(KEY_THUMBNAILURL, d.getThumbnailUrl());

						if (!TextUtils.isEmpty(d.getTasterPage()))
							values.put(KEY_TASTERPAGE, d.getTasterPage());
						else
							values.put(KEY_TASTERPAGE, "0");

						if (!TextUtils.isEmpty(d.getBeforVolumeIdx()))
							values.put(KEY_BEFORVOLUMEIDX, d.getBeforVolumeIdx());
						else
							values.put(KEY_BEFORVOLUMEIDX, "-1");

						if (!TextUtils.isEmpty(d.getBeforFreeYn()))
							values.put(KEY_BEFORFREEYN, d.getBeforFreeYn());

						if (!TextUtils.isEmpty(d.getBeforPrice()))
							values.put(KEY_BEFORPRICE, d.getBeforPrice());

						if (!TextUtils.isEmpty(d.getBeforBuyYn()))
							values.put(KEY_BEFORBUYYN, d.getBeforBuyYn());

						if (!TextUtils.isEmpty(d.getAfterVolumeIdx()))
							values.put(KEY_AFTERVOLUMEIDX, d.getAfterVolumeIdx());
						else
							values.put(KEY_AFTERVOLUMEIDX, "-1");

						if (!TextUtils.isEmpty(d.getAfterFreeYn()))
							values.put(KEY_AFTERFREEYN, d.getAfterFreeYn());

						if (!TextUtils.isEmpty(d.getAfterPrice()))
							values.put(KEY_AFTERPRICE, d.getAfterPrice());

						if (!TextUtils.isEmpty(d.getAfterBuyYn()))
							values.put(KEY_AFTERBUYYN, d.getAfterBuyYn());


						if(!TextUtils.isEmpty(d.getDownloadRegDate())) //다운로드시작한날짜
							values.put(KEY_DOWNLOADREGDATE, dateForm(d.getDownloadRegDate()));
						if(!TextUtils.isEmpty(d.getDownloadEndDate()))
							values.put(KEY_DOWNLOADENDDATE, dateForm(d.getDownloadEndDate()));

						bookMarkDb.beginTransaction();
						long mylibrary_t_id = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
						bookMarkDb.setTransactionSuccessful();
						bookMarkDb.endTransaction();

						retVal = mylibrary_t_id;
					}
			} catch (Exception e) {
				retVal = -1;
			} finally {
				close();
			}

			return (int)retVal;
		}
	}

	/**
	 * 사전에 벡그라운드 태스크 폰 이나 게스트 인증 다 끝내고(게스트일때 게스트로그인도 포함)
	 * 확보된 폰을 여기로 보냅니다. 오류시 -1
	 * @param mode "U"이면 기존 값을 모두 지운 뒤 저장
	 * @param s 저장할 UUID
	 * @return 저장된 행의 id, 오류시 -1
	 */
	public int processUUIDT(String mode, String s) {
		// Stores s in uuidT and returns its row id narrowed to int, or -1 when s is empty or
		// anything throws, such as a null mode.
		long retVal = -1;
		// TextUtils.isEmpty treats both null and "" as empty; the check runs before taking the
		// lock or opening the database.
		if(TextUtils.isEmpty(s)) //널이나 빈스트링이 맞으면 리턴
			return -1;
		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getWritableDatabase();
			try {
				// Mode "U", matched ignoring case, replaces all identifiers: the delete commits in
				// its own transaction before the insert, so an insert failure after it leaves the
				// table empty.
				if(mode.equalsIgnoreCase("U")) {
					bookMarkDb.beginTransaction();
					bookMarkDb.delete(UUID_TABLE_NAME, null, null);
					bookMarkDb.setTransactionSuccessful();
					bookMarkDb.endTransaction();
				}

				// The insert runs for every mode; any mode other than "U" appends another row.
				ContentValues values = new ContentValues();
				values.put(KEY_UUID, s);
				bookMarkDb.beginTransaction();
				long id = bookMarkDb.insert(UUID_TABLE_NAME, null, values);
				bookMarkDb.setTransactionSuccessful();
				bookMarkDb.endTransaction();
				retVal = id;
			} catch (Exception e) {
			} finally {
				close();
			}
			LogUtil.d(TAG, "#### iUUIDT 의 retVal ==> "+retVal);
		}
		return (int)retVal;
	}

	/**
	 * 사전에 벡그라운드 태스크 폰 이나 게스트 인증 다 끝내고(게스트일때 게스트로그인도 포함)
	 * 확보된 폰을 리턴합니다. 오류시 빈문자열
	 */
	public String sUUID() {
		String uuid = "";
		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			// Ordering by dbid descending with limit 1 returns the most recently inserted
			// identifier; an empty table leaves uuid as "".
			Cursor mCursor = bookMarkDb.rawQuery("select * " + " from " + UUID_TABLE_NAME + " order by "+KEY_DBID+" desc limit 1;", null);
			LogUtil.d(TAG, "#### sUUID 의 sql ==> " + "select * " + " from " + UUID_TABLE_NAME + " order by "+KEY_DBID+" desc limit 1;");
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					String uuid_cur = mCursor.getString(mCursor.getColumnIndex(KEY_UUID));
					uuid = uuid_cur;

				}
			} catch (Exception e) {
				uuid = "";
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}
		return uuid;
	}

	/**
	 * 저장된 모든 UUID를 리턴합니다.
	 */
	public ArrayList<String> sAllUUID() {
		// Returns every stored identifier in the order SQLite yields them, or an empty list.
		ArrayList<String> all_uuid = new ArrayList<String>();

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			Cursor mCursor = bookMarkDb.rawQuery("select *  from " + UUID_TABLE_NAME, null);
			LogUtil.d("#### cursor ==> " + mCursor.getCount());
			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						all_uuid.add(mCursor.getString(mCursor.getColumnIndex(KEY_UUID)));
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return all_uuid;
	}

	public ArrayList<MyLibraryData> sMyLibrary(int type, int viewType, String s_type, boolean isAsc, int filterType) {
		// Listing variant with a boolean direction, a search text matched against title, writerDoc
		// or writerImg at once whatever the viewType, and a filterType that narrows by
		// downloadAppDate. viewType adds option 3, ordering by downloadAppDate. Returns an empty
		// list when nothing matches or reading fails.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();
			String order = " desc";
			// true gives ascending, false descending; it applies only to the first sort key.
			if(isAsc)
				order = " asc";
			else
				order = " desc";
			StringBuffer sb = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			sb.append("select *  from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

			if (type > -1)
				sb.append(" and type = " + type + " ");

			if (!TextUtils.isEmpty(s_type)) {
				sb.append(" and (title like ? ");
				sb.append(" or writerDoc like ? ");
				sb.append(" or writerImg like ?) ");
				// The same pattern is bound three times, once per placeholder, in the order they
				// appear.
				args.add("%" + s_type + "%");
				args.add("%" + s_type + "%");
				args.add("%" + s_type + "%");
			}

			// filterType 1 keeps rows whose downloadAppDate does not start with '2999-12-31', 2
			// keeps only rows that do, any other value keeps all. Rows with the default empty
			// downloadAppDate fall under 1; a NULL value would match neither.
			switch (filterType) {
				case 1:	//1.nooers
					sb.append(" and downloadAppDate not like '2999-12-31%' ");
					break;
				case 2:	//2.기획전
					sb.append(" and downloadAppDate like '2999-12-31%' ");
					break;
			}

			switch (viewType) {
				case 0:	//1.최신순
					sb.append(" order by "+KEY_VIEWDATE+order);
					break;
				case 1:	//1.이름순
					sb.append(" order by " + KEY_TITLE + order + ", " + KEY_VOLUME_NUM + " asc");
					break;
				case 2:	//2.작가명 순
					sb.append(" order by "+ KEY_WRITERDOC +order+"," + KEY_TITLE+ " asc "+ " , "+ KEY_VOLUME_NUM +"  asc");
					break;
				case 3:	//3.최신순 : 2999-12-31
					// Dates in "yyyy-MM-dd HH:mm:ss" form sort correctly as text, so this orders
					// them by date.
					sb.append(" order by "+ KEY_DOWNLOADAPPDATE+order);
					break;
			}

			mCursor = bookMarkDb.rawQuery(sb.toString(), args.toArray(new String[0]));
			LogUtil.d(TAG, "#### sMyLibrary 의 sql ==> "+sb.toString());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setDbid(mCursor.getInt(mCursor.getColumnIndex(KEY_DBID)));
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setTitleSub(mCursor.getString(mCursor.getColumnIndex(KEY_TITLESUB)));
						item.setVolumeNum(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUME_NUM)));
						item.setDefaultUrl(mCursor.getString(mCursor.getColumnIndex(KEY_DEFAULTURL)));
						item.setAgencyCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
						item.setLicenseCompanyIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
						item.setStartCut(mCursor.getInt(mCursor.getColumnIndex(KEY_STARTCUT)));
						item.setEndCut(mCursor.getInt(mCursor.getColumnIndex(KEY_ENDCUT)));
						item.setFileFormat(mCursor.getString(mCursor.getColumnIndex(KEY_FILEFORMAT)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setWriterImg(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERIMG)));
						item.setTasterPage(mCursor.getInt(mCursor.getColumnIndex(KEY_TASTERPAGE)));
						item.setViewerType(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWERTYPE)));
						item.setBeforVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
						item.setBeforFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORFREEYN)));
						item.setBeforPrice(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORPRICE)));
						item.setBeforBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_BEFORBUYYN)));
						item.setAfterVolumeIdx(mCursor.getInt(mCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
						item.setAfterFreeYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERFREEYN)));
						item.setAfterPrice(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERPRICE)));
						item.setAfterBuyYn(mCursor.getString(mCursor.getColumnIndex(KEY_AFTERBUYYN)));
						item.setDownloadCount(mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
						item.setDownloadRegDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
						item.setDownloadAppDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
						item.setDownloadEndDate(mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
						item.setMonthlyYn(mCursor.getString(mCursor.getColumnIndex(KEY_MONTHLYYN)));
						item.setGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_GENRENAME)));
						item.setSubGenreName(mCursor.getString(mCursor.getColumnIndex(KEY_SUBGENRENAME)));
						item.setFileName(mCursor.getString(mCursor.getColumnIndex(KEY_FILENAME)));
						item.setAgencyName(mCursor.getString(mCursor.getColumnIndex(KEY_AGENCYNAME)));
						item.setAdultYN(mCursor.getString(mCursor.getColumnIndex(KEY_ADULTYN)));
						item.setViewData(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						item.setMagazineYn(mCursor.getString(mCursor.getColumnIndex(KEY_MAGAZINEYN)));
						item.setVolumeImg(mCursor.getString(mCursor.getColumnIndex(KEY_VOLUM_IMG)));

						LogUtil.d(TAG, "#### MyLibraryData = "+item.toString());

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/** 보관함 데이터 조회. */
	public ArrayList<MyLibraryData> sMyLibraryContentGroup(int type, int viewType, String s_type, boolean isAsc, int filterType) {
		// Grouped-per-work form of the listing above, with the same search, filterType and
		// ordering options; filters apply before grouping, so count includes only volumes that
		// pass them. Example: a work with one '2999-12-31' volume and one other volume yields
		// count 1 under filterType 1 and count 1 under filterType 2.
		ArrayList<MyLibraryData> retVal = null;
		Cursor mCursor = null;

		synchronized (this) {
			bookMarkDb = bookMarkDbHelper.getReadableDatabase();
			retVal = new ArrayList<>();
			String order = " desc";
			if(isAsc)
				order = " asc";
			else
				order = " desc";
			StringBuffer sb = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			sb.append("select "+KEY_TYPE+""+","+KEY_CIDX+""+","+  KEY_VIDX+""+","+ KEY_GIDX+""+","+
					KEY_TITLE+""+","+KEY_WRITERDOC+""+","+KEY_THUMBNAILURL+""+","+"MAX("+KEY_VIEWDATE+")as "+KEY_VIEWDATE+""+
					","+"COUNT("+KEY_TITLE+")" +" as "+"count "+
					" from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

			if (type > -1)
				sb.append(" and type = " + type + " ");

			// The search text matches any of title, writerDoc or writerImg, independent of
			// viewType.
			if (!TextUtils.isEmpty(s_type)) {
				sb.append(" and (title like ? ");
				sb.append(" or writerDoc like ? ");
				sb.append(" or writerImg like ?) ");
				args.add("%" + s_type + "%");
				args.add("%" + s_type + "%");
				args.add("%" + s_type + "%");
			}

			switch (filterType) {
				case 1:	//1.nooers
					sb.append(" and downloadAppDate not like '2999-12-31%' ");
					break;
				case 2:	//2.기획전
					sb.append(" and downloadAppDate like '2999-12-31%' ");
					break;
			}

			sb.append(" group by type, cidx");

			switch (viewType) {
				case 0:	//1.최신순
					sb.append(" order by "+KEY_VIEWDATE+order);
					break;
				case 1:	//1.이름순
					sb.append(" order by " + KEY_TITLE + order + ", " + KEY_VOLUME_NUM + " asc");
					break;
				case 2:	//2.작가명 순
					sb.append(" order by "+ KEY_WRITERDOC +order+"," + KEY_TITLE+ " asc "+ " , "+ KEY_VOLUME_NUM +"  asc");
					break;
				case 3:	//3.최신순 : 2999-12-31
					sb.append(" order by "+ KEY_DOWNLOADAPPDATE+order);
					break;
			}

			mCursor = bookMarkDb.rawQuery(sb.toString(), args.toArray(new String[0]));
			LogUtil.d(TAG, "#### sMyLibraryContent 의 sql ==> "+sb.toString()+", cursor.getCount() = "+mCursor.getCount());

			try {
				if (mCursor.getCount() > 0) {
					while (mCursor.moveToNext()) {
						//#. default
						//#. 서재
						MyLibraryData item = new MyLibraryData();
						item.setType(mCursor.getInt(mCursor.getColumnIndex(KEY_TYPE)));
						item.setCidx(mCursor.getInt(mCursor.getColumnIndex(KEY_CIDX)));
						item.setVidx(mCursor.getInt(mCursor.getColumnIndex(KEY_VIDX)));
						item.setGidx(mCursor.getInt(mCursor.getColumnIndex(KEY_GIDX)));
						item.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
						item.setWriterDoc(mCursor.getString(mCursor.getColumnIndex(KEY_WRITERDOC)));
						item.setViewData(mCursor.getString(mCursor.getColumnIndex(KEY_VIEWDATE)));
						item.setThumbnailUrl(mCursor.getString(mCursor.getColumnIndex(KEY_THUMBNAILURL)));
						item.setTotalCountDBSaveContents(mCursor.getInt(mCursor.getColumnIndex("count")));

						retVal.add(item);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCursor != null && mCursor.isClosed() == false)
					mCursor.close();

				close();
			}
		}

		return retVal;
	}

	/**
	 * Passes DATABASE_VERSION as both versions; onUpgrade acts only when oldVersion is below 6, so
	 * no statement runs while DATABASE_VERSION is 6.
	 */
	public void dropTable(){
		bookMarkDbHelper.onUpgrade(bookMarkDb,DATABASE_VERSION,DATABASE_VERSION);
	}

	/**
	 * Drops the millisecond part of a timestamp: parses with "yyyy-MM-dd HH:mm:ss.SSS" and
	 * reformats without it, e.g. "2015-12-31 10:20:30.123" becomes "2015-12-31 10:20:30". Input
	 * that does not match, such as "2015-12-31" or "-1", raises ParseException and is returned
	 * unchanged. New formatters are made on each call, so no state is shared between callers.
	 */
	public String dateForm(String date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date convertedDate = null;
		try {
			convertedDate = format.parse(date);
			// The reformatted string replaces the parameter only after a successful parse.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(convertedDate);
		}catch (ParseException e){

		}

		return date;
	}
}
