package com.motorola.motoedgeassistant.prefs

import androidx.annotation.StringRes
import app.feature.TutorialResources

/**
 * The summary the settings search shows for the feature's screen: the feature's description.
 */
object SummaryResources {

    @StringRes
    fun getSummaryResId(): Int = TutorialResources.getActionDescRes()
}
