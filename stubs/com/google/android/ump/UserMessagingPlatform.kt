/*
 * Stand-in for Google's User Messaging Platform (consent for an ad service, not served here): the
 * members that AdmobPluginImpl calls. Consent is required until the form has been shown; showing
 * the form obtains it. Each call that hands it data writes one log line under "UMP".
 */
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.util.Log

private const val TAG = "UMP"

class FormError(val message: String)

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var tagForUnderAgeOfConsent = false

        fun setTagForUnderAgeOfConsent(value: Boolean) = apply { tagForUnderAgeOfConsent = value }

        fun build() = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}

fun interface OnConsentInfoUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface OnConsentInfoUpdateFailureListener {
    fun onConsentInfoUpdateFailure(error: FormError)
}

fun interface OnConsentFormLoadSuccessListener {
    fun onConsentFormLoadSuccess(consentForm: ConsentForm)
}

fun interface OnConsentFormLoadFailureListener {
    fun onConsentFormLoadFailure(error: FormError)
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}

class ConsentInformation internal constructor() {
    enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }

    var consentStatus = ConsentStatus.UNKNOWN
        internal set
    /**
     * Fixed to true here, while the real SDK reports whether a form is actually configured.
     */
    val isConsentFormAvailable = true

    fun canRequestAds() =
        consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener,
        failure: OnConsentInfoUpdateFailureListener,
    ) {
        Log.i(TAG, "requestConsentInfoUpdate tagForUnderAgeOfConsent=${params.tagForUnderAgeOfConsent}")
        // Any UNKNOWN status becomes REQUIRED, whatever the user's region, and the failure
        // listener is never called.
        if (consentStatus == ConsentStatus.UNKNOWN) consentStatus = ConsentStatus.REQUIRED
        success.onConsentInfoUpdateSuccess()
    }
}

class ConsentForm internal constructor(private val consentInformation: ConsentInformation) {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        Log.i(TAG, "ConsentForm.show")
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        listener.onConsentFormDismissed(null)
    }
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation

    fun loadConsentForm(
        context: Context,
        success: OnConsentFormLoadSuccessListener,
        failure: OnConsentFormLoadFailureListener,
    ) {
        // Succeeds synchronously every time, and the failure listener is ignored.
        success.onConsentFormLoadSuccess(ConsentForm(consentInformation))
    }
}
