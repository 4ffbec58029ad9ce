/*
 * Shows contacts in the shared shortcut list using two row kinds per item. An item whose keyApp
 * value is empty becomes a NAME row, and any other item becomes a NUMBER row. getItemViewType
 * decides the kind, and onCreateViewHolder inflates the matching layout. The bind overrides read
 * the same kind: number rows use their value as the label and keep the parent's click handling,
 * while name rows get neither.
 */
package app.contacts2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.model.ContactItem
import app.model.SortKey
import app.shortcuts.ui.ShortcutItemViewHolder
import app.shortcuts.ui.ShortcutListAdapter
import com.motorola.motofpstouch.R

open class ContactListAdapter(activity: FragmentActivity) : ShortcutListAdapter(activity) {


    override fun getItemCount(): Int {

        return shortcuts.size
    }

    override fun getItemViewType(position: Int): Int {

        // The cast assumes every entry in shortcuts is a ContactItem; any other type throws
        // ClassCastException.
        val adapterItem = shortcuts[position] as ContactItem

        // Example: a keyApp value of "" gives NAME, while any non-empty value gives NUMBER.
        val type = if (adapterItem.keyApp.value == "") SortKey.NAME else SortKey.NUMBER
        // The enum ordinal is the view type, so onCreateViewHolder and the bind overrides compare
        // against SortKey ordinals.
        return type.ordinal
    }

    override fun bindShortcutClick(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val isName = getItemViewType(position) == SortKey.NAME.ordinal
        // Name rows get no click listener from this adapter.
        if (!isName) {

            super.bindShortcutClick(viewHolder, position)
        }
    }

    override fun bindShortcutLabel(viewHolder: RecyclerView.ViewHolder, position: Int)
    {

        val adapterItem = shortcuts[position] as ContactItem

        val isContactNumber = getItemViewType(position) == SortKey.NUMBER.ordinal
        if (isContactNumber) {

            val holder = viewHolder as ShortcutItemViewHolder
            // Number rows show keyApp.value as the label instead of the parent's label.
            holder.labelView.text = adapterItem.keyApp.value
        } else {

            super.bindShortcutLabel(viewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder : ShortcutItemViewHolder

        val isName = viewType == SortKey.NAME.ordinal
        // Any view type other than NAME's ordinal falls through to the number layout.
        if (isName) {
            val layoutId = R.layout.shortcut_list_item_contact_name
            val layoutInflater = LayoutInflater.from(parent.context)
            val layoutView = layoutInflater.inflate(layoutId, parent, false)
            viewHolder = ShortcutItemViewHolder(layoutView)
        } else
        {

            val layoutId = R.layout.shortcut_list_item_contact_number
            val layoutInflater = LayoutInflater.from(parent.context)
            val layoutView = layoutInflater.inflate(layoutId, parent, false)
            viewHolder = ShortcutItemViewHolder(layoutView)
        }


        return viewHolder
    }
}
