/*
 * init answers through one of two lambdas, and the ad calls take their params as text, which the
 * AdMob tests pass as JSON with advertising_type and advertising_id.
 */
package com.dh.usdk.module.advertising.interfaces

import com.dh.ulibrary.common.exception.InitException

/** The ad plug-in that the game loads and calls. */
interface IAdvertisingTemplate {
    fun init(success: () -> Unit, failed: (InitException) -> Unit)

    fun addAd(params: String)

    fun showAd(params: String)

    fun hideAd(params: String)

    fun deleteAd(params: String)

    fun checkAd(params: String)

    fun getChannelVersion(): String

    fun getPluginVersion(): String

    fun setPluginName(pluginName: String)
}
