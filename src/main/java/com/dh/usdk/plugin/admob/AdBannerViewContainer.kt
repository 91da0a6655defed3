/*
 * The constructor loads a bottom-centred AdView over the activity's content but keeps it GONE,
 * onStart and onStop switch visibility together with resume and pause, and onDestroy detaches the
 * view before destroying it.
 */
package com.dh.usdk.plugin.admob

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * One banner at the bottom of the activity's content, for the ad unit id under "ad_id". It is
 * hidden until onStart.
 */
class AdBannerViewContainer(activity: Activity, bundle: Bundle) {
    private val adView = AdView(activity)

    init {
        adView.adUnitId = bundle.getString("ad_id") ?: ""
        adView.setAdSize(AdSize.BANNER)
        adView.visibility = View.GONE
        // addContentView adds the banner on top of the existing content instead of replacing it,
        // and the gravity in the layout params pins it to the bottom centre.
        activity.addContentView(
            adView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
        )
        // Loading starts at construction, before onStart, so the ad can already be filled when it
        // is first shown.
        adView.loadAd(AdRequest.Builder().build())
    }

    fun onStart() {
        adView.visibility = View.VISIBLE
        adView.resume()
    }

    fun onStop() {
        adView.visibility = View.GONE
        adView.pause()
    }

    fun onDestroy() {
        (adView.parent as? ViewGroup)?.removeView(adView)
        adView.destroy()
    }
}
