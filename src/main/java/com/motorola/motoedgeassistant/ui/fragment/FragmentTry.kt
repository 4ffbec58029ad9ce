/*
 * Runs the gesture try-out screen. On creation it builds a queue of tutorial modes, starts the
 * double tap mode right away and records that mode in the shared TutorialViewModel. Each later
 * showSuccess call takes the next mode from the front of the queue and starts it through
 * TutorialManager, and sends TUTORIAL_MODE_COMPLETE once the queue is empty. showMessage shows a
 * tooltip for a fixed time. onCreateView must run before showSuccess, showMessage or the close
 * button is used, because they rely on binding, stateList and mContext, which are set there.
 */
package com.motorola.motoedgeassistant.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.motorola.motofpstouch.R
import app.settings.TutorialMode
import app.settings.TutorialMode.TUTORIAL_MODE_DOUBLE_TAP
import app.settings.TutorialMode.TUTORIAL_MODE_SWIPE_DOWN
import app.settings.TutorialMode.TUTORIAL_MODE_SWIPE_DOWN_TWICE
import app.settings.TutorialMode.TUTORIAL_MODE_SWIPE_UP
import app.settings.TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE
import app.settings.TutorialViewModel
import app.device.DesktopModeHelper
import org.koin.android.ext.android.inject
import app.torvalix.AppFeatureHelper
import app.feature.TutorialResources
import binding.FragmentTryBinding
import com.motorola.motoedgeassistant.executor.TutorialManager

/**
 * Fragment that lets the user try out the double tap and swipe gestures
 */
class FragmentTry : Fragment() {
    /**
     * Set in onCreateView and passed to TutorialManager.start by showTutorial; reading it earlier
     * throws, since it is lateinit.
     */
    lateinit var mContext: Context
    private lateinit var binding: FragmentTryBinding
    /**
     * Modes still to be tried; showSuccess takes them from the front, one per call.
     */
    private lateinit var stateList: MutableList<TutorialMode>
    /**
     * Scoped to the host activity, so the current mode is shared with it; if the fragment is not
     * attached on first access this is null, and lazy keeps that null.
     */
    private val viewModel by lazy {
        activity?.let { ViewModelProvider(it).get(TutorialViewModel::class.java) }
    }
    private val tutorialManager by inject<TutorialManager>()

    /**
     * Example: with swipes hidden the list is just [DOUBLE_TAP]; otherwise it holds five modes in
     * order: double tap, swipe down, swipe down twice, swipe up, swipe up twice.
     */
    fun buildStateList(context: Context): MutableList<TutorialMode> {
        val isHideSwipe = AppFeatureHelper.shouldHideSwipeGesture(context)
        return mutableListOf<TutorialMode>().apply {
            add(TUTORIAL_MODE_DOUBLE_TAP)
            if (!isHideSwipe) {
                add(TUTORIAL_MODE_SWIPE_DOWN)
                add(TUTORIAL_MODE_SWIPE_DOWN_TWICE)
                add(TUTORIAL_MODE_SWIPE_UP)
                add(TUTORIAL_MODE_SWIPE_UP_TWICE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_try, container, false
        )
        val root = binding.root
        // Passed to the layout as its hidden variable; when true the Lottie animation below is
        // skipped too.
        val isHidden = DesktopModeHelper.isDesktopModeSupported(requireContext())
        binding.setHidden(isHidden)

        val fragmentFrameClose = root.findViewById<ImageView>(R.id.frame_cancel_button)
        fragmentFrameClose.setOnClickListener { onCloseClicked(it) }
        getContext()?.let { mContext = it }
        stateList = buildStateList(requireContext())

        // Double tap is taken out of the queue because it is started here, so the first
        // showSuccess moves on to swipe down, or to TUTORIAL_MODE_COMPLETE when swipes are hidden.
        TUTORIAL_MODE_DOUBLE_TAP.also {
            stateList.remove(it)
            showTutorial(it)
            // Set directly here, while showTutorial also posts the same mode to be delivered later
            // on the main thread.
            viewModel?.tutorialModeData?.value = it
        }

        if (!isHidden) {
            val lottie = root.findViewById<LottieAnimationView>(R.id.lottie_animation)
            lottie.setAnimation(TutorialResources.getAnimationRes())
            lottie.playAnimation()
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Exactly one help panel is shown: the double tap one when swipes are hidden, otherwise
        // the swipe one.
        val isHide = AppFeatureHelper.shouldHideSwipeGesture(requireContext())
        if (isHide) {
            binding.swipeHelp.container.visibility = View.GONE
            binding.doubleTapHelp.container.visibility = View.VISIBLE

        } else {
            binding.swipeHelp.container.visibility = View.VISIBLE
            binding.doubleTapHelp.container.visibility = View.GONE
        }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun showTutorial(mode: TutorialMode) {
        tutorialManager.start(mContext, mode)
        viewModel?.tutorialModeData?.postValue(mode)
    }

    /**
     * The expected gesture was made: shows it, then expects the next mode of stateList, or
     * TUTORIAL_MODE_COMPLETE after the last one.
     */
    fun showSuccess() {
        binding.tooltipLayout.toolTip.visibility = View.GONE
        binding.root.findViewById<View>(R.id.perfect).visibility = View.VISIBLE
        binding.root.findViewById<View>(R.id.perfect_tick).visibility = View.VISIBLE
        // Example: with all five modes, four remain after onCreateView; four successes use them
        // up, and the fifth call and any call after it send TUTORIAL_MODE_COMPLETE.
        val next = if (stateList.isEmpty()) TutorialMode.TUTORIAL_MODE_COMPLETE else stateList.removeAt(0)
        showTutorial(next)
    }

    /**
     * Shows the message in the tooltip for a few seconds.
     */
    fun showMessage(message: String) {
        // Hides the success marks that showSuccess may have shown, so they do not appear next to
        // the message.
        binding.root.findViewById<View>(R.id.perfect).visibility = View.GONE
        binding.root.findViewById<View>(R.id.perfect_tick).visibility = View.GONE
        val toolTip = binding.tooltipLayout.toolTip
        toolTip.text = message
        toolTip.visibility = View.VISIBLE
        // While the tooltip is visible, onCloseClicked ignores the close button, so closing is
        // blocked for 3000 ms after each message.
        toolTip.postDelayed({ toolTip.visibility = View.GONE }, 3000L)
    }

    private fun onCloseClicked(view: View) {
        // Closing is ignored while the tooltip is shown
        if (binding.tooltipLayout.toolTip.visibility != View.VISIBLE) {
            activity?.finish()
        }
    }
}
