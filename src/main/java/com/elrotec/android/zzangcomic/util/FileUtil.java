/*
 * Static helpers over java.io.File for downloaded volumes: recursive delete and size, counting
 * files by extension, two copy variants that report success as a boolean, and free space in bytes
 * or whole megabytes. listFiles returning null is treated as an empty folder, so a missing or
 * plain-file argument causes no exception in the walking helpers.
 */
package com.elrotec.android.zzangcomic.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * File and storage helpers for the downloaded volumes.
 */
public class FileUtil {

    public static void deleteFolder(File folder) {
        // listFiles gives null for a plain file or an unreadable folder, so the recursion stops
        // there and only the delete below runs.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        // Children are deleted first because a folder must be empty before it can be deleted. The
        // result of delete is ignored.
        folder.delete();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Number of files in the folder whose name ends with "." + extension. */
    public static int getFileListCount(File folder, String extension) {
        File[] files = folder.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                // Only direct children are counted, and the match is case-sensitive. With "jpg", a
                // file "a.JPG" is skipped and subfolders are not searched.
                if (file.isFile() && file.getName().endsWith("." + extension)) count++;
            }
        }
        return count;
    }

    /** Copies srcDir/fileName to dstDir/fileName; false when the source is missing or the copy fails. */
    public static boolean copyFile(String srcDir, String dstDir, String fileName) {
        File src = new File(srcDir, fileName);
        if (!src.isFile()) return false;
        // Creates any missing destination folders. If that fails, opening the output throws and
        // the method returns false.
        new File(dstDir).mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(dstDir, fileName))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An existing destination file of the same name is overwritten.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The same copy as copyFile, through file channels. */
    public static boolean copyFileChannel(String srcDir, String dstDir, String fileName) {
        File src = new File(srcDir, fileName);
        if (!src.isFile()) return false;
        new File(dstDir).mkdirs();
        // Closing each channel in try-with-resources also closes the stream it came from.
        try (FileChannel in = new FileInputStream(src).getChannel(); FileChannel out = new FileOutputStream(new File(dstDir, fileName)).getChannel()) {
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static long folderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are summed recursively; the folders themselves add no bytes.
                size += file.isFile() ? file.length() : folderSize(file);
            }
        }
        return size;
    }

    public static long formatMegaByteSize(long bytes) {
        // Rounds down to whole mebibytes, so 5,000,000 bytes gives 4.
        return bytes / (1024 * 1024);
    }

    public static long getAvailableInternalMemorySize(Context context) {
        // Returns the free bytes available to the app on the volume that holds its files folder.
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    public static long getAvailableExternalMemorySize(Context context) {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
