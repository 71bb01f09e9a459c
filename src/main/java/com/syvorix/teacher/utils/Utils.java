/*
 * Static helpers that turn server values and resources into display text and resolve picked image
 * Uris to file paths.
 */
package com.syvorix.teacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvorix.teacher.base.App;

public class Utils {

    /**
     * 服务器返回的空值（null 或 "null"）显示为空串
     */
    public static String filterNullString(String str) {
        return str == null || str.equals("null") ? "" : str;
    }

    public static String formatString(int resId, String value) {
        // Relies on App.context, so it works only after App.onCreate has run; value fills the
        // resource's format argument.
        return App.context.getString(resId, value);
    }

    /**
     * 相册返回的 Uri 转成文件路径：file 直接取路径，content 查询其 _data 列
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any scheme other than file, content included, is looked up here; a null cursor or an
        // empty result leaves path null, and callers must handle that.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
