package app.shortcuts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

/**
 * Views are found once per holder. Subclasses may override labelView and checkView to point at
 * other views.
 */
open class ShortcutItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val itemLayout: View = itemView.findViewById(ViewIds.shortcutItemLayout)
    val iconView: ImageView = itemView.findViewById(ViewIds.shortcutIcon)
    open val labelView: TextView = itemView.findViewById(ViewIds.shortcutLabel)
    open val checkView: ImageView = itemView.findViewById(ViewIds.shortcutCheck)
}
