/*
 * Shows the double tap on/off switch, a settings button, a try-out button and a tutorial
 * animation. The switch row and the buttons are built in onCreateView, and onResume brings them in
 * line with DoubleTapSettings each time the screen returns. User changes reach DoubleTapSettings
 * only through onCheckedChanged, which acts only when the switch is marked pressed. onClick on the
 * surrounding row sets that mark before it flips the switch. onViewCreated may turn the feature on
 * from a launch-intent extra before onResume syncs the view.
 */
package com.motorola.motoedgeassistant.ui.fragment

import app.settings.SettingsActivity
import app.settings.TryOutActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.motorola.motoedgeassistant.ui.ButtonAutoScroll
import com.motorola.motofpstouch.R
import app.util.Logger
import app.feature.DoubleTapSettings
import app.feature.TutorialResources

/**
 * A fragment that lets the user turn the double tap feature on and off.
 */
class WelcomeFragment : Fragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Every lateinit field here is assigned in onCreateView, so any method touching them must run
     * after it.
     */
    lateinit var mContext: Context
    lateinit var switchLayout: RelativeLayout
    lateinit var switch: Switch
    lateinit var switchText: TextView
    lateinit var settingsButton: ButtonAutoScroll
    lateinit var settingsButtonOff: ButtonAutoScroll
    lateinit var tryOutButton: ButtonAutoScroll
    lateinit var lottieAnim: LottieAnimationView

    private val TAG = WelcomeFragment::class.java.simpleName

    /**
     * Exactly one settings button is visible at a time: the active one when isChecked is true, the
     * off one otherwise.
     */
    private fun updateUiForState(isChecked: Boolean) {
        Logger.debug(TAG, "Update check change UI")
        updateSwitchAppearance(isChecked)
        if (isChecked) {
            settingsButton.visibility = View.VISIBLE
            settingsButtonOff.visibility = View.GONE
        } else {
            settingsButton.visibility = View.GONE
            settingsButtonOff.visibility = View.VISIBLE
        }
    }

    /**
     * The label text is built the same way in both states; only the text colour and the row
     * background change.
     */
    private fun updateSwitchAppearance(isChecked: Boolean) {
        if (isChecked) {
            switchText.text =
                mContext.resources.getString(
                    R.string.use_power_touch_label,
                    getString(R.string.action_title)
                )
            switchText.setTextColor(mContext.getColor(R.color.moto_text_toggle_color_activated))
            switchLayout.background = ContextCompat.getDrawable(
                mContext,
                R.drawable.background_round_activated
            )
        } else {
            switchText.text =
                mContext.resources.getString(
                    R.string.use_power_touch_label,
                    getString(R.string.action_title)
                )
            switchText.setTextColor(mContext.getColor(R.color.moto_text_toggle_color))
            switchLayout.background = ContextCompat.getDrawable(
                mContext,
                R.drawable.background_round_deactivated
            )
        }
    }

    /**
     * Changes made in code leave isPressed false and return at once, so they never write the
     * setting. This covers onResume syncing the switch and the reset in the else branch.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        buttonView!!.let { button ->
            if (!button.isPressed)
                return

            // Clearing the mark means the next change made in code is ignored again.
            button.isPressed = false

            val context = this.context!!

            // If the setting cannot be turned on, the switch is forced back off. That change
            // arrives here unpressed and returns early, so no loop results.
            if (DoubleTapSettings.setDoubleTapEnabled(context, isChecked))
                updateUiForState(isChecked)
            else
                switch.isChecked = false // reflect disabled switch back on UI
        }
    }

    /**
     * Marking the switch pressed first lets onCheckedChanged treat a tap on the row the same as a
     * tap on the switch.
     */
    override fun onClick(view: View?) {
        if (view?.id == switchLayout.id) {
            switch.isPressed = true
            switch.isChecked = !switch.isChecked
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContext = context!!

        // This value only decides the first button visibility; the switch's checked state is set
        // later in onResume.
        val isDoubleTapEnabled = DoubleTapSettings.isDoubleTapEnabled(mContext)

        val rootLayout = inflater.inflate(R.layout.fragment_welcome, container, false)

        switchLayout = rootLayout.findViewById(R.id.setting_id)
        switch = rootLayout.findViewById(R.id.enabled_box)
        settingsButton = rootLayout.findViewById(R.id.button_left)
        settingsButtonOff = rootLayout.findViewById(R.id.button_left_off)

        switchLayout.setOnClickListener(this)
        switch.setOnCheckedChangeListener(this)

        switchText = rootLayout.findViewById(R.id.title)

        settingsButton.apply {
            setOnClickListener {
                val intent = Intent(mContext, SettingsActivity::class.java)
                startActivity(intent)
            }
        }

        if (isDoubleTapEnabled) {
            settingsButton.visibility = View.VISIBLE
            settingsButtonOff.visibility = View.GONE
        } else {
            settingsButton.visibility = View.GONE
            settingsButtonOff.visibility = View.VISIBLE
        }

        tryOutButton = rootLayout.findViewById(R.id.button_right)
        tryOutButton.apply {
            setOnClickListener {
                val intent = Intent(mContext, TryOutActivity::class.java)
                startActivity(intent)
            }
        }

        lottieAnim = rootLayout.findViewById(R.id.lottie_animation)
        lottieAnim.apply {
            setAnimation(TutorialResources.getAnimationRes())
            playAnimation()
        }

        return rootLayout
    }

    /**
     * Setting switch.isChecked here fires onCheckedChanged, which ignores it because the switch is
     * not pressed. That is why updateUiForState is called directly afterwards.
     */
    override fun onResume() {
        var isDoubleTapEnabled = DoubleTapSettings.isDoubleTapEnabled(mContext)

        if (switch.isChecked != isDoubleTapEnabled)
            switch.isChecked = isDoubleTapEnabled

        updateUiForState(isDoubleTapEnabled)

        super.onResume()
    }

    /**
     * This runs before onResume, so a setting enabled from the launch intent already shows on
     * first display. The extra can only turn the feature on; false and a missing extra are both
     * ignored. It is removed once read, so a recreated screen does not turn the feature on again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        run {
            val enable = activity!!.intent.getBooleanExtra("enable_double_tap", false)
            activity!!.intent.action = null
            activity!!.intent.removeExtra("enable_double_tap")

            if (enable) {
                Logger.debug(TAG, "Feature enable request received in intent")
                // The result is not checked and the view is not touched here; onResume reads the
                // stored setting and updates the switch and buttons.
                DoubleTapSettings.setDoubleTapEnabled(context!!, enable)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }
}
