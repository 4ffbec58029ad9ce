/*
 * Caches the views of one shortcut row (container, icon, label and check mark) so that binding
 * skips repeated findViewById lookups.
 */
package app.shortcuts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.motofpstouch.R

open class ShortcutItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val itemLayout: View = itemView.findViewById(R.id.shortcutItemLayout)
    val iconView: ImageView = itemView.findViewById(R.id.shortcutIcon)
    /**
     * Open so that a subclass can supply its own label and check views.
     */
    open val labelView: TextView = itemView.findViewById(R.id.shortcutLabel)
    open val checkView: ImageView = itemView.findViewById(R.id.shortcutCheck)
}
