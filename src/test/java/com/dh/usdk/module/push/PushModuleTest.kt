/*
 * Robolectric test of PushModule loading a push plug-in by class name and forwarding calls to it.
 * It expects the plug-in to receive its class name, getRegistration to return registration, and
 * setTags to get JSON params as a map or bare text under "params". It also expects a failed load
 * to keep the earlier plug-in.
 */
package com.dh.usdk.module.push

import com.dh.usdk.module.push.internal.interfaces.module.IPushTemplate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushModuleTest {
    class TestPushPlugin : IPushTemplate {
        override var pluginName = ""
        override val registration = "reg-1"
        val calls = mutableListOf<Map<String, Any?>>()

        fun setTags(params: HashMap<String, Any?>) {
            calls.add(params)
        }

        companion object {
            @JvmStatic
            val instance = TestPushPlugin()
        }
    }

    @Test
    fun loadsThePluginByNameAndCallsIt() {
        val push = PushModule.instance
        push.uploadPlugin(TestPushPlugin::class.java.name, "1")
        assertEquals(TestPushPlugin::class.java.name, TestPushPlugin.instance.pluginName)
        assertEquals("reg-1", push.callFunc("getRegistration", null))
        assertEquals("", push.callFunc("setTags", """{"tag":"vip"}"""))
        push.callFuncWithCallback("setTags", "vip")
        assertEquals(listOf(mapOf("tag" to "vip"), mapOf("params" to "vip")), TestPushPlugin.instance.calls)

        push.uploadPlugin("com.example.NoSuchPlugin", "2")
        assertEquals("reg-1", push.callFunc("getRegistration", null))
    }
}
