package com.dh.usdk.module.push.internal.interfaces.module

/** The push plug-in that PushModule loads. */
interface IPushTemplate {
    var pluginName: String

    val registration: String?
}
