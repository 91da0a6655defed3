/*
 * Receives HttpHelper's answer on the main thread, and its type argument chooses the parsed type.
 */
package com.dh.ulibrary.common.utils

interface IHttpCallback<T> {
    fun onSuccess(data: T)

    fun onFailed(apiException: ApiException)
}
