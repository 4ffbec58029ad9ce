package com.motorola.motoedgeassistant

import android.content.Context
import app.checkin.CheckinPrefs
import app.torvalix.AppFeatureHelper

/**
 * Routes the assistant's one-off records and checks to their homes.
 */
object AssistantRouter {
    @JvmField
    val instance = this

    private const val TUTORIAL_ACTION_KEY = "tutorial_action_recorded"

    /**
     * Records that a gesture reached the tutorial; only the first one is recorded.
     */
    fun recordTutorialAction(context: Context) {
        CheckinPrefs.putInt(context, TUTORIAL_ACTION_KEY, 1)
    }

    fun isTutorialActionRecorded(context: Context): Boolean =
        CheckinPrefs.getInt(context, TUTORIAL_ACTION_KEY) != 0

    fun shouldHideSwipeSettings(context: Context): Boolean =
        AppFeatureHelper.shouldHideSwipeGesture(context)
}
