package com.dh.ulibrary.model.ulog

import com.dh.ulibrary.internal.log.LogUtils

object ULogClient {
    /**
     * The SDK's high-priority log event. There is no log server here, so it is one error line.
     */
    @JvmStatic
    fun sendHighEvent(module: String, tag: String, msg: String) {
        LogUtils.e("high event [$module] $tag: $msg")
    }
}
