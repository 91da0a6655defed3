package com.dh.ulibrary

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The SDK's shared settings. The game sets usdkId, urlConfig and roleInfo; LifecycleManager sets
 * activity and gameActivity when the game's activity is created.
 */
class UsdkInfoManager private constructor() {
    lateinit var activity: Activity
    var gameActivity: WeakReference<Activity>? = null
    var usdkId: String = ""

    /** Empty until the game sets it after login. */
    var roleInfo: Map<String, Any?> = emptyMap()
    var urlConfig: Map<String, String> = emptyMap()

    fun getUrlConfigUrl(key: String): String? = urlConfig[key]

    companion object {
        private val instance = UsdkInfoManager()

        @JvmStatic
        fun getInstance(): UsdkInfoManager = instance
    }
}
