/*
 * Stores reading bookmarks and a per-volume library of downloaded comics and novels in one SQLite
 * file that holds two tables, bookmark and mylibrary. open() must be called before any other
 * method, because it creates the helper and the writable handle that every query uses; close()
 * releases them. Writes to the library are upserts. A row count from getScoreData decides between
 * an UPDATE built as a string and a ContentValues insert. After that, the purchase flags of the
 * previous volume are copied onto that volume's own row. Reads map cursor rows back into
 * MyLibraryData lists or into single ComicResMessage or NovelResMessage objects.
 */
package com.elrotec.android.zzangcomic.object.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrotec.android.zzangcomic.data.CartoonInfoReqData;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.data.NovelInfoReqData;
import com.elrotec.android.zzangnovel.message.NovelResMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookMarkDBClass {
	private static final String TAG = "[BookMarkDBClass]";

	// bookmark table
	private static final String DATABASE_TABLE = "bookmark";
	/**
	 * The column-name constants are public so callers can read the Cursors returned below by name,
	 * for example cursor.getColumnIndex(KEY_BOOKMARKCUT), without repeating the literal strings.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_INDEX = "comic_idx";
	public static final String KEY_VOLUME = "volume_num";
	public static final String KEY_BOOKMARKCUT = "bookmark_cut";
	/**
	 * No write in this class sets usedate, so it always takes the table default (local time at
	 * insert). The ordering in fetchCountBookMark therefore follows insertion time.
	 */
	public static final String KEY_USEDATE = "usedate";
	
	// mylibrary table
	private static final String MYLIBRARY_TABLE_NAME = "mylibrary";
	/**
	 * dbid is the autoincrement key of mylibrary and the only key dMyLibrary deletes by. The other
	 * lookups match on cidx, vidx or volumeNum, and type.
	 */
	public static final String KEY_DBID = "dbid";
	/**
	 * Rows written from ComicResMessage get type 0 and rows from NovelResMessage get type 1. Every
	 * lookup and update filters on type, so a comic and a novel that share a cidx never overwrite
	 * each other.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_CIDX = "cidx";
	public static final String KEY_VIDX = "vidx";
	public static final String KEY_GIDX = "gidx";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TITLESUB = "titleSub";
	/**
	 * volumeNum is a text column, which is why the upserts quote it. Sorting on it in sMyLibrary
	 * is textual, so "10" sorts before "9".
	 */
	public static final String KEY_VOLUME_NUM = "volumeNum";
	public static final String KEY_DEFAULTURL = "defaultUrl";
	public static final String KEY_AGENCYCOMPANYIDX = "agencyCompanyIdx";
	public static final String KEY_LICENSECOMPANYIDX = "licenseCompanyIdx";
	public static final String KEY_STARTCUT = "startCut";
	public static final String KEY_ENDCUT = "endCut";
	public static final String KEY_FILEFORMAT = "fileFormat";
	public static final String KEY_WRITERDOC = "writerDoc";
	public static final String KEY_WRITERIMG = "writerImg";
	public static final String KEY_TASTERPAGE = "tasterPage";
	public static final String KEY_VIEWERTYPE = "viewerType";
	/**
	 * The befor* and after* columns hold the free, price and bought state of the neighbouring
	 * volumes. iMyLibraryT also copies the befor* values onto the row whose vidx equals
	 * beforVolumeIdx.
	 */
	public static final String KEY_BEFORVOLUMEIDX = "beforVolumeIdx";
	public static final String KEY_BEFORFREEYN = "beforFreeYn";
	public static final String KEY_BEFORPRICE = "beforPrice";
	public static final String KEY_BEFORBUYYN = "beforBuyYn";
	public static final String KEY_AFTERVOLUMEIDX = "afterVolumeIdx";
	public static final String KEY_AFTERFREEYN = "afterFreeYn";
	public static final String KEY_AFTERPRICE = "afterPrice";
	public static final String KEY_AFTERBUYYN = "afterBuyYn";
	public static final String KEY_DOWNLOADCOUNT = "downloadCount";
	/**
	 * When an insert leaves downloadRegDate out, the column default of local "now" fills it. The
	 * comic insert relies on this when the incoming date is "-1".
	 */
	public static final String KEY_DOWNLOADREGDATE = "downloadRegDate";
	/**
	 * sDelMyLibrary reads downloadAppDate through strftime('%s', ...), so only text SQLite can
	 * parse as a date/time takes part in the expiry check. An empty string gives NULL, and such
	 * rows are never selected.
	 */
	public static final String KEY_DOWNLOADAPPDATE = "downloadAppDate";
	public static final String KEY_DOWNLOADENDDATE = "downloadEndDate";
	public static final String KEY_MONTHLYYN = "monthlyYn";
	public static final String KEY_GENRENAME = "genreName";
	public static final String KEY_SUBGENRENAME = "subGenreName";
	public static final String KEY_FILENAME = "fileName";
	public static final String KEY_AGENCYNAME = "agencyName";
	public static final String KEY_ADULTYN = "adultYN";
	
	
	private static final String DATABASE_NAME = "BookMarkDB";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open(), which drops and
	 * recreates both tables and loses every bookmark and library row.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * No uniqueness is declared here, so the same comic_idx, volume_num and bookmark_cut can be
	 * stored several times.
	 */
	private static final String DATABASE_CREATE = 
		"create table "+ DATABASE_TABLE +" (_id integer primary key autoincrement, "
		+ "comic_idx int not null, volume_num int not null, bookmark_cut int not null, usedate date not null default (datetime('NOW','localtime')));";
	/**
	 * type, cidx, vidx, title, titleSub, volumeNum, tasterPage, beforVolumeIdx and afterVolumeIdx
	 * are NOT NULL. An insert that leaves any of them null fails, and SQLiteDatabase.insert then
	 * returns -1. gidx is nullable, and the novel insert never sets it.
	 */
	private static final String MYLIBRARY_TABLE_CREATE = 
		"create table "+ MYLIBRARY_TABLE_NAME + " ("
		+ "dbid integer primary key autoincrement, "
		+ "type integer not null, cidx integer not null, vidx integer not null, "
		+ "gidx integer, "
		+ "title text not null, "
		+ "titleSub text not null, "
		+ "volumeNum text not null, " 				
		+ "defaultUrl text default '', " 
		+ "agencyCompanyIdx integer default '', "
		+ "licenseCompanyIdx integer default '', "
		+ "startCut integer default 0, "
		+ "endCut integer default 0, "
		+ "fileFormat text default '', "
		+ "writerDoc text default '', "
		+ "writerImg text default '', "
		+ "tasterPage integer not null, "
		+ "viewerType text default '', "
		+ "beforVolumeIdx integer not null, "
		+ "beforFreeYn text default '', "				
		+ "beforPrice text default '', "				
		+ "beforBuyYn text default 'N', "				
		+ "afterVolumeIdx integer not null, "
		+ "afterFreeYn text default '', "
		+ "afterPrice text default '', "
		+ "afterBuyYn text default 'N', "
		+ "downloadCount integer default 0, "
		+ "downloadRegDate text default (datetime('now','localtime')), "
		+ "downloadAppDate text default '', "
		+ "downloadEndDate text default '', "
		+ "monthlyYn text default 'N', "
		+ "genreName text default '', "			
		+ "subGenreName text default '', "			
		+ "fileName text default '', " //소설용
		+ "agencyName text default '', " //소설용
		+ "adultYN text default ''" //소설용
		+ "); " ;
	
	/**
	 * Kept only so open() can build a DatabaseHelper later; the constructor touches no database.
	 */
	private final Context bookMarkContext;
	
	/**
	 * Both stay null until open() runs. Every query method dereferences bookMarkDb without a
	 * check, so calling one first throws NullPointerException.
	 */
	private DatabaseHelper bookMarkDbHelper;	
	private SQLiteDatabase bookMarkDb;
	
	/**
	 * SQLiteOpenHelper calls onCreate when the database file has no tables yet, and onUpgrade when
	 * the stored version is lower than DATABASE_VERSION. Both run inside getWritableDatabase in
	 * open().
	 */
	private static class  DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Both tables are created in the same callback, so a fresh file always has both; the order
		 * between them does not matter because neither references the other.
		 */
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			db.execSQL(MYLIBRARY_TABLE_CREATE);
		}
		   
		// Drops both tables and recreates them
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
			// The version arguments are never read, so any upgrade path wipes all data. dropTable
			// also relies on this to reset the store on demand.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MYLIBRARY_TABLE_NAME);
			onCreate(db);
		}
		   
	}
	
	/**
	 * Creating the object opens nothing; the caller must follow it with open(), usually chained as
	 * new BookMarkDBClass(ctx).open().
	 */
	public BookMarkDBClass(Context ctx){
		this.bookMarkContext = ctx;
	}
	
	// Open the database
	public BookMarkDBClass open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first use, so onCreate and onUpgrade
		// run here. Returning this allows the chained construction.
		bookMarkDbHelper = new DatabaseHelper(bookMarkContext);
		bookMarkDb = bookMarkDbHelper.getWritableDatabase();
		return this;
	}
	
	// Close the database
	public void close(){
		// The null check lets close() be called on an instance that was never opened.
		if(bookMarkDbHelper != null){
			bookMarkDbHelper.close();
		}
	}
	
	// Create a new bookmark 
	public long createBookMark(int index, int volume, int bookmarkCut){
		// The method returns the new _id, or -1 when SQLiteDatabase.insert fails. Calling it twice
		// with the same arguments stores two rows.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INDEX, index);
		initialValues.put(KEY_VOLUME, volume);
		initialValues.put(KEY_BOOKMARKCUT, bookmarkCut);
		return bookMarkDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	// Delete a bookmark
	public boolean deleteBookMark(long rowId){
		// The method returns true when at least one row had this _id, false when nothing matched.
		return bookMarkDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;		
	}
	
	// Delete a bookmark
	public boolean deleteBookMark(int index, int volumeNum, int cut){
		// The method removes every row with this comic, volume and cut, so duplicate bookmarks go
		// together. It is true when any row was removed.
		return bookMarkDb.delete(
					DATABASE_TABLE,
					KEY_INDEX + "=" + index + " and " 
					+ KEY_VOLUME + "=" + volumeNum + " and "
					+ KEY_BOOKMARKCUT + "=" + cut, null) > 0;		
	}
	
	
	// Retrieve the all bookmark
	public Cursor fetchAllBookMark(int index, int volumeNum){
		// The query has no ORDER BY, and the cursor is returned before its first row; the caller
		// iterates and closes it.
		return bookMarkDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_INDEX, KEY_VOLUME, KEY_BOOKMARKCUT, KEY_USEDATE}, 
				KEY_INDEX + "=" + index + " and " + KEY_VOLUME + "=" + volumeNum, null, null, null, null, null);
	}
	
	// Retrieve the a bookmark
	public Cursor fetchBookMark(long rowId) throws SQLException {
		// This uses the distinct form of query. moveToFirst lets the caller read straight away.
		// When no row matches, the cursor is empty and moveToFirst does nothing useful, so callers
		// should check getCount first.
		Cursor mCursor = bookMarkDb.query(true, DATABASE_TABLE, 
				new String[] {KEY_ROWID, KEY_INDEX, KEY_VOLUME, KEY_BOOKMARKCUT, KEY_USEDATE}, 
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Despite the name, this returns bookmark rows, not a count: the newest 50 for the comic and
	 * volume, by usedate descending.
	 */
	public Cursor fetchCountBookMark(int index, int volume) throws SQLException {
		StringBuilder builder = new StringBuilder();
		builder.append(" where") ;
		builder.append(" "+ KEY_INDEX + " = " + index);
		builder.append(" and "+ KEY_VOLUME + " = " + volume);
		String rawQuery = "select " + KEY_ROWID + "," + KEY_INDEX + "," + KEY_VOLUME + "," + KEY_BOOKMARKCUT + "," + KEY_USEDATE + " from " + DATABASE_TABLE;
		rawQuery += builder.toString() + " order by "  + KEY_USEDATE + " desc";
		rawQuery += " limit 50";
		
		Cursor mCursor = null;
		try {
			// Any query failure is swallowed and turned into a null return, so callers must test
			// for null before reading.
			mCursor = bookMarkDb.rawQuery(rawQuery, null);
		} catch (Exception e) {
			mCursor = null;
		}
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * This is the same query with a caller-chosen size and direction. For index 7, volume 3, limit
	 * 10 and order false it builds "... where comic_idx = 7 and volume_num = 3 order by usedate
	 * asc limit 10". A limit of 0 gives an empty cursor, and SQLite treats a negative limit as no
	 * limit.
	 */
	public Cursor fetchCountBookMark(int index, int volume, int limit, boolean order) throws SQLException {
		StringBuilder builder = new StringBuilder();
		builder.append(" where") ;
		builder.append(" "+ KEY_INDEX + " = " + index);
		builder.append(" and "+ KEY_VOLUME + " = " + volume);
		String rawQuery = "select " + KEY_ROWID + "," + KEY_INDEX + "," + KEY_VOLUME + "," + KEY_BOOKMARKCUT + "," + KEY_USEDATE + " from " + DATABASE_TABLE;
		rawQuery += builder.toString() + " order by " + KEY_USEDATE + (order?" desc":" asc");
		rawQuery += " limit " + limit;
		
		Cursor mCursor = null;
		try {
			mCursor = bookMarkDb.rawQuery(rawQuery, null);
		} catch (Exception e) {
			mCursor = null;
		}
		
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchBookMarkCut(int index, int volume, int cut) {
		
		// This looks up one exact cut of a volume, which lets a caller test whether that cut is
		// bookmarked via getCount(); the cursor is left before its first row.
		return bookMarkDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_INDEX, KEY_VOLUME, KEY_BOOKMARKCUT, KEY_USEDATE}, 
				KEY_INDEX + "=" + index + " and " + KEY_VOLUME + "=" + volume + " and " + KEY_BOOKMARKCUT + "=" + cut, null, null, null, null, null);
	}
	
	/**
	 * Comic upsert keyed on cidx, volumeNum, gidx and type 0. It returns 0 when an existing row
	 * was updated, the new dbid when a row was inserted, and -1 when the insert fails or an
	 * exception is thrown before either write. The long result is narrowed to int by the cast at
	 * the end.
	 */
	public int iMyLibraryT(ComicResMessage dataBody) {
		long result = -1L;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(" where cidx = " + dataBody.getComicIdx() + " ");
			
			builder.append(" and volumeNum = '" + dataBody.getVolumeNum() + "' ");
			builder.append(" and gidx = " + dataBody.getCartoonGenreIdx() + " ");
			// getScoreData returns the number of matching rows; any count above zero takes the
			// UPDATE branch, so duplicate rows are all updated together.
			int myLibraryCount = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + builder.toString() + " and type = 0");
			
			builder = new StringBuilder();
			builder.append("update " + MYLIBRARY_TABLE_NAME);
			if(myLibraryCount > 0) {
				// escapeSql doubles single quotes in these free-text values, so a title such as
				// O'Neil becomes O''Neil inside the quoted literal.
				builder.append(" set title = '" + escapeSql(dataBody.getTitle()) + "', ");
				builder.append(" titleSub = '" + escapeSql(dataBody.getTitleSub()) + "', ");
				builder.append(" vidx = '" + dataBody.getVolumeIdx() + "', ");
				builder.append(" defaultUrl = '" + escapeSql(dataBody.getDefaultUrl()) + "', ");
				builder.append(" agencyCompanyIdx = " + dataBody.getAgencyCompanyIdx() + ", ");
				builder.append(" licenseCompanyIdx = " + dataBody.getLicenseCompanyIdx() + ", ");
				builder.append(" startCut = " + dataBody.getStartCut() + ", ");
				builder.append(" endCut = " + dataBody.getEndCut() + ", ");
				builder.append(" fileFormat = '" + dataBody.getImgFormat() + "', ");
				builder.append(" writerDoc = '" + escapeSql(dataBody.getWriterDoc()) + "', ");					
				builder.append(" writerImg = '" + escapeSql(dataBody.getWriterImg()) + "', ");											
				builder.append(" tasterPage = " + dataBody.getTasterPage() + ", ");
				builder.append(" viewerType = '" + dataBody.getViewerType() + "', ");
				builder.append(" beforVolumeIdx = " + dataBody.getBeforVolumeIdx() + ", ");
				builder.append(" beforFreeYn = '" + dataBody.getBeforFreeYn() + "', ");
				builder.append(" beforPrice = '" + dataBody.getBeforPrice() + "', ");
				builder.append(" beforBuyYn = '" + dataBody.getBeforBuyYn() + "', ");
				builder.append(" afterVolumeIdx = " + dataBody.getAfterVolumeIdx() + ", ");
				builder.append(" afterFreeYn = '" + dataBody.getAfterFreeYn() + "', ");
				builder.append(" afterPrice = '" + dataBody.getAfterPrice() + "', ");
				builder.append(" afterBuyYn = '" + dataBody.getAfterBuyYn() + "', ");
				builder.append(" monthlyYn = '" + dataBody.getMonthlyYn() + "', ");
				// A date of "-1" leaves its SET clause out, so the stored value is kept. Any other
				// date passes through dateForm, which drops the fractional-seconds part before
				// storing.
				if(!dataBody.getDownloadRegDate().equals("-1")) 
					builder.append(" downloadRegDate = '" + dateForm(dataBody.getDownloadRegDate()) + "', ");	
				if(!dataBody.getDownloadAppDate().equals("-1")) 
					builder.append(" downloadAppDate = '" + dateForm(dataBody.getDownloadAppDate()) + "', ");
				if(!dataBody.getDownloadEndDate().equals("-1")) 
					builder.append(" downloadEndDate = '" + dateForm(dataBody.getDownloadEndDate()) + "', ");
				
				
				// downloadCount is appended last, without a trailing comma, because each optional
				// date clause above ends with ", " and needs a following assignment.
				builder.append(" downloadCount = " + dataBody.getDownloadCount() + " ");									
				builder.append(" where cidx = " + dataBody.getComicIdx() + " ");
				builder.append(" and volumeNum = '" + dataBody.getVolumeNum() + "' ");
				builder.append(" and gidx = " + dataBody.getCartoonGenreIdx() + " ");
				builder.append(" and type = 0");					
																									
				// execSQL reports no affected-row count, so the update branch always reports 0
				// once the statement runs without throwing.
				bookMarkDb.execSQL(builder.toString());
				result = 0L;
			} else {
				// ContentValues binds each value as an argument, so the insert path needs no quote
				// escaping.
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_TYPE, 0);
				initialValues.put(KEY_CIDX, dataBody.getComicIdx());
				initialValues.put(KEY_VIDX, dataBody.getVolumeIdx());
				initialValues.put(KEY_GIDX, dataBody.getCartoonGenreIdx());
				initialValues.put(KEY_TITLE, dataBody.getTitle());
				initialValues.put(KEY_TITLESUB, dataBody.getTitleSub());
				initialValues.put(KEY_VOLUME_NUM, dataBody.getVolumeNum());
				initialValues.put(KEY_DEFAULTURL, dataBody.getDefaultUrl());
				initialValues.put(KEY_AGENCYCOMPANYIDX, dataBody.getAgencyCompanyIdx());
				initialValues.put(KEY_LICENSECOMPANYIDX, dataBody.getLicenseCompanyIdx());
				initialValues.put(KEY_STARTCUT, dataBody.getStartCut());
				initialValues.put(KEY_ENDCUT, dataBody.getEndCut());
				initialValues.put(KEY_FILEFORMAT, dataBody.getImgFormat());
				initialValues.put(KEY_WRITERDOC, dataBody.getWriterDoc());
				initialValues.put(KEY_WRITERIMG, dataBody.getWriterImg());
				initialValues.put(KEY_TASTERPAGE, dataBody.getTasterPage());
				initialValues.put(KEY_VIEWERTYPE, dataBody.getViewerType());
				initialValues.put(KEY_BEFORVOLUMEIDX, dataBody.getBeforVolumeIdx());
				initialValues.put(KEY_BEFORFREEYN, dataBody.getBeforFreeYn());
				initialValues.put(KEY_BEFORPRICE, dataBody.getBeforPrice());
				initialValues.put(KEY_BEFORBUYYN, dataBody.getBeforBuyYn());
				initialValues.put(KEY_AFTERVOLUMEIDX, dataBody.getAfterVolumeIdx());
				initialValues.put(KEY_AFTERFREEYN, dataBody.getAfterFreeYn());
				initialValues.put(KEY_AFTERPRICE, dataBody.getAfterPrice());
				initialValues.put(KEY_AFTERBUYYN, dataBody.getAfterBuyYn());
				initialValues.put(KEY_MONTHLYYN, dataBody.getMonthlyYn());
				
				initialValues.put(KEY_DOWNLOADCOUNT, dataBody.getDownloadCount()); 
				// When the date is "-1" the put is skipped, so the column default (current local
				// time) is used.
				if(!dataBody.getDownloadRegDate().equals("-1"))
					initialValues.put(KEY_DOWNLOADREGDATE, dateForm(dataBody.getDownloadRegDate())); 
				initialValues.put(KEY_DOWNLOADAPPDATE, dateForm(dataBody.getDownloadAppDate()));
				initialValues.put(KEY_DOWNLOADENDDATE, dateForm(dataBody.getDownloadEndDate()));
				
				result = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, initialValues);
			}
			// Copy the previous volume's purchase state onto its own row
			if(!dataBody.getBeforVolumeIdx().equals("-1")) { 
				String setquery = " set beforFreeYn = '" + dataBody.getBeforFreeYn() + "', ";
				setquery += " beforPrice = '" + dataBody.getBeforPrice() + "', ";
				setquery += " beforBuyYn = '" + dataBody.getBeforBuyYn() + "' ";
				String wherequery = " where cidx = " + dataBody.getComicIdx() + " ";
				wherequery += " and vidx = " + dataBody.getBeforVolumeIdx() + " ";
				bookMarkDb.execSQL("update " + MYLIBRARY_TABLE_NAME + setquery + wherequery + " and type = 0");
			}
		} catch(Exception e) {}
		return (int)result;
	}
	
	/**
	 * Novel upsert keyed on cidx, volumeNum and type 1, with no gidx in the key. Unlike the comic
	 * version, a failure in the main write returns -1 at once. The previous-volume copy runs in
	 * its own try, so its failure never changes the return value.
	 */
	public int iMyLibraryT(NovelResMessage dataBody) {
		long result;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(" where cidx = " + dataBody.getNovelIdx() + " ");
			builder.append(" and volumeNum = '" + dataBody.getVolumeNum() + "' ");
			// The novel id is stored in the shared cidx column; only type 1 keeps it apart from
			// comic rows.
			int myLibraryCount = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + builder.toString() + " and type = 1");
			
			builder = new StringBuilder();
			builder.append("update " + MYLIBRARY_TABLE_NAME);
			if(myLibraryCount > 0) {
				builder.append(" set title = '" + escapeSql(dataBody.getTitle()) + "', ");
				builder.append(" titleSub = '" + escapeSql(dataBody.getTitleSub()) + "', ");
				builder.append(" vidx = " + dataBody.getVolumeIdx() + ", ");
				// The novel writer name is kept in writerDoc, which is why sMyLibrary's author
				// search (searchgubun 2) covers both comics and novels.
				builder.append(" writerDoc = '" + escapeSql(dataBody.getWriterName()) + "', ");
				builder.append(" genreName = '" + escapeSql(dataBody.getGenreName()) + "', ");
				builder.append(" subGenreName = '" + escapeSql(dataBody.getSubGenreName()) + "', ");
				builder.append(" defaultUrl = '" + escapeSql(dataBody.getDefaultUrl()) + "', ");
				builder.append(" fileName = '" + escapeSql(dataBody.getFileName()) + "', ");
				builder.append(" fileFormat = '" + dataBody.getFileFormat() + "', ");
				builder.append(" tasterPage = " + dataBody.getTasterPage() + ", ");
				builder.append(" agencyName = '" + escapeSql(dataBody.getAgencyName()) + "', ");
				builder.append(" adultYN = '" + dataBody.getAdultYn() + "', ");
				builder.append(" beforVolumeIdx = " + dataBody.getBeforVolumeIdx() + ", ");
				builder.append(" beforFreeYn = '" + dataBody.getBeforFreeYn() + "', ");
				builder.append(" beforPrice = '" + dataBody.getBeforPrice() + "', ");
				builder.append(" beforBuyYn = '" + dataBody.getBeforBuyYn() + "', ");
				builder.append(" afterVolumeIdx = " + dataBody.getAfterVolumeIdx() + ", ");
				builder.append(" afterFreeYn = '" + dataBody.getAfterFreeYn() + "', ");
				builder.append(" afterPrice = '" + dataBody.getAfterPrice() + "', ");
				// Novel dates are written as received, without dateForm; "-1" still keeps the
				// stored value.
				if(!dataBody.getDownloadRegDate().equals("-1")) 
					builder.append(" downloadRegDate = '" + dataBody.getDownloadRegDate() + "', ");	
				if(!dataBody.getDownloadAppDate().equals("-1")) 
					builder.append(" downloadAppDate = '" + dataBody.getDownloadAppDate() + "', ");
				if(!dataBody.getDownloadEndDate().equals("-1")) 
					builder.append(" downloadEndDate = '" + dataBody.getDownloadEndDate() + "', ");
								
				// afterBuyYn closes the SET list without a comma, for the same reason
				// downloadCount does in the comic update.
				builder.append(" afterBuyYn = '" + dataBody.getAfterBuyYn() + "'");									
				builder.append(" where cidx = " + dataBody.getNovelIdx() + " ");
				builder.append(" and volumeNum = '" + dataBody.getVolumeNum() + "' ");
				builder.append(" and type = 1");					
																									
				bookMarkDb.execSQL(builder.toString());
				result = 0L;
			} else {
				ContentValues initialValues = new ContentValues();
				// Type 1 marks the row as a novel for every later lookup. gidx is not put, so it
				// stays NULL on novel rows.
				initialValues.put(KEY_TYPE, 1);
				initialValues.put(KEY_CIDX, dataBody.getNovelIdx());
				initialValues.put(KEY_VIDX, dataBody.getVolumeIdx());
				initialValues.put(KEY_TITLE, dataBody.getTitle());
				initialValues.put(KEY_TITLESUB, dataBody.getTitleSub());
				initialValues.put(KEY_VOLUME_NUM, dataBody.getVolumeNum());
				initialValues.put(KEY_WRITERDOC, dataBody.getWriterName());
				initialValues.put(KEY_GENRENAME, dataBody.getGenreName());
				initialValues.put(KEY_SUBGENRENAME, dataBody.getSubGenreName());
				initialValues.put(KEY_DEFAULTURL, dataBody.getDefaultUrl());
				initialValues.put(KEY_FILENAME, dataBody.getFileName());
				initialValues.put(KEY_FILEFORMAT, dataBody.getFileFormat());
				initialValues.put(KEY_TASTERPAGE, dataBody.getTasterPage());
				initialValues.put(KEY_AGENCYNAME, dataBody.getAgencyName());
				initialValues.put(KEY_ADULTYN, dataBody.getAdultYn());
				initialValues.put(KEY_BEFORVOLUMEIDX, dataBody.getBeforVolumeIdx());
				initialValues.put(KEY_BEFORFREEYN, dataBody.getBeforFreeYn());
				initialValues.put(KEY_BEFORPRICE, dataBody.getBeforPrice());
				initialValues.put(KEY_BEFORBUYYN, dataBody.getBeforBuyYn());
				initialValues.put(KEY_AFTERVOLUMEIDX, dataBody.getAfterVolumeIdx());
				initialValues.put(KEY_AFTERFREEYN, dataBody.getAfterFreeYn());
				initialValues.put(KEY_AFTERPRICE, dataBody.getAfterPrice());
				initialValues.put(KEY_AFTERBUYYN, dataBody.getAfterBuyYn());
				
				initialValues.put(KEY_DOWNLOADREGDATE, dataBody.getDownloadRegDate()); 
				initialValues.put(KEY_DOWNLOADAPPDATE, dataBody.getDownloadAppDate());
				initialValues.put(KEY_DOWNLOADENDDATE, dataBody.getDownloadEndDate());
				
				result = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, initialValues);
			}
		} catch(Exception e) {return -1;}
		try {
			// Copy the previous volume's purchase state onto its own row
			if(!dataBody.getBeforVolumeIdx().equals("-1")) { 
				String setquery = " set beforFreeYn = '" + dataBody.getBeforFreeYn() + "', ";
				setquery += " beforPrice = '" + dataBody.getBeforPrice() + "', ";
				setquery += " beforBuyYn = '" + dataBody.getBeforBuyYn() + "' ";
				String wherequery = " where cidx = " + dataBody.getNovelIdx() + " ";
				// This updates the row whose vidx is the previous volume, mirroring the comic
				// branch but filtered on type 1.
				wherequery += " and vidx = " + dataBody.getBeforVolumeIdx() + " ";
				bookMarkDb.execSQL("update " + MYLIBRARY_TABLE_NAME + setquery + wherequery + " and type = 1");
			}			
		} catch(Exception e) {}
		return (int)result;
	}
	
	/**
	 * The method runs any full SQL statement and returns how many rows it produced, closing the
	 * cursor before returning. Exceptions from rawQuery reach the caller; every caller in this
	 * class wraps the call in try.
	 */
	public int getScoreData(String query) {
		int count = 0;
		Cursor c = bookMarkDb.rawQuery(query, null);
		count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Lists library rows. A type of -1 or lower includes both comics and novels. searchgubun 1
	 * filters on title and 2 on writerDoc; 0 applies no filter and orders by registration date.
	 * For type 0, searchgubun 1, searchkey "one" and orderby "1", it runs "... and type = 0 and
	 * title like ? order by title asc, volumeNum asc" with the argument "%one%".
	 */
	public ArrayList<MyLibraryData> sMyLibrary(int type, int searchgubun, String searchkey, String orderby) {
		ArrayList<MyLibraryData> dataBodys = new ArrayList<MyLibraryData>();
		String order = " desc";
		// null and "0" both give descending order; any other string, such as "1", gives ascending.
		if(orderby != null  && !orderby.equals("0")) order = " asc";

		Cursor sCursor = null;
		String[] selectionArgs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * ");
		sql.append(" from "+ MYLIBRARY_TABLE_NAME);
		// The always-true "1 = 1" lets each optional filter be appended uniformly as " and ...".
		sql.append(" where 1 = 1");
		
		if(type > -1) sql.append(" and type = " + type + " ");
		
		// An empty or null searchkey skips filtering but keeps the ordering chosen by searchgubun.
		// A searchgubun outside 0–2 adds neither a filter nor an ORDER BY.
		if (!TextUtils.isEmpty(searchkey)) {
    		switch (searchgubun) {
    		case 1:
    			sql.append(" and title like ? ");
    			// The key goes in as a bound argument wrapped in %, so a search for "abc" matches
    			// any title containing it. A % or _ typed by the user still acts as a wildcard.
    			selectionArgs = new String[] {"%" + searchkey + "%"};
				break;
    		case 2:    			
    			sql.append(" and writerDoc like ? ");
    			selectionArgs = new String[] {"%" + searchkey + "%"};
				break;
    		}
    	}
		
		switch (searchgubun) {
    		case 0:
    			sql.append(" order by " + KEY_DOWNLOADREGDATE + order);
				break;
    		case 1:
    			// volumeNum is the tie-breaker within a title and always sorts ascending, whatever
    			// the main direction.
    			sql.append(" order by " + KEY_TITLE + order + ", " + KEY_VOLUME_NUM + " asc");
				break;
    		case 2:
    			sql.append(" order by " + KEY_WRITERDOC + order + "," + KEY_TITLE + " asc " + " , " + KEY_VOLUME_NUM + " asc");
				break;
		}	
		sCursor = bookMarkDb.rawQuery(sql.toString(), selectionArgs);
		if(sCursor.getCount() > 0) {
			// A new cursor starts before the first row, so moveToNext visits every row once.
			while(sCursor.moveToNext()) {
				MyLibraryData dataBody = new MyLibraryData();
				
				// select * returns every column, so each getColumnIndex lookup by name finds its
				// column for both comic and novel rows.
				dataBody.setDbid(sCursor.getInt(sCursor.getColumnIndex(KEY_DBID)));
				dataBody.setType(sCursor.getInt(sCursor.getColumnIndex(KEY_TYPE)));
				dataBody.setCidx(sCursor.getInt(sCursor.getColumnIndex(KEY_CIDX)));
				dataBody.setVidx(sCursor.getInt(sCursor.getColumnIndex(KEY_VIDX)));
				dataBody.setGidx(sCursor.getInt(sCursor.getColumnIndex(KEY_GIDX)));
				dataBody.setTitle(sCursor.getString(sCursor.getColumnIndex(KEY_TITLE)));
				dataBody.setTitleSub(sCursor.getString(sCursor.getColumnIndex(KEY_TITLESUB)));
				dataBody.setVolumeNum(sCursor.getString(sCursor.getColumnIndex(KEY_VOLUME_NUM)));
				dataBody.setDefaultUrl(sCursor.getString(sCursor.getColumnIndex(KEY_DEFAULTURL)));
				dataBody.setAgencyCompanyIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
				dataBody.setLicenseCompanyIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
				dataBody.setStartCut(sCursor.getInt(sCursor.getColumnIndex(KEY_STARTCUT)));
				dataBody.setEndCut(sCursor.getInt(sCursor.getColumnIndex(KEY_ENDCUT)));
				dataBody.setFileFormat(sCursor.getString(sCursor.getColumnIndex(KEY_FILEFORMAT)));
				dataBody.setWriterDoc(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERDOC)));
				dataBody.setWriterImg(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERIMG)));
				dataBody.setTasterPage(sCursor.getInt(sCursor.getColumnIndex(KEY_TASTERPAGE)));
				dataBody.setViewerType(sCursor.getString(sCursor.getColumnIndex(KEY_VIEWERTYPE)));				
				dataBody.setBeforVolumeIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
				dataBody.setBeforFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORFREEYN)));
				dataBody.setBeforPrice(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORPRICE)));
				dataBody.setBeforBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORBUYYN)));
				dataBody.setAfterVolumeIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
				dataBody.setAfterFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERFREEYN)));
				dataBody.setAfterPrice(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERPRICE)));
				dataBody.setAfterBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERBUYYN)));
								
				dataBody.setDownloadCount(sCursor.getInt(sCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
				dataBody.setDownloadRegDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
				dataBody.setDownloadAppDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
				dataBody.setDownloadEndDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
				dataBody.setMonthlyYn(sCursor.getString(sCursor.getColumnIndex(KEY_MONTHLYYN)));
				dataBody.setGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_GENRENAME)));
				dataBody.setSubGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_SUBGENRENAME)));
				
				dataBody.setFileName(sCursor.getString(sCursor.getColumnIndex(KEY_FILENAME)));
				dataBody.setAgencyName(sCursor.getString(sCursor.getColumnIndex(KEY_AGENCYNAME)));
				dataBody.setAdultYN(sCursor.getString(sCursor.getColumnIndex(KEY_ADULTYN)));
				
				
				dataBodys.add(dataBody);
			}
		}
		sCursor.close();
    	return dataBodys;
	}
	
	/**
	 * Looks up one comic volume by cidx, vidx and gidx (not volumeNum, unlike iMyLibraryT). It
	 * returns null when nothing matches; if several rows match, each pass replaces dataBody, so
	 * the last row is returned.
	 */
	public ComicResMessage sMyLibrary(CartoonInfoReqData infoBody, int type) {
		
		ComicResMessage dataBody = null;
		Cursor sCursor = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * ");
		sql.append(" from "+ MYLIBRARY_TABLE_NAME);
		sql.append(" where cidx = " + infoBody.getCidx() + " ");
		sql.append(" and vidx = " + infoBody.getVidx() + " ");
		sql.append(" and gidx = " + infoBody.getGidx() + " ");
		sql.append(" and type = " + type + " ");
		
		sCursor = bookMarkDb.rawQuery(sql.toString(), null);
		// Logs the row count and the full SQL through LogUtil.d on every lookup.
		LogUtil.d("#### cursor ==> "+ sCursor.getCount());
		LogUtil.d("#### sMyLibrary 의 sql ==> "+ sql.toString());
		
		if(sCursor.getCount() > 0) {
			while(sCursor.moveToNext()) {
				dataBody = new ComicResMessage();
				dataBody.setComicIdx(sCursor.getString(sCursor.getColumnIndex(KEY_CIDX)));
				dataBody.setVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_VIDX)));
				dataBody.setCartoonGenreIdx(sCursor.getString(sCursor.getColumnIndex(KEY_GIDX)));
				dataBody.setTitle(sCursor.getString(sCursor.getColumnIndex(KEY_TITLE)));
				dataBody.setTitleSub(sCursor.getString(sCursor.getColumnIndex(KEY_TITLESUB)));
				dataBody.setVolumeNum(sCursor.getString(sCursor.getColumnIndex(KEY_VOLUME_NUM)));
				dataBody.setDefaultUrl(sCursor.getString(sCursor.getColumnIndex(KEY_DEFAULTURL)));
				dataBody.setAgencyCompanyIdx(sCursor.getString(sCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
				dataBody.setLicenseCompanyIdx(sCursor.getString(sCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
				// Numeric columns are read with getString, because ComicResMessage holds them as
				// strings; SQLite converts the integers to their text form.
				dataBody.setStartCut(sCursor.getString(sCursor.getColumnIndex(KEY_STARTCUT)));
				dataBody.setEndCut(sCursor.getString(sCursor.getColumnIndex(KEY_ENDCUT)));
				dataBody.setImgFormat(sCursor.getString(sCursor.getColumnIndex(KEY_FILEFORMAT)));
				dataBody.setWriterDoc(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERDOC)));
				dataBody.setWriterImg(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERIMG)));
				dataBody.setTasterPage(sCursor.getString(sCursor.getColumnIndex(KEY_TASTERPAGE)));
				dataBody.setViewerType(sCursor.getString(sCursor.getColumnIndex(KEY_VIEWERTYPE)));
				dataBody.setBeforVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
				dataBody.setBeforFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORFREEYN)));
				dataBody.setBeforPrice(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORPRICE)));
				dataBody.setBeforBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORBUYYN)));
				dataBody.setAfterVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
				dataBody.setAfterFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERFREEYN)));
				dataBody.setAfterPrice(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERPRICE)));
				dataBody.setAfterBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERBUYYN)));				
				dataBody.setDownloadCount(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
				dataBody.setDownloadRegDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
				dataBody.setDownloadAppDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
				dataBody.setDownloadEndDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
				dataBody.setMonthlyYn(sCursor.getString(sCursor.getColumnIndex(KEY_MONTHLYYN)));
				
				LogUtil.d("#### ComicResMessage = " + dataBody.toString());
			}
		}
		sCursor.close();
    	return dataBody;
	}
	
	/**
	 * Novel lookup keyed only by cidx, vidx and type. As in the comic version, no match returns
	 * null and several matches return the last one.
	 */
	public NovelResMessage sMyLibrary(NovelInfoReqData infoBody, int type) {
		
		NovelResMessage dataBody = null;
		Cursor sCursor = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * ");
		sql.append(" from "+ MYLIBRARY_TABLE_NAME);
		sql.append(" where cidx = " + infoBody.getNidx() + " ");
		sql.append(" and vidx = " + infoBody.getVidx() + " ");
		sql.append(" and type = " + type + " ");
		
		sCursor = bookMarkDb.rawQuery(sql.toString(), null);
		LogUtil.d("#### cursor ==> "+ sCursor.getCount());
		LogUtil.d("#### sMyLibrary 의 sql ==> "+ sql.toString());
		
		if(sCursor.getCount() > 0) {
			while(sCursor.moveToNext()) {
				dataBody = new NovelResMessage();
				dataBody.setNovelIdx(sCursor.getString(sCursor.getColumnIndex(KEY_CIDX)));
				dataBody.setVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_VIDX)));
				dataBody.setTitle(sCursor.getString(sCursor.getColumnIndex(KEY_TITLE)));
				dataBody.setTitleSub(sCursor.getString(sCursor.getColumnIndex(KEY_TITLESUB)));
				dataBody.setVolumeNum(sCursor.getString(sCursor.getColumnIndex(KEY_VOLUME_NUM)));
				dataBody.setWriterName(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERDOC)));
				dataBody.setDefaultUrl(sCursor.getString(sCursor.getColumnIndex(KEY_DEFAULTURL)));
				dataBody.setGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_GENRENAME)));
				dataBody.setSubGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_SUBGENRENAME)));
				dataBody.setDefaultUrl(sCursor.getString(sCursor.getColumnIndex(KEY_DEFAULTURL)));
				dataBody.setFileName(sCursor.getString(sCursor.getColumnIndex(KEY_FILENAME)));
				dataBody.setFileFormat(sCursor.getString(sCursor.getColumnIndex(KEY_FILEFORMAT)));
				// The method name setasterPage belongs to NovelResMessage and is used as it
				// stands.
				dataBody.setasterPage(sCursor.getString(sCursor.getColumnIndex(KEY_TASTERPAGE)));
				dataBody.setAgencyName(sCursor.getString(sCursor.getColumnIndex(KEY_AGENCYNAME)));
				dataBody.setAdultYn(sCursor.getString(sCursor.getColumnIndex(KEY_ADULTYN)));
				dataBody.setBeforVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
				dataBody.setBeforFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORFREEYN)));
				dataBody.setBeforPrice(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORPRICE)));
				dataBody.setBeforBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORBUYYN)));
				dataBody.setAfterVolumeIdx(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
				dataBody.setAfterFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERFREEYN)));
				dataBody.setAfterPrice(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERPRICE)));
				dataBody.setAfterBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERBUYYN)));				
				dataBody.setDownloadRegDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
				dataBody.setDownloadAppDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
				dataBody.setDownloadEndDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));				
				LogUtil.d("#### NovelResMessage = " + dataBody.toString());
			}
		}
		sCursor.close();
    	return dataBody;
	}
	
	// Returns the entries whose downloadAppDate has already passed
	public ArrayList<MyLibraryData> sDelMyLibrary() {
		ArrayList<MyLibraryData> dataBodys = new ArrayList<MyLibraryData>();
    	
		Cursor sCursor = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * ");
		sql.append(" from "+ MYLIBRARY_TABLE_NAME);
		// Both sides become seconds since the epoch. 'localtime' turns now into local wall-clock
		// time, while downloadAppDate is read as written. A value one hour in the past gives a
		// difference of 3600, which is above zero, so that row is selected.
		sql.append(" where strftime('%s','now','localtime') - strftime('%s',downloadAppDate) > 0 ");

		// Rows of both types are returned, and nothing is deleted here; callers get the data
		// needed to act on each entry, including dbid for dMyLibrary.
		sCursor = bookMarkDb.rawQuery(sql.toString(), null);
		LogUtil.d("#### cursor ==> "+ sCursor.getCount());		
		if(sCursor.getCount() > 0) {
			while(sCursor.moveToNext()) {
				MyLibraryData dataBody = new MyLibraryData();
				
				dataBody.setDbid(sCursor.getInt(sCursor.getColumnIndex(KEY_DBID)));
				dataBody.setType(sCursor.getInt(sCursor.getColumnIndex(KEY_TYPE)));
				dataBody.setCidx(sCursor.getInt(sCursor.getColumnIndex(KEY_CIDX)));
				dataBody.setVidx(sCursor.getInt(sCursor.getColumnIndex(KEY_VIDX)));
				dataBody.setGidx(sCursor.getInt(sCursor.getColumnIndex(KEY_GIDX)));
				dataBody.setTitle(sCursor.getString(sCursor.getColumnIndex(KEY_TITLE)));
				dataBody.setTitleSub(sCursor.getString(sCursor.getColumnIndex(KEY_TITLESUB)));
				dataBody.setVolumeNum(sCursor.getString(sCursor.getColumnIndex(KEY_VOLUME_NUM)));
				dataBody.setDefaultUrl(sCursor.getString(sCursor.getColumnIndex(KEY_DEFAULTURL)));
				dataBody.setAgencyCompanyIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
				dataBody.setLicenseCompanyIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));
				dataBody.setStartCut(sCursor.getInt(sCursor.getColumnIndex(KEY_STARTCUT)));
				dataBody.setEndCut(sCursor.getInt(sCursor.getColumnIndex(KEY_ENDCUT)));
				dataBody.setFileFormat(sCursor.getString(sCursor.getColumnIndex(KEY_FILEFORMAT)));
				dataBody.setWriterDoc(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERDOC)));
				dataBody.setWriterImg(sCursor.getString(sCursor.getColumnIndex(KEY_WRITERIMG)));
				dataBody.setTasterPage(sCursor.getInt(sCursor.getColumnIndex(KEY_TASTERPAGE)));
				dataBody.setViewerType(sCursor.getString(sCursor.getColumnIndex(KEY_VIEWERTYPE)));				
				dataBody.setBeforVolumeIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
				dataBody.setBeforFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORFREEYN)));
				dataBody.setBeforPrice(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORPRICE)));
				dataBody.setBeforBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_BEFORBUYYN)));
				dataBody.setAfterVolumeIdx(sCursor.getInt(sCursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
				dataBody.setAfterFreeYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERFREEYN)));
				dataBody.setAfterPrice(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERPRICE)));
				dataBody.setAfterBuyYn(sCursor.getString(sCursor.getColumnIndex(KEY_AFTERBUYYN)));
								
				dataBody.setDownloadCount(sCursor.getInt(sCursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
				dataBody.setDownloadRegDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
				dataBody.setDownloadAppDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
				dataBody.setDownloadEndDate(sCursor.getString(sCursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
				dataBody.setMonthlyYn(sCursor.getString(sCursor.getColumnIndex(KEY_MONTHLYYN)));
				dataBody.setGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_GENRENAME)));
				dataBody.setSubGenreName(sCursor.getString(sCursor.getColumnIndex(KEY_SUBGENRENAME)));
				
				dataBody.setFileName(sCursor.getString(sCursor.getColumnIndex(KEY_FILENAME)));
				dataBody.setAgencyName(sCursor.getString(sCursor.getColumnIndex(KEY_AGENCYNAME)));
				dataBody.setAdultYN(sCursor.getString(sCursor.getColumnIndex(KEY_ADULTYN)));				
				
				dataBodys.add(dataBody);
			}
		}
		sCursor.close();
    	return dataBodys;
	}
	
	/**
	 * The method returns true whenever the DELETE runs, even if no row had this dbid, because
	 * execSQL gives no count; false only when it throws.
	 */
	public boolean dMyLibrary (int dbid) {
		try {
			String wherequery = " where dbid = " + dbid;
			
			bookMarkDb.execSQL("delete from " + MYLIBRARY_TABLE_NAME + wherequery);
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Overwrites both neighbour sets on the row matching cidx, vidx and type. The method returns 0
	 * once the UPDATE runs, even if nothing matched, and -1 on an exception.
	 */
	public int uMyLibraryTBeforAfter(MyLibraryData dataBody) {
		try {
			String setbeforqry = " set beforVolumeIdx = " + dataBody.getBeforVolumeIdx() + ", ";
			setbeforqry += " beforFreeYn = '" + dataBody.getBeforFreeYn() + "', ";
			setbeforqry += " beforPrice = '" + dataBody.getBeforPrice() + "', ";
			setbeforqry += " beforBuyYn = '" + dataBody.getBeforBuyYn() + "', ";
			String setafterqry = " afterVolumeIdx = " + dataBody.getAfterVolumeIdx() + ", ";
			setafterqry += " afterFreeYn = '" + dataBody.getAfterFreeYn() + "', ";
			setafterqry += " afterPrice = '" + dataBody.getAfterPrice() + "', ";
			setafterqry += " afterBuyYn = '" + dataBody.getAfterBuyYn() + "' ";
			String wherequery = " where cidx = " + dataBody.getCidx() + " ";
			wherequery += " and vidx = " + dataBody.getVidx() + " ";
			wherequery += " and type = " + dataBody.getType() + " ";
			
			bookMarkDb.execSQL("update " + MYLIBRARY_TABLE_NAME + setbeforqry + setafterqry + wherequery);
		} catch(Exception e) {return -1;}
		
		return 0;
	}
		
	/**
	 * The method checks existence by cidx, vidx and type. A query failure is reported as false,
	 * the same as absence.
	 */
	public boolean isMyLibraryTData(MyLibraryData dataBody) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(" where cidx = " + dataBody.getCidx() + " ");
			builder.append(" and vidx = " + dataBody.getVidx() + " ");
			builder.append(" and type = " + dataBody.getType() + " ");
			
			int myLibraryCount = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + builder.toString());
			
			return myLibraryCount >= 1;
		} catch(Exception e) {return false;}
	}
	
	public void dropTable(){
		// This calls onUpgrade directly on the open handle to wipe and recreate both tables.
		// open() must have run first, or both fields are null.
		bookMarkDbHelper.onUpgrade(bookMarkDb, 3, 3);
	}	
	
	private static String escapeSql(String value) {
		// The method doubles every single quote so the value fits inside a '...' SQL literal. A
		// null comes back as null, and Java string concatenation then writes it as the text null
		// between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	//2013-02-13 17:55:42.0 -> 2013-02-13 17:55:42
	public String dateForm (String dates) {
		try {
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date dateform = sdFormat.parse(dates);
			
			String strFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat timemilsec = new SimpleDateFormat(strFormat);
			return timemilsec.format(dateform);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
