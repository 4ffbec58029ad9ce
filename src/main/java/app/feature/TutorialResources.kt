package app.feature

import com.motorola.motofpstouch.R
import app.torvalix.TorvaLixConfig

/**
 * Each getter picks the swipe variant by the device's side FPS hardware, not by the stored swipe
 * setting.
 */
class TutorialResources {

    companion object {

        fun getActionDescRes() : Int {

            val swipeEnabled = TorvaLixConfig.isTorvaLixDevice()
            return if (swipeEnabled) {

                R.string.action_desc_swipeUpDown
            } else {
                R.string.action_desc
            }

        }

        fun getFdnNotifyDescRes() : Int {

            val swipeEnabled = TorvaLixConfig.isTorvaLixDevice()
            return if (swipeEnabled) {

                R.string.fdn_notify_desc_swipeUpDown
            } else {
                R.string.fdn_notify_desc
            }

        }

        fun getAnimationRes() : Int {

            val swipeEnabled = TorvaLixConfig.isTorvaLixDevice()
            return if (swipeEnabled) {
                R.raw.feature_animation_swipe
            } else {
                R.raw.feature_animation
            }

        }


        fun getTryOutSuccessRes() : Int {

            val swipeEnabled = TorvaLixConfig.isTorvaLixDevice()
            return if (swipeEnabled) {
                R.string.try_out_success_on_swipeUpDown
            } else {
                R.string.try_out_success_on
            }
        }

        fun getWelcomeDescRes() : Int {

            val swipeEnabled = TorvaLixConfig.isTorvaLixDevice()
            return if (swipeEnabled) {

                R.string.welcome_desc_swipeUpDown
            } else {
                R.string.welcome_desc
            }

        }
   
        fun getFdnNotifyDesc(): Int = getFdnNotifyDescRes()

        fun getDescription(): Int = getWelcomeDescRes()

        fun getAnimation(): Int = getAnimationRes()

        fun animation(): Int = getAnimationRes()

        fun getActionDesc(): Int = getActionDescRes()

        fun resId(): Int = getActionDescRes()
    }
}
