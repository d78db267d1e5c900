/*
 * Reads, writes, counts and deletes the app's files on shared storage in two ways: as MediaStore
 * items and as Storage Access Framework documents under a user-granted folder tree. The MediaStore
 * methods build a relative path from a standard public directory plus a sub-folder, and find items
 * by display name and relative_path. New items are inserted with IS_PENDING set to 1 while their
 * bytes are copied, then set back to 0. The SAF methods take the tree Uri obtained through the
 * picker that permissionSAFDownloadFolder launches, and resolve slash-separated paths one segment
 * at a time with DocumentFile.findFile. One shared instance holds the Context. Most failures are
 * logged through LogUtil and become null, 0 or false; delete calls pass
 * RecoverableSecurityException on, and insert methods turn FileNotFoundException into
 * NullPointerException.
 */
package com.elrotec.android.zzangcomic.storage;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.elrotec.android.zzangcomic.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public class ScopedStorageUtil
{
    private static final long DELETE_PERMISSION_REQUEST = 4147L;

    public static final String TAG = ScopedStorageUtil.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ScopedStorageUtil instance;

    /**
     * Collection Uris on the primary external volume; MediaStore.Downloads exists only from API
     * level 29.
     */
    public static final Uri EXTERNALCONTENTURI_IMG = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNALCONTENTURI_AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNALCONTENTURI_VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNALCONTENTURI_DWONLOADS = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

    public static final String MIMETYPE_IMG = "image/*";
    public static final String MIMETYPE_AUDIO = "audio/*";
    public static final String MIMETYPE_VIDEO = "video/*";
    public static final String MIMETYPE_TEXT = "text/*";
    public static final String FOLDER_DIR = "mpion";
    /**
     * Selector values for the mediaStoreFileType arguments. In the switch statements, 0 picks
     * Images and Pictures, 1 picks Audio and Music, and 2 picks Video and Movies. Value 3 gets no
     * collection or folder of its own.
     */
    public static final int MEDIASTOREFILETYPE_IMG = 0;
    public static final int MEDIASTOREFILETYPE_AUDIO = 1;
    public static final int MEDIASTOREFILETYPE_VIDEO = 2;
    public static final int MEDIASTOREFILETYPE_TEXT = 3;

    /**
     * This has the same value, 5001, as REQUEST_CODE_CREATE_DOCUMENT, so onActivityResult sees one
     * code for either request.
     */
    public static final int REQUEST_CODE_CREATE_FOLDER_DOCUMENT = 5001;

    public static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 5000;       // open folder
    public static final int REQUEST_CODE_CREATE_DOCUMENT = 5001;

    private Context context;
    private int mediaStoreFileType = 0;

    /**
     * Columns read by getMediaStoreFileUri and getMediaStoreComicFileUri. Each column is found by
     * name with getColumnIndexOrThrow, so their order here does not matter.
     */
    private String[] projection = new String[] {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATE_TAKEN,
        MediaStore.Files.FileColumns.RELATIVE_PATH,
    };

    private String sortOrder = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";

    /**
     * Returns the shared instance, creating it from the first caller's context. Later calls return
     * that same object and ignore the context they pass.
     */
    public static ScopedStorageUtil getInstance(Context context)
    {
        if ((ScopedStorageUtil.instance == null)) {
            ScopedStorageUtil.instance = new ScopedStorageUtil(context);
        }
        return ScopedStorageUtil.instance;
    }

    /**
     * The constructor is public, so callers can also make separate instances with their own
     * context next to the shared one.
     */
    public ScopedStorageUtil(Context context)
    {
        this.context = context;
    }

    /**
     * Finds the MediaStore item whose display name is fileName and whose relative path is the
     * type's public directory plus fileDir, then returns the collection Uri with that item's _ID
     * appended. For example, type 0 with fileDir "abc" and fileName "p.jpg" searches Images for
     * relative_path "Pictures/abc", and a match with _ID 42 yields EXTERNAL_CONTENT_URI/42. The
     * first matching row wins. No match, or any exception, gives null.
     */
    public Uri getMediaStoreFileUri(int mediaStoreFileType, String fileDir, String fileName)
    {
        Uri strPathUri = null;
        try {
            Uri uri = EXTERNALCONTENTURI_IMG;
            String strRelativePath = null;

            switch (mediaStoreFileType) {
                case MEDIASTOREFILETYPE_IMG:
                    uri = ScopedStorageUtil.EXTERNALCONTENTURI_IMG;
                    strRelativePath = Environment.DIRECTORY_PICTURES + File.separator + fileDir;
                    break;

                case MEDIASTOREFILETYPE_AUDIO:
                    uri = ScopedStorageUtil.EXTERNALCONTENTURI_AUDIO;
                    strRelativePath = Environment.DIRECTORY_MUSIC + File.separator + fileDir;
                    break;

                case MEDIASTOREFILETYPE_VIDEO:
                    uri = ScopedStorageUtil.EXTERNALCONTENTURI_VIDEO;
                    strRelativePath = Environment.DIRECTORY_MOVIES + File.separator + fileDir;
                    break;

                // Any other type, including MEDIASTOREFILETYPE_TEXT, keeps the Images collection
                // and leaves strRelativePath null, so the second query argument is null.
                default: {
                    break;
                }
            }

            ContentResolver contentResolver = this.context.getContentResolver();
            // The column names are written out directly and match MediaColumns.DISPLAY_NAME and
            // RELATIVE_PATH. Binding values to the ? placeholders stops quotes in file names from
            // changing the SQL.
            String whereClause = "_display_name = ? AND relative_path = ? ";

            Cursor cursor = contentResolver.query(uri, projection, whereClause, new String[] { String.valueOf(fileName), strRelativePath}, null);
            LogUtil.d("getMediaStoreFileUri relativePath = " + strRelativePath);
            LogUtil.d("getMediaStoreFileUri cursor.getCount() = " + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are looked up through Images constants. These have the same names as the
                // Files columns in projection, so the lookups also work for audio and video rows.
                int id_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int dateTaken_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int displayName_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                int relativePath_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.RELATIVE_PATH);

                long id_Value = cursor.getLong(id_Column);
                // DATE_TAKEN holds milliseconds since the epoch, so Date takes it directly. This
                // value and the display name are only logged.
                Date dateTaken_Value = new Date(cursor.getLong(dateTaken_Column));
                String displayName_Value = cursor.getString(displayName_Column);
                String strRelativePath_Value = cursor.getString(relativePath_Column);
                LogUtil.d("id = " + id_Value  + ", dateTaken =" + dateTaken_Value + ", displayName = " + displayName_Value + ", strRelativePath = " + strRelativePath_Value);
                // Only the _ID is needed for the result; withAppendedPath adds it as the last path
                // segment of the collection Uri.
                strPathUri = Uri.withAppendedPath(uri, String.valueOf(id_Value));
                cursor.close();
            }
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return strPathUri;
    }

    /**
     * Queries one item Uri for all of its columns and logs the id, name, size, relative path and
     * audio flags; nothing is returned. There is no catch here, so a missing column makes
     * getColumnIndexOrThrow throw to the caller.
     */
    public void getMediaStoreFileContentUri(Uri strPathUri) {
        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = contentResolver.query(strPathUri, null, null, null, null);

        if (cursor.moveToFirst()) {
            int id_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int displayName_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            // orientation_Column holds the index of the SIZE column, and size_Value is read from
            // it.
            int orientation_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
            int relativePath_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.RELATIVE_PATH);
            int isRingtone_Column = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE);
            int isNotification_Column = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
            int isAlarm_Column = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM);

            long id_Value = cursor.getLong(id_Column);
            String displayName_Value = cursor.getString(displayName_Column);
            long size_Value = cursor.getLong(orientation_Column);
            String filePath_Value = cursor.getString(relativePath_Column);
            int isRingtone_Value = cursor.getInt(isRingtone_Column);
            int isNotification_Value = cursor.getInt(isNotification_Column);
            int isAlarm_Value = cursor.getInt(isAlarm_Column);

            Uri contentUri = Uri.withAppendedPath(strPathUri, String.valueOf(id_Value));
            LogUtil.d("id = " + id_Value  + ", displayName = " + displayName_Value + ", size = " + size_Value + ", filePath =" + filePath_Value + ", isRingtone =" + isRingtone_Value + ", isNotification = " + isNotification_Value +  ", isAlarm = " + isAlarm_Value + ", strPathUri = " + contentUri);
            cursor.close();
        }
    }

    /**
     * Inserts a pending MediaStore item named fileName under the type's public directory plus
     * fileDir. It copies inputStream into the item through a write descriptor, then clears
     * IS_PENDING so other apps can see it. Returns true when the copy finishes and false for most
     * failures. The input stream is closed only when the copy succeeds.
     */
    public boolean saveMediaStoreFile(int mediaStoreFileType, String fileDir, String fileName, InputStream inputStream)
    {
        Uri uri = EXTERNALCONTENTURI_IMG;
        ContentValues contentValues = new ContentValues();
        String mimeType = MIMETYPE_IMG;

        switch (mediaStoreFileType) {
            case MEDIASTOREFILETYPE_IMG: {
                uri = EXTERNALCONTENTURI_IMG;
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + fileDir);
                mimeType = MIMETYPE_IMG;
                break;
            }
            case MEDIASTOREFILETYPE_AUDIO: {
                uri = EXTERNALCONTENTURI_AUDIO;
                contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + fileDir);
                mimeType = MIMETYPE_AUDIO;
                break;
            }
            case MEDIASTOREFILETYPE_VIDEO: {
                uri = EXTERNALCONTENTURI_VIDEO;
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + fileDir);
                mimeType = MIMETYPE_VIDEO;
                break;
            }
            case MEDIASTOREFILETYPE_TEXT:
                break;
        }

        // The Audio.Media names for RELATIVE_PATH, DISPLAY_NAME, MIME_TYPE and IS_PENDING are the
        // same strings as the Images and Video ones, so these puts work for whichever collection
        // was chosen.
        LogUtil.d("saveMediaStoreFile relativePath = " + contentValues.get(MediaStore.Audio.Media.RELATIVE_PATH));
        contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        // IS_PENDING = 1 hides the new item from other apps until the update after the copy sets
        // it back to 0.
        contentValues.put(MediaStore.Audio.Media.IS_PENDING, 1);

        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uriContent = contentResolver.insert(uri, contentValues);

        try {
            // Mode "w" opens the new, empty item for writing. If the descriptor is null, the copy
            // is skipped, but IS_PENDING is still cleared and true is returned.
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uriContent, "w", null);
            if (parcelFileDescriptor != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                // The copy runs in 1024-byte chunks until read returns -1. For example, a
                // 2500-byte stream is written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }

                fileOutputStream.close();
                parcelFileDescriptor.close();
            }

            inputStream.close();
            contentValues.clear();
            contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
            contentResolver.update(uriContent, contentValues, null, null);
        }
        catch (FileNotFoundException fileNotFoundException) {
            LogUtil.e(fileNotFoundException);
            throw new NullPointerException(fileNotFoundException.toString());
        }
        catch (Exception e) {
            LogUtil.e(e);
            contentValues.clear();
            contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
            contentResolver.update(uriContent, contentValues, null, null);
            return false;
        }

        return true;
    }

    /**
     * Finds the item through getMediaStoreFileUri, deletes it and returns the number of rows
     * removed: 0 when nothing matches. ContentResolver.delete raises RecoverableSecurityException
     * for media the app does not own. That exception is passed on, so the caller can use its user
     * action to ask for consent and try again.
     */
    public int deleteMediaStoreFile(int mediaStoreFileType, String fileDir, String fileName) throws RecoverableSecurityException
    {
        LogUtil.d("deleteMediaStoreFile fileName = " + fileName);
        Uri uri = getMediaStoreFileUri(mediaStoreFileType, fileDir, fileName);
        LogUtil.d("deleteMediaStoreFile uri = " + uri);
        int result = 0;

        if (uri != null) {
            ContentResolver contentResolver = this.context.getContentResolver();

            try {
                result = contentResolver.delete(uri, null, null);
                LogUtil.d("deleteMediaStoreFile result = " + result);
            }
            catch (RecoverableSecurityException e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Reports whether the item can be found and opened for writing. Mode "wa" appends, so opening
     * does not truncate the existing content, and the stream is closed at once. A missing item, a
     * null stream or any exception, such as a security exception for another app's item, gives
     * false.
     */
    public boolean isExistFile(int mediaStoreFileType, String fileDir, String fileName) {
        boolean isExist = false;

        try {
            Uri uri = getMediaStoreFileUri(mediaStoreFileType, fileDir, fileName);
            if (uri != null) {
                OutputStream outputStream = this.context.getContentResolver().openOutputStream(uri, "wa");
                if (outputStream != null) {
                    outputStream.close();
                    isExist = true;
                }
            }
            LogUtil.d("isExistFile result = " + isExist);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return isExist;
    }

    /**
     * Checks a known content Uri by opening it for reading and closing it at once. A null Uri, a
     * stream that cannot be opened, or any exception gives false. Unlike the three-argument
     * version, read access is enough here.
     */
    public boolean isExistFile(Uri uri) {
        boolean isExist = false;

        try {
            if (uri != null) {
                InputStream inputStream = this.context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    inputStream.close();
                    isExist = true;
                }
            }
            LogUtil.d("isExistFile result = " + isExist);
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return isExist;
    }

    /**
     * Returns the byte size of the item found, taken from the descriptor's FileChannel without
     * reading the content. An empty file, a missing item and an exception all give 0, so callers
     * cannot tell these cases apart.
     */
    public long getFileSize(int mediaStoreFileType, String fileDir, String fileName) {
        long size = 0L;
        try {
            Uri mediaUri = getMediaStoreFileUri(mediaStoreFileType, fileDir, fileName);
            if (mediaUri != null) {
                ParcelFileDescriptor fd = this.context.getContentResolver().openFileDescriptor(mediaUri, "r");
                FileInputStream fileInputStream = new FileInputStream(fd.getFileDescriptor());
                size = fileInputStream.getChannel().size();
                fileInputStream.close();
                fd.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return size;
    }

    /**
     * Get the path (Uri) of a comic file in the Downloads collection
     * @param fileDir sub-folder name
     * @param fileName file name
     * @return content Uri of the file, or null if not found
     */
    public Uri getMediaStoreComicFileUri(String fileDir, String fileName) {
        Uri strPathUri = null;
        try {
            // This is the same lookup as getMediaStoreFileUri, fixed to the Downloads collection.
            // For example, fileDir "abc" and fileName "1.zip" match display name "1.zip" with
            // relative_path "Download/abc". The first match's _ID is appended to the Downloads
            // Uri.
            String strRelativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + fileDir;
            Uri uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = this.context.getContentResolver();
            String whereClause = "_display_name = ? AND relative_path = ? ";

            Cursor cursor = contentResolver.query(uri, projection, whereClause,
                    new String[] { String.valueOf(fileName), strRelativePath }, null);

            LogUtil.d("getMediaStoreFileUri relativePath = " + strRelativePath);
            LogUtil.d("getMediaStoreFileUri cursor.getCount() = " + cursor.getCount());

            if (cursor != null && cursor.moveToFirst()) {
                // These Images constants have the same names as the Files columns in projection;
                // DATE_TAKEN is read only for the log line.
                int id_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int dateTaken_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int displayName_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                int relativePath_Column = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.RELATIVE_PATH);

                long id_Value = cursor.getLong(id_Column);
                Date dateTaken_Value = new Date(cursor.getLong(dateTaken_Column));
                String displayName_Value = cursor.getString(displayName_Column);
                String strRelativePath_Value = cursor.getString(relativePath_Column);

                LogUtil.d("id = " + id_Value + ", dateTaken =" + dateTaken_Value + ", displayName = " + displayName_Value + ", strRelativePath = " + strRelativePath_Value);
                strPathUri = Uri.withAppendedPath(uri, String.valueOf(id_Value));
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return strPathUri;
    }

    /**
     * Count the comic files in a Downloads sub-folder
     * @param fileDir Sub-folder name
     * @return number of files
     */
    public int getMediaStoreComicFileListCount(String fileDir) {
        // Counts the Downloads items whose relative_path is exactly "Download/" plus fileDir.
        // Items in deeper sub-folders have a longer relative path, so they are not counted. A null
        // cursor or an exception gives 0.
        int iCnt = 0;
        try {
            // Only getCount is used, so the columns listed here do not change the result.
            String[] projection_Files = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Files.FileColumns.RELATIVE_PATH
            };

            Uri contentUri = EXTERNALCONTENTURI_DWONLOADS;
            String selection = "relative_path = ? ";
            String selectionArgs = Environment.DIRECTORY_DOWNLOADS + File.separator + fileDir;

            Cursor cursor = this.context.getContentResolver().query(contentUri, projection_Files, selection, new String[] {selectionArgs}, null);

            if (cursor != null) {
                iCnt = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return iCnt;
    }

    /**
     * Copy a comic image file into a Pictures sub-folder
     * @param fileDir sub-folder name
     * @param fileName filename
     * @param inStream fileData
     * @return content Uri of the new file, or null on failure
     */
    public Uri copyMediaStoreComicFile(String fileDir, String fileName, InputStream inStream) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, MIMETYPE_IMG);
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + fileDir);
        LogUtil.d("copyMediaStoreComicFile relativePath = " + contentValues.get(MediaStore.Files.FileColumns.RELATIVE_PATH));

        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uriContent = contentResolver.insert(EXTERNALCONTENTURI_IMG, contentValues);

        LogUtil.d(" copyMediaStoreComicFile item = " + uriContent);
        try {
            // Write the image content to the file opened as OutputStream
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uriContent, "wt", null);
            if (parcelFileDescriptor != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                // android.os.FileUtils.copy, available from API level 29, copies until inStream is
                // used up. The descriptor's stream and the descriptor are closed after it, and
                // inStream is closed separately.
                FileUtils.copy(inStream, fileOutputStream);

                fileOutputStream.close();
                parcelFileDescriptor.close();
            }
            inStream.close();

            // When an image is written to the file, you must restore the IS_PENDING value initialized at '1' to '0'
            contentValues.clear();
            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            contentResolver.update(uriContent, contentValues, null, null);
        }
        catch(FileNotFoundException fileNotFoundException) {
            LogUtil.e(fileNotFoundException);
            throw new NullPointerException(fileNotFoundException.toString());
        }
        catch (Exception e) {
            LogUtil.e(e);
            contentValues.clear();
            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            contentResolver.update(uriContent, contentValues, null, null);
            uriContent = null;
        }

        // On success, the returned Uri points at the new visible image, which isExistFile(Uri) and
        // deleteMediaStoreFile(Uri) accept.
        return uriContent;
    }

    /**
     * Reads inputStream to its end and returns every byte read. The stream is left open for the
     * caller to close. The whole content is held in memory, plus the copy toByteArray makes.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4094];
        int byteRead = 0;

        while ((byteRead = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, byteRead);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Deletes a known content Uri, such as one from copyMediaStoreComicFile. Returns the rows
     * removed, or 0 for a null Uri. As in the other version, RecoverableSecurityException reaches
     * the caller.
     */
    public int deleteMediaStoreFile(Uri uri) throws RecoverableSecurityException {
        LogUtil.d("deleteMediaStoreFile uri = " + uri);
        int result = 0;

        if (uri != null) {
            ContentResolver contentResolver = this.context.getContentResolver();
            try {
                result = contentResolver.delete(uri, null, null);
                LogUtil.d("deleteMediaStoreFile result = " + result);
            } catch (RecoverableSecurityException e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Get sub-folder size
     * @param fileDir sub-folder name
     * @return Size
     */
    public long getMediaStoreComicFileSize(String fileDir) {
        // Adds up the SIZE column over every Images item whose relative_path is Pictures plus
        // fileDir. For example, images of 100, 200 and 300 bytes give 600. It reads the Images
        // collection that copyMediaStoreComicFile writes to, not the Downloads collection that
        // getMediaStoreComicFileListCount counts. A null cursor gives 0, and an exception partway
        // through the rows returns the sum so far.
        long sum = 0;
        try {
            String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE};
            Uri contentUri = EXTERNALCONTENTURI_IMG;
            String selection = "relative_path = ? ";
            String relativePath = Environment.DIRECTORY_PICTURES + File.separator + fileDir;
            String selectionArgs = relativePath;

            Cursor cursor = this.context.getContentResolver().query(contentUri, projection, selection, new String[] {selectionArgs}, null);
            LogUtil.d("cursor.getCount() = " + cursor.getCount() + ", relativePath = " + relativePath);

            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);

                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    long size = cursor.getLong(sizeColumn);
                    sum += size;
                    LogUtil.d("id = " + id + ", displayName = " + name + ", fileSize = " + size);
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return sum;
    }

    /**
     * Get the size of the first file found in a Downloads sub-folder
     * @param uri File Uri
     * @param fileDir sub-folder name
     * @return Size
     */
    public long getMediaStoreNovelFileSize(Uri uri, String fileDir) {
        // Queries the uri passed in, filtered to relative_path "Download/" plus fileDir, and
        // returns the SIZE of the first row only. No sort order is given, so with a collection Uri
        // this is whichever match the provider returns first. No match, or an error, gives 0.
        long sum = 0;
        try {
            String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE};
            Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String selection = "relative_path = ? ";
            String relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + fileDir;
            String selectionArgs = relativePath;
            LogUtil.d("relativePath = " + relativePath);

            Cursor cursor = this.context.getContentResolver().query(uri, projection, selection, new String[] {selectionArgs}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);

                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                long size = cursor.getLong(sizeColumn);
                sum += size;
                LogUtil.d("id = " + id + ", displayName = " + name + ", fileSize = " + size);
            }
            cursor.close();
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return sum;
    }

    // SAF (Storage Access Framework)
    public void createSAFFolder(Activity activity, String title) {
        // Opens the system create-document screen with the directory MIME type and title as the
        // suggested name. The created Uri arrives later in the activity's onActivityResult under
        // request code 5001.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType(DocumentsContract.Document.MIME_TYPE_DIR);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER_DOCUMENT );
    }

    /**
     * Launches the folder-tree picker so the user can grant access to a directory. The chosen tree
     * Uri comes back in onActivityResult under REQUEST_CODE_OPEN_DOCUMENT_TREE, and it is the
     * treeUri the SAF methods here expect. Before Android 10 (Q), nothing is launched.
     */
    public void permissionSAFDownloadFolder(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // These flags ask for read access and a persistable grant. To keep the grant across
            // restarts, the caller must still take the persistable permission on the returned Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
        }
    }

    public void createSAFFile(Uri treeUri, String fileDir, String fileName) {
        try {
            String mimeType = MIMETYPE_TEXT;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + fileDir);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            ContentResolver contentResolver = this.context.getContentResolver();
            Uri dirUri = getDocumentFileUri(treeUri, fileDir);

            LogUtil.d("dirUri = " + dirUri);
            Uri destUri = DocumentsContract.createDocument(this.context.getContentResolver(), dirUri, mimeType, fileName);
            LogUtil.d("destUri = " + destUri);
            writeInFile(destUri, "test~~~~~~~~~~~~~~~~");
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Writes contents to uri through the resolver's output stream using the default charset.
     * Closing the BufferedWriter also closes that stream. IOExceptions are printed and not
     * rethrown, so callers get no sign of failure.
     */
    private void writeInFile(Uri uri, String contents) {
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        try {
            outputStream = this.context.getContentResolver().openOutputStream(uri);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            bufferedWriter.write(contents);
            bufferedWriter.flush();
            bufferedWriter.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Uri of the first direct child of the tree root whose name equals childPath,
     * ignoring case; for example, "Comic" matches a folder named "comic". Nested paths are not
     * walked, so a value containing '/' finds nothing. No match, or an error, gives null.
     */
    public Uri getDocumentFileUri(Uri treeUri, String childPath) {
        Uri uri = null;

        try {
            DocumentFile dir = DocumentFile.fromTreeUri(this.context, treeUri);
            for (DocumentFile df : dir.listFiles()) {
                LogUtil.d("df.getUri() = " + df.getUri());
                LogUtil.d("df.getName() = " + df.getName());

                // getName can be null for a document without a display name, so it is checked
                // before comparing.
                if (df.getName() != null && df.getName().equalsIgnoreCase(childPath)) {
                    Uri childUri = df.getUri();
                    uri = childUri;
                    break;
                }
            }
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        return uri;
    }

    /**
     * Returns the Uri of the document at childPath, or null. Without dirDocumentFile, it walks
     * every slash-separated segment from the tree root with findFile. With dirDocumentFile, it
     * only looks up the last segment inside that folder, so the caller passes the parent it
     * already resolved. For example, "comic/12/a.jpg" either walks comic, 12 and a.jpg, or just
     * finds a.jpg in dirDocumentFile.
     */
    public Uri isSAFFileExists(Uri treeUri, DocumentFile dirDocumentFile, String childPath) {
        DocumentFile df = null;
        Uri uri = null;

        try {
            String[] path = childPath.split("/");
            if (dirDocumentFile == null) {
                df = DocumentFile.fromTreeUri(this.context, treeUri);
                for (int i = 0; i < path.length; i++) {
                    df = df.findFile(path[i]);
                    // Once a segment is missing, df is null. Breaking here stops findFile from
                    // being called on null, and the null result becomes a null Uri.
                    if (df == null) {
                        break;
                    }
                }
            }
            else {
                df = dirDocumentFile.findFile(path[path.length -1]);
            }

            if (df == null) {
                uri = null;
            }
            else {
                uri = df.getUri();
            }
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return uri;
    }

    /**
     * Walks subFolder one segment at a time from the tree root and returns the DocumentFile of its
     * last segment. Each findFile result replaces directory, so any missing segment gives null,
     * not the deepest folder that does exist. For example, with only comic present, "comic/12"
     * returns null. The result can be passed to isSAFFileExists and getSAFComicFileCnt as their
     * folder argument.
     */
    public DocumentFile getSAFComicLastFolder(Uri treeUri, String subFolder) {
        DocumentFile comicFolder = null;

        try {
            LogUtil.d("getSAFComicLastFolder rootUri = " + treeUri);
            DocumentFile directory = DocumentFile.fromTreeUri(this.context, treeUri);
            LogUtil.d("getSAFComicLastFolder directory = " + directory.getUri());

            String[] folders = subFolder.split("/");
            LogUtil.d("getSAFComicLastFolder folders.length = " + folders.length);
            for (int i = 0; i < folders.length; i++) {
                directory = directory.findFile(folders[i]);
                if (directory != null) {
                    LogUtil.d("getSAFComicLastFolder subDirectory.getUri() = " + directory.getUri());
                    LogUtil.d("getSAFComicLastFolder subDirectory.getName() = " + directory.getName());
                }
                else {
                    break;
                }
            }

            comicFolder = directory;
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        return comicFolder;
    }

    /**
     * Counts the entries directly inside the folder at subFolder. It either walks there from the
     * tree root, or, when documentFile is given, uses that folder and ignores treeUri. listFiles
     * returns files and sub-folders alike, so both are counted. A missing segment leaves directory
     * null, the listFiles call throws, and the catch returns 0.
     */
    public int getSAFComicFileCnt(Uri treeUri, DocumentFile documentFile, String subFolder) {
        int fileCnt = 0;

        try {
            String[] folders = subFolder.split("/");
            DocumentFile directory = null;
            if (documentFile == null) {
                LogUtil.d("getSAFComicFileCnt rootUri = " + treeUri);
                DocumentFile rootDirectory = DocumentFile.fromTreeUri(this.context, treeUri);
                LogUtil.d("getSAFComicFileCnt directory = " + rootDirectory.getUri());
                directory = rootDirectory;

                for (int i = 0; i < folders.length; i++) {
                    directory = directory.findFile(folders[i]);
                    if (directory != null) {
                        LogUtil.d("getSAFComicFileCnt subDirectory.getUri() = " + directory.getUri());
                        LogUtil.d("getSAFComicFileCnt subDirectory.getName() = " + directory.getName());
                    } else {
                        break;
                    }
                }

            }
            else {
                // subFolder is still split on this branch, only so its last segment can be logged.
                LogUtil.d("getSAFComicFileCnt folders[folders.length -1] = " + folders[folders.length -1]);
                LogUtil.d("getSAFComicFileCnt directory.getUri() = " + documentFile.getUri());
                LogUtil.d("getSAFComicFileCnt directory.getName() = " + documentFile.getName());
                directory = documentFile;
            }

            fileCnt = directory.listFiles().length;
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        return fileCnt;
    }

    /**
     * Adds up length() for each direct child of the folder at fileDir, walking there from the tree
     * root; the contents of nested folders are not added. For example, files of 1000 and 2500
     * bytes give 3500. A missing segment makes subDirectory null, and the exception that follows
     * is caught, giving 0.
     */
    public long getSAFFileSize(Uri treeUri, String fileDir) {
        long lSafSize = 0L;
        try {
            LogUtil.d("getSAFFileSize fileDir = " + fileDir);
            DocumentFile rootDirectory = DocumentFile.fromTreeUri(this.context, treeUri);
            DocumentFile subDirectory = rootDirectory;

            String[] folders = fileDir.split("/");
            for (int i = 0; i < folders.length; i++) {
                subDirectory = subDirectory.findFile(folders[i]);
                if (subDirectory != null) {
                    LogUtil.d("getSAFFileSize subDirectory.getUri() = " + subDirectory.getUri());
                    LogUtil.d("getSAFFileSize subDirectory.getName() = " + subDirectory.getName());
                } else {
                    break;
                }
            }

            DocumentFile[] files = subDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    lSafSize += files[i].length();
                }
            }
        }
        catch (Exception e) {
            LogUtil.e(e);
        }
        return lSafSize;
    }

    /**
     * Makes sure each segment of fileDir exists under the tree, reusing folders that exist and
     * creating the missing ones in order, then returns the Uri of the deepest one. For example,
     * "comic/12" with only comic present reuses comic and creates 12 inside it. If createDirectory
     * returns null, the next step throws, and any exception makes the method return null.
     */
    public Uri createSAFFolders(Uri treeUri, String fileDir) {
        DocumentFile directory = null;
        try {
            directory = DocumentFile.fromTreeUri(this.context, treeUri);
            String[] folders = fileDir.split("/");

            for (int i = 0; i < folders.length; i++) {
                DocumentFile subDirectory = directory.findFile(folders[i]);
                LogUtil.d("createSAFFolders subDirectory = " + subDirectory);
                if(subDirectory == null) {
                    // The folder that createDirectory returns becomes the parent for the next
                    // segment.
                    directory = directory.createDirectory(folders[i]);
                }
                else {
                    directory = subDirectory;
                }
            }
            LogUtil.d("createSAFFolders directory.getUri() = " + directory.getUri());
        }
        catch (Exception e) {
            LogUtil.e(e);
            directory = null;
        }
        return (directory == null ? null : directory.getUri());
    }

    /**
     * Deletes the document at fileDir, a path from the tree root; every segment, including the
     * final file name, is walked with findFile. If the document is already missing, the method
     * returns true. A path with no '/' makes substring throw, and the catch turns that into false.
     * For example, "comic/12/a.txt" is split for logging into "comic/12" and "a.txt", then comic,
     * 12 and a.txt are walked and a.txt is deleted.
     */
    public boolean delSAFFile(Uri treeUri, String fileDir) {
        boolean result = false;
        try {
            String fileDirectoryPath = fileDir.substring(0, fileDir.lastIndexOf("/"));
            String fileName = fileDir.substring(fileDirectoryPath.length() + 1);

            LogUtil.d("delSAFFile fileDirectoryPath = " + fileDirectoryPath);
            LogUtil.d("delSAFFile fileName = " + fileName);

            DocumentFile directory = DocumentFile.fromTreeUri(this.context, treeUri);
            String[] folders = fileDir.split("/");

            for (int i = 0; i < folders.length; i++) {
                directory = directory.findFile(folders[i]);
                if (directory != null) {
                    LogUtil.d("delSAFFile subDirectory.getUri() = " + directory.getUri());
                    LogUtil.d("delSAFFile subDirectory.getName() = " + directory.getName());
                }
                else {
                    // nothing left to delete
                    return true;
                }
            }

            // The result of DocumentFile.delete is returned directly, so a provider refusal gives
            // false.
            result = directory.delete();
        }
        catch (Exception e) {
            LogUtil.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Moves a local file into the SAF tree at path fileDir. For example, "novel/1/a.txt" creates
     * or reuses the folders novel/1 through createSAFFolders, then creates the document a.txt
     * there. Text files are decoded as EUC-KR line by line and written back in the default
     * charset; binary files are copied byte for byte. After a successful copy, the source file is
     * deleted and true is returned. A missing source, or an IOException, gives false.
     */
    public boolean copySAFBeforeFile(String filePath, Uri treeUri, String fileDir, boolean isBinary) {
        LogUtil.d("copySAFFile()");
        boolean result = false;
        File sourceFile = new File(filePath);

        if (sourceFile.exists()) {
            // fileDir must contain '/'. Without it, substring throws
            // StringIndexOutOfBoundsException, which is not caught in this method.
            String fileDirectoryPath = fileDir.substring(0, fileDir.lastIndexOf("/"));
            String fileName = fileDir.substring(fileDirectoryPath.length() + 1);

            Uri dirUri = createSAFFolders(treeUri, fileDirectoryPath);
            try {
                byte[] buffer = new byte[4096];
                InputStream inputStream = new FileInputStream(sourceFile);
                StringBuilder sb = null;
                String str;
                OutputStream outputStream = null;

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + fileDirectoryPath);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, MIMETYPE_TEXT);

                LogUtil.d("dirUri = " + dirUri);
                LogUtil.d("localFilePath.substring(fileDirectoryPath.length()) = " + fileDir.substring(fileDirectoryPath.length() +1));
                Uri destUri = DocumentsContract.createDocument(this.context.getContentResolver(), dirUri, isBinary ? "application/octet-stream" : MIMETYPE_TEXT, fileName);
                LogUtil.d("destUri = " + destUri);

                if (!isBinary) {
                    // text files are re-read as EUC-KR before being written out
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream, "EUC-KR"));
                    sb = new StringBuilder();
                    // readLine drops each line ending and "\n" is added in its place, so CRLF
                    // endings become LF and every line, the last included, ends with a newline.
                    while ((str = bufferedreader.readLine()) != null) {
                        sb.append(str + "\n");
                    }
                    bufferedreader.close();

                    // Mode "wt" truncates before writing. Closing the BufferedWriter closes
                    // currentOutputStream, so outputStream stays null on this branch.
                    OutputStream currentOutputStream = this.context.getContentResolver().openOutputStream(destUri, "wt");
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(currentOutputStream));
                    bufferedWriter.write(sb.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                else {
                    try {
                        outputStream = this.context.getContentResolver().openOutputStream(destUri, "wt");
                        // Copies in 4096-byte chunks until read returns -1. An IOException is
                        // printed and rethrown to the outer catch, which returns false.
                        while (true) {
                            int count = inputStream.read(buffer);
                            if (count == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }

                try {
                    inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    // The source is deleted only after both streams have closed without error,
                    // which turns the copy into a move.
                    sourceFile.delete();
                    result = true;
                }
                catch (IOException e) {
                    LogUtil.e(e);
                    result = false;
                }
            }
            catch (IOException e) {
                LogUtil.e(e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Copies the document at strOriginalFileURI into destFile, creating or overwriting it. It
     * reads through a read-only descriptor in 4096-byte chunks and logs the running byte total
     * after each one. Returns true once every byte is written; any exception gives false. The
     * finally block closes both streams again whether or not the copy finished, and a second close
     * of these file streams has no effect.
     */
    public boolean copySAFEpobFileToInternal(Uri strOriginalFileURI, File destFile) {
        LogUtil.d("copySAFEpobFileToInternal()");
        boolean result = false;

        InputStream brInputStream = null;
        OutputStream brOutputStream = null;
        try {
            byte[] buffer = new byte[4096];
            long totalSize = 0;

            ParcelFileDescriptor parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(strOriginalFileURI, "r");
            brInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

            brOutputStream = new FileOutputStream(destFile);
            while (true) {
                int count = brInputStream.read(buffer);
                // At end of input, the output is flushed and the descriptor closed before leaving
                // the loop. For example, a 10000-byte source is read as 4096, 4096 and 1808 bytes,
                // and the logged totals are 4096, 8192 and 10000.
                if (count == -1) {
                    brOutputStream.flush();
                    parcelFileDescriptor.close();
                    break;
                }
                brOutputStream.write(buffer, 0, count);

                totalSize += count;
                LogUtil.d(TAG, "copySAFEpobFileToInternal file copy: " + totalSize);
            }

            brInputStream.close();
            brOutputStream.close();
            result = true;
        }
        catch (Exception e) {
            LogUtil.e(e);
            result = false;
        }
        finally {
            try {
                if (brInputStream != null) {
                    brInputStream.close();
                }
                if (brOutputStream != null) {
                    brOutputStream.close();
                }
            }
            catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return result;
    }

    /**
     * get MediaStore File data as string
     * @param strFileUri Media Store File Uri (content://__)
     * @return file data as string
     */
    public String getStringData(Uri strFileUri) {
        // Reads the whole document into a String, decoding all bytes at once with the default
        // charset; returns null for a null Uri or on error.
        String strContentData = null;

        if (strFileUri != null) {
            try {
                ParcelFileDescriptor parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(strFileUri, "rw");
                InputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                // The bytes are collected first and decoded in one step, so a multi-byte character
                // split across two reads is still decoded whole.
                byte[] bytes = new byte[4094];
                int byteRead = 0;
                while ((byteRead = inputStream.read(bytes)) != -1) {
                    byteBuffer.write(bytes, 0, byteRead);
                }
                strContentData = new String(byteBuffer.toByteArray());
            }
            catch(Exception e) {
                LogUtil.e(e);
            }
        }
        return strContentData;
    }

}
