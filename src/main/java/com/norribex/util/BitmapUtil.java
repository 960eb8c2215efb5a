/*
 * Finds where the app's photos are stored and resolves a gallery Uri to a file path. A file Uri
 * yields its path directly, while any other Uri is queried through the content resolver for the
 * media DATA column.
 */
package com.norribex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片文件: where the app keeps its photos, and the file behind a gallery Uri.
 */
public class BitmapUtil {

    /**
     * Path of file name in folder dir of the app's external files (created when missing).
     */
    public static String getRealFilePath(Context context, String dir, String name) {
        File folder = new File(context.getExternalFilesDir(null), dir);
        // The result of mkdirs is ignored, so a folder that already exists, or one that could not
        // be made, still yields a path.
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * The file path of a content or file Uri, or null when it has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // The cursor is closed by try-with-resources, and a null cursor or an empty result falls
        // through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into text, and every failure ends in a null
            // return.
            LogUtil.e("BitmapUtil", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
