/*
 * Stand-in for the AppLovin SDK (an ad service, not served here): the members that
 * AdmobPluginImpl calls. Its sdkKey is the app's manifest meta-data "applovin.sdk.key" and
 * initializeSdk completes at once. Each call that hands it data writes one log line under
 * "AppLovin".
 */
package com.applovin.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

private const val TAG = "AppLovin"

class AppLovinSdkSettings internal constructor() {
    fun setVerboseLogging(verboseLogging: Boolean) = Log.i(TAG, "setVerboseLogging $verboseLogging")
}

class AppLovinSdkConfiguration internal constructor(val isTestModeEnabled: Boolean)

fun interface SdkInitializationListener {
    fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
}

class AppLovinSdk private constructor(val sdkKey: String?) {
    val settings = AppLovinSdkSettings()
    var mediationProvider: String? = null
        set(value) {
            field = value
            Log.i(TAG, "mediationProvider $value")
        }

    fun initializeSdk(listener: SdkInitializationListener) {
        Log.i(TAG, "initializeSdk $sdkKey")
        listener.onSdkInitialized(AppLovinSdkConfiguration(false))
    }

    companion object {
        private var instance: AppLovinSdk? = null

        fun getInstance(context: Context): AppLovinSdk = instance ?: AppLovinSdk(
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("applovin.sdk.key")
        ).also { instance = it }
    }
}

object AppLovinPrivacySettings {
    fun setDoNotSell(doNotSell: Boolean, context: Context) = Log.i(TAG, "setDoNotSell $doNotSell")
}
