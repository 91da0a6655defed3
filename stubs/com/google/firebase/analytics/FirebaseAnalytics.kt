/*
 * Stand-in for Firebase Analytics (it needs Google's services, not served here): the members that
 * FirebasePluginImpl calls. getInstance(context) is one shared instance; the rest writes what it
 * is given in one log line under "FirebaseAnalytics".
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

private const val TAG = "FirebaseAnalytics"

class FirebaseAnalytics private constructor() {
    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) = Log.i(TAG, "setAnalyticsCollectionEnabled $enabled")
    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) = Log.i(TAG, "setConsent $consentSettings")
    fun logEvent(name: String, params: Bundle?) = Log.i(TAG, "logEvent $name $params")

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}

class ConsentBuilder {
    var analyticsStorage: FirebaseAnalytics.ConsentStatus? = null
    var adStorage: FirebaseAnalytics.ConsentStatus? = null
    var adUserData: FirebaseAnalytics.ConsentStatus? = null
    var adPersonalization: FirebaseAnalytics.ConsentStatus? = null

    fun asMap(): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> = buildMap {
        analyticsStorage?.let { put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, it) }
        adStorage?.let { put(FirebaseAnalytics.ConsentType.AD_STORAGE, it) }
        adUserData?.let { put(FirebaseAnalytics.ConsentType.AD_USER_DATA, it) }
        adPersonalization?.let { put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, it) }
    }
}
