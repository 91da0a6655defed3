package com.dh.usdk.module.advertising.internal

import org.json.JSONObject

/**
 * Delivers ad events to the game through listener, with the call's name, a code (0 for success)
 * and the event's JSON text.
 */
object AdCallback {
    var listener: ((funcName: String, code: Int, result: String) -> Unit)? = null

    private fun send(funcName: String, code: Int, result: JSONObject) {
        listener?.invoke(funcName, code, result.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun onAdLoaded(result: JSONObject, code: Int = 0) = send("onAdLoaded", code, result)

    @JvmStatic
    @JvmOverloads
    fun onAdOpened(result: JSONObject, code: Int = 0) = send("onAdOpened", code, result)

    @JvmStatic
    fun onAdClicked(result: JSONObject) = send("onAdClicked", 0, result)

    @JvmStatic
    fun onAdClosed(result: JSONObject) = send("onAdClosed", 0, result)

    @JvmStatic
    fun onAdImpression(result: JSONObject) = send("onAdImpression", 0, result)

    @JvmStatic
    fun onEarnedReward(result: JSONObject) = send("onEarnedReward", 0, result)
}
