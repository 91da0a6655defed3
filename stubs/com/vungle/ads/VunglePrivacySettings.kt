/*
 * Stand-in for the Vungle ads SDK's privacy settings (an ad service, not served here): the members
 * that AdmobPluginImpl calls, each writing one log line under "Vungle".
 */
package com.vungle.ads

import android.util.Log

object VunglePrivacySettings {
    private const val TAG = "Vungle"

    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String) =
        Log.i(TAG, "setGDPRStatus $optIn $consentMessageVersion")

    fun setCCPAStatus(optIn: Boolean) = Log.i(TAG, "setCCPAStatus $optIn")
}
