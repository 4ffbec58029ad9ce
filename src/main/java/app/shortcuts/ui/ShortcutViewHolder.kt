/*
 * Holds the views of one selected-shortcut row, looked up by id once in init, plus the
 * ShortcutItem it shows; shortcut is lateinit, so it must be set before it is read.
 */
package app.shortcuts.ui

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.ShortcutItem
import com.motorola.motofpstouch.R

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val shortcutItemLayout: ConstraintLayout
    val selectedIcon: ImageView
    val minusIcon: ImageView

    init {
        shortcutItemLayout = itemView.findViewById(R.id.selectedShortcutItem)
        selectedIcon = itemView.findViewById(R.id.selectedIcon)
        minusIcon = itemView.findViewById(R.id.minusIcon)
    }

    lateinit var shortcut: ShortcutItem
}
