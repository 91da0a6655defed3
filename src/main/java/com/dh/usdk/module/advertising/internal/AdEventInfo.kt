/*
 * A plain holder of an ad's paid-event values, with empty and zero defaults, which
 * EventLogUtil.reportRevenueInfo writes out with Gson under the field names.
 */
package com.dh.usdk.module.advertising.internal

/** An ad's paid event; valueMicros holds currency units. */
class AdEventInfo {
    var valueMicros: Float = 0f
    var currencyCode: String = ""
    var precision: String = ""
    var adUnitId: String = ""
    var adSourceName: String = ""
    var adSourceId: String = ""
    var adSourceInstanceName: String = ""
    var adSourceInstanceId: String = ""
    var mediationGroupName: String = ""
    var mediationAbTestName: String = ""
    var mediationAbTestVariant: String = ""
}
