/*
 * Picks the tutorial's strings and animation resource by device type. Each getter returns the
 * swipeUpDown variant when TorvaLixConfig reports a TorvaLix device, and the plain variant
 * otherwise. The short names at the end forward to these getters.
 */
package app.feature

import com.motorola.motofpstouch.R
import app.torvalix.TorvaLixConfig

class TutorialResources {

    companion object {

        fun getActionDescRes() : Int {

            // The device check runs on every call; nothing is cached here.
            return if (TorvaLixConfig.isTorvaLixDevice()) {

                R.string.action_desc_swipeUpDown
            } else {
                R.string.action_desc
            }

        }

        fun getFdnNotifyDescRes() : Int {

            return if (TorvaLixConfig.isTorvaLixDevice()) {

                R.string.fdn_notify_desc_swipeUpDown
            } else {
                R.string.fdn_notify_desc
            }

        }

        fun getAnimationRes() : Int {

            return if (TorvaLixConfig.isTorvaLixDevice()) {
                R.raw.feature_animation_swipe
            } else {
                R.raw.feature_animation
            }

        }


        fun getTryOutSuccessRes() : Int {

            return if (TorvaLixConfig.isTorvaLixDevice()) {
                R.string.try_out_success_on_swipeUpDown
            } else {
                R.string.try_out_success_on
            }
        }

        fun getWelcomeDescRes() : Int {

            return if (TorvaLixConfig.isTorvaLixDevice()) {

                R.string.welcome_desc_swipeUpDown
            } else {
                R.string.welcome_desc
            }

        }
   
        /**
         * The aliases map as follows: getDescription gives the welcome text, while resId and
         * getActionDesc give the action text.
         */
        fun getFdnNotifyDesc(): Int = getFdnNotifyDescRes()

        fun getDescription(): Int = getWelcomeDescRes()

        fun getAnimation(): Int = getAnimationRes()

        fun animation(): Int = getAnimationRes()

        fun getActionDesc(): Int = getActionDescRes()

        fun resId(): Int = getActionDescRes()
    }
}
