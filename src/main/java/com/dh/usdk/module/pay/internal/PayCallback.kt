package com.dh.usdk.module.pay.internal

/**
 * Delivers pay results to the game through listener: code 0 for success, -1 for failure.
 */
object PayCallback {
    var listener: ((code: Int, msg: String) -> Unit)? = null

    @JvmStatic
    fun paySuccess(msg: String) {
        listener?.invoke(0, msg)
    }

    @JvmStatic
    fun payFailed(msg: String) {
        listener?.invoke(-1, msg)
    }
}
