/*
 * Provides companion functions that return the action's title string resource and its tutorial
 * description resource.
 */
package app.actions.provider

import app.feature.TutorialResources
import com.motorola.motofpstouch.R

class ActionTitles {
    companion object {

        fun getActionTitle(): Int {
            return R.string.action_title
        }

        fun title(): Int = getActionTitle()

        fun getDescriptionRes(): Int = TutorialResources.getActionDescRes()

    }
}
