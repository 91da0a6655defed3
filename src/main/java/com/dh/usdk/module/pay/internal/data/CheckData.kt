package com.dh.usdk.module.pay.internal.data

/** The pay server's answer to a payment check. */
class CheckData(var isSuccessful: Boolean = false)
