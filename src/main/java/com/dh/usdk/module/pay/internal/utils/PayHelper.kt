/*
 * Builds and sends payment requests to the base address stored under the "upay_addr" config key:
 * prepay requests that start a payment, and check requests that ask the server for the payment
 * result. Polling runs through one main-looper Handler. checkPayResult wraps its arguments in a
 * CheckMessage and posts it. The handler makes one request through checkPayResultOnce and then
 * either finishes on success or posts again through checkPayResult, with the attempt count raised
 * and a DELAY_TIME delay. The two URL builders read the same config key and differ only in the
 * path segment.
 */
package com.dh.usdk.module.pay.internal.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.utils.ApiException
import com.dh.ulibrary.common.utils.CommonUtil
import com.dh.ulibrary.common.utils.HttpHelper
import com.dh.ulibrary.common.utils.IHttpCallback
import com.dh.ulibrary.common.view.LoadingHelper
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.ulibrary.model.ulog.ULogClient
import com.dh.usdk.module.pay.internal.PayCallback
import com.dh.usdk.module.pay.internal.data.BasePayEntity
import com.dh.usdk.module.pay.internal.data.CheckData

object PayHelper {

    /**
     * Wait between failed check attempts; the first attempt uses the caller's delayTime instead,
     * which defaults to 0.
     */
    private const val DELAY_TIME = 2000L
    /**
     * Number of server queries before polling gives up.
     */
    private const val MAX_TIMES = 3

    // Polls the payment check result, retrying until MAX_TIMES attempts have been made
    private var mHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        val checkMessage = msg.obj as CheckMessage
        // Loading is shown only on attempt 1; later attempts leave it up, and it is hidden either
        // on success or in the give-up branch.
        if (checkMessage.time == 1 && !checkMessage.isHideLoading) {
            val activity = UsdkInfoManager.getInstance().activity
            LoadingHelper.show(activity)
        }

        // Attempts start at 1, so attempts 1 to 3 query the server. The message carrying time 4
        // makes no request: it hides the loading view, hands null to the caller's callback and,
        // with autoCallback, reports failure.
        if (checkMessage.time > MAX_TIMES) {
            if (!checkMessage.isHideLoading) LoadingHelper.hide()
            checkMessage.callback?.invoke(null)
            if (checkMessage.autoCallback) {
                PayCallback.payFailed("pay failed")
            }
            return@Callback true
        }

