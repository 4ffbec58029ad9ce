package app.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.ShortcutType
import com.motorola.motofpstouch.R
import app.shortcuts.ui.ShortcutListFragment

/**
 * The tools page of the shortcut lists.
 */
class ToolsFragment : ShortcutListFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shortcut, container, false)
        // Set before setupView so the base class sets up for tools.
        this.shortcutType = ShortcutType.TOOLS
        setupView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        shortcutListAdapter.loadShortcuts(shortcutType)
        super.onViewCreated(view, savedInstanceState)
    }
}
