package com.dh.usdk.module.advertising.internal

import com.dh.ulibrary.internal.log.LogUtils
import com.google.gson.Gson

/** The ad module's event log. There is no log server here, so it writes through LogUtils. */
object EventLogUtil {
    @JvmStatic
    fun reportEventPoint(eventType: Int, adId: String, adPlatform: String, buttonId: String) {
        LogUtils.i("ad event point $eventType: ad_id=$adId platform=$adPlatform button_id=$buttonId")
    }

    @JvmStatic
    fun reportRevenueInfo(eventInfo: AdEventInfo, eventName: String) {
        LogUtils.i("ad revenue $eventName: ${Gson().toJson(eventInfo)}")
    }
}
