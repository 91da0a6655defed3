/*
 * Stand-in for Google Mobile Ads' rewarded ad (see MobileAds.kt). load answers on the main thread:
 * an empty ad unit id fails, any other loads. show runs through showed, impression, a paid event,
 * the reward and dismissed at once.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.TAG

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardedAd private constructor(val adUnitId: String) {
    /**
     * There is always no adapter info and an empty extras Bundle here, whereas a real loaded ad
     * names the ad source that served it.
     */
    val responseInfo = ResponseInfo(null, Bundle())
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var onPaidEventListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener) {
        onPaidEventListener = listener
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        Log.i(TAG, "RewardedAd.show $adUnitId")
        val callback = fullScreenContentCallback
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        // Always the same paid value, 1500 micros of USD, rather than what the impression earned.
        onPaidEventListener?.onPaidEvent(AdValue(1, "USD", 1500))
        listener.onUserEarnedReward(RewardItem(1, "reward"))
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) {
            Log.i(TAG, "RewardedAd.load $adUnitId")
            Handler(Looper.getMainLooper()).post {
                // Only an empty id fails, with code 1. No request is made, so network or no-fill
                // failures never occur.
                if (adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id"))
                } else {
                    callback.onAdLoaded(RewardedAd(adUnitId))
                }
            }
        }
    }
}
