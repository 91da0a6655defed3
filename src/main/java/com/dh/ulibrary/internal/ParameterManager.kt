package com.dh.ulibrary.internal

/**
 * The store that modules share values through, such as the "appflyer_id" that AppsFlyer leaves.
 */
object ParameterManager {
    private val data = HashMap<String, Any?>()

    @JvmStatic
    fun putData(key: String, value: Any?) {
        data[key] = value
    }

    @JvmStatic
    fun getData(key: String): Any? = data[key]
}
