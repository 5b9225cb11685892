/*
 * Counts started KusMainActivity instances by watching every activity's start and stop; other
 * activities are ignored. The count stays above zero while at least one such screen is visible.
 * This also holds when one instance starts before another stops. It must be registered before any
 * main activity starts, or that activity's stop would push the count below zero.
 */
package com.dranebex.ui.utils.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dranebex.ui.activities.KusMainActivity

/**
 * Counts the started support screens of the app.
 */
internal class KusApplicationLifecycleHelper : Application.ActivityLifecycleCallbacks {
    private var startedMainActivities = 0

    fun isKusMainActivityVisible(): Boolean = startedMainActivities > 0

    override fun onActivityStarted(activity: Activity) {
        if (activity is KusMainActivity) startedMainActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is KusMainActivity) startedMainActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
