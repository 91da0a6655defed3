/*
 * Stand-in for the Pangle SDK (an ad service, not served here): the one member that
 * AdmobPluginImpl calls, writing one log line under "PAGSdk".
 */
package com.bytedance.sdk.openadsdk.api.init

import android.util.Log
import org.json.JSONObject

object PAGSdk {
    fun setAdRevenue(revenue: JSONObject) = Log.i("PAGSdk", "setAdRevenue $revenue")
}
