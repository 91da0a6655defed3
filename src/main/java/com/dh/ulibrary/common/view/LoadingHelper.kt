package com.dh.ulibrary.common.view

import android.app.Activity
import android.app.ProgressDialog

object LoadingHelper {
    private var dialog: ProgressDialog? = null

    /** Shows one non-cancelable progress dialog; a second show keeps the one that is open. */
    @JvmStatic
    fun show(activity: Activity) {
        if (dialog?.isShowing == true) return
        dialog = ProgressDialog(activity).apply {
            isIndeterminate = true
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
