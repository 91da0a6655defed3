package com.dh.usdk.module.event.internal.utils

import com.dh.ulibrary.internal.log.LogUtils

/** The event plug-ins' log channel. There is no log server here, so it writes through LogUtils. */
object ULogUtils {
    @JvmStatic
    fun sendLog(pluginName: String, obj: Any, msg: String) {
        LogUtils.d("[$pluginName] ${obj.javaClass.simpleName}: $msg")
    }
}
