/* Stand-in for Google Mobile Ads' initialization types (see MobileAds.kt). */
package com.google.android.gms.ads.initialization

class InitializationStatus(val adapterStatusMap: Map<String, String>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
