package com.dh.ulibrary.common.utils

import android.content.Context
import android.content.pm.PackageManager

object MetaDataUtils {
    /**
     * The app's manifest meta-data value under key, or null when absent.
     */
    @JvmStatic
    fun getValue(context: Context, key: String): String? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
