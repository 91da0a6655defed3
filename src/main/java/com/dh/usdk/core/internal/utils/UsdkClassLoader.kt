package com.dh.usdk.core.internal.utils

import com.dh.ulibrary.internal.log.LogUtils

object UsdkClassLoader {
    /**
     * The shared instance of the plug-in class named pluginName, through its static getInstance();
     * null when it can't be loaded.
     */
    @JvmStatic
    fun invokePlugin(pluginName: String): Any? {
        return try {
            Class.forName(pluginName).getMethod("getInstance").invoke(null)
        } catch (e: Exception) {
            LogUtils.e("invokePlugin $pluginName failed: $e")
            null
        }
    }

    /**
     * Calls obj's public one-parameter method funcName with params; null when there is none or it
     * throws.
     */
    @JvmStatic
    fun invokeFuncByObj(obj: Any, funcName: String, params: Any?): Any? {
        val method = obj.javaClass.methods.firstOrNull { it.name == funcName && it.parameterCount == 1 }
        if (method == null) {
            LogUtils.e("invokeFuncByObj: ${obj.javaClass.name} has no $funcName")
            return null
        }
        return try {
            method.invoke(obj, params)
        } catch (e: Exception) {
            LogUtils.e("invokeFuncByObj ${obj.javaClass.name}.$funcName failed: ${e.cause ?: e}")
            null
        }
    }
}
