/*
 * A failure with a numeric code: the HTTP status, or -1 from HttpHelper for other errors.
 */
package com.dh.ulibrary.common.utils

class ApiException(val code: Int, msg: String) : Exception(msg)
