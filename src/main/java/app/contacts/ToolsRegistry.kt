/*
 * Builds the list of tool shortcuts from a map of ids to labels, keeps the tools the device can
 * run and publishes the list through LiveData; icons come from a second map keyed by the same ids.
 * The list is rebuilt on each observeTools call.
 */
package app.contacts

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.ToolItem
import app.model.ToolKey
import com.motorola.common.CommonUtils
import com.motorola.motofpstouch.R

/**
 * The tool shortcuts: actions the panel runs itself. Only the tools this device can run are
 * listed.
 */
class ToolsRegistry {

    private val tools = MutableLiveData<List<ToolItem>>()

    /**
     * linkedMapOf keeps insertion order, so the screen shot tool is listed before the ready-for
     * tool.
     */
    private val labels = linkedMapOf(
        ShortcutAction.ACTION_SCREEN_SHOT to R.string.tool_screen_shot,
        ShortcutAction.ACTION_READY_FOR to R.string.tool_ready_for
    )

    private val icons = mapOf(
        ShortcutAction.ACTION_SCREEN_SHOT to android.R.drawable.ic_menu_camera,
        ShortcutAction.ACTION_READY_FOR to android.R.drawable.ic_menu_slideshow
    )

    /** Lists the available tools now; call on the main thread. */
    fun observeTools(context: Context): LiveData<List<ToolItem>> {
        tools.value = labels.filterKeys { isToolAvailable(context, it) }.map { (id, label) ->
            val name = context.getString(label)
            // The tool id fills both string fields of the key, and the label fills both the name
            // and the title.
            ToolItem(ToolKey(id, id, -1, false), name, name, null)
        }
        return tools
    }

    fun isToolAvailable(context: Context, id: String?): Boolean = when (id) {
        ShortcutAction.ACTION_SCREEN_SHOT -> true
        ShortcutAction.ACTION_READY_FOR -> CommonUtils.isReady4Available(context)
        else -> false
    }

    fun isToolEnabled(context: Context, id: String?): Boolean = isToolAvailable(context, id)

    /**
     * Null when the id has no entry in the icon map.
     */
    fun getIcon(context: Context, key: ToolKey): Drawable? =
        icons[key.id]?.let { context.getDrawable(it) }
}
