/*
 * Subclasses are called by function name with text params, and answer either with returned text or
 * through a callback; uploadPlugin takes a plug-in's name and id.
 */
package com.dh.usdk.core.internal

import com.dh.usdk.core.internal.interfaces.callback.IInternalCallback

abstract class BaseModule {
    abstract fun callInternalFuncName(funcName: String, params: String): String?

    abstract fun callInternalFuncNameWithCallback(
        funcName: String,
        params: String,
        callback: IInternalCallback?,
    )

    abstract fun uploadPlugin(pluginName: String, pluginId: String)

    abstract fun callFunc(funcName: String?, params: String?): String?

    abstract fun callFuncWithCallback(funcName: String?, params: String?)
}
