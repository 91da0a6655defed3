package com.dh.usdk.module.pay.internal.utils

import com.dh.usdk.module.pay.internal.data.CheckData

/** One attempt of PayHelper's payment check poll; time counts the attempts from 1. */
class CheckMessage(
    val channelName: String,
    val orderId: String,
    var time: Int,
    val ext: Map<String, Any?>?,
    val callback: ((result: CheckData?) -> Unit)?,
    val autoCallback: Boolean,
    val isHideLoading: Boolean,
)
