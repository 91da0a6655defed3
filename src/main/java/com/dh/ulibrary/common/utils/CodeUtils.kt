package com.dh.ulibrary.common.utils

import org.json.JSONObject

object CodeUtils {
    /**
     * A JSON object's entries as a map; null for text that is not a JSON object.
     */
    @JvmStatic
    fun json2MapSafety(json: String?): HashMap<String, Any>? {
        return try {
            val jsonObject = JSONObject(json!!)
            val map = HashMap<String, Any>()
            jsonObject.keys().forEach { map[it] = jsonObject[it] }
            map
        } catch (e: Exception) {
            null
        }
    }
}
