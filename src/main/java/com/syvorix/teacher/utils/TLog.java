/*
 * Thin wrappers over android.util.Log whose calls are skipped whenever BuildConfig.DEBUG is false.
 */
package com.syvorix.teacher.utils;

import android.util.Log;

import com.syvorix.teacher.BuildConfig;

/**
 * 日志工具类，只在调试版输出
 */
public class TLog {

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, msg);
    }
}
