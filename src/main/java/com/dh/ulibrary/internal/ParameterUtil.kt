package com.dh.ulibrary.internal

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

object ParameterUtil {
    /**
     * A JSON object's entries in a Bundle, each under its JSON type; anything else as its text.
     * Empty or malformed text gives an empty Bundle.
     */
    @JvmStatic
    fun jsonToBundle(json: String?): Bundle {
        val bundle = Bundle()
        if (json.isNullOrEmpty()) return bundle
        try {
            val jsonObject = JSONObject(json)
            for (key in jsonObject.keys()) {
                when (val value = jsonObject[key]) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    else -> bundle.putString(key, value.toString())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bundle
    }
}
