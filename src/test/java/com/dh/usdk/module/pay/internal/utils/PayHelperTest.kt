/*
 * Robolectric tests of PayHelper's prepay and payment check against a local PayServer. setUp
 * records an activity, fills UsdkInfoManager with the package id, the server address under
 * upay_addr and the role info, and gathers PayCallback results. Tests change urlConfig and
 * roleInfo, so setUp rewrites them each time. Requests finish on other threads, so waitFor polls
 * while running the main looper, where the answers are posted.
 */
package com.dh.usdk.module.pay.internal.utils

import android.app.Activity
import android.os.Looper
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.utils.ApiException
import com.dh.ulibrary.common.utils.IHttpCallback
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.module.pay.internal.PayCallback
import com.dh.usdk.module.pay.internal.data.BasePayEntity
import com.dh.usdk.module.pay.internal.data.CheckData
import com.google.gson.annotations.SerializedName
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import payserver.PayServer

@RunWith(RobolectricTestRunner::class)
class PayHelperTest {
    /**
     * Matches the prepay answer's JSON keys: Gson uses field names as keys, and SerializedName
     * maps "package", a Kotlin keyword, to pkg.
     */
    class Order : BasePayEntity() {
        @SerializedName("package") var pkg: String? = null
        var order_id: String? = null
        var channel: String? = null
        var amount = 0
    }

    /**
     * PayCallback outcomes as code and message, in arrival order.
     */
    private val results = mutableListOf<Pair<Int, String>>()
    private val checks = AtomicInteger()
    private var paid = false
    private var lastCheck: JSONObject? = null

    // Counts the checks; a paid answer is given only here, among the tests.
    private val server = object : PayServer() {
        override fun check(channel: String, request: JSONObject): JSONObject {
            checks.incrementAndGet()
            lastCheck = request
            // Otherwise PayServer's own check answer is used, which these tests expect to read as
            // unpaid.
            return if (paid) JSONObject().put("isSuccessful", true) else super.check(channel, request)
        }
    }

