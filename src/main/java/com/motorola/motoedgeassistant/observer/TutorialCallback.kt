package com.motorola.motoedgeassistant.observer

import com.motorola.motoedgeassistant.GestureResult

/**
 * A tutorial screen registered with GestureActionService; it is told the result of each gesture,
 * by the gesture the tutorial expects.
 */
interface TutorialCallback {
    fun onDoubleTap(result: GestureResult?)

    fun onSwipeUp(result: GestureResult?)

    fun onSwipeDown(result: GestureResult?)
}
