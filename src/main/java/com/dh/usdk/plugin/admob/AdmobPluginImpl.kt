/*
 * Connects an advertising module's JSON commands to Google Mobile Ads rewarded and banner ads, and
 * sets AppLovin, IronSource and Vungle privacy and lifecycle options alongside. The shared object
 * comes from the companion's instance through Holder and registers itself with LifecycleManager
 * when it is built. onCreate starts AppLovin when a key is configured, and init starts the consent
 * flow that later initializes MobileAds. addAd loads a rewarded ad into mRewardedAdMap or builds
 * the one banner container; showAd takes a loaded ad from the map, wires its full-screen
 * callbacks, and dismissal or a failed show removes it again. Results go out through AdCallback as
 * payloads from getReWardBackGson, and paid events are reported to EventLogUtil and PAGSdk.
 */
package com.dh.usdk.plugin.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.exception.InitException
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.manager.LifecycleObserver
import com.dh.usdk.module.advertising.interfaces.IAdvertisingTemplate
import com.dh.usdk.module.advertising.internal.AdCallback
import com.dh.usdk.module.advertising.internal.AdEventInfo
import com.dh.usdk.module.advertising.internal.EventLogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.ironsource.mediationsdk.IronSource
import com.vungle.ads.VunglePrivacySettings
import java.math.BigDecimal
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts both as a lifecycle observer, receiving onCreate, onResume and onPause, and as the
 * advertising template the module calls with JSON strings.
 */
class AdmobPluginImpl : LifecycleObserver(), IAdvertisingTemplate {
    /**
     * Maps an ad unit id to its loaded rewarded ad. Entries are added on a successful load and
     * removed on load failure, dismissal or a failed show. A second successful load for the same
     * id replaces the earlier ad.
     */
    private val mRewardedAdMap: MutableMap<String, RewardedAd> = LinkedHashMap<String, RewardedAd>()

    /**
     * Holds the object that the companion's instance exposes.
     */
    private object Holder {
        val holder: AdmobPluginImpl = AdmobPluginImpl()
    }

    /**
     * Must be set through setPluginName before any payload is built, because getReWardBackGson
     * reads it from the shared instance and an unset lateinit throws on read.
     */
    lateinit var pluginName: String
        private set
    /**
     * At most one banner container exists. The first banner addAd creates it, and deleteAd
     * destroys it and clears the field.
     */
    private var adViewContainer: AdBannerViewContainer? = null

    /**
     * Becomes true only when applovinInit finds an AppLovin SDK key. It gates the AppLovin
     * do-not-sell call in the consent flow, so consent that finishes before onCreate leaves
     * AppLovin unset.
     */
    private var useApplovin =false;

