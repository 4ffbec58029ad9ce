/*
 * Shows the screen that follows a successful double tap try-out and lets the user turn double tap
 * on. onCreateView reads the current setting: if double tap is already enabled only the done
 * button is shown, otherwise the left and right buttons are labelled for declining or turning it
 * on. Every button finishes the host activity; only the right one first enables double tap through
 * DoubleTapSettings.
 */
package com.motorola.motoedgeassistant.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.motorola.motoedgeassistant.ui.ButtonAutoScroll
import com.motorola.motofpstouch.R
import app.settings.SettingsNavActivity
import app.util.Logger
import app.feature.DoubleTapSettings
import app.feature.TutorialResources

/**
 * Fragment that shows success trying out double tap
 */
class FragmentTrySuccess : Fragment() {
    private val TAG = FragmentTrySuccess::class.java.simpleName
    /**
     * Read once in onCreateView and used only there to choose which buttons show.
     */
    private var isDoubleTapEnabled = false
    lateinit var mContext: Context

    fun onDoneClicked(view: View) {
        finishWithResult(Intent(activity, SettingsNavActivity::class.java), false)
    }

    fun onRightClicked(view: View) {
        finishWithResult(Intent(activity, SettingsNavActivity::class.java), true)
    }

    private fun finishWithResult(intent: Intent, enable: Boolean) {
        // The setting is written before finishing, so it is saved even when no activity is
        // attached to finish.
        if (enable) {
            DoubleTapSettings.setDoubleTapEnabled(mContext, true)
        }
        activity?.finish()
    }

    private fun onBackClicked(view: View) {
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.d(TAG, "onCreateView")
        mContext = getContext()!!
        val root = inflater.inflate(R.layout.fragment_try_success, container, false)
        val fragmentButtonLeft = root.findViewById<TextView>(R.id.button_left)
        // The right and done buttons are ButtonAutoScroll, so their labels can marquee under a
        // large font scale or display density.
        val fragmentButtonRight = root.findViewById<ButtonAutoScroll>(R.id.button_right)
        val doneButton = root.findViewById<ButtonAutoScroll>(R.id.button_done)
        fragmentButtonLeft.setOnClickListener { onBackClicked(it) }
        // Function references hand the clicked view to the public handlers, which ignore it.
        fragmentButtonRight.setOnClickListener(::onRightClicked)
        doneButton.setOnClickListener(::onDoneClicked)
        val tips = root.findViewById<TextView>(R.id.desc_bottom)
        isDoubleTapEnabled = DoubleTapSettings.isDoubleTapEnabled(mContext)
        if (isDoubleTapEnabled) {
            fragmentButtonLeft.visibility = View.GONE
            fragmentButtonRight.visibility = View.GONE
            doneButton.visibility = View.VISIBLE
        } else {
            fragmentButtonLeft.setText(R.string.try_success_no_thanks)
            fragmentButtonRight.setText(R.string.try_success_turn_on)
        }
        tips.setText(TutorialResources.getTryOutSuccessRes())
        return root
    }
}
