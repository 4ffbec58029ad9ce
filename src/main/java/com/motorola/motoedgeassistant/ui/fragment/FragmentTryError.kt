/*
 * Shows the too-slow failure screen by reusing the try-out layout. It inflates fragment_try,
 * replaces the header and the top description with the slow-failure strings, and makes the cancel
 * button finish the host activity.
 */
package com.motorola.motoedgeassistant.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.motorola.motofpstouch.R

/**
 * Fragment shown when trying out the gesture failed because it was too slow
 */
class FragmentTryError : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_try, container, false)
        root.findViewById<TextView>(R.id.frame_text_head)
            .setText(R.string.try_fail_slow_header)
        root.findViewById<TextView>(R.id.desc_top).setText(R.string.try_out_fail_slow)
        val fragmentFrameClose = root.findViewById<ImageView>(R.id.frame_cancel_button)
        fragmentFrameClose.setOnClickListener { onCancelClicked(it) }
        return root
    }

    /**
     * Finishes the whole activity, not just this fragment.
     */
    private fun onCancelClicked(view: View) {
        activity?.finish()
    }
}
