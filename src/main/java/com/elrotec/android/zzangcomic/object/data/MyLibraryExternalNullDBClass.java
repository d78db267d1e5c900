/*
 * Keeps the user's library of comic volumes (type 0) and novel volumes (type 1) in one SQLite
 * table, in a database file on external storage. A single shared instance from getInstance holds a
 * SQLiteOpenHelper. Each public operation takes the static Lock, gets a fresh database from the
 * helper into bookMarkDb, runs its statements, and closes that database in a finally block, so no
 * connection stays open between calls. iMyLibraryT upserts a volume and copies its previous-volume
 * sale fields onto the previous volume's row. The sMyLibrary family reads rows into MyLibraryData,
 * ComicResMessage or NovelResMessage, and the single-volume lookups also stamp the current time
 * into viewDate.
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

public class MyLibraryExternalNullDBClass {
    /**
     * Every method that touches bookMarkDb synchronizes on this object, so one thread at a time
     * runs the open, query and close cycle. getScoreData does not lock by itself and depends on
     * being called from inside such a block.
     */
    public static String Lock = "dblock";

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * one helper and one bookMarkDb field.
     */
    private static MyLibraryExternalNullDBClass libData;

    /**
     * Only the Context passed on the first call is stored; later calls return the existing
     * instance and ignore their argument. open() is called here, so callers of getInstance never
     * see a null helper.
     */
    public static MyLibraryExternalNullDBClass getInstance(Context context) {
        if (null == libData){
            libData = new MyLibraryExternalNullDBClass(context);
            libData.open();
        }
        return libData;
    }

    private static final String TAG = MyLibraryExternalNullDBClass.class.getSimpleName();

    public static String DATABASE_PATH;

    /**
     * Replaced at the start of every operation by getWritableDatabase or getReadableDatabase and
     * closed in that operation's finally block, so between calls it normally refers to a closed
     * database.
     */
    private SQLiteDatabase bookMarkDb;
    /**
     * Set only by open(). An instance built with the public constructor must call open() before
     * any query, or the first getWritableDatabase call fails on a null helper.
     */
    private DatabaseHelper bookMarkDbHelper;
    /**
     * Context handed to DatabaseHelper when open() first builds it; it is not used anywhere else.
     */
    private final Context bookMarkContext;

    // DB 필드
    public static final String KEY_DBID = "dbid";   // INTEGER NOT NULL
    public static final String KEY_TYPE = "type";   // 0 : 만화, 1 : 소설
    /**
     * For type 0 rows this holds the comic index, for type 1 rows the novel index. Together with
     * volumeNum and type (and gidx for comics) it is the key iMyLibraryT uses to decide between
     * update and insert.
     */
    public static final String KEY_CIDX = "cidx";   // INTEGER NOT NULL
    /**
     * The single-volume lookups, the previous-volume propagation, uMyLibraryTBeforAfter and
     * isMyLibraryTData match on vidx. iMyLibraryT instead matches on volumeNum and rewrites vidx.
     */
    public static final String KEY_VIDX = "vidx";   // INTEGER NOT NULL
    /**
     * Only the comic paths write this column. Novel inserts never put it, so type 1 rows hold NULL
     * here.
     */
    public static final String KEY_GIDX = "gidx";   // INTEGER
    public static final String KEY_TITLE = "title";     // TEXT NOT NULL
    public static final String KEY_TITLESUB = "titleSub";   // TEXT NOT NULL
    /**
     * Stored as text. sMyLibraryTitle casts it to a number when it needs volume order.
     */
    public static final String KEY_VOLUME_NUM = "volumeNum";  // TEXT NOT NULL

    public static final String KEY_DEFAULTURL = "defaultUrl"; // TEXT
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
     * Previous-volume fields. iMyLibraryT also writes the incoming free/price/buy values onto the
     * row whose vidx equals beforVolumeIdx.
     */
    public static final String KEY_BEFORVOLUMEIDX = "beforVolumeIdx";
    public static final String KEY_BEFORFREEYN = "beforFreeYn";
    public static final String KEY_BEFORPRICE = "beforPrice";
    public static final String KEY_BEFORBUYYN = "beforBuyYn";

    /**
     * Next-volume fields, written only from an incoming message or by uMyLibraryTBeforAfter.
     */
    public static final String KEY_AFTERVOLUMEIDX = "afterVolumeIdx";
    public static final String KEY_AFTERFREEYN = "afterFreeYn";
    public static final String KEY_AFTERPRICE = "afterPrice";
    public static final String KEY_AFTERBUYYN = "afterBuyYn";

    public static final String KEY_DOWNLOADCOUNT = "downloadCount";
    /**
     * Defaults to the local insert time when no value is supplied. The comic path of iMyLibraryT
     * passes incoming values through dateForm first.
     */
    public static final String KEY_DOWNLOADREGDATE = "downloadRegDate";
    /**
     * sDelMyLibrary selects rows whose time in this column is already in the past.
     */
    public static final String KEY_DOWNLOADAPPDATE = "downloadAppDate";
    public static final String KEY_DOWNLOADENDDATE = "downloadEndDate";
    public static final String KEY_MONTHLYYN = "monthlyYn";

    public static final String KEY_GENRENAME = "genreName";
    public static final String KEY_SUBGENRENAME = "subGenreName";
    public static final String KEY_FILENAME = "fileName";
    public static final String KEY_AGENCYNAME = "agencyName";
    public static final String KEY_ADULTYN = "adultYN";
    /**
     * Defaults to the insert time and is overwritten with StringUtils.getViewNowDateTime on every
     * upsert and single-volume lookup. This makes it the recency key for the viewDate ordering and
     * for MAX in the grouped query.
     */
    public static final String KEY_VIEWDATE = "viewDate";
    public static final String KEY_THUMBNAILURL = "thumbnailUrl";
    public static final String KEY_MAGAZINEYN = "magazineYn";

    /**
     * Database creation sql statement
     * cidx, vidx : 해당 데이터를 판별하는 용도로 사용
     */
    private static final String MYLIBRARY_TABLE_NAME = "mylibrary";
    /**
     * The NOT NULL columns are type, cidx, vidx, title, titleSub, volumeNum, tasterPage,
     * beforVolumeIdx and afterVolumeIdx. An insert that leaves any of them null fails, and insert
     * then returns -1. The datetime defaults are evaluated per row at insert time in local time.
     */
    private static final String MYLIBRARY_TABLE_CREATE =
            "create table " + MYLIBRARY_TABLE_NAME + " ("
                    + KEY_DBID + " integer primary key autoincrement, "
                    + KEY_TYPE + " integer not null, "
                    + KEY_CIDX + " integer not null, "
                    + KEY_VIDX + " integer not null, "
                    + KEY_GIDX + " integer, "
                    + KEY_TITLE + " text not null, "
                    + KEY_TITLESUB + " text not null, "
                    + KEY_VOLUME_NUM + " text not null, "

                    + KEY_DEFAULTURL + " text default ''" + ", "
                    + KEY_AGENCYCOMPANYIDX + " integer default ''" + ", "
                    + KEY_LICENSECOMPANYIDX + " integer default ''" + ", "

                    + KEY_STARTCUT + " integer default 0" + ", "
                    + KEY_ENDCUT + " integer default 0" + ", "
                    + KEY_FILEFORMAT + " text default ''" + ", "
                    + KEY_WRITERDOC + " text default ''" + ", "
                    + KEY_WRITERIMG + " text default ''" + ", "
                    + KEY_TASTERPAGE + " integer not null, "
                    + KEY_VIEWERTYPE + " text default ''" + ", "

                    + KEY_BEFORVOLUMEIDX + " integer not null, "
                    + KEY_BEFORFREEYN + " text default ''" + ", "
                    + KEY_BEFORPRICE + " text default ''" + ", "
                    + KEY_BEFORBUYYN + " text default 'N'" + ", "

                    + KEY_AFTERVOLUMEIDX + " integer not null, "
                    + KEY_AFTERFREEYN + " text default ''" + ", "
                    + KEY_AFTERPRICE + " text default ''" + ", "
                    + KEY_AFTERBUYYN + " text default 'N'" + ", "

                    + KEY_DOWNLOADCOUNT + " integer default 0" + ", "
                    + KEY_DOWNLOADREGDATE + " text default (datetime('now','localtime'))" + ", "
                    + KEY_DOWNLOADAPPDATE + " text default ''" + ", "
                    + KEY_DOWNLOADENDDATE + " text default ''" + ", "
                    + KEY_MONTHLYYN + " text default 'N'" + ", "

                    + KEY_GENRENAME + " text default ''" + ", "
                    + KEY_SUBGENRENAME + " text default ''" + ", "

                    + KEY_FILENAME + " text default ''" + ", "
                    + KEY_AGENCYNAME + " text default ''" + ", "
                    + KEY_ADULTYN + " text default ''" + ","

                    + KEY_VIEWDATE + " text default (datetime('now','localtime'))" + ","
                    + KEY_THUMBNAILURL + " text default ''" + ","
                    + KEY_MAGAZINEYN + " text default ''" + " ); ";

    private static final String DATABASE_NAME = ".MED.zzngd";
    /**
     * When this number is raised, an existing file opens through onUpgrade with its stored version
     * as oldVersion.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Only stores the context. No helper or connection exists until open() is called.
     */
    public MyLibraryExternalNullDBClass(Context ctx) {
        this.bookMarkContext = ctx;
    }

    /**
     * Safe to call repeatedly: the helper is built once and later calls just return this for
     * chaining. Constructing the helper does not touch the database file.
     */
    public MyLibraryExternalNullDBClass open() throws SQLException {
        if(bookMarkDbHelper == null) {
            bookMarkDbHelper = new DatabaseHelper(bookMarkContext);
        }
        /* DatabaseHelper 만 가지고 있고, 쿼리 할때마다 db를 연다.*/
        return this;
    }

    /**
     * Closes whatever connection the last operation stored. Every operation calls this from its
     * finally block, so it runs even when the operation failed.
     */
    public void close() {
        if(bookMarkDb != null)
            bookMarkDb.close();
    }

    /**
     * Returns false before open(), before the first operation, and normally after each operation,
     * because each one closes bookMarkDb in finally.
     */
    public boolean isOpen() {
        if(this.bookMarkDbHelper == null) {
            return false;
        }
        if(this.bookMarkDb == null){
            return false;
        }
        return this.bookMarkDb.isOpen();
    }

    /**
     * Upserts one comic volume. The lookup key is cidx, volumeNum, gidx and type 0: an existing
     * match is rewritten and returns 0, otherwise a row is inserted and its new rowid is returned.
     * Example: the first insert into an empty table returns 1, a repeat call with the same key
     * returns 0, and any failure in the lookup or main write returns -1. Because autoincrement
     * rowids start at 1, a return of 0 always means an update.
     */
    public int iMyLibraryT(ComicResMessage mMessge) {
        long lRet = -1;

        synchronized (Lock) {
            // Opened inside the lock and closed in the finally block below, so the lookup and the
            // write use the same connection.
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            try {
                // 개별 데이터 검색을 위한 Where 조건
                String strWhere0 = " where " + KEY_CIDX + " = ? ";
                String strWhere1 = " and " + KEY_VOLUME_NUM + " = ? ";
                String strWhere2 = " and " + KEY_GIDX + " = ? ";
                // Type 0 is written into the SQL text as a literal. The three placeholders are
                // bound from whereArgs in the order cidx, volumeNum, gidx.
                String strWhere3 = " and " + KEY_TYPE + " = " + 0 + "";
                String[] whereArgs = new String[] {
                        String.valueOf(mMessge.getComicIdx()),
                        String.valueOf(mMessge.getVolumeNum()),
                        String.valueOf(mMessge.getCartoonGenreIdx()) };

                // Counts the matching rows. Any count above zero takes the update branch, and if
                // duplicates exist, the update rewrites every one of them.
                int iRet = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + strWhere0 + strWhere1 + strWhere2 + strWhere3, whereArgs);

                StringBuilder sb = new StringBuilder("update " + MYLIBRARY_TABLE_NAME);
                // Holds the values for the update, in the same order as the placeholders appended
                // to sb. Adding a column means appending its "= ?" and its value at the same
                // position, or every later binding shifts by one.
                ArrayList<Object> bindArgs = new ArrayList<>();

                if (iRet > 0) { // Update
                    sb.append(" set " + KEY_TITLE + " = ?, ");
                    bindArgs.add(mMessge.getTitle());
                    sb.append(" " + KEY_TITLESUB + " = ?, ");
                    bindArgs.add(mMessge.getTitleSub());
                    sb.append(" " + KEY_VIDX + " = ?, ");
                    bindArgs.add(mMessge.getVolumeIdx());

                    sb.append(" " + KEY_DEFAULTURL + " = ?, ");
                    bindArgs.add(mMessge.getDefaultUrl());
                    sb.append(" " + KEY_AGENCYCOMPANYIDX + " = ?, ");
                    bindArgs.add(mMessge.getAgencyCompanyIdx());
                    sb.append(" " + KEY_LICENSECOMPANYIDX + " = ?, ");
                    bindArgs.add(mMessge.getLicenseCompanyIdx());

                    sb.append(" " + KEY_STARTCUT + " = ?, ");
                    bindArgs.add(mMessge.getStartCut());
                    sb.append(" " + KEY_ENDCUT + " = ?, ");
                    bindArgs.add(mMessge.getEndCut());
                    sb.append(" " + KEY_FILEFORMAT + " = ?, ");
                    bindArgs.add(mMessge.getImgFormat());
                    sb.append(" " + KEY_WRITERDOC + " = ?, ");
                    bindArgs.add(mMessge.getWriterDoc());
                    sb.append(" " + KEY_WRITERIMG + " = ?, ");
                    bindArgs.add(mMessge.getWriterImg());
                    sb.append(" " + KEY_TASTERPAGE + " = ?, ");
                    bindArgs.add(mMessge.getTasterPage());
                    sb.append(" " + KEY_VIEWERTYPE + " = ?, ");
                    bindArgs.add(mMessge.getViewerType());

                    sb.append(" " + KEY_BEFORVOLUMEIDX + " = ?, ");
                    bindArgs.add(mMessge.getBeforVolumeIdx());
                    sb.append(" " + KEY_BEFORFREEYN + " = ?, ");
                    bindArgs.add(mMessge.getBeforFreeYn());
                    sb.append(" " + KEY_BEFORPRICE + " = ?, ");
                    bindArgs.add(mMessge.getBeforPrice());
                    sb.append(" " + KEY_BEFORBUYYN + " = ?, ");
                    bindArgs.add(mMessge.getBeforBuyYn());

                    sb.append(" " + KEY_AFTERVOLUMEIDX + " = ?, ");
                    bindArgs.add(mMessge.getAfterVolumeIdx());
                    sb.append(" " + KEY_AFTERFREEYN + " = ?, ");
                    bindArgs.add(mMessge.getAfterFreeYn());
                    sb.append(" " + KEY_AFTERPRICE + " = ?, ");
                    bindArgs.add(mMessge.getAfterPrice());
                    sb.append(" " + KEY_AFTERBUYYN + " = ?, ");
                    bindArgs.add(mMessge.getAfterBuyYn());

                    sb.append(" " + KEY_MONTHLYYN + " = ?, ");
                    bindArgs.add(mMessge.getMonthlyYn());

                    // A value of "-1" leaves the stored date unchanged. Any other value is bound
                    // after dateForm drops trailing milliseconds. A null date throws here, the
                    // outer catch turns it into a -1 result, and nothing is written.
                    if(!mMessge.getDownloadRegDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADREGDATE + " = ?, ");
                        bindArgs.add(dateForm(mMessge.getDownloadRegDate()));
                    }

                    if(!mMessge.getDownloadAppDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADAPPDATE + " = ?, ");
                        bindArgs.add(dateForm(mMessge.getDownloadAppDate()));
                    }

                    if(!mMessge.getDownloadEndDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADENDDATE + " = ?, ");
                        bindArgs.add(dateForm(mMessge.getDownloadEndDate()));
                    }

                    sb.append(" " + KEY_DOWNLOADCOUNT + " = ?, ");
                    bindArgs.add(mMessge.getDownloadCount());

                    // The view time is refreshed on every update, so an updated volume sorts first
                    // under the default newest-viewDate-first ordering.
                    sb.append(" " + KEY_VIEWDATE + " = ?, ");
                    bindArgs.add(StringUtils.getViewNowDateTime());
                    sb.append(" " + KEY_THUMBNAILURL + " = ?, ");
                    bindArgs.add(mMessge.getThumbnailUrl());
                    // The last SET entry has no trailing comma because the WHERE clause follows
                    // directly. Any new column must be added before this one or given its own
                    // comma handling.
                    sb.append(" " + KEY_MAGAZINEYN + " = ? ");
                    bindArgs.add(mMessge.getMagazineYn());

                    // The WHERE values are bound in the same cidx, volumeNum, gidx order as the
                    // lookup above, so the update hits exactly the rows that were counted.
                    sb.append(" where " + KEY_CIDX + " = ? ");
                    bindArgs.add(mMessge.getComicIdx());
                    sb.append(" and " + KEY_VOLUME_NUM + " = ? ");
                    bindArgs.add(mMessge.getVolumeNum());
                    sb.append(" and " + KEY_GIDX + " = ? ");
                    bindArgs.add(mMessge.getCartoonGenreIdx());
                    sb.append(" and " + KEY_TYPE + " = " + 0 );

                    LogUtil.d(TAG, "#### iMyLibraryT 의 sql ==> " + sb.toString());

                    // Each statement runs in its own transaction, committed by
                    // setTransactionSuccessful followed by endTransaction.
                    bookMarkDb.beginTransaction();
                    bookMarkDb.execSQL(sb.toString(), bindArgs.toArray());
                    bookMarkDb.setTransactionSuccessful();
                    bookMarkDb.endTransaction();

                    lRet = 0;
                } else { // Insert
                    // Insert path. Type is fixed at 0 and the key columns come from the message.
                    // viewDate is set explicitly rather than left to its column default.
                    ContentValues values = new ContentValues();

                    values.put(KEY_TYPE, 0);
                    values.put(KEY_CIDX, mMessge.getComicIdx());
                    values.put(KEY_VIDX, mMessge.getVolumeIdx());
                    values.put(KEY_GIDX, mMessge.getCartoonGenreIdx());
                    values.put(KEY_TITLE, mMessge.getTitle());
                    values.put(KEY_TITLESUB, mMessge.getTitleSub());
                    values.put(KEY_VOLUME_NUM, mMessge.getVolumeNum());

                    values.put(KEY_DEFAULTURL, mMessge.getDefaultUrl());
                    values.put(KEY_AGENCYCOMPANYIDX, mMessge.getAgencyCompanyIdx());
                    values.put(KEY_LICENSECOMPANYIDX, mMessge.getLicenseCompanyIdx());

                    values.put(KEY_STARTCUT, mMessge.getStartCut());
                    values.put(KEY_ENDCUT, mMessge.getEndCut());
                    values.put(KEY_FILEFORMAT, mMessge.getImgFormat());
                    values.put(KEY_WRITERDOC, mMessge.getWriterDoc());
                    values.put(KEY_WRITERIMG, mMessge.getWriterImg());
                    values.put(KEY_TASTERPAGE, mMessge.getTasterPage());
                    values.put(KEY_VIEWERTYPE, mMessge.getViewerType());

                    values.put(KEY_BEFORVOLUMEIDX, mMessge.getBeforVolumeIdx());
                    values.put(KEY_BEFORFREEYN, mMessge.getBeforFreeYn());
                    values.put(KEY_BEFORPRICE, mMessge.getBeforPrice());
                    values.put(KEY_BEFORBUYYN, mMessge.getBeforBuyYn());

                    values.put(KEY_AFTERVOLUMEIDX, mMessge.getAfterVolumeIdx());
                    values.put(KEY_AFTERFREEYN, mMessge.getAfterFreeYn());
                    values.put(KEY_AFTERPRICE, mMessge.getAfterPrice());
                    values.put(KEY_AFTERBUYYN, mMessge.getAfterBuyYn());

                    values.put(KEY_MONTHLYYN, mMessge.getMonthlyYn());

                    values.put(KEY_DOWNLOADCOUNT, mMessge.getDownloadCount());
                    // On insert every date goes through dateForm. A "-1" does not parse, so
                    // dateForm returns it unchanged and it is stored as "-1".
                    values.put(KEY_DOWNLOADREGDATE, dateForm(mMessge.getDownloadRegDate()));
                    values.put(KEY_DOWNLOADAPPDATE, dateForm(mMessge.getDownloadAppDate()));
                    values.put(KEY_DOWNLOADENDDATE, dateForm(mMessge.getDownloadEndDate()));

                    values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
                    values.put(KEY_THUMBNAILURL, mMessge.getThumbnailUrl());
                    values.put(KEY_MAGAZINEYN, mMessge.getMagazineYn());

                    bookMarkDb.beginTransaction();
                    // Returns the new rowid, or -1 when the insert fails, for example because a
                    // NOT NULL column got null.
                    lRet = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
                    bookMarkDb.setTransactionSuccessful();
                    bookMarkDb.endTransaction();
                }

                // This step has its own try, so any failure here is ignored and lRet keeps the
                // result of the main upsert.
                try {
                    // 다음 이전권 데이터 갱신처리.
                    if(!mMessge.getBeforVolumeIdx().equals("-1")) {
                        // 이전 데이터가 있는경우 이전 권 장터 데이터 갱신.
                        StringBuilder beforSb = new StringBuilder();

                        String strSet0 = " set " + KEY_BEFORFREEYN + " = ?, ";
                        String sStrSet1 = " " + KEY_BEFORPRICE + " = ?, ";
                        String strSet2 = " " + KEY_BEFORBUYYN + " = ? ";

                        String beforWhere0 = " where " + KEY_CIDX + " = ? ";
                        String beforWhere1 = " and " + KEY_VIDX + " = ? ";
                        String beforWhere2 = " and " + KEY_TYPE + " = 0";

                        // The first three values fill the SET placeholders. cidx and the previous
                        // volume's vidx fill the WHERE placeholders, so only that one earlier
                        // volume of the same comic is touched.
                        Object[] beforArgs = new Object[] {
                                mMessge.getBeforFreeYn(), mMessge.getBeforPrice(), mMessge.getBeforBuyYn(),
                                mMessge.getComicIdx(), mMessge.getBeforVolumeIdx() };

                        beforSb.append("update " + MYLIBRARY_TABLE_NAME).append(strSet0).append(sStrSet1).append(strSet2).append(beforWhere0).append(beforWhere1).append(beforWhere2);

                        bookMarkDb.beginTransaction();
                        bookMarkDb.execSQL(beforSb.toString(), beforArgs);
                        bookMarkDb.setTransactionSuccessful();
                        bookMarkDb.endTransaction();
                    }
                } catch (Exception tE) {
                }
            } catch(Exception e) {
                // Any exception from the lookup or the main write ends here. The finally block
                // still closes the database.
                lRet = -1;
            } finally {
                close();
            }
        }

        // Logged after the lock is released, so the logged value is exactly the one returned.
        LogUtil.d(TAG, "#### iMyLibraryT 의 retVal ==> " + lRet);

        return (int)lRet;
    }

    /**
     * Upserts one novel volume. It uses the same 0 / new rowid / -1 return convention as the comic
     * overload, but its key has no gidx: novelIdx, volumeNum and type 1. The writer name is stored
     * in the writerDoc column. monthlyYn, downloadCount and magazineYn are never written on this
     * path.
     */
    public int iMyLibraryT(NovelResMessage mMessge) {
        long lRet = -1;

        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            try {
                // 개별 데이터 검색을 위한 Where 조건
                String strWhere0 = " where " + KEY_CIDX + " = ? ";
                String strWhere1 = " and " + KEY_VOLUME_NUM + " = ? ";
                // Type 1 is inlined as a literal. The two placeholders are bound as novelIdx, then
                // volumeNum.
                String strWhere2 = " and " + KEY_TYPE + " = " + 1;
                String[] whereArgs = new String[] {
                        String.valueOf(mMessge.getNovelIdx()),
                        String.valueOf(mMessge.getVolumeNum()) };

                int iRet = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + strWhere0 + strWhere1 + strWhere2, whereArgs);

                StringBuilder sb = new StringBuilder("update " + MYLIBRARY_TABLE_NAME);
                ArrayList<Object> bindArgs = new ArrayList<>();

                if (iRet > 0) { // update
                    sb.append(" set " + KEY_TITLE + " = ?, ");
                    bindArgs.add(mMessge.getTitle());
                    sb.append(" " + KEY_TITLESUB + " = ?, ");
                    bindArgs.add(mMessge.getTitleSub());

                    sb.append(" " + KEY_VIDX + " = ?, ");
                    bindArgs.add(mMessge.getVolumeIdx());

                    sb.append(" " + KEY_WRITERDOC + " = ?, ");
                    // Novels have a single writer name, which goes into writerDoc. The
                    // title/writer search in sMyLibrary therefore finds novels through the same
                    // column as comics.
                    bindArgs.add(mMessge.getWriterName());
                    sb.append(" " + KEY_GENRENAME + " = ?, ");
                    bindArgs.add(mMessge.getGenreName());
                    sb.append(" " + KEY_SUBGENRENAME + " = ?, ");
                    bindArgs.add(mMessge.getSubGenreName());

                    sb.append(" " + KEY_DEFAULTURL + " = ?, ");
                    bindArgs.add(mMessge.getDefaultUrl());
                    sb.append(" " + KEY_FILENAME + " = ?, ");
                    bindArgs.add(mMessge.getFileName());
                    sb.append(" " + KEY_FILEFORMAT + " = ?, ");
                    bindArgs.add(mMessge.getFileFormat());
                    sb.append(" " + KEY_TASTERPAGE + " = ?, ");
                    bindArgs.add(mMessge.getTasterPage());
                    sb.append(" " + KEY_AGENCYNAME + " = ?, ");
                    bindArgs.add(mMessge.getAgencyName());
                    sb.append(" " + KEY_ADULTYN + " = ?, ");
                    bindArgs.add(mMessge.getAdultYn());

                    sb.append(" " + KEY_BEFORVOLUMEIDX + " = ?, ");
                    bindArgs.add(mMessge.getBeforVolumeIdx());
                    sb.append(" " + KEY_BEFORFREEYN + " = ?, ");
                    bindArgs.add(mMessge.getBeforFreeYn());
                    sb.append(" " + KEY_BEFORPRICE + " = ?, ");
                    bindArgs.add(mMessge.getBeforPrice());
                    sb.append(" " + KEY_BEFORBUYYN + " = ?, ");
                    bindArgs.add(mMessge.getBeforBuyYn());

                    sb.append(" " + KEY_AFTERVOLUMEIDX + " = ?, ");
                    bindArgs.add(mMessge.getAfterVolumeIdx());
                    sb.append(" " + KEY_AFTERFREEYN + " = ?, ");
                    bindArgs.add(mMessge.getAfterFreeYn());
                    sb.append(" " + KEY_AFTERPRICE + " = ?, ");
                    bindArgs.add(mMessge.getAfterPrice());

                    // Unlike the comic path, the dates here are bound as received, without
                    // dateForm. "-1" still means keep the stored value.
                    if(!mMessge.getDownloadRegDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADREGDATE + " = ?, ");
                        bindArgs.add(mMessge.getDownloadRegDate());
                    }

                    if(!mMessge.getDownloadAppDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADAPPDATE + " = ?, ");
                        bindArgs.add(mMessge.getDownloadAppDate());
                    }

                    if(!mMessge.getDownloadEndDate().equals("-1")) {
                        sb.append(" " + KEY_DOWNLOADENDDATE + " = ?, ");
                        bindArgs.add(mMessge.getDownloadEndDate());
                    }

                    // afterBuyYn comes after the optional dates. Its placement is free because
                    // every entry except the last carries its own trailing comma.
                    sb.append(" " + KEY_AFTERBUYYN + " = ?, ");
                    bindArgs.add(mMessge.getAfterBuyYn());

                    sb.append(" " + KEY_VIEWDATE + " = ?, ");
                    bindArgs.add(StringUtils.getViewNowDateTime());
                    // thumbnailUrl is the closing SET entry, so it has no comma before the WHERE
                    // clause.
                    sb.append(" " + KEY_THUMBNAILURL + " = ? ");
                    bindArgs.add(mMessge.getThumbnailUrl());

                    sb.append(" where " + KEY_CIDX + " = ? ");
                    bindArgs.add(mMessge.getNovelIdx());
                    sb.append(" and " + KEY_VOLUME_NUM + " = ? ");
                    bindArgs.add(mMessge.getVolumeNum());
                    sb.append(" and " + KEY_TYPE + " = " + 1);

                    bookMarkDb.beginTransaction();
                    bookMarkDb.execSQL(sb.toString(), bindArgs.toArray());
                    bookMarkDb.setTransactionSuccessful();
                    bookMarkDb.endTransaction();

                    lRet = 0;
                } else { // insert
                    ContentValues values = new ContentValues();

                    // Type 1 and no gidx, so the new row's gidx is NULL. Dates are stored exactly
                    // as received, so a "-1" is kept as the stored value.
                    values.put(KEY_TYPE, 1);
                    values.put(KEY_CIDX, mMessge.getNovelIdx());
                    values.put(KEY_VIDX, mMessge.getVolumeIdx());
                    values.put(KEY_TITLE, mMessge.getTitle());
                    values.put(KEY_TITLESUB, mMessge.getTitleSub());
                    values.put(KEY_VOLUME_NUM, mMessge.getVolumeNum());

                    values.put(KEY_WRITERDOC, mMessge.getWriterName());
                    values.put(KEY_GENRENAME, mMessge.getGenreName());
                    values.put(KEY_SUBGENRENAME, mMessge.getSubGenreName());

                    values.put(KEY_DEFAULTURL, mMessge.getDefaultUrl());
                    values.put(KEY_FILENAME, mMessge.getFileName());
                    values.put(KEY_FILEFORMAT, mMessge.getFileFormat());
                    values.put(KEY_TASTERPAGE, mMessge.getTasterPage());
                    values.put(KEY_AGENCYNAME, mMessge.getAgencyName());
                    values.put(KEY_ADULTYN, mMessge.getAdultYn());

                    values.put(KEY_BEFORVOLUMEIDX, mMessge.getBeforVolumeIdx());
                    values.put(KEY_BEFORFREEYN, mMessge.getBeforFreeYn());
                    values.put(KEY_BEFORPRICE, mMessge.getBeforPrice());
                    values.put(KEY_BEFORBUYYN, mMessge.getBeforBuyYn());

                    values.put(KEY_AFTERVOLUMEIDX, mMessge.getAfterVolumeIdx());
                    values.put(KEY_AFTERFREEYN, mMessge.getAfterFreeYn());
                    values.put(KEY_AFTERPRICE, mMessge.getAfterPrice());
                    values.put(KEY_AFTERBUYYN, mMessge.getAfterBuyYn());

                    values.put(KEY_DOWNLOADREGDATE, mMessge.getDownloadRegDate());
                    values.put(KEY_DOWNLOADAPPDATE, mMessge.getDownloadAppDate());
                    values.put(KEY_DOWNLOADENDDATE, mMessge.getDownloadEndDate());

                    values.put(KEY_VIEWDATE, StringUtils.getViewNowDateTime());
                    values.put(KEY_THUMBNAILURL, mMessge.getThumbnailUrl());

                    bookMarkDb.beginTransaction();
                    // The new rowid, or -1 if a NOT NULL column was left null.
                    lRet = bookMarkDb.insert(MYLIBRARY_TABLE_NAME, null, values);
                    bookMarkDb.setTransactionSuccessful();
                    bookMarkDb.endTransaction();

                }

                // Same previous-volume propagation as the comic path, limited to type 1 rows of
                // the same novel. A failure here does not change the result.
                try {
                    // 다음 이전권 데이터 갱신처리.
                    if(!mMessge.getBeforVolumeIdx().equals("-1")) {
                        // 이전 데이터가 있는경우 이전 권 장터 데이터 갱신.
                        StringBuilder beforSb = new StringBuilder();

                        String strSet0 = " set " + KEY_BEFORFREEYN + " = ?, ";
                        String sStrSet1 = " " + KEY_BEFORPRICE + " = ?, ";
                        String strSet2 = " " + KEY_BEFORBUYYN + " = ? ";

                        String beforWhere0 = " where " + KEY_CIDX + " = ? ";
                        String beforWhere1 = " and " + KEY_VIDX + " = ? ";
                        String beforWhere2 = " and " + KEY_TYPE + " = 1";

                        Object[] beforArgs = new Object[] {
                                mMessge.getBeforFreeYn(), mMessge.getBeforPrice(), mMessge.getBeforBuyYn(),
                                mMessge.getNovelIdx(), mMessge.getBeforVolumeIdx() };

                        beforSb.append("update " + MYLIBRARY_TABLE_NAME).append(strSet0).append(sStrSet1).append(strSet2).append(beforWhere0).append(beforWhere1).append(beforWhere2);

                        bookMarkDb.beginTransaction();
                        bookMarkDb.execSQL(beforSb.toString(), beforArgs);
                        bookMarkDb.setTransactionSuccessful();
                        bookMarkDb.endTransaction();
                    }
                } catch (Exception tE) {
                }
            } catch(Exception e) {
                // The lookup or main write failed. The finally block below still closes the
                // connection.
                lRet = -1;
            } finally {
                close();
            }
        }
        return (int)lRet;
    }

    /**
     * Runs raw SQL with no bound arguments and returns the number of rows it yields. It uses
     * bookMarkDb as it stands, so the caller must hold Lock and have just stored a fresh database
     * there, as isMyLibraryTData does. Between operations that database is normally closed.
     */
    public int getScoreData(String strSql) {
        Cursor cursor = bookMarkDb.rawQuery(strSql, null);
        // getCount walks the whole result, so the count covers every matching row. The cursor is
        // closed before returning.
        int rCount = cursor.getCount();
        cursor.close();

        return rCount;
    }

    /**
     * Same as the public version but with bound arguments. The number of selectionArgs must equal
     * the number of "?" in strSql.
     */
    private int getScoreData(String strSql, String[] selectionArgs) {
        Cursor cursor = bookMarkDb.rawQuery(strSql, selectionArgs);
        int rCount = cursor.getCount();
        cursor.close();

        return rCount;
    }

    /**
     * Lists full rows. type -1 means all types. sortType 0 sorts by viewDate and ignores search, 1
     * filters and sorts by title then volumeNum, 2 filters on either writer column and sorts by
     * writerDoc, and any other value gets neither filter nor ORDER BY. Example: type 0, sortType
     * 1, search "ab", order "1" builds "where 1 = 1 and type = 0 and title like ? order by title
     * asc, volumeNum asc" bound to "%ab%".
     */
    public ArrayList<MyLibraryData> sMyLibrary(int type, int sortType, String search, String order) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getReadableDatabase();

            ArrayList<MyLibraryData> returnVal = new ArrayList<>();
            // A null order means descending. "0" also means descending, and any other string means
            // ascending.
            String strAS = " desc";
            if(order != null) {
                if(order.equals("0")) {
                    strAS = " desc";
                } else {
                    strAS = " asc";
                }
            }

            // "where 1 = 1" lets every optional filter start with " and ", whichever filters end
            // up present.
            StringBuffer sql = new StringBuffer("select * ")
                    .append(" from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

            ArrayList<String> args = new ArrayList<>();

            // type is an int, so it is concatenated rather than bound. Only values from 0 upward
            // add a filter.
            if(type > -1)
                sql.append(" and " + KEY_TYPE + " = " + type + " ");

            // 검색어 조건
            if(!TextUtils.isEmpty(search)) {
                // The search text is wrapped in % on both sides, so it matches anywhere in the
                // column. An empty or null search adds no filter for any sortType.
                switch (sortType) {
                    case 0: break; //전체
                    case 1:
                        sql.append(" and " + KEY_TITLE + " like ? ");
                        args.add("%" + search + "%"); break; // 만화제목
                    case 2:
                        sql.append(" and (" + KEY_WRITERDOC + " like ? ");
                        sql.append(" or " + KEY_WRITERIMG + " like ?) ");
                        args.add("%" + search + "%");
                        args.add("%" + search + "%"); break; // 작가명
                }
            }

            switch (sortType){
                case 0:
                    sql.append(" order by " + KEY_VIEWDATE + strAS);
                    break;
                case 1:
                    sql.append(" order by " + KEY_TITLE + strAS + ", " + KEY_VOLUME_NUM + " asc");
                    break;
                case 2:
                    sql.append(" order by " + KEY_WRITERDOC + strAS+","+ KEY_TITLE+" asc "+" , "+ KEY_VOLUME_NUM+"  asc");
                    break;
            }

            // args holds zero, one or two values, always matching the placeholders appended above.
            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), args.toArray(new String[0]));

            LogUtil.d(TAG, "#### sMyLibrary 의 sql ==> " + sql.toString());

            // An exception while mapping rows is swallowed, and the rows mapped before it are
            // still returned.
            try {
                if(cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        MyLibraryData rObjectData = new MyLibraryData();

                        // Each column is looked up by name, so the mapping does not depend on
                        // column order in the table.
                        rObjectData.setDbid(cursor.getInt(cursor.getColumnIndex(KEY_DBID)));
                        rObjectData.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
                        rObjectData.setCidx(cursor.getInt(cursor.getColumnIndex(KEY_CIDX)));
                        rObjectData.setVidx(cursor.getInt(cursor.getColumnIndex(KEY_VIDX)));
                        rObjectData.setGidx(cursor.getInt(cursor.getColumnIndex(KEY_GIDX)));
                        rObjectData.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        rObjectData.setTitleSub(cursor.getString(cursor.getColumnIndex(KEY_TITLESUB)));
                        rObjectData.setVolumeNum(cursor.getString(cursor.getColumnIndex(KEY_VOLUME_NUM)));

                        rObjectData.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        rObjectData.setAgencyCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
                        rObjectData.setLicenseCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));

                        rObjectData.setStartCut(cursor.getInt(cursor.getColumnIndex(KEY_STARTCUT)));
                        rObjectData.setEndCut(cursor.getInt(cursor.getColumnIndex(KEY_ENDCUT)));
                        rObjectData.setFileFormat(cursor.getString(cursor.getColumnIndex(KEY_FILEFORMAT)));
                        rObjectData.setWriterDoc(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        rObjectData.setWriterImg(cursor.getString(cursor.getColumnIndex(KEY_WRITERIMG)));
                        rObjectData.setTasterPage(cursor.getInt(cursor.getColumnIndex(KEY_TASTERPAGE)));
                        rObjectData.setViewerType(cursor.getString(cursor.getColumnIndex(KEY_VIEWERTYPE)));

                        rObjectData.setBeforVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
                        rObjectData.setBeforFreeYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORFREEYN)));
                        rObjectData.setBeforPrice(cursor.getString(cursor.getColumnIndex(KEY_BEFORPRICE)));
                        rObjectData.setBeforBuyYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORBUYYN)));

                        rObjectData.setAfterVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
                        rObjectData.setAfterFreeYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERFREEYN)));
                        rObjectData.setAfterPrice(cursor.getString(cursor.getColumnIndex(KEY_AFTERPRICE)));
                        rObjectData.setAfterBuyYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERBUYYN)));

                        rObjectData.setDownloadCount(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
                        rObjectData.setDownloadRegDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
                        rObjectData.setDownloadAppDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
                        rObjectData.setDownloadEndDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
                        rObjectData.setMonthlyYn(cursor.getString(cursor.getColumnIndex(KEY_MONTHLYYN)));

                        rObjectData.setGenreName(cursor.getString(cursor.getColumnIndex(KEY_GENRENAME)));
                        rObjectData.setSubGenreName(cursor.getString(cursor.getColumnIndex(KEY_SUBGENRENAME)));

                        rObjectData.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                        rObjectData.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENCYNAME)));
                        rObjectData.setAdultYN(cursor.getString(cursor.getColumnIndex(KEY_ADULTYN)));
                        // The viewDate column is stored through setViewData.
                        rObjectData.setViewData(cursor.getString(cursor.getColumnIndex(KEY_VIEWDATE)));

                        rObjectData.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAILURL)));
                        rObjectData.setMagazineYn(cursor.getString(cursor.getColumnIndex(KEY_MAGAZINEYN)));

                        LogUtil.d(TAG,"#### MyLibraryData = " +rObjectData.toString());

                        returnVal.add(rObjectData);
                    }
                }
            } catch (Exception tE) {

            } finally {
                // The cursor and then the connection are closed whether mapping succeeded or not.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                close();
            }
            // Never null: an empty list means no match or an early failure while mapping.
            return returnVal;
        }
    }

    /**
     * 작품(cidx)별로 묶어 권 개수(count)와 가장 최근 열람일을 함께 조회한다.
     */
    public ArrayList<MyLibraryData> sMyLibraryContentGroup(int type, int sortType, String search, String order) {
        // Returns one row per work, i.e. per (type, cidx) group. count is the number of stored
        // volumes and viewDate is the most recent view among them. The other selected columns are
        // bare columns, which SQLite takes from the row holding that MAX(viewDate). Example: three
        // rows for cidx 5, type 0 become one result with count 3 and the latest of the three view
        // times. Filters, search and order follow the same rules as sMyLibrary.
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getReadableDatabase();

            ArrayList<MyLibraryData> returnVal = new ArrayList<>();
            String strAS = " desc";
            if(order != null) {
                if(order.equals("0")) {
                    strAS = " desc";
                } else {
                    strAS = " asc";
                }
            }

            // The MAX alias reuses the name viewDate, so the ORDER BY for sortType 0 sorts groups
            // by their latest view. COUNT(title) equals the group's row count because title is NOT
            // NULL.
            StringBuffer sql = new StringBuffer("select " +
                    KEY_TYPE + ","+  // 만화 소설 구분
                    KEY_CIDX + "," + // 작품idx
                    KEY_VIDX + "," + // 권idx
                    KEY_GIDX+","+ // 장르
                    KEY_TITLE+"," + // 제목
                    KEY_WRITERDOC+","+ // 작가명
                    KEY_THUMBNAILURL+","+
                    "MAX(" + KEY_VIEWDATE + ")" + "as " + KEY_VIEWDATE + ","+
                    "COUNT("+KEY_TITLE+") as count") // 권 개수
                    .append("  from " + MYLIBRARY_TABLE_NAME)
                    .append(" where 1 = 1");

            ArrayList<String> args = new ArrayList<>();

            if(type > -1)
                sql.append(" and " + KEY_TYPE + " = " + type + " ");

            // 검색어 조건
            if(!TextUtils.isEmpty(search)) {
                switch (sortType) {
                    case 0: break; //전체
                    case 1:
                        sql.append(" and " + KEY_TITLE + " like ? ");
                        args.add("%" + search + "%"); break; // 만화제목
                    case 2:
                        sql.append(" and (" + KEY_WRITERDOC + " like ? ");
                        sql.append(" or " + KEY_WRITERIMG + " like ?) ");
                        args.add("%" + search + "%");
                        args.add("%" + search + "%");
                        break; // 작가명
                }
            }

            // Grouping runs after the WHERE filters, so count includes only the volumes that
            // matched the type and search conditions.
            sql.append(" group by " + KEY_TYPE + ", " + KEY_CIDX);

            switch (sortType){
                case 0:
                    sql.append(" order by " + KEY_VIEWDATE + strAS);
                    break;
                case 1:
                    sql.append(" order by " + KEY_TITLE + strAS + ", " + KEY_VOLUME_NUM + " asc");
                    break;
                case 2:
                    sql.append(" order by " + KEY_WRITERDOC + strAS+","+ KEY_TITLE+" asc "+" , "+ KEY_VOLUME_NUM+"  asc");
                    break;
            }

            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), args.toArray(new String[0]));

            // getCount here already runs the query before the loop below.
            LogUtil.d(TAG,"#### sMyLibraryContent 의 sql ==> " + sql.toString() + ", cursor.getCount() = "+cursor.getCount());

            try {
                if(cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        MyLibraryData rObjectData = new MyLibraryData();

                        rObjectData.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
                        rObjectData.setCidx(cursor.getInt(cursor.getColumnIndex(KEY_CIDX)));
                        rObjectData.setVidx(cursor.getInt(cursor.getColumnIndex(KEY_VIDX)));
                        rObjectData.setGidx(cursor.getInt(cursor.getColumnIndex(KEY_GIDX)));
                        rObjectData.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        rObjectData.setWriterDoc(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        rObjectData.setViewData(cursor.getString(cursor.getColumnIndex(KEY_VIEWDATE)));
                        rObjectData.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAILURL)));
                        // Read through the "count" alias given in the SELECT.
                        rObjectData.setTotalCountDBSaveContents(cursor.getInt(cursor.getColumnIndex("count")));

                        returnVal.add(rObjectData);
                    }
                }
            } catch (Exception tE) {
                // Unlike the other readers, this one prints the stack trace before returning the
                // partial list.
                tE.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                close();
            }
            return returnVal;
        }
    }

    /**
     * Lists the stored volumes of one work. There is no type filter, so comic and novel rows
     * sharing a cidx are both returned, and an empty or null cidx returns the whole table. sort 3
     * orders by viewDate and sort 4 by numeric volume; any other value leaves the order to SQLite.
     */
    public ArrayList<MyLibraryData> sMyLibraryTitle(String cidx, int sort, String order) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getReadableDatabase();

            ArrayList<MyLibraryData> returnVal = new ArrayList<>();
            String strAS = " desc";
            if(order != null) {
                if(order.equals("0")) {
                    strAS = " desc";
                } else {
                    strAS = " asc";
                }
            }

            // cast(... as number) gives volumeNum a numeric value under the intvolume alias.
            // Example: text values "10" and "2" sort as 2 then 10 by intvolume, whereas plain text
            // order puts "10" first.
            StringBuffer sql = new StringBuffer("select * , " + "cast( " + KEY_VOLUME_NUM + " as number) as intvolume")
                    .append(" from " + MYLIBRARY_TABLE_NAME + " where 1 = 1");

            ArrayList<String> args = new ArrayList<>();

            if(!TextUtils.isEmpty(cidx)) {
                sql.append(" and " + KEY_CIDX + " = ? ");
                args.add(cidx);
            }

            // 3 : 열람일순, 4 : 권 번호순
            switch (sort){
                case 3: sql.append(" order by " + KEY_VIEWDATE + strAS); break;
                // Sorts on the numeric alias, not the text column, for the reason given on the
                // SELECT.
                case 4: sql.append(" order by " + "intvolume " + strAS); break;
            }

            // One bound argument when cidx was given, none otherwise.
            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), args.toArray(new String[0]));
            try {
                if(cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        MyLibraryData rObjectData = new MyLibraryData();

                        rObjectData.setDbid(cursor.getInt(cursor.getColumnIndex(KEY_DBID)));
                        rObjectData.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
                        rObjectData.setCidx(cursor.getInt(cursor.getColumnIndex(KEY_CIDX)));
                        rObjectData.setVidx(cursor.getInt(cursor.getColumnIndex(KEY_VIDX)));
                        rObjectData.setGidx(cursor.getInt(cursor.getColumnIndex(KEY_GIDX)));
                        rObjectData.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        rObjectData.setTitleSub(cursor.getString(cursor.getColumnIndex(KEY_TITLESUB)));
                        rObjectData.setVolumeNum(cursor.getString(cursor.getColumnIndex(KEY_VOLUME_NUM)));

                        rObjectData.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        rObjectData.setAgencyCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
                        rObjectData.setLicenseCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));

                        rObjectData.setStartCut(cursor.getInt(cursor.getColumnIndex(KEY_STARTCUT)));
                        rObjectData.setEndCut(cursor.getInt(cursor.getColumnIndex(KEY_ENDCUT)));
                        rObjectData.setFileFormat(cursor.getString(cursor.getColumnIndex(KEY_FILEFORMAT)));
                        rObjectData.setWriterDoc(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        rObjectData.setWriterImg(cursor.getString(cursor.getColumnIndex(KEY_WRITERIMG)));
                        rObjectData.setTasterPage(cursor.getInt(cursor.getColumnIndex(KEY_TASTERPAGE)));
                        rObjectData.setViewerType(cursor.getString(cursor.getColumnIndex(KEY_VIEWERTYPE)));

                        rObjectData.setBeforVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
                        rObjectData.setBeforFreeYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORFREEYN)));
                        rObjectData.setBeforPrice(cursor.getString(cursor.getColumnIndex(KEY_BEFORPRICE)));
                        rObjectData.setBeforBuyYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORBUYYN)));

                        rObjectData.setAfterVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
                        rObjectData.setAfterFreeYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERFREEYN)));
                        rObjectData.setAfterPrice(cursor.getString(cursor.getColumnIndex(KEY_AFTERPRICE)));
                        rObjectData.setAfterBuyYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERBUYYN)));

                        rObjectData.setDownloadCount(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
                        rObjectData.setDownloadRegDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
                        rObjectData.setDownloadAppDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
                        rObjectData.setDownloadEndDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
                        rObjectData.setMonthlyYn(cursor.getString(cursor.getColumnIndex(KEY_MONTHLYYN)));

                        rObjectData.setGenreName(cursor.getString(cursor.getColumnIndex(KEY_GENRENAME)));
                        rObjectData.setSubGenreName(cursor.getString(cursor.getColumnIndex(KEY_SUBGENRENAME)));

                        rObjectData.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                        rObjectData.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENCYNAME)));
                        rObjectData.setAdultYN(cursor.getString(cursor.getColumnIndex(KEY_ADULTYN)));
                        rObjectData.setViewData(cursor.getString(cursor.getColumnIndex(KEY_VIEWDATE)));
                        rObjectData.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAILURL)));
                        rObjectData.setMagazineYn(cursor.getString(cursor.getColumnIndex(KEY_MAGAZINEYN)));

                        returnVal.add(rObjectData);
                    }
                }
            } catch (Exception tE) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                close();
            }
            return returnVal;
        }
    }

    /**
     * Looks up one comic volume by cidx, vidx, gidx and type and returns it as a ComicResMessage,
     * or null when nothing matches. After the read it sets viewDate to now on the matching rows,
     * which is why a writable database is taken. The update runs even when nothing was found and
     * then changes zero rows.
     */
    public ComicResMessage sMyLibrary(CartoonInfoReqData cartoonInfoReqData, int type) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            ComicResMessage returnVal = null;

            StringBuffer sql = new StringBuffer("select * ")
                    .append(" from " + MYLIBRARY_TABLE_NAME);

            // strAnd switches from " where " to " and " after the first condition, so the clauses
            // join correctly in any order.
            String strAnd = " where ";

            sql.append(strAnd + KEY_CIDX + " = ? ");
            strAnd = " and ";

            sql.append(strAnd + KEY_VIDX + " = ? ");
            strAnd = " and ";

            sql.append(strAnd + KEY_GIDX + " = ? ");
            strAnd = " and ";

            // The type argument is concatenated as an int. The other three conditions are bound
            // from the request as strings.
            sql.append(strAnd + KEY_TYPE + " = " + type + " ");
            strAnd = " and ";

            String[] selectionArgs = new String[] {
                    String.valueOf(cartoonInfoReqData.getCidx()),
                    String.valueOf(cartoonInfoReqData.getVidx()),
                    String.valueOf(cartoonInfoReqData.getGidx()) };

            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), selectionArgs);

            LogUtil.d("#### cursor ==> " + cursor.getCount());
            LogUtil.d("#### sMyLibrary 의 sql ==> " + sql.toString());

            try {

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Each row replaces the previous object, so with duplicate matches the
                        // last row read is returned.
                        returnVal = new ComicResMessage();

                        // Every column is read with getString, so integer columns come back in
                        // their text form, as ComicResMessage expects.
                        returnVal.setComicIdx(cursor.getString(cursor.getColumnIndex(KEY_CIDX)));
                        returnVal.setVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_VIDX)));
                        returnVal.setCartoonGenreIdx(cursor.getString(cursor.getColumnIndex(KEY_GIDX)));
                        returnVal.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        returnVal.setTitleSub(cursor.getString(cursor.getColumnIndex(KEY_TITLESUB)));
                        returnVal.setVolumeNum(cursor.getString(cursor.getColumnIndex(KEY_VOLUME_NUM)));

                        returnVal.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        returnVal.setAgencyCompanyIdx(cursor.getString(cursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
                        returnVal.setLicenseCompanyIdx(cursor.getString(cursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));

                        returnVal.setStartCut(cursor.getString(cursor.getColumnIndex(KEY_STARTCUT)));
                        returnVal.setEndCut(cursor.getString(cursor.getColumnIndex(KEY_ENDCUT)));
                        returnVal.setImgFormat(cursor.getString(cursor.getColumnIndex(KEY_FILEFORMAT)));
                        returnVal.setWriterDoc(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        returnVal.setWriterImg(cursor.getString(cursor.getColumnIndex(KEY_WRITERIMG)));
                        returnVal.setTasterPage(cursor.getString(cursor.getColumnIndex(KEY_TASTERPAGE)));
                        returnVal.setViewerType(cursor.getString(cursor.getColumnIndex(KEY_VIEWERTYPE)));

                        returnVal.setBeforVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
                        returnVal.setBeforFreeYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORFREEYN)));
                        returnVal.setBeforPrice(cursor.getString(cursor.getColumnIndex(KEY_BEFORPRICE)));
                        returnVal.setBeforBuyYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORBUYYN)));

                        returnVal.setAfterVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
                        returnVal.setAfterFreeYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERFREEYN)));
                        returnVal.setAfterPrice(cursor.getString(cursor.getColumnIndex(KEY_AFTERPRICE)));
                        returnVal.setAfterBuyYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERBUYYN)));

                        returnVal.setDownloadCount(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
                        returnVal.setDownloadRegDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
                        returnVal.setDownloadAppDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
                        returnVal.setDownloadEndDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
                        returnVal.setMonthlyYn(cursor.getString(cursor.getColumnIndex(KEY_MONTHLYYN)));

                        returnVal.setMagazineYn(cursor.getString(cursor.getColumnIndex(KEY_MAGAZINEYN)));
                        returnVal.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAILURL)));

                        LogUtil.d("#### ComicResMessage = " + returnVal.toString());
                    }

                }
            } catch (Exception tE) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            try {
                StringBuffer sb = new StringBuffer();

                // The current time is written into the SQL text as a quoted literal. The key
                // values below are bound.
                String strSet0 = "update " + MYLIBRARY_TABLE_NAME + " set " + KEY_VIEWDATE + " = '" + StringUtils.getViewNowDateTime() + "' ";

                String strWhere0 = " where " + KEY_CIDX + " = ? ";
                strAnd = " and ";

                String strWhere1 = strAnd + KEY_VIDX + " = ? ";
                String strWhere2 = strAnd + KEY_GIDX + " = ? ";
                String strWhere3 = strAnd + KEY_TYPE + " = " + type + " ";

                sb.append(strSet0).append(strWhere0).append(strWhere1).append(strWhere2).append(strWhere3);

                // Bound in the order cidx, vidx, gidx, matching the three placeholders. Type is
                // inlined.
                Object[] bindArgs = new Object[] {
                        cartoonInfoReqData.getCidx(), cartoonInfoReqData.getVidx(), cartoonInfoReqData.getGidx() };

                bookMarkDb.beginTransaction();
                bookMarkDb.execSQL(sb.toString(), bindArgs);
                bookMarkDb.setTransactionSuccessful();
                bookMarkDb.endTransaction();
            } catch (Exception tE) {

            } finally {
                close();
            }

            return returnVal;
        }
    }

    /**
     * Novel counterpart of the lookup above: no gidx in the key, and the writerDoc column fills
     * the writer name. It likewise returns null when nothing matches and refreshes viewDate on the
     * matching rows.
     */
    public NovelResMessage sMyLibrary(NovelInfoReqData novelInfoReqData, int type) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            NovelResMessage returnVal = null;

            StringBuffer sql = new StringBuffer("select * ")
                    .append(" from " + MYLIBRARY_TABLE_NAME);

            String strAnd = " where ";

            sql.append(strAnd + KEY_CIDX + " = ? ");
            strAnd = " and ";

            sql.append(strAnd + KEY_VIDX + " = ? ");
            strAnd = " and ";

            sql.append(strAnd + KEY_TYPE + " = " + type + " ");
            strAnd = " and ";

            String[] selectionArgs = new String[] {
                    String.valueOf(novelInfoReqData.getNidx()),
                    String.valueOf(novelInfoReqData.getVidx()) };

            // Two bound values, nidx then vidx, for the two placeholders. Type is inlined as an
            // int.
            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), selectionArgs);

            LogUtil.d("#### cursor ==> " + cursor.getCount());
            LogUtil.d("#### sMyLibrary 의 sql ==> " + sql.toString());

            try {

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // With duplicate matches only the last row survives, as in the comic
                        // lookup.
                        returnVal = new NovelResMessage();

                        returnVal.setNovelIdx(cursor.getString(cursor.getColumnIndex(KEY_CIDX)));
                        returnVal.setVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_VIDX)));

                        returnVal.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        returnVal.setTitleSub(cursor.getString(cursor.getColumnIndex(KEY_TITLESUB)));
                        returnVal.setVolumeNum(cursor.getString(cursor.getColumnIndex(KEY_VOLUME_NUM)));

                        returnVal.setWriterName(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        returnVal.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        returnVal.setGenreName(cursor.getString(cursor.getColumnIndex(KEY_GENRENAME)));
                        returnVal.setSubGenreName(cursor.getString(cursor.getColumnIndex(KEY_SUBGENRENAME)));
                        returnVal.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        returnVal.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                        returnVal.setFileFormat(cursor.getString(cursor.getColumnIndex(KEY_FILEFORMAT)));
                        returnVal.setasterPage(cursor.getString(cursor.getColumnIndex(KEY_TASTERPAGE)));
                        returnVal.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENCYNAME)));
                        returnVal.setAdultYn(cursor.getString(cursor.getColumnIndex(KEY_ADULTYN)));

                        returnVal.setBeforVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
                        returnVal.setBeforFreeYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORFREEYN)));
                        returnVal.setBeforPrice(cursor.getString(cursor.getColumnIndex(KEY_BEFORPRICE)));
                        returnVal.setBeforBuyYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORBUYYN)));

                        returnVal.setAfterVolumeIdx(cursor.getString(cursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
                        returnVal.setAfterFreeYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERFREEYN)));
                        returnVal.setAfterPrice(cursor.getString(cursor.getColumnIndex(KEY_AFTERPRICE)));
                        returnVal.setAfterBuyYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERBUYYN)));

                        returnVal.setDownloadRegDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
                        returnVal.setDownloadAppDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
                        returnVal.setDownloadEndDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
                        returnVal.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAILURL)));

                        LogUtil.d("#### NovelResMessage = " + returnVal.toString());
                    }

                }
            } catch (Exception tE) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Runs after the cursor is closed and before the connection is closed. Failures are
            // ignored and do not affect returnVal.
            try {
                StringBuffer sb = new StringBuffer();

                String strSet0 = "update " + MYLIBRARY_TABLE_NAME + " set " + KEY_VIEWDATE + " = '" + StringUtils.getViewNowDateTime() + "' ";

                String strWhere0 = " where " + KEY_CIDX + " = ? ";
                strAnd = " and ";

                String strWhere1 = strAnd + KEY_VIDX + " = ? ";
                String strWhere2 = strAnd + KEY_TYPE + " = " + type + " ";

                sb.append(strSet0).append(strWhere0).append(strWhere1).append(strWhere2);

                // Bound in the order nidx, vidx, matching the WHERE placeholders.
                Object[] bindArgs = new Object[] { novelInfoReqData.getNidx(), novelInfoReqData.getVidx() };

                bookMarkDb.beginTransaction();
                bookMarkDb.execSQL(sb.toString(), bindArgs);
                bookMarkDb.setTransactionSuccessful();
                bookMarkDb.endTransaction();
            } catch (Exception tE) {

            } finally {
                close();
            }

            return returnVal;
        }
    }

    /**
     * Selects every row whose downloadAppDate is earlier than the current local time; it deletes
     * nothing. Both sides are converted to seconds and compared. Example: a stored time one hour
     * ago gives a difference of 3600 and is selected. An empty or "-1" value makes strftime return
     * NULL, so the comparison is not true and the row is left out. viewDate, thumbnailUrl and
     * magazineYn are not copied into the results.
     */
    public ArrayList<MyLibraryData> sDelMyLibrary() {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getReadableDatabase();

            ArrayList<MyLibraryData> returnVal = new ArrayList<>();

            // Both 'now','localtime' and the stored text are read as plain wall-clock times, so
            // the comparison is in local time. This matches how the date defaults are written.
            StringBuffer sql = new StringBuffer("select * ")
                    .append(" from " + MYLIBRARY_TABLE_NAME + " where strftime('%s','now','localtime') - strftime('%s',"+KEY_DOWNLOADAPPDATE+") > 0 ");    // 만료
            Cursor cursor = bookMarkDb.rawQuery(sql.toString(), null);
            LogUtil.d("#### cursor ==> " + cursor.getCount());

            try {
                if(cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        MyLibraryData rObjectData = new MyLibraryData();

                        rObjectData.setDbid(cursor.getInt(cursor.getColumnIndex(KEY_DBID)));
                        rObjectData.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
                        rObjectData.setCidx(cursor.getInt(cursor.getColumnIndex(KEY_CIDX)));
                        rObjectData.setVidx(cursor.getInt(cursor.getColumnIndex(KEY_VIDX)));
                        rObjectData.setGidx(cursor.getInt(cursor.getColumnIndex(KEY_GIDX)));
                        rObjectData.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                        rObjectData.setTitleSub(cursor.getString(cursor.getColumnIndex(KEY_TITLESUB)));
                        rObjectData.setVolumeNum(cursor.getString(cursor.getColumnIndex(KEY_VOLUME_NUM)));

                        rObjectData.setDefaultUrl(cursor.getString(cursor.getColumnIndex(KEY_DEFAULTURL)));
                        rObjectData.setAgencyCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_AGENCYCOMPANYIDX)));
                        rObjectData.setLicenseCompanyIdx(cursor.getInt(cursor.getColumnIndex(KEY_LICENSECOMPANYIDX)));

                        rObjectData.setStartCut(cursor.getInt(cursor.getColumnIndex(KEY_STARTCUT)));
                        rObjectData.setEndCut(cursor.getInt(cursor.getColumnIndex(KEY_ENDCUT)));
                        rObjectData.setFileFormat(cursor.getString(cursor.getColumnIndex(KEY_FILEFORMAT)));
                        rObjectData.setWriterDoc(cursor.getString(cursor.getColumnIndex(KEY_WRITERDOC)));
                        rObjectData.setWriterImg(cursor.getString(cursor.getColumnIndex(KEY_WRITERIMG)));
                        rObjectData.setTasterPage(cursor.getInt(cursor.getColumnIndex(KEY_TASTERPAGE)));
                        rObjectData.setViewerType(cursor.getString(cursor.getColumnIndex(KEY_VIEWERTYPE)));

                        rObjectData.setBeforVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_BEFORVOLUMEIDX)));
                        rObjectData.setBeforFreeYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORFREEYN)));
                        rObjectData.setBeforPrice(cursor.getString(cursor.getColumnIndex(KEY_BEFORPRICE)));
                        rObjectData.setBeforBuyYn(cursor.getString(cursor.getColumnIndex(KEY_BEFORBUYYN)));

                        rObjectData.setAfterVolumeIdx(cursor.getInt(cursor.getColumnIndex(KEY_AFTERVOLUMEIDX)));
                        rObjectData.setAfterFreeYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERFREEYN)));
                        rObjectData.setAfterPrice(cursor.getString(cursor.getColumnIndex(KEY_AFTERPRICE)));
                        rObjectData.setAfterBuyYn(cursor.getString(cursor.getColumnIndex(KEY_AFTERBUYYN)));

                        rObjectData.setDownloadCount(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADCOUNT)));
                        rObjectData.setDownloadRegDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADREGDATE)));
                        rObjectData.setDownloadAppDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADAPPDATE)));
                        rObjectData.setDownloadEndDate(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADENDDATE)));
                        rObjectData.setMonthlyYn(cursor.getString(cursor.getColumnIndex(KEY_MONTHLYYN)));

                        rObjectData.setGenreName(cursor.getString(cursor.getColumnIndex(KEY_GENRENAME)));
                        rObjectData.setSubGenreName(cursor.getString(cursor.getColumnIndex(KEY_SUBGENRENAME)));

                        rObjectData.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                        rObjectData.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENCYNAME)));
                        rObjectData.setAdultYN(cursor.getString(cursor.getColumnIndex(KEY_ADULTYN)));

                        returnVal.add(rObjectData);
                    }
                }
            } catch (Exception tE) {

            } finally {
                // The cursor and the connection are closed on every path, including when mapping
                // throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                close();
            }
            return returnVal;
        }
    }

    /**
     * Deletes the row with this dbid and returns true unless the statement throws. Deleting an id
     * that does not exist still returns true.
     */
    public boolean dMyLibrary(int muDbID) {
        boolean lRet = true;
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            try {
                // The id is an int, so it is concatenated directly into the SQL text.
                String strWhere0 = " where " + KEY_DBID + " = " + muDbID;

                bookMarkDb.beginTransaction();
                bookMarkDb.execSQL("delete from " + MYLIBRARY_TABLE_NAME + strWhere0);
                bookMarkDb.setTransactionSuccessful();
                bookMarkDb.endTransaction();
            } catch (Exception e) {
                lRet = false;
            } finally {
                close();
            }
            return lRet;
        }
    }

    /**
     * Overwrites all eight previous/next-volume fields on the rows matching cidx, vidx and type,
     * taking the values from data. It returns 0 once the statement has run, even if no row
     * matched, and -1 when it throws. The early return still passes through finally, so the
     * connection is closed in both cases.
     */
    public int uMyLibraryTBeforAfter(MyLibraryData data) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getWritableDatabase();

            try {
                StringBuilder sb = new StringBuilder();

                String strSet0 = " set " + KEY_BEFORVOLUMEIDX + " = ?, ";
                String strSet1 = " " + KEY_BEFORFREEYN + " = ?, ";
                String strSet2 = " " + KEY_BEFORPRICE + " = ?, ";
                String strSet3 = " " + KEY_BEFORBUYYN + " = ?, ";

                String strSet4 = " " + KEY_AFTERVOLUMEIDX + " = ?, ";
                String strSet5 = " " + KEY_AFTERFREEYN + " = ?, ";
                String strSet6 = " " + KEY_AFTERPRICE + " = ?, ";
                String strSet7 = " " + KEY_AFTERBUYYN + " = ? ";

                String strWhere0 = " where " + KEY_CIDX + " = ? ";
                String strWhere1 = " and " + KEY_VIDX + " = ? ";
                String strWhere2 = " and " + KEY_TYPE + " = ? ";

                sb.append("update " + MYLIBRARY_TABLE_NAME).append(strSet0).append(strSet1)
                        .append(strSet2).append(strSet3).append(strSet4).append(strSet5)
                        .append(strSet6).append(strSet7).append(strWhere0).append(strWhere1).append(strWhere2);

                // The first eight values fill the SET placeholders in before-then-after order. The
                // last three fill the WHERE placeholders in the order cidx, vidx, type.
                Object[] bindArgs = new Object[] {
                        data.getBeforVolumeIdx(), data.getBeforFreeYn(), data.getBeforPrice(), data.getBeforBuyYn(),
                        data.getAfterVolumeIdx(), data.getAfterFreeYn(), data.getAfterPrice(), data.getAfterBuyYn(),
                        data.getCidx(), data.getVidx(), data.getType() };

                bookMarkDb.beginTransaction();
                bookMarkDb.execSQL(sb.toString(), bindArgs);
                bookMarkDb.setTransactionSuccessful();
                bookMarkDb.endTransaction();


                return 0;
            } catch (Exception e) {

            } finally {
                close();
            }
            return -1;
        }
    }

    /**
     * Returns true when at least one row has this cidx, vidx and type. A failure while querying
     * leaves the result false.
     */
    public boolean isMyLibraryTData(MyLibraryData data) {
        synchronized (Lock) {
            bookMarkDb = bookMarkDbHelper.getReadableDatabase();

            boolean lRet = false;

            try {
                // The key values are concatenated into the SQL text, because the public
                // getScoreData used below takes no bound arguments.
                String strWhere0 = " where " + KEY_CIDX + " = " + data.getCidx() + " ";
                String strWhere1 = " and " + KEY_VIDX + " = " + data.getVidx() + " ";
                String strWhere2 = " and " + KEY_TYPE + " = " + data.getType() + " ";

                // Called while this method holds Lock and has just opened bookMarkDb, which is
                // what getScoreData requires.
                int iRet = getScoreData("select * from " + MYLIBRARY_TABLE_NAME + strWhere0 + strWhere1 + strWhere2);

                if (iRet >= 1) {
                    lRet = true;
                }
            } catch (Exception e) {

            } finally {
                close();
            }
            return lRet;
        }
    }

    public void dropTable() {
        bookMarkDbHelper.onUpgrade(bookMarkDb, DATABASE_VERSION, DATABASE_VERSION);
    }

    /**
     * The database path is absolute, under the external storage root in a directory named "null".
     * The helper therefore opens that file instead of one in the app's private database directory.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "null" + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the single table with the full current column set. A newly made file therefore
         * starts at version 4 and never passes through onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            db.execSQL(MYLIBRARY_TABLE_CREATE);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        /**
         * Runs only for files written at an older version. All ALTER statements run in one
         * transaction, committed together.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Method is called during an upgrade of the database,
            // e.g. if you increase the database version
            if (oldVersion < DATABASE_VERSION) {
                db.beginTransaction();

                // Versions 0 to 2 fall through to one block that adds thumbnailUrl and magazineYn;
                // version 3 adds only magazineYn. A future version needs its own case here,
                // alongside these existing steps.
                switch (oldVersion) {
                    case 0:
                    case 1:
                    case 2: {
                        db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN " +  KEY_THUMBNAILURL + " TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN " +  KEY_MAGAZINEYN + " TEXT DEFAULT 'N'");
                        break;
                    }
                    case 3: {
                        db.execSQL("ALTER TABLE " + MYLIBRARY_TABLE_NAME + " ADD COLUMN " +  KEY_MAGAZINEYN + " TEXT DEFAULT 'N'");
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS 형태의 날짜를 yyyy-MM-dd HH:mm:ss 형태로 바꾼다.
     * 형식이 맞지 않으면 받은 값을 그대로 돌려준다.
     * @param date
     * @return
     */
    public String dateForm(String date) {
        String resultDate="";

        try {
            // Both formats use the default locale and time zone, so the wall-clock fields pass
            // through unchanged and only the milliseconds are dropped. Example: a value of the
            // form "yyyy-MM-dd HH:mm:ss.SSS" comes back without its ".SSS" part.
            SimpleDateFormat h = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date formatDate= h.parse(date);

            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            resultDate= transFormat.format(formatDate);
            return resultDate;
        }catch (ParseException e){
        }
        // Reached when parsing fails. A value without milliseconds, or the "-1" marker, is
        // returned exactly as received.
        return date;
    }
}
