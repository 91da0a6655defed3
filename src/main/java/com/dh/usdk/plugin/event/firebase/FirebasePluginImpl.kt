/*
 * Bridges the SDK's event module to Firebase Analytics through a single shared instance that
 * registers itself as a lifecycle observer when created. init obtains FirebaseAnalytics from the
 * current game activity, enables collection and grants all four consent types, then hands back to
 * the template's init. Each upload of type 201 or 204 with a non-empty key parses its JSON
 * payload, converts the nested params string to a Bundle and logs it as a Firebase event. The
 * parsed fields are cleared after every upload. setPluginName must be called before uploads
 * because the log call reads the lateinit name.
 */
package com.dh.usdk.plugin.event.firebase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.exception.InitException
import com.dh.ulibrary.internal.ParameterUtil
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.manager.LifecycleObserver
import com.dh.usdk.module.event.internal.interfaces.module.IEventTemplate
import com.dh.usdk.module.event.internal.utils.ULogUtils
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

class FirebasePluginImpl : LifecycleObserver, IEventTemplate {

    /**
     * Null until init runs; event uses a safe call, so uploads before init log nothing to
     * Firebase.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics?=null
    private var  mAmount: Double = 0.0
    private var mPrice: Double = 0.0
    private var mCurrency: String = ""
    private var params: String = ""

    private object Holder {
        val holder: FirebasePluginImpl = FirebasePluginImpl()
    }
    private lateinit var  mPluginName: String
    fun getPluginName(): String {
        return  mPluginName
    }
    companion object {
        @JvmStatic
        val instance: FirebasePluginImpl = Holder.holder
    }

    /**
     * Each construction registers that object with LifecycleManager, so any extra instance would
     * also receive lifecycle callbacks.
     */
    constructor() {
        LifecycleManager.getInstance().registerObserver(this)
    }


    override fun appOnCreate(application: Application) {
        super.appOnCreate(application)
    }
    override fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        // getActivity throws if UsdkInfoManager holds no game activity, so init needs one to be
        // present.
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(getActivity())

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics!!.setAnalyticsCollectionEnabled(true)
        }

        if (mFirebaseAnalytics != null) {
            // Grants analytics storage, ad storage, ad user data and ad personalization together;
            // collection was enabled just above.
            val consent = ConsentBuilder()
            consent.analyticsStorage = FirebaseAnalytics.ConsentStatus.GRANTED
            consent.adStorage = FirebaseAnalytics.ConsentStatus.GRANTED
            consent.adUserData = FirebaseAnalytics.ConsentStatus.GRANTED
            consent.adPersonalization = FirebaseAnalytics.ConsentStatus.GRANTED
            mFirebaseAnalytics!!.setConsent(consent.asMap())
        }


        super.init(success, failed)
    }

    override fun eventDataUpLoad(eventType: Int, key: String?, eventInfo: String?) {
        LogUtils.d("UDataAdapter eventDataUpLoad:$eventType");
        LogUtils.d("UDataAdapter eventDataUpLoad: key=$key eventInfo=$eventInfo");
        // getPluginName reads a lateinit field, so this throws
        // UninitializedPropertyAccessException if setPluginName has not run.
        ULogUtils.sendLog(getPluginName(),this,"UDataAdapter eventDataUpLoad: funType is $eventType , key is $key , eventInfo is $eventInfo")
        if (eventType == 201 || eventType == 204) {
            if (key != null && !key.isEmpty()) {
                // Parsing happens only inside this branch, so for other types or an empty key
                // eventInfo is never read.
                parsingEventData(eventInfo)
                // params holds the text of the payload's params entry, or is empty when the
                // payload had none.
                val bundle = ParameterUtil.jsonToBundle(params)
                event(key, bundle)
            }
        }
        // Resets on every path so one upload's parsed values cannot carry into the next.
        clearEventData()
    }


    private fun clearEventData() {
        params  = ""
        mAmount = 0.0
        mPrice = 0.0
        mCurrency = ""
    }



    override fun getChannelVersion(): String {
        return "18.0.2"
    }

    override fun getPluginVersion(): String {
        return "1.4.0"
    }

    private fun getActivity(): Activity {
        return UsdkInfoManager.getInstance().gameActivity?.get()!!
    }

    override fun setPluginName(pluginName: String) {
        mPluginName = pluginName
    }
    private fun event(eventName: String, bundle: Bundle?) {
        LogUtils.i("firebase:event eventName:$eventName");
        ULogUtils.sendLog(getPluginName(),this,"firebase event name is $eventName")
        mFirebaseAnalytics?.logEvent(eventName, bundle)
    }

    /**
     * 解析透传过来的数据
     */
    private fun parsingEventData(eventInfo: String?) {
        if (eventInfo != null && !eventInfo.isEmpty()) {
            try {
                val jsonObject = JSONObject(eventInfo)
                if (jsonObject.has("amount")) {
                    try {
                        val amount = jsonObject.getString("amount")
                        mAmount = amount.toDouble()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                if (jsonObject.has("price")) {
                    try {
                        val price = jsonObject.getString("price")
                        mPrice = price.toDouble() /100 //分转换元
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                if (jsonObject.has("currency")) {
                    val currency = jsonObject.getString("currency")
                    mCurrency = currency
                }

                if (jsonObject.has("params")) {
                    val params = jsonObject.getString("params")
                    this.params = params
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

}
