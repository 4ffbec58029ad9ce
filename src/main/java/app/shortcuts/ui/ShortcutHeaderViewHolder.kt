/*
 * Holds the title TextView of a shortcut list section header row, looked up once per inflated
 * view.
 */
package app.shortcuts.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.motofpstouch.R

class ShortcutHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val headerText: TextView = itemView.findViewById(R.id.shortcutListHeader)
}
