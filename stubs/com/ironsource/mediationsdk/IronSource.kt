/*
 * Stand-in for the IronSource mediation SDK (an ad service, not served here): the members that
 * AdmobPluginImpl calls, each writing one log line under "IronSource".
 */
package com.ironsource.mediationsdk

import android.app.Activity
import android.util.Log

object IronSource {
    private const val TAG = "IronSource"

    fun setConsent(consent: Boolean) = Log.i(TAG, "setConsent $consent")
    fun setMetaData(key: String, value: String) = Log.i(TAG, "setMetaData $key=$value")
    fun onResume(activity: Activity) = Log.i(TAG, "onResume ${activity.javaClass.simpleName}")
    fun onPause(activity: Activity) = Log.i(TAG, "onPause ${activity.javaClass.simpleName}")
}