    /**
     * Registration happens at construction, so lifecycle callbacks reach the object even before
     * init is called.
     */
    init {
        LifecycleManager.getInstance().registerObserver(this)
    }

    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        applovinInit();
    }

    /**
     * success is invoked as soon as the consent request has been started, not after it finishes,
     * so MobileAds may still be uninitialized when it runs. The failed callback is not used here.
     */
    override fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        LogUtils.d("AdmobPluginImpl:init")
        loadForm()
        success.invoke()
    }

    private fun applovinInit() {
        val activity = UsdkInfoManager.getInstance().activity
        // An AppLovin instance with no SDK key is skipped entirely, which leaves useApplovin
        // false.
        if (AppLovinSdk.getInstance(activity).sdkKey != null) {
            useApplovin = true
            if (LogUtils.isDebug()) AppLovinSdk.getInstance(activity).settings.setVerboseLogging(
                true)
            // Verbose logging and the mediation provider are set before initializeSdk so that they
            // apply to this initialization.
            AppLovinSdk.getInstance(activity).mediationProvider = "max"
            AppLovinSdk.getInstance(activity).initializeSdk { configuration: AppLovinSdkConfiguration ->
                /* AppLovin SDK is initialized */
                LogUtils.d("Applovin:init Succeed: isTestModeEnabled=" + configuration.isTestModeEnabled)
            }
        }
    }

    /**
     * Asks the User Messaging Platform for the current consent state. If that request fails, only
     * a log line is written, so MobileAds is not initialized on that path.
     */
    private fun loadForm() {
        val activity = UsdkInfoManager.getInstance().activity
        // Set tag for under age of consent. Here false means users are not under age.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                if (consentInformation.isConsentFormAvailable) {
                    loadForm(activity, consentInformation)
                }
            },
            { requestConsentError -> // Handle the error
                LogUtils.d("Handle the error" + requestConsentError.message)
            })
    }

    private fun loadForm(activity: Activity, consentInformation: ConsentInformation) {
        // This check runs again each time the dismissal handler below reloads the form. Consent
        // obtained through the form therefore leads to MobileAds initialization after the form
        // closes.
        if (consentInformation.canRequestAds()) {
            //admob初始化
            MobileAds.initialize(
                UsdkInfoManager.getInstance().activity
            ) { initializationStatus: InitializationStatus ->
                LogUtils.d("AdmobPluginImpl:init")
            }
        }
        // The form is loaded on every pass but shown only while consent is REQUIRED. Once the
        // status changes after dismissal, the next pass loads the form without showing it, which
        // ends the reload cycle.
        UserMessagingPlatform.loadConsentForm(activity,
            { consentForm ->
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    // The dismissal handler ignores formError and sets partner flags based only on
                    // the consent status now reported.
                    consentForm.show(activity)
                    { formError ->
                        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            // App can start requesting ads
                            IronSource.setConsent(true)
                            IronSource.setMetaData("do_not_sell", "true")
                            // AppLovin privacy is set only when applovinInit configured the SDK.
                            // Both branches set the same flags, in a different order.
                            if (useApplovin)
                                AppLovinPrivacySettings.setDoNotSell(true, activity)
                            VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
                            VunglePrivacySettings.setCCPAStatus(true);
                        } else if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            // App can start requesting ads
                            IronSource.setConsent(true)
                            IronSource.setMetaData("do_not_sell", "true")
                            VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
                            VunglePrivacySettings.setCCPAStatus(true);
                            if (useApplovin)
                                AppLovinPrivacySettings.setDoNotSell(true, activity)
                        }
                        // Handle dismissal by reloading form.
                        loadForm(activity, consentInformation)
                    }
                }
            }
        ) { formError ->
            // Handle the error.
            LogUtils.d("Handle the error" + formError.message)
        }
    }


    /**
     * Malformed JSON throws JSONException from the constructor. Missing fields become empty
     * strings through optString. Types other than banner and reward do nothing.
     */
    override fun addAd(params: String) {
        LogUtils.d("AdmobPluginImpl:addAd")
        val jsonObject = JSONObject(params)
        val advertisingType = jsonObject.optString("advertising_type");
        if(advertisingType== "banner"){
            val bundle = Bundle()
            val adId = jsonObject.optString("advertising_id")
            reportEventPoint(1,adId)
            bundle.putString("ad_id", adId);
            // Later banner calls still report the event point but keep the existing container and
            // its first ad id until deleteAd clears it.
            if(adViewContainer==null)
            {
                adViewContainer= AdBannerViewContainer(UsdkInfoManager.getInstance().activity,bundle);
            }
        }else if(advertisingType== "reward"){
            val adRequest = AdRequest.Builder().build()
            val adId = jsonObject.optString("advertising_id")
            reportEventPoint(1,adId)
            // Loading is asynchronous. The result arrives through the callback below, not through
            // addAd's return.
            RewardedAd.load(
                UsdkInfoManager.getInstance().activity,
                adId,
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        LogUtils.d(adError.toString())
                        // A failed load also drops any earlier ad stored under the same id. The
                        // caller gets the reward payload with err_msg and code -1.
                        mRewardedAdMap.remove(adId)
                        val reWardBackGson: JSONObject = getReWardBackGson(adId)
                        reWardBackGson.put("err_msg", adError.toString())
                        AdCallback.onAdLoaded(reWardBackGson, -1)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        LogUtils.d("Ad was loaded.")
                        val adUnitId = rewardedAd.adUnitId
                        // The ad is stored under the unit id it reports, which is the key showAd
                        // looks up from advertising_id.
                        mRewardedAdMap[adUnitId] = rewardedAd
                        val reWardBackGson = getReWardBackGson(adUnitId)
                        AdCallback.onAdLoaded(reWardBackGson)
                        // The paid-event listener is attached after onAdLoaded is reported and
                        // runs once for each revenue event the SDK delivers.
                        rewardedAd.setOnPaidEventListener { adValue ->
                            var eventInfo = AdEventInfo()
                            // Converts micros to whole currency units and stores them as a Float
                            // despite the field name. For example, 1500 becomes 0.0015f, and
                            // reportRevenue turns it back into micros.
                            eventInfo.valueMicros = adValue.valueMicros / 1000000f
                            val currencyCode = adValue.currencyCode
                            eventInfo.currencyCode = currencyCode
                            eventInfo.precision = "${adValue.precisionType}"
                            eventInfo.adUnitId = adUnitId

                            val adapterResponseInfo =
                                rewardedAd.responseInfo.loadedAdapterResponseInfo
                            // When no adapter info is present, string templates turn null into the
                            // literal text "null" rather than leaving the field empty.
                            eventInfo.adSourceName = "${adapterResponseInfo?.adSourceName}"
                            eventInfo.adSourceId = "${adapterResponseInfo?.adSourceId}"

                            eventInfo.adSourceInstanceName = "${adapterResponseInfo?.adSourceInstanceName}"
                            eventInfo.adSourceInstanceId = "${adapterResponseInfo?.adSourceInstanceId}"

                            // Bundle.getString returns null for an absent key, so a missing
                            // mediation extra is also reported as the text "null".
                            val responseExtras = rewardedAd.responseInfo.responseExtras
                            eventInfo.mediationGroupName =
                                "${responseExtras.getString("mediation_group_name")}"
                            eventInfo.mediationAbTestName =
                                "${responseExtras.getString("mediation_ab_test_name")}"
                            eventInfo.mediationAbTestVariant =
                                "${responseExtras.getString("mediation_ab_test_variant")}"
                            // The same revenue is sent twice: once to the module's event log and
                            // once, in micros, to PAGSdk.
                            EventLogUtil.reportRevenueInfo(eventInfo, "ad_admob")
                            reportRevenue(eventInfo)
                        }
                    }
                })
        }
    }

    /**
     * advertising_id is read leniently, but advertising_type uses getString, so a payload without
     * a type throws after the event point has already been reported.
     */
    override fun showAd(params: String) {
        LogUtils.d("AdmobPluginImpl:showAd")
        val jsonObject = JSONObject(params)
        val adId = jsonObject.optString("advertising_id");
        val buttonId = jsonObject.optString("button_id")
        reportEventPoint(4,adId, buttonId)
        val advertisingType = jsonObject.getString("advertising_type");
        if (advertisingType == "banner") {
            adViewContainer?.onStart();
        }else if (advertisingType == "reward"){
            val rewardedAd = mRewardedAdMap[adId]
            if (rewardedAd != null) {
                // The callback is replaced on every show. Each handler rebuilds the payload from
                // this call's adId.
                rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        LogUtils.d("AdmobPluginImpl:" + "Ad was clicked.")
                        AdCallback.onAdClicked(getReWardBackGson(adId))
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        AdCallback.onAdClosed(getReWardBackGson(adId))
                        LogUtils.d("AdmobPluginImpl:Ad dismissed fullscreen content.")
                        // Removing the ad after dismissal means each show needs a new addAd before
                        // the next one.
                        mRewardedAdMap.remove(adId)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        LogUtils.d("AdmobPluginImpl:Ad failed to show fullscreen content.")
                        // A failed show is reported to the caller as a close, with no error code,
                        // and the ad is discarded.
                        AdCallback.onAdClosed(getReWardBackGson(adId))
                        mRewardedAdMap.remove(adId)
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        AdCallback.onAdImpression(getReWardBackGson(adId))
                        LogUtils.d("AdmobPluginImpl:Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        AdCallback.onAdOpened(getReWardBackGson(adId))
                        LogUtils.d("AdmobPluginImpl:Ad showed fullscreen content.")
                    }
                }
            }
            // The map is read again here. An id that never loaded, failed, or was already shown
            // takes the error branch.
            if (mRewardedAdMap[adId] != null) {
                LogUtils.d(
                    "mRewardedAdMap show address=" + mRewardedAdMap.get(
                        adId
                    )
                )
                mRewardedAdMap.get(adId)?.show(
                    UsdkInfoManager.getInstance().activity
                ) { rewardItem -> // Handle the reward.
                    LogUtils.d(
                        "AdmobPluginImpl:Ad onEarnedReward,amount=" + rewardItem.amount + " type=" + rewardItem.type
                    )
                    // The reward is reported separately from close. The SDK delivers rewardItem,
                    // but only the fixed payload is forwarded.
                    AdCallback.onEarnedReward(getReWardBackGson(adId))
                }
            } else {
                LogUtils.d("The rewarded ad wasn't ready yet.")
                val reWardBackGson: JSONObject = getReWardBackGson(adId)
                reWardBackGson.put(
                    "err_msg",
                    "The rewarded ad wasn't ready yet."
                )
                // A not-ready ad is reported through onAdOpened with code -1 and err_msg.
                AdCallback.onAdOpened(reWardBackGson, -1)
            }
        }
    }

    /**
     * Only banners react. Hiding stops the container but keeps it, so a later showAd can start it
     * again.
     */
    override fun hideAd(params: String) {
        LogUtils.d("AdmobPluginImpl:hideAd")
        val jsonObject = JSONObject(params)
        val advertisingType = jsonObject.getString("advertising_type");
        if (advertisingType == "banner") {
            adViewContainer?.onStop();
        }else if (advertisingType == "reward"){

        }
    }

    /**
     * Clearing the field after destroy lets the next banner addAd build a new container with a new
     * ad id.
     */
    override fun deleteAd(params: String) {
        LogUtils.d("AdmobPluginImpl:deleteAd")
        val jsonObject = JSONObject(params)
        val advertisingType = jsonObject.getString("advertising_type");
        if (advertisingType == "banner") {
            adViewContainer?.onDestroy();
            adViewContainer = null
        }else if (advertisingType == "reward"){

        }
    }

    /**
     * Opens the ad inspector only in debug builds, posting the call to the UI thread. Any
     * inspector error is ignored.
     */
    override fun checkAd(params: String) {
        if (!LogUtils.isDebug()) {
            return
        }
        UsdkInfoManager.getInstance().activity.runOnUiThread {
            MobileAds.openAdInspector(
                UsdkInfoManager.getInstance().activity
            ) { adInspectorError: AdInspectorError? -> }
        }
    }

    /**
     * Builds a new object on each call, so callers can add err_msg without affecting other
     * payloads. The type is always "reward", even for banner events.
     */
    fun getReWardBackGson(adId: String): JSONObject {
        val reWardBackGson = JSONObject()
        reWardBackGson.put(
            "advertising_type",
            "reward"
        )
        reWardBackGson.put("advertising_name", instance.pluginName)
        reWardBackGson.put("advertising_id", adId)
        return reWardBackGson
    }

    override fun getChannelVersion(): String {
        return "21.3.0"
    }

    override fun getPluginVersion(): String {
        return "1.1.11"
    }

    /**
     * Must run before the first payload is built, because pluginName is lateinit.
     */
    override fun setPluginName(pluginName: String) {
        this.pluginName = pluginName
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("Admob onResume")
        // IronSource is told about resume and pause through these lifecycle callbacks, using the
        // current activity.
        IronSource.onResume(UsdkInfoManager.getInstance().activity)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("Admob onPause")
        IronSource.onPause(UsdkInfoManager.getInstance().activity)
    }

    /**
     * Tags every event point with the source label "Admob". buttonId is empty unless showAd passes
     * one.
     */
    private fun reportEventPoint(eventType:Int, adId:String, buttonId: String = "") {
        EventLogUtil.reportEventPoint(eventType, adId, "Admob" , buttonId)
    }

    /**
     * 向TT上报广告收益
     *
     * @param eventInfo 广告收益信息
     */
    private fun reportRevenue(eventInfo: AdEventInfo) {
        // If a put throws, the error is logged and the partly filled object is still logged and
        // passed to PAGSdk.
        val json = JSONObject()
        try {
            // Rebuilds micros from the unit value that the paid-event listener stored as a Float.
            // Going through toString() keeps the short decimal form, so 1500 micros becomes
            // 0.0015f, then "0.0015", then 1500.0, rather than the long binary expansion of the
            // float. Float keeps only about seven significant digits, so very large values can
            // come back rounded.
            val valueMicros = BigDecimal(eventInfo.valueMicros.toString()).multiply(BigDecimal(1000000)).toDouble()
            json.put("value", valueMicros)
            json.put("currency_code", eventInfo.currencyCode)
            json.put("precision", eventInfo.precision)
            json.put("ad_unit_id", eventInfo.adUnitId)
            json.put("ad_source_name", eventInfo.adSourceName)
            json.put("ad_source_id", eventInfo.adSourceId)
            json.put("ad_source_instance_name", eventInfo.adSourceInstanceName)
            json.put("ad_source_instance_id", eventInfo.adSourceInstanceId)
            json.put("mediation_group_name", eventInfo.mediationGroupName)
            json.put("mediation_ab_test_name", eventInfo.mediationAbTestName)
            json.put("mediation_ab_test_variant", eventInfo.mediationAbTestVariant)
            // The mediation platform and ad format are fixed, because this path only reports
            // rewarded ads.
            json.put("device_ad_mediation_platform", "admob_sdk")
            json.put("ad_format", "rewarded")
        } catch (e: JSONException) {
            LogUtils.e("reportRevenue error")
            e.printStackTrace()
        }
        LogUtils.d("setAdRevenue: $json")
        PAGSdk.setAdRevenue(json);
    }

    companion object {
        @JvmStatic
        val instance: AdmobPluginImpl =
            Holder.holder
    }

}
