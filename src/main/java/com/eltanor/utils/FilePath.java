package com.eltanor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file system path behind a picked document, when it has one.
 */
public class FilePath {

    /**
     * A file uri gives its path, a content uri the path its provider reports in the data column;
     * null when there is none, so the caller copies the content instead.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                path = column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
