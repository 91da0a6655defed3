package com.dh.ulibrary.common.utils

object CommonUtil {
    /**
     * Names the method that called the caller, as "class.method".
     */
    @JvmStatic
    fun getUpFuncMessage(): String {
        // Frame 0 is this method and frame 1 its caller.
        val frame = Throwable().stackTrace.getOrNull(2) ?: return ""
        return "${frame.className}.${frame.methodName}"
    }
}