        // The check reply arrives in this callback, so the handler returns true at once and the
        // next step is decided only when the reply comes.
        checkPayResultOnce(
            checkMessage.channelName,
            checkMessage.orderId,
            checkMessage.ext
        ) { result ->
            if (result?.isSuccessful == true) {
                if (!checkMessage.isHideLoading) LoadingHelper.hide()
                checkMessage.callback?.invoke(result)
                if (checkMessage.autoCallback) {
                    PayCallback.paySuccess("pay success")
                }
            } else {
                // The count is raised before it is passed on: if attempt 1 fails, time 2 is posted
                // after 2000 ms, and if attempt 3 fails, time 4 is posted and reaches the give-up
                // branch.
                checkPayResult(
                    checkMessage.channelName,
                    checkMessage.orderId,
                    checkMessage.ext,
                    checkMessage.callback,
                    ++checkMessage.time,
                    checkMessage.autoCallback,
                    DELAY_TIME,
                    checkMessage.isHideLoading
                )
            }
        }
        return@Callback true
    })

    /**
     * Every outcome is reported through onResult: null for an empty URL or a failed request,
     * otherwise the parsed entity.
     */
    @JvmStatic
    fun <T : BasePayEntity> prepay(
        channelName: String, orderId: String, ext: Map<String, Any?>? = null, callback: PrepayCallback<T>
    ) {
        val url = getPrepayUrl(channelName)
        if (TextUtils.isEmpty(url)) {
            callback.onResult(null)
            return
        }
        // ext entries are added last, so an ext key "package" or "order_id" replaces the default
        // value.
        val data = mutableMapOf<String, Any?>(
            "package" to UsdkInfoManager.getInstance().usdkId,
            "order_id" to orderId,
        )
        ext?.let {
            data.putAll(it)
        }
        HttpHelper.post(url, null, data, object : IHttpCallback<T> {
            override fun onSuccess(data: T) {
                callback.onResult(data)
            }

            override fun onFailed(apiException: ApiException) {
                callback.onResult(null)
            }
        })
    }

    /**
     * Sends the same request as the other overload but hands the caller's IHttpCallback straight
     * to HttpHelper; an empty URL is logged, sent as a high event and reported as ApiException
     * code -1.
     */
    @JvmStatic
    fun <T : BasePayEntity> prepay(
        channelName: String, orderId: String, ext: Map<String, Any?>? = null, callback: IHttpCallback<T>
    ) {
        val url = getPrepayUrl(channelName)
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("url is empty")
            val tag = CommonUtil.getUpFuncMessage()
            ULogClient.sendHighEvent("module_pay", tag, "url is empty")
            callback.onFailed(ApiException(-1, "url is empty"))
            return
        }
        val data = mutableMapOf<String, Any?>(
            "package" to UsdkInfoManager.getInstance().usdkId,
            "order_id" to orderId,
        )
        ext?.let {
            data.putAll(it)
        }
        HttpHelper.post(url, null, data, callback)
    }

    /**
     * Example: base "base" and channel "abc" give "base/prepay/abc"; a base that already ends in
     * "/" gets no second slash, and a missing or empty base gives "".
     */
    private fun getPrepayUrl(channelName: String): String {
        var urlConfigUrl = UsdkInfoManager.getInstance().getUrlConfigUrl("upay_addr")
        if (TextUtils.isEmpty(urlConfigUrl)) return ""
        urlConfigUrl = if (!urlConfigUrl!!.endsWith("/")) "$urlConfigUrl/" else urlConfigUrl
        return urlConfigUrl + "prepay/" + channelName
    }

    /**
     * Follows the same rules as getPrepayUrl but uses the "client_check_payment/" segment.
     */
    private fun getPayCheckUrl(channelName: String): String {
        var urlConfigUrl = UsdkInfoManager.getInstance().getUrlConfigUrl("upay_addr")
        if (TextUtils.isEmpty(urlConfigUrl)) return ""
        urlConfigUrl = if (!urlConfigUrl!!.endsWith("/")) "$urlConfigUrl/" else urlConfigUrl
        return urlConfigUrl + "client_check_payment/" + channelName
    }

    /**
     * Entry point for polling: callers usually leave time at 1 and delayTime at 0, and the handler
     * passes its own values on retries.
     */
    @JvmStatic
    fun checkPayResult(
        channelName: String,
        orderId: String,
        ext: Map<String, Any?>? = null,
        callback: ((result: CheckData?) -> Unit)? = null,
        time: Int = 1,
        autoCallback: Boolean = false,
        delayTime: Long = 0,
        isHideLoading: Boolean = false,
    ) {
        val message =
            CheckMessage(channelName, orderId, time, ext, callback, autoCallback, isHideLoading)
        // Queued on the main looper, so each attempt's handler step runs on the main thread.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 0x123, message), delayTime)
    }

    /**
     * Makes a single check request; bad role info, a network failure and an API error all give
     * null, which the handler treats like an unsuccessful result.
     */
    private fun checkPayResultOnce(
        channelName: String, orderId: String, ext: Map<String, Any?>?,
        callback: (result: CheckData?) -> Unit,
    ) {
        val url = getPayCheckUrl(channelName)

        // Without role info or a numeric "sid" entry the attempt counts as failed and polling continues.
        if (!checkRoleInfoValid()) {
            callback.invoke(null)
            return
        }

        // The toInt on "sid" below relies on checkRoleInfoValid having just confirmed that the
        // value parses.
        val roleInfo =
            UsdkInfoManager.getInstance().roleInfo
        // A null role value becomes the string "null".
        val data = hashMapOf<String, Any?>(
            "account" to roleInfo["accountId"].toString(),
            "uid" to roleInfo["userId"].toString(),
            "sid" to roleInfo["sid"].toString().toInt(),
            "order_id" to orderId,
            "third_receipt" to "",
            "order_create" to false,
            "package" to UsdkInfoManager.getInstance().usdkId
        )
        // ext is merged last and can replace any fixed field, including "third_receipt" and
        // "order_create".
        ext?.let {
            data.putAll(it)
        }
        HttpHelper.post(url, null, data, object : IHttpCallback<CheckData> {
            override fun onSuccess(data: CheckData) {
                callback.invoke(data)
            }

            override fun onFailed(apiException: ApiException) {
                callback.invoke(null)
            }
        })
    }

    /**
     * Only a numeric "sid" is required; accountId and userId may be absent.
     */
    private fun checkRoleInfoValid(): Boolean {
        // Role info is read fresh on each call, so it reflects whatever the info manager holds at
        // that attempt.
        val roleInfo = UsdkInfoManager.getInstance().roleInfo
        return roleInfo.isNotEmpty() && roleInfo.containsKey("sid") &&
            roleInfo["sid"].toString().toIntOrNull() != null
    }
}
