/*
 * Stand-in for Google Mobile Ads (an ad service, not served here): the members that
 * AdmobPluginImpl and AdBannerViewContainer call. No ad is fetched; each call that hands it data
 * writes one log line under "MobileAds".
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal const val TAG = "MobileAds"

open class AdError(val code: Int, val message: String) {
    override fun toString() = "${javaClass.simpleName}(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdInspectorError

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class AdapterResponseInfo(
    val adSourceName: String,
    val adSourceId: String,
    val adSourceInstanceName: String,
    val adSourceInstanceId: String,
)

class ResponseInfo(val loadedAdapterResponseInfo: AdapterResponseInfo?, val responseExtras: Bundle)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

/** A plain grey block of the banner's size stands where the ad would be. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdSize(adSize: AdSize) {
        minimumWidth = adSize.width
        minimumHeight = adSize.height
    }

    /**
     * No request is made here, unlike the real AdView, which fetches an ad and reports to its
     * AdListener.
     */
    fun loadAd(adRequest: AdRequest) = Log.i(TAG, "AdView.loadAd $adUnitId")
    fun resume() = Log.i(TAG, "AdView.resume $adUnitId")
    fun pause() = Log.i(TAG, "AdView.pause $adUnitId")
    fun destroy() = Log.i(TAG, "AdView.destroy $adUnitId")
}

object MobileAds {
    /**
     * The listener is called synchronously, inside initialize, with an empty status that holds no
     * adapter states.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Log.i(TAG, "initialize")
        listener.onInitializationComplete(InitializationStatus())
    }

    /**
     * No inspector is shown: the closed listener is called at once with a null error.
     */
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        Log.i(TAG, "openAdInspector")
        listener.onAdInspectorClosed(null)
    }
}
