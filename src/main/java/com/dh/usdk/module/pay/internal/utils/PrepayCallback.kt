package com.dh.usdk.module.pay.internal.utils

interface PrepayCallback<T> {
    /** Gets the parsed answer, or null when the prepay failed. */
    fun onResult(data: T?)
}
