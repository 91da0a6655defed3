package com.dh.usdk.module.event.internal.interfaces.module

import com.dh.ulibrary.common.exception.InitException

/** The event plug-in that the game loads and calls. */
interface IEventTemplate {
    fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        success.invoke()
    }

    fun eventDataUpLoad(eventType: Int, key: String?, eventInfo: String?)

    fun getChannelVersion(): String

    fun getPluginVersion(): String

    fun setPluginName(pluginName: String)
}
