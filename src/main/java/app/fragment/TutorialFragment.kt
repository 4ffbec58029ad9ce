/*
 * Shows the app shortcut list beneath a tutorial view and hides that view once shortcuts are
 * involved. onCreateView sets the type to APP before setupView. onViewCreated hides tutorialView
 * on any LiveData update and also at once when loadShortcuts returns true.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.shortcuts.ui.ShortcutListFragment
import com.motorola.motofpstouch.R
import app.model.ShortcutType
import app.util.AppConfig

class TutorialFragment : ShortcutListFragment() {

    companion object {
        private val TAG = AppConfig.tag

        /**
         * Any emitted list hides the view, whatever its size.
         */
        private fun hideTutorialView(view: View, list: List<*>) {

            val tutorialView = view.findViewById<ConstraintLayout>(R.id.tutorialView)
            tutorialView.visibility = View.GONE
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.tutorial_fragment, container, false)
        this.shortcutType = ShortcutType.APP

        setupView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val liveData = shortcutListViewModel.getShortcutsLiveData(shortcutType)


        if (liveData != null) {

            liveData.observe(viewLifecycleOwner) { it -> hideTutorialView(view, it) }
        }

        // The Boolean from loadShortcuts decides whether the tutorial is hidden immediately,
        // without waiting for an update.
        if (shortcutListAdapter.loadShortcuts(shortcutType))
        {

            val tutorialView = view.findViewById<ConstraintLayout>(R.id.tutorialView)
            tutorialView.visibility = View.GONE
        }

        // The parent's onViewCreated runs last, after the observer and the load.
        super.onViewCreated(view, savedInstanceState)

    }



}