    @Before
    fun setUp() {
        LifecycleManager.getInstance().onCreate(Robolectric.buildActivity(Activity::class.java).setup().get())
        UsdkInfoManager.getInstance().apply {
            usdkId = "game-1"
            // upay_addr is the pay server address these calls use; the 404 test replaces it with
            // an unknown path.
            urlConfig = mapOf("upay_addr" to server.url.removeSuffix("/"))
            // sid is given as text, and the paid-check test expects it to be sent as the number 7.
            roleInfo = mapOf("accountId" to "acc-1", "userId" to "user-1", "sid" to "7")
        }
        PayCallback.listener = { code, msg -> results.add(code to msg) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Repeats until condition holds and fails after 10 seconds of real time. Each round sleeps 10
     * ms for background threads, then advances the main looper by 100 ms so posted and delayed
     * messages come due.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun prepayPostsTheOrderAndHandsBackTheAnswer() {
        var order: Order? = null
        // HttpHelper.resultType reads Order from this object's IHttpCallback type argument, so the
        // answer body is parsed as Order.
        PayHelper.prepay("google", "o-1", mapOf("amount" to 99), object : IHttpCallback<Order> {
            override fun onSuccess(data: Order) {
                order = data
            }

            // Rethrowing on the main looper makes waitFor's idling throw, which fails the test.
            override fun onFailed(apiException: ApiException) = throw apiException
        })
        var answered = false
        var entity: BasePayEntity? = null
        PayHelper.prepay("google", "o-2", callback = object : PrepayCallback<BasePayEntity> {
            override fun onResult(data: BasePayEntity?) {
                entity = data
                answered = true
            }
        })
        waitFor { order != null && answered }
        // Expected trace: pkg comes from usdkId "game-1", order_id and channel from the arguments,
        // and amount 99 from the ext map.
        assertEquals(listOf("game-1", "o-1", "google", 99), order!!.run { listOf(pkg, order_id, channel, amount) })
        assertNotNull(entity)
    }

    @Test
    fun prepayWithoutUpayAddrSendsNothing() {
        UsdkInfoManager.getInstance().urlConfig = emptyMap()
        var answered = false
        PayHelper.prepay("google", "o-1", callback = object : PrepayCallback<BasePayEntity> {
            override fun onResult(data: BasePayEntity?) {
                assertNull(data)
                answered = true
            }
        })
        var failure: ApiException? = null
        PayHelper.prepay("google", "o-1", callback = object : IHttpCallback<BasePayEntity> {
            override fun onSuccess(data: BasePayEntity) = Unit

            override fun onFailed(apiException: ApiException) {
                failure = apiException
            }
        })
        // Asserted without waitFor: both answers are expected at once, before any thread or looper
        // runs.
        assertTrue(answered)
        assertEquals(-1, failure!!.code)
        // The missing address is expected to be logged as an error under LogUtils' "USDK" tag,
        // which writes whatever isDebug is.
        assertTrue(ShadowLog.getLogsForTag("USDK").any { it.msg.contains("module_pay") })
    }

    @Test
    fun prepayAnsweredWithAnErrorStatusFailsWithThatStatus() {
        // HttpHelper turns a non-2xx status into an ApiException that carries it, here 404.
        UsdkInfoManager.getInstance().urlConfig = mapOf("upay_addr" to server.url + "missing")
        var failure: ApiException? = null
        PayHelper.prepay("google", "o-1", callback = object : IHttpCallback<BasePayEntity> {
            override fun onSuccess(data: BasePayEntity) = Unit

            override fun onFailed(apiException: ApiException) {
                failure = apiException
            }
        })
        waitFor { failure != null }
        assertEquals(404, failure!!.code)
    }

    @Test
    fun unpaidCheckAsksThreeTimesThenReportsFailure() {
        var called = false
        // Starts non-null so that assertNull proves the callback was handed null.
        var result: CheckData? = CheckData()
        PayHelper.checkPayResult("google", "o-1", callback = { called = true; result = it }, autoCallback = true)
        // One idle is expected to show the loading dialog before any answer arrives.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { results.isNotEmpty() }
        assertEquals(listOf(-1 to "pay failed"), results)
        // An unpaid order is expected to be checked three times before it fails.
        assertEquals(3, checks.get())
        assertTrue(called)
        assertNull(result)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun paidCheckHandsOverTheResultAndReportsSuccess() {
        paid = true
        var result: CheckData? = null
        PayHelper.checkPayResult("google", "o-1", mapOf("third_receipt" to "r-1"), { result = it }, autoCallback = true)
        waitFor { results.isNotEmpty() }
        assertTrue(result!!.isSuccessful)
        assertEquals(listOf(0 to "pay success"), results)
        assertEquals(1, checks.get())
        val sent = lastCheck!!
        // Role info becomes account, uid and sid, with sid "7" turned into 7; third_receipt comes
        // from ext and package from usdkId.
        assertEquals(listOf("acc-1", "user-1", 7, "o-1", "r-1", "game-1"),
            listOf("account", "uid", "sid", "order_id", "third_receipt", "package").map { sent[it] })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun checkWithoutSidSendsNoRequest() {
        UsdkInfoManager.getInstance().roleInfo = mapOf("accountId" to "acc-1")
        PayHelper.checkPayResult("google", "o-1", autoCallback = true)
        waitFor { results.isNotEmpty() }
        assertEquals(listOf(-1 to "pay failed"), results)
        assertEquals(0, checks.get())
    }

    @Test
    fun checkWithNonNumericSidFailsThroughTheCallerCallback() {
        UsdkInfoManager.getInstance().roleInfo = mapOf("sid" to "s7")
        var called = false
        // autoCallback is left out, and the test expects only this callback to hear of the failure
        // while PayCallback stays silent.
        PayHelper.checkPayResult("google", "o-1", callback = { called = it == null })
        waitFor { called }
        assertEquals(0, checks.get())
        assertTrue(results.isEmpty())
    }
}
