package app.settings

/**
 * The gesture the tutorial expects next. GestureActionService compares each tutorial intent with
 * it, and TUTORIAL_MODE_COMPLETE ends the tutorial on the success screen.
 */
enum class TutorialMode {
    TUTORIAL_MODE_NONE,
    TUTORIAL_MODE_DOUBLE_TAP,
    TUTORIAL_MODE_SWIPE_UP,
    TUTORIAL_MODE_SWIPE_UP_TWICE,
    TUTORIAL_MODE_SWIPE_DOWN,
    TUTORIAL_MODE_SWIPE_DOWN_TWICE,
    TUTORIAL_MODE_COMPLETE
}
