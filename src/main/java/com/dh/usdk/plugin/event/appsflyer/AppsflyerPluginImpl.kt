/*
 * Bridges the SDK's event module to the AppsFlyer library. A single shared instance is created on
 * first access and registers itself as a lifecycle observer; its init configures AppsFlyer and
 * then forwards uploaded events to it. Each upload parses a JSON payload into per-call fields,
 * turns the nested params string into a map and logs that map as an AppsFlyer event. The fields
 * are then reset so nothing carries into the next call. setPluginName must run before init or any
 * upload, because every diagnostic goes through sendLog, which reads the lateinit plugin name.
 */
package com.dh.usdk.plugin.event.appsflyer

import android.app.Activity
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.exception.InitException
import com.dh.ulibrary.common.utils.MetaDataUtils
import com.dh.ulibrary.internal.ParameterManager
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.manager.LifecycleObserver
import com.dh.usdk.module.event.internal.interfaces.module.IEventTemplate
import com.dh.usdk.module.event.internal.utils.ULogUtils
import org.json.JSONException
import org.json.JSONObject

class AppsflyerPluginImpl : LifecycleObserver, IEventTemplate {

    /**
     * Each construction registers that object with LifecycleManager, so any extra instance would
     * also receive lifecycle callbacks.
     */
    constructor() {
        LifecycleManager.getInstance().registerObserver(this)
    }

    object Holder {
        val holder: AppsflyerPluginImpl = AppsflyerPluginImpl()
    }

    companion object {
        @JvmStatic
        val instance: AppsflyerPluginImpl = Holder.holder
    }


    /**
     * Per-call values are filled by parsingEventData and reset by clearEventData; params holds the
     * raw JSON text that becomes the event's value map.
     */
    private var mAmount: Double = 0.0
    private var mPrice: Double = 0.0
    private var mCurrency: String = ""
    private var params: String = ""
    private  lateinit var  mPluginName: String
    val pluginName: String get() = mPluginName

    override fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        // The dev key is read by MetaDataUtils under appflyer_key, using the activity held by
        // UsdkInfoManager.
        var devKey = MetaDataUtils.getValue(UsdkInfoManager.getInstance().activity,"appflyer_key")
        LogUtils.d("appflyer_key $devKey");
        // The listener only logs the attribution callbacks; none of their data is stored.
        val conversionDataListener : AppsFlyerConversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                LogUtils.d("appflyer onConversionDataSuccess $data")
            }

            override fun onConversionDataFail(error: String?) {
                LogUtils.d("appflyer onConversionDataFail $error")
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
                LogUtils.d("appflyer onAppOpenAttribution $data")
            }

            override fun onAttributionFailure(error: String?) {
                LogUtils.d("appflyer onAttributionFailure $error")
            }
        }

        val act = UsdkInfoManager.getInstance().activity


        // set AppsFlyer consent model
        val consent = AppsFlyerConsent.forGDPRUser(true, false)
        // Marks the user as GDPR-covered, with data-usage consent given and ads-personalization
        // consent refused, and is set before both init and start.
        AppsFlyerLib.getInstance().setConsentData(consent);

        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, act)
        AppsFlyerLib.getInstance().start(act)

        AppsFlyerLib.getInstance().setDebugLog(LogUtils.isDebug)
        sendLog("init appflyer isDebug is ${LogUtils.isDebug}")


        // Needs a non-null activity: setAppflyerID asserts it with !!, so a null activity throws
        // here after AppsFlyer has already started.
        setAppflyerID(act)

        // With an empty eventInfo nothing is parsed and params stays empty, so af_app_opened is
        // logged with an empty value map.
        eventDataUpLoad(204,"af_app_opened","");
        super.init(success, failed)

    }

    private fun setAppflyerID(act: Activity?) {
        // The AppsFlyer UID is stored in ParameterManager under appflyer_id.
        val appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(act!!)
        sendLog("appFlyerId :$appsflyerId")
        ParameterManager.putData("appflyer_id", appsflyerId)
    }

    fun setOaid(params: HashMap<String, Any>) {
        val v = params["params"]
        // Only a String under the params key is accepted; any other type or a missing entry leaves
        // the OAID unset.
        if (v != null && v is String) {
            val msg = "appsflyer set oaid $v";
            LogUtils.d(msg)
            sendLog(msg)
            AppsFlyerLib.getInstance().setOaidData(v)

        }
    }

    override fun eventDataUpLoad(
        eventType: Int,
        key: String?,
        eventInfo: String?,
    ) {
        LogUtils.d("UDataAdapter eventDataUpLoad:$eventType");
        LogUtils.d("UDataAdapter eventDataUpLoad: key=$key eventInfo=$eventInfo");
        sendLog("UDataAdapter eventDataUpLoad: funType is $eventType , key is $key , eventInfo is $eventInfo")
        parsingEventData(eventInfo)
        // Only event types 201 and 204 with a non-empty key reach AppsFlyer; any other call is
        // just logged and its parsed state discarded.
        if (eventType == 201 || eventType == 204) {
            if (!key.isNullOrEmpty()) {
                LogUtils.d("UDataAdapter eventDataUpLoad:$eventType");
                val eventValue = simpleJsonToMap(params)
                event(getActivity(), key, eventValue);
            }
        }
        // Runs on every path, so values parsed for one upload never leak into the next.
        clearEventData()
    }

    private fun clearEventData() {
        params  = ""
        mAmount = 0.0
        mPrice = 0.0
        mCurrency = ""
    }

    private fun event(activity: Activity, eventName: String, eventValue: Map<String, Any>) {
        LogUtils.i("appflyer:event eventName:$eventName");
        sendLog("appflyer event name is $eventName , value is $eventValue");
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValue);
    }

    /**
     * Copies only top-level keys, with values as JSONObject returns them. For {"a":1,"b":"x"} the
     * map is {a=1, b=x}, and null, empty or malformed JSON yields an empty map.
     */
    private fun simpleJsonToMap(json: String?): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        if (json != null && json.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(json)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject[key]
                    map[key] = value
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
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

    override fun getChannelVersion(): String {
        return "6.2.3"
    }

    override fun getPluginVersion(): String {
        return "1.4.0"
    }

    override fun setPluginName(pluginName: String) {
        mPluginName = pluginName
    }

    private fun getActivity(): Activity {
        // Throws NullPointerException when no game activity is held; event depends on it for every
        // logged upload.
        return UsdkInfoManager.getInstance().gameActivity?.get()!!
    }

    fun sendLog(msg:String) {
        ULogUtils.sendLog(pluginName,this,msg)
    }

}
