package app.res

import com.motorola.motofpstouch.R

/**
 * Named holders of the app's resource ids, used by the shortcut picker's lists and pages.
 */
object ViewIds {
    val selectedShortcutItem = R.id.selectedShortcutItem
    val selectedIcon = R.id.selectedIcon
    val minusIcon = R.id.minusIcon
    val shortcutView = R.id.shortcutView
    val shortcutItemLayout = R.id.shortcutItemLayout
    val shortcutIcon = R.id.shortcutIcon
    val shortcutLabel = R.id.shortcutLabel
    val shortcutCheck = R.id.shortcutCheck
    val shortcutListHeader = R.id.shortcutListHeader
    val view_pager = R.id.view_pager
    val tabs = R.id.tabs
    val tutorialView = R.id.tutorialView
    val letterTileImage = R.id.letterTileImage
    val letterTileText = R.id.letterTileText
}

object LayoutIds {
    val shortcut_list_item = R.layout.shortcut_list_item
    val shortcut_list_item_header = R.layout.shortcut_list_item_header
    val shortcut_list_item_no_result = R.layout.shortcut_list_item_no_result
    val shortcut_list_item_contact_name = R.layout.shortcut_list_item_contact_name
    val shortcut_list_item_contact_number = R.layout.shortcut_list_item_contact_number
    val contactNameItem = R.layout.shortcut_list_item_contact_name
    val contactNumberItem = R.layout.shortcut_list_item_contact_number
    val fragment_shortcut = R.layout.fragment_shortcut
    val shortcutListFragment = R.layout.shortcut_list_fragment
    val tutorialFragment = R.layout.tutorial_fragment
    val letterTile = R.layout.letter_tile
}

object StringIds {
    val shortcut_limit_reached = R.string.shortcut_limit_reached
    val sp_favorite_search_header = R.string.sp_favorite_search_header
    val sp_no_result_search_header = R.string.sp_no_result_search_header
    val sp_app_search_header = R.string.sp_app_search_header
    val sp_tools_search_header = R.string.sp_tools_search_header
    val sp_contact_search_header = R.string.sp_contact_search_header
}

object DimenIds {
    val shortcut_list_top_margin = R.dimen.shortcut_list_top_margin
    val first_item_top_padding = R.dimen.first_item_top_padding
}

object ArrayIds {
    val letterTileColors = R.array.letter_tile_colors
}

object ColorIds {
    val letterTileDefaultColor = R.color.letter_tile_default_color
}

object DrawableIds {
    val letterTileBackground = R.drawable.letter_tile_background
}
