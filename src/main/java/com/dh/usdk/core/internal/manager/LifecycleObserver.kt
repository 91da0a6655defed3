package com.dh.usdk.core.internal.manager

import android.app.Activity
import android.app.Application

/**
 * Receives the game's lifecycle events once registered with LifecycleManager.
 */
open class LifecycleObserver {
    open fun appOnCreate(application: Application) {}

    open fun onCreate(activity: Activity) {}

    open fun onResume() {}

    open fun onPause() {}
}
