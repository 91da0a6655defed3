package com.dh.usdk.core.internal.manager

import android.app.Activity
import android.app.Application
import com.dh.ulibrary.UsdkInfoManager
import java.lang.ref.WeakReference

/**
 * The game's Application and Activity forward their lifecycle here; each event reaches every
 * registered observer.
 */
class LifecycleManager private constructor() {
    private val observers = mutableListOf<LifecycleObserver>()

    fun registerObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun appOnCreate(application: Application) {
        observers.forEach { it.appOnCreate(application) }
    }

    /** Records the activity in UsdkInfoManager first, where the plug-ins read it. */
    fun onCreate(activity: Activity) {
        UsdkInfoManager.getInstance().activity = activity
        UsdkInfoManager.getInstance().gameActivity = WeakReference(activity)
        observers.forEach { it.onCreate(activity) }
    }

    fun onResume() {
        observers.forEach { it.onResume() }
    }

    fun onPause() {
        observers.forEach { it.onPause() }
    }

    companion object {
        private val instance = LifecycleManager()

        @JvmStatic
        fun getInstance(): LifecycleManager = instance
    }
}
