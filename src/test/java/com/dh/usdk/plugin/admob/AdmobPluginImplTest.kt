/*
 * Robolectric tests of the AdMob ad plug-in, loaded the way the SDK loads plug-ins and driven
 * through IAdvertisingTemplate. setUp names it, records a fresh activity through LifecycleManager
 * and collects every AdCallback event with its parsed JSON. The tests read the plug-in's ad and
 * consent calls from Robolectric's captured log by tag.
 */
package com.dh.usdk.plugin.admob

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.utils.UsdkClassLoader
import com.dh.usdk.module.advertising.interfaces.IAdvertisingTemplate
import com.dh.usdk.module.advertising.internal.AdCallback
import com.google.android.gms.ads.AdView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdmobPluginImplTest {
    private lateinit var activity: Activity
    private lateinit var plugin: IAdvertisingTemplate
    private val events = mutableListOf<Triple<String, Int, JSONObject>>()

    @Before
    fun setUp() {
        // invokePlugin reaches the class through its static getInstance(); a null result would
        // fail this cast.
        plugin = UsdkClassLoader.invokePlugin(AdmobPluginImpl::class.java.name) as IAdvertisingTemplate
        // The name is expected back as advertising_name in every event.
        plugin.setPluginName("admob")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LifecycleManager.getInstance().onCreate(activity)
        AdCallback.listener = { name, code, result -> events.add(Triple(name, code, JSONObject(result))) }
    }

    @After
    fun tearDown() {
        // isDebug is a global field that the checkAd test turns on, so it is reset for later
        // tests.
        LogUtils.isDebug = false
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun params(type: String, id: String) = """{"advertising_type":"$type","advertising_id":"$id"}"""

    @Test
    fun startUpRunsConsentThenMobileAdsAndPassesLifecycle() {
        // Checked before init, because the AppLovin setup is expected to have happened already
        // while loading and creating the activity.
        assertTrue(logs("AppLovin").containsAll(listOf("mediationProvider max", "initializeSdk your-applovin-sdk-key")))
        var succeeded = false
        // init is expected to call success synchronously, so no looper idling comes before the
        // check.
        plugin.init({ succeeded = true }, { throw it })
        assertTrue(succeeded)
        assertTrue(logs("UMP").contains("ConsentForm.show"))
        assertTrue(logs("IronSource").containsAll(listOf("setConsent true", "setMetaData do_not_sell=true")))
        assertEquals(listOf("setGDPRStatus true v1.0.0", "setCCPAStatus true"), logs("Vungle"))
        assertTrue(logs("AppLovin").contains("setDoNotSell true"))
        assertTrue(logs("MobileAds").contains("initialize"))

        // LifecycleManager forwards these to observers, and the test expects the plug-in to pass
        // them on to IronSource with the activity.
        LifecycleManager.getInstance().onResume()
        LifecycleManager.getInstance().onPause()
        assertTrue(logs("IronSource").containsAll(listOf("onResume Activity", "onPause Activity")))
    }

    @Test
    fun bannerIsAddedShownHiddenAndRemoved() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        fun banners() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<AdView>()
        plugin.addAd(params("banner", "banner-1"))
        // A second banner add is expected to be ignored: one view remains, still with the first
        // id.
        plugin.addAd(params("banner", "banner-2"))
        val banner = banners().single()
        assertEquals("banner-1", banner.adUnitId)
        assertEquals(View.GONE, banner.visibility)
        // show and hide are expected to switch visibility the way AdBannerViewContainer's onStart
        // and onStop do.
        plugin.showAd(params("banner", "banner-1"))
        assertEquals(View.VISIBLE, banner.visibility)
        plugin.hideAd(params("banner", "banner-1"))
        assertEquals(View.GONE, banner.visibility)
        plugin.deleteAd(params("banner", "banner-1"))
        assertTrue(banners().isEmpty())
    }

    @Test
    fun rewardedAdLoadsShowsOnceAndReportsRevenue() {
        plugin.addAd(params("reward", "reward-1"))
        // Loading completes on the main looper, so the looper is idled before show.
        shadowOf(Looper.getMainLooper()).idle()
        plugin.showAd(params("reward", "reward-1"))
        // A rewarded ad shows once, so this second show is expected to fail as onAdOpened with -1
        // and an err_msg.
        plugin.showAd(params("reward", "reward-1"))
        assertEquals(
            listOf("onAdLoaded" to 0, "onAdOpened" to 0, "onAdImpression" to 0, "onEarnedReward" to 0,
                "onAdClosed" to 0, "onAdOpened" to -1),
            events.map { it.first to it.second })
        assertTrue(events.all { it.third.getString("advertising_name") == "admob" && it.third.getString("advertising_id") == "reward-1" })
        assertTrue(events.last().third.has("err_msg"))
        // Revenue is expected as exactly one PAGSdk log line, with the JSON after its
        // "setAdRevenue " prefix.
        val revenue = JSONObject(logs("PAGSdk").single().removePrefix("setAdRevenue "))
        assertEquals(1500.0, revenue.getDouble("value"), 0.0)
        assertEquals(listOf("USD", "reward-1"), listOf(revenue["currency_code"], revenue["ad_unit_id"]))
    }

    @Test
    fun rewardedAdThatFailsToLoadReportsTheError() {
        // An empty ad id is expected to give a single failed onAdLoaded event.
        plugin.addAd(params("reward", ""))
        shadowOf(Looper.getMainLooper()).idle()
        val (name, code, result) = events.single()
        assertEquals("onAdLoaded" to -1, name to code)
        assertTrue(result.getString("err_msg").contains("Invalid ad unit id"))
    }

    @Test
    fun checkAdOpensTheInspectorOnlyInDebug() {
        LogUtils.isDebug = false
        // With debug off, checkAd is expected to log nothing to MobileAds. Logs build up, so the
        // exact list later proves that only the debug call opened the inspector.
        plugin.checkAd("{}")
        assertTrue(logs("MobileAds").isEmpty())
        LogUtils.isDebug = true
        plugin.checkAd("{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("openAdInspector"), logs("MobileAds"))
    }
}
