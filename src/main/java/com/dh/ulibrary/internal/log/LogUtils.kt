package com.dh.ulibrary.internal.log

import android.util.Log
import com.solrolix.dn.android.google.BuildConfig

object LogUtils {
    private const val TAG = "USDK"

    /** d and i write only while this is true. The game may set it. */
    @JvmField
    var isDebug = BuildConfig.DEBUG

    @JvmStatic
    fun isDebug(): Boolean = isDebug

    @JvmStatic
    fun d(msg: String) {
        if (isDebug) Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (isDebug) Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
