package com.dh.ulibrary.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The store that modules share values through, such as the "appflyer_id" that AppsFlyer leaves.
 */
object ParameterManager {
    private val data = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun putData(key: String, value: Any?) {
        if (value == null) data.remove(key) else data[key] = value
    }

    @JvmStatic
    fun getData(key: String): Any? = data[key]
}
