/*
 * Robolectric tests for the AppsFlyer and Firebase event plugins. Each test checks a plugin by the
 * log lines that the stub SDKs write under their tags "AppsFlyer" and "FirebaseAnalytics". setUp
 * builds both plugins by class name and registers an activity with LifecycleManager before any
 * test runs. The tests then check the start-up calls, that only event types 201 and 204 are sent,
 * and the OAID handling.
 */
package com.dh.usdk.plugin.event

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.dh.ulibrary.internal.ParameterManager
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.utils.UsdkClassLoader
import com.dh.usdk.module.event.internal.interfaces.module.IEventTemplate
import com.dh.usdk.plugin.event.appsflyer.AppsflyerPluginImpl
import com.dh.usdk.plugin.event.firebase.FirebasePluginImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventPluginsTest {
    private lateinit var activity: Activity
    private lateinit var appsflyer: IEventTemplate
    private lateinit var firebase: IEventTemplate

    @Before
    fun setUp() {
        // The plugin is made from its class name and used only through IEventTemplate. Each plugin
        // is named right after it is made.
        appsflyer = UsdkClassLoader.invokePlugin(AppsflyerPluginImpl::class.java.name) as IEventTemplate
        appsflyer.setPluginName("appsflyer")
        firebase = UsdkClassLoader.invokePlugin(FirebasePluginImpl::class.java.name) as IEventTemplate
        firebase.setPluginName("firebase")
        // The activity is built and passed to LifecycleManager.onCreate in setUp, so this happens
        // before every plugin call in every test.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LifecycleManager.getInstance().onCreate(activity)
    }

    /**
     * Returns only the message text, in the order it was logged, so tests can compare whole
     * sequences with assertEquals.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun init(plugin: IEventTemplate) {
        var succeeded = false
        // The flag is read right after init returns, so this passes only if the success callback
        // runs synchronously. A failure callback rethrows its error and fails the test.
        plugin.init({ succeeded = true }, { throw it })
        assertTrue(succeeded)
    }

    @Test
    fun appsflyerStartsWithTheManifestKeyAndSharesItsId() {
        init(appsflyer)
        // Expects this exact order: consent, init with the manifest dev key, start, debug logging
        // off, then af_app_opened with an empty map.
        assertEquals(
            listOf("setConsentData AppsFlyerConsent(hasConsentForDataUsage=true, hasConsentForAdsPersonalization=false)",
                "init your-appsflyer-dev-key", "start", "setDebugLog false", "logEvent af_app_opened {}"),
            logs("AppsFlyer"))
        // The stub's UID is one lazily made UUID per instance, so equality shows the plugin stored
        // that same id under "appflyer_id".
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), ParameterManager.getData("appflyer_id"))
    }

    @Test
    fun appsflyerSendsOnlyEventsOfType201And204WithTheirOwnParams() {
        // No init runs here. The inner "params" string is itself JSON, and only its entries reach
        // logEvent, so price is dropped. Type 202 logs nothing, and type 204 without params logs
        // {}.
        appsflyer.eventDataUpLoad(201, "purchase", """{"price":"1999","params":"{\"item\":\"sword\"}"}""")
        appsflyer.eventDataUpLoad(202, "skipped", """{"params":"{\"item\":\"shield\"}"}""")
        appsflyer.eventDataUpLoad(204, "opened", """{"amount":"1"}""")
        assertEquals(listOf("logEvent purchase {item=sword}", "logEvent opened {}"), logs("AppsFlyer"))
    }

    @Test
    fun appsflyerTakesAStringOaidByName() {
        // setOaid is called by name with a map. A String under "params" logs setOaidData; the Int
        // 5 logs nothing.
        UsdkClassLoader.invokeFuncByObj(appsflyer, "setOaid", hashMapOf("params" to "oaid-1"))
        UsdkClassLoader.invokeFuncByObj(appsflyer, "setOaid", hashMapOf("params" to 5))
        assertEquals(listOf("setOaidData oaid-1"), logs("AppsFlyer"))
    }

    @Test
    fun firebaseStartsWithCollectionAndAllConsentGranted() {
        init(firebase)
        val lines = logs("FirebaseAnalytics")
        assertEquals("setAnalyticsCollectionEnabled true", lines[0])
        // lines[1] is the setConsent map. Four "=GRANTED" matches mean all four consent types were
        // granted.
        assertEquals(4, Regex("=GRANTED").findAll(lines[1]).count())
    }

    @Test
    fun firebaseSendsOnlyEventsOfType201And204WithParamsAsABundle() {
        init(firebase)
        // Clears init's lines so that only the event lines are compared.
        ShadowLog.clear()
        firebase.eventDataUpLoad(201, "level_up", """{"params":"{\"level\":3}"}""")
        firebase.eventDataUpLoad(202, "skipped", """{"params":"{\"level\":4}"}""")
        assertEquals(listOf("logEvent level_up Bundle[{level=3}]"), logs("FirebaseAnalytics"))
    }
}
