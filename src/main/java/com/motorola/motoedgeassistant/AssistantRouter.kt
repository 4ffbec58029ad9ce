package com.motorola.motoedgeassistant

import android.content.Context
import app.feature.DoubleTapSettings
import app.torvalix.AppFeatureHelper

/**
 * Routes the assistant's one-off records and checks to their homes.
 */
object AssistantRouter {
    @JvmField
    val instance = this

    /**
     * Records that a gesture reached the tutorial; GestureActionService records only the first.
     */
    fun recordTutorialAction(context: Context) {
        DoubleTapSettings.setTutorialActionRecorded(context)
    }

    fun shouldHideSwipeSettings(context: Context): Boolean =
        AppFeatureHelper.shouldHideSwipeGesture(context)
}
