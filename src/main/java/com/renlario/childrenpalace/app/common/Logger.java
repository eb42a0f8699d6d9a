package com.renlario.childrenpalace.app.common;

import android.util.Log;

/**
 * 简单的封装系统的Log工具类，用来打印调试信息.
 */
public class Logger {

    /** <code>DEBUG</code> -
     * 调试状态标志 */
    static final boolean DEBUG = true;
    /**
     * 输出VERBOSE级的调试信息.
     * @param TAG 其它tag
     * @param msg 信息
     */
    public static void v(String TAG, String msg) {
        // DEBUG is a compile-time constant, so with it false these calls compile away; appending
        // "" turns a null msg into "null" for Log.
        if (DEBUG)
            Log.v(TAG,  msg + "");
    }

    /**
     * 输出INFO级的调试信息.
     * @param TAG 其它tag
     * @param msg 信息
     */
    public static void i(String TAG, String msg) {
        if (DEBUG)
            Log.i(TAG, msg + "");
    }

    /**
     * 输出Debug级的调试信息.
     * @param TAG 其它tag
     * @param msg 信息
     */
    public static void d(String TAG, String msg) {
        if (DEBUG)
            Log.d(TAG,  msg + "");
    }

    /**
     * 输出Debug级的调试信息.
     * @param TAG 其它tag
     * @param msg 修饰前缀
     * @param tr 异常
     */
    public static void d(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.d(TAG, msg + "", tr);
    }

    /**
     * 输出warn级的调试信息.
     * @param TAG 其它tag
     * @param msg 信息
     */
    public static void w(String TAG, String msg) {
        if (DEBUG)
            Log.w(TAG,msg + "");
    }

    /**
     * 输出Error级的调试信息.
     * @param TAG 其它tag
     * @param msg 信息
     */
    public static void e(String TAG, String msg) {
        if (DEBUG)
            Log.e(TAG, msg + "");
    }

    /**
     * 输出Error级的调试信息.
     * @param TAG 其它tag
     * @param msg 修饰前缀
     * @param tr 异常
     */
    public static void e(String TAG, String msg, Throwable tr) {
        if (DEBUG)
            Log.e(TAG, msg + "", tr);
    }


}
