/*
 * Turns a Uri into a readable file path and writes a bitmap to external storage. getPath returns
 * the path of a file Uri directly. For a content Uri it asks the provider for the DATA column, and
 * falls back to copyToCache when that column is missing or names a file that can't be read.
 * copyToCache streams the content into the cache directory. Both stream-handling methods close
 * their streams through close(), which ignores close errors.
 */
package com.torleren.saas.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 扫描到的条码图片保存在这里，每次覆盖
     */
    private static final String BARCODE_FILE = "barcode.png";

    /**
     * The file path of a file or content Uri, or null when it can't be had. A content Uri whose
     * provider gives no file path is copied into the app's cache directory first.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The path is used only when it is non-null and the file can actually be read;
                // otherwise control falls through to the copy.
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).canRead()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged and also falls through to copying.
            LogUtil.LogE("getPath: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // getName drops any directory part of the last segment so the copy stays in the cache
        // directory, for example "a/b.jpg" becomes "b.jpg"; copies with the same name overwrite
        // each other.
        String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
        File file = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null, for example when the provider has crashed, and then
            // there is nothing to copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.LogE("getPath: " + e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Saves the scanned barcode image as a PNG in the external storage directory, replacing the
     * previous one. A failure is only logged.
     */
    public static void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), BARCODE_FILE);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.LogE("saveBitmap: " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are swallowed so that a cleanup error never replaces the method's own result
     * or logged error.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
