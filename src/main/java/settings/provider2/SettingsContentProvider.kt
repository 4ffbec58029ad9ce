/*
 * Answers settings queries for a numeric key with a one-row, one-column cursor whose column is
 * named after the URI's first path segment, and reacts to preference changes. Keys 0–3, 5 and 7
 * turn DoubleTapSettings flags into 1 or 0, key 4 returns the app version, key 6 returns the text
 * form of all stored shortcuts, and any other key yields -1. Writes through modify are refused.
 */
package settings.provider2

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.feature.DoubleTapSettings
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import com.motorola.motoedgeassistant.InitApplication
import com.motorola.motoedgeassistant.provider.appsettings.ShortcutsSettingsProvider
import app.util.AppConfig
import app.util.Logger
import shortcut.AppUtils

class SettingsContentProvider: BaseSettingsProvider() {

    /**
     * Ignores key and value and returns 0, so callers see no rows changed.
     */
    fun modify(context: Context, key: Int, value: Int): Int {
        Logger.log(getTag(), "Modifying settings through provider not supported for FPSTouch app")
        return 0
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {
        super.onSharedPreferenceChanged(preferences, s)
        val context = InitApplication.getInstance()
        // After the base notification, this key also pushes the panel state to
        // ShortcutsSettingsProvider as 1 or 0, read fresh from AppUtils rather than from the
        // preferences passed in.
        if (s == "is_panel_showing") {
            ShortcutsSettingsProvider.setShortcutPanelExpanded(context, toInt(AppUtils.isPanelShowing(context)))
        }
    }

    companion object {
        fun query(
            context: Context,
            key: Int,
            uri: Uri,
        ): Cursor {
            val tag = AppConfig.tag
            // The URI must have at least one path segment; with none, indexing the empty segment
            // list throws.
            val cursor = MatrixCursor(arrayOf(uri.pathSegments[0]))
            val row = cursor.newRow()
            val logger = Logger
            logger.log(tag, "Querying for key $key")
            var result = ""
            val status = when (key) {
                0 -> {
                    val isUp = DoubleTapSettings.isUp(context)
                    if(isUp) {
                        1
                    } else {
                        0
                    }
                }

                1 -> {
                    val backup = DoubleTapSettings.isBackupEnabled(context)
                    if(backup) {
                        1
                    } else {
                        0
                    }
                }

                2 -> {
                    val restore = DoubleTapSettings.isRestoreEnabled(context)
                    if(restore) {
                        1
                    } else {
                        0
                    }
                }

                3 -> {
                    val displayRecommendations = DoubleTapSettings.isDisplayRecommendations(context)
                    if(displayRecommendations) {
                        1
                    } else {
                        0
                    }
                }

                4 -> {
                    DoubleTapSettings.getAppVersion(context)
                }

                5 -> {
                    val doubleTapStatus = DoubleTapSettings.getDoubleTapStatus(context, false)
                    // Inverted: the value is 1 when getDoubleTapStatus returns false and 0 when it
                    // returns true.
                    if(!doubleTapStatus) {
                        1
                    } else {
                        0
                    }
                }

                6 -> {
                    // The repository is opened before getAllShortcuts and closed once the list has
                    // been turned into text; this branch's status of 0 is not what the row
                    // carries.
                    ShortcutRepository.open(context)
                    val shortcuts = ShortcutRepository.getAllShortcuts() as ArrayList<EdgeShortcutInfo>
                    result = shortcuts.toString()
                    ShortcutRepository.close()
                    0
                }

                7 -> {
                    val gesture = DoubleTapSettings.isGestureEnabled(context)
                    if(gesture) {
                        1
                    } else {
                        0
                    }
                }
                else -> {
                    logger.log(tag,"Querying provider with invalid key ")
                    -1
                }
            }
            // Key 6 puts the shortcut text in the row, and every other key, unknown ones included,
            // puts the status, so the cursor always holds exactly one value.
            if(key==6) {
                row.add(result)
            } else {
                row.add(status)
            }
            // For key 6 this logs the status of 0, not the text returned in the row.
            logger.log(tag,"Query result $status" + " for " + key + " ")
            return cursor
        }
    }
}
