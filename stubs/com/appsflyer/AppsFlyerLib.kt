/*
 * Stand-in for the AppsFlyer SDK (an ad-attribution service, not served here): the members that
 * AppsflyerPluginImpl calls. getInstance() is one shared instance and getAppsFlyerUID one id per
 * app, made once; the rest writes what it is given in one log line under "AppsFlyer".
 */
package com.appsflyer

import android.content.Context
import android.util.Log
import java.util.UUID

private const val TAG = "AppsFlyer"

data class AppsFlyerConsent(val hasConsentForDataUsage: Boolean, val hasConsentForAdsPersonalization: Boolean) {
    companion object {
        fun forGDPRUser(hasConsentForDataUsage: Boolean, hasConsentForAdsPersonalization: Boolean) =
            AppsFlyerConsent(hasConsentForDataUsage, hasConsentForAdsPersonalization)
    }
}

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(data: MutableMap<String, Any>?)
    fun onConversionDataFail(error: String?)
    fun onAppOpenAttribution(data: MutableMap<String, String>?)
    fun onAttributionFailure(error: String?)
}

class AppsFlyerLib private constructor() {
    private val uid by lazy { UUID.randomUUID().toString() }

    fun setConsentData(consent: AppsFlyerConsent) = Log.i(TAG, "setConsentData $consent")

    fun init(devKey: String?, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        Log.i(TAG, "init $devKey")
        return this
    }

    fun start(context: Context) = Log.i(TAG, "start")
    fun setDebugLog(enabled: Boolean) = Log.i(TAG, "setDebugLog $enabled")
    fun getAppsFlyerUID(context: Context): String = uid
    fun setOaidData(oaid: String) = Log.i(TAG, "setOaidData $oaid")

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) =
        Log.i(TAG, "logEvent $eventName $eventValues")

    companion object {
        private val instance = AppsFlyerLib()

        fun getInstance() = instance
    }
}
