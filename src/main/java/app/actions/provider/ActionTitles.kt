package app.actions.provider

import com.motorola.motofpstouch.R

class ActionTitles {
    companion object {

        /**
         * Always returns R.string.action_title, the same id used for the row title.
         */
        fun getActionTitle(): Int {
            return R.string.action_title
        }

    }
}
