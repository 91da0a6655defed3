/*
 * Passes push calls from the core to a push plugin that is loaded by name. uploadPlugin loads the
 * plugin through UsdkClassLoader and stores it in plugin. callFunc then either returns the
 * plugin's registration or invokes a plugin method by name, with a parameter map built from JSON.
 * The instance held by Holder is exposed as instance.
 */
package com.dh.usdk.module.push

import com.dh.ulibrary.common.utils.CodeUtils
import com.dh.usdk.core.internal.BaseModule
import com.dh.usdk.core.internal.interfaces.callback.IInternalCallback
import com.dh.usdk.core.internal.utils.UsdkClassLoader
import com.dh.usdk.module.push.internal.interfaces.module.IPushTemplate

class PushModule : BaseModule() {
    object Holder {
        val holder = PushModule()
    }

    /**
     * Stays null until uploadPlugin loads a plugin; while it is null, callFunc returns null for
     * "getRegistration" and "" for any other name.
     */
    var plugin: IPushTemplate? = null

    companion object {
        @JvmStatic
        val instance = Holder.holder
    }

    /**
     * Internal calls are not handled: this returns "" and the callback variant does nothing.
     */
    override fun callInternalFuncName(funcName: String, params: String): String? {
        return ""
    }

    override fun callInternalFuncNameWithCallback(
        funcName: String,
        params: String,
        callback: IInternalCallback?,
    ) {

    }

    override fun uploadPlugin(pluginName: String, pluginId: String) {
        // If loading yields null, any previously stored plugin is kept.
        val p = UsdkClassLoader.invokePlugin(pluginName) as IPushTemplate?
        p?.let {
            it.pluginName = pluginName
            plugin = it
        }
    }

    override fun callFunc(funcName: String?, params: String?): String? {
        if (funcName == "getRegistration") {
            return plugin?.registration
        } else {
            plugin?.let { template ->
                funcName?.let {
                    var paramsMap: Map<String, Any?>? = null
                    if (params != null) {
                        paramsMap = CodeUtils.json2MapSafety(params)
                    }
                    // Null params, JSON that gives no map, or an empty map fall back to wrapping
                    // the raw string, so "abc" becomes {"params": "abc"}.
                    if (paramsMap == null || paramsMap.isEmpty()) {
                        paramsMap = hashMapOf(
                            "params" to params
                        )
                    }
                    UsdkClassLoader.invokeFuncByObj(template, funcName, paramsMap)
                }
            }
            return ""
        }
    }

    /**
     * Any return value is discarded and no callback is made.
     */
    override fun callFuncWithCallback(funcName: String?, params: String?) {
        callFunc(funcName, params)
    }
}
