package com.motorola.motoedgeassistant

/**
 * Outcome of a tutorial gesture: SUCCESS when it matches the expected TutorialMode.
 */
enum class GestureResult {
    SUCCESS,
    ERROR
}
