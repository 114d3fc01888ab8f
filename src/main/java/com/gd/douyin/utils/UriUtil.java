/*
 * Turns the gallery's answer into a path that VideoPicker can hand on to the share request.
 */
package com.gd.douyin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {
    /**
     * The file path of a file:// URI or a plain path, or of a content:// URI through the content
     * resolver's data column. Null when the path can't be found.
     */
    public static String convertUriToPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A bare path such as /sdcard/a.mp4 parses with a null scheme, and getPath returns it
        // unchanged.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every return. query gives null when no
            // provider answers, and the next check covers that case.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex gives -1 when the provider left the DATA column out.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
        }
        return null;
    }
}
