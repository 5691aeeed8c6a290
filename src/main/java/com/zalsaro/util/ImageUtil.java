/*
 * Turns a picked image Uri into a file path, and decodes image files into bitmaps.
 */
package com.zalsaro.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    public static String getImagePath(Context context, Uri uri) {
        // Non-content Uris, such as file ones, return their path directly.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For content Uris, the path comes from the MediaStore DATA column of the first row. A
        // null cursor or no rows gives null, and the cursor is always closed.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Bitmap loadBitmap(String path) {
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
