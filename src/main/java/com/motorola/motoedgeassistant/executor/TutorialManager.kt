package com.motorola.motoedgeassistant.executor

import android.content.Context
import app.feature.DoubleTapSettings
import app.settings.TutorialMode
import app.util.AppConfig
import app.util.Logger
import com.motorola.motoedgeassistant.GestureActionService
import com.motorola.motoedgeassistant.observer.TutorialCallback

/**
 * Tracks the tutorial for the screens: registers a screen with GestureActionService, sets the
 * gesture it expects and turns tutorial mode on, and stops again.
 */
class TutorialManager {
    private val TAG = AppConfig.tag
    private val gestures: GestureActionService.Companion = GestureActionService.Companion

    fun start(context: Context, callback: TutorialCallback, mode: TutorialMode) {
        Logger.debug(TAG, "Tracking tutorial, expected mode: $mode")
        gestures.addObserver(callback)
        start(context, mode)
    }

    fun start(context: Context, mode: TutorialMode) {
        gestures.setTutorialState(mode)
        DoubleTapSettings.enableTutorialMode(context)
    }

    fun stop(context: Context, callback: TutorialCallback) {
        Logger.debug(TAG, "Tutorial tracking stopped")
        gestures.removeObserver(callback)
        gestures.setTutorialState(TutorialMode.TUTORIAL_MODE_NONE)
        DoubleTapSettings.disableTutorialMode(context)
    }
}
