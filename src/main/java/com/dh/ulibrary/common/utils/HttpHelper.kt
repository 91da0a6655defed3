package com.dh.ulibrary.common.utils

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.net.HttpURLConnection
import java.net.URI
import kotlin.concurrent.thread

object HttpHelper {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts params as a JSON body on a background thread. The answer comes back on the main
     * thread: a 2xx body parsed into the callback's type argument, or an ApiException with the
     * HTTP status, or -1 for an I/O error or a body that does not parse.
     */
    @JvmStatic
    fun <T> post(
        url: String, headers: Map<String, String>?, params: Map<String, Any?>, callback: IHttpCallback<T>,
    ) {
        val type = resultType(callback)
        thread {
            var data: T? = null
            var error: ApiException? = null
            try {
                val connection = URI(url).toURL().openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
                connection.outputStream.use { it.write(gson.toJson(params).toByteArray()) }
                val code = connection.responseCode
                if (code / 100 == 2) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    @Suppress("UNCHECKED_CAST")
                    data = gson.fromJson<Any>(body, type) as T?
                    if (data == null) error = ApiException(-1, "empty body")
                } else {
                    error = ApiException(code, connection.responseMessage ?: "HTTP $code")
                }
                connection.disconnect()
            } catch (e: Exception) {
                error = ApiException(-1, e.toString())
            }
            val failure = error
            val result = data
            mainHandler.post {
                if (failure != null) callback.onFailed(failure) else callback.onSuccess(result as T)
            }
        }
    }

    /** The callback's own type argument for IHttpCallback; a type variable gives its bound. */
    private fun resultType(callback: IHttpCallback<*>): Type {
        val type = callback.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
            .firstOrNull { it.rawType == IHttpCallback::class.java }?.actualTypeArguments?.get(0)
            ?: return Any::class.java
        return if (type is TypeVariable<*>) type.bounds[0] else type
    }
}
