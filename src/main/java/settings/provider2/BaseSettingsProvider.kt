/*
 * Listens for shared-preference changes and, when the changed key matches a mapping in
 * ShortcutRegistry, notifies content observers of the matching settings URI. URIs are built from
 * the settings provider authority string resource plus one path segment. Subclasses can override
 * getTag and extend the listener.
 */
package settings.provider2

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.motorola.motoedgeassistant.InitApplication
import com.motorola.motofpstouch.R
import app.util.AppConfig
import app.util.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class BaseSettingsProvider : SharedPreferences.OnSharedPreferenceChangeListener {

    private val tag = AppConfig.tag

    open fun getTag(): String = tag

    companion object: KoinComponent {

        /**
         * The provider is resolved through Koin on first access and reused afterwards.
         */
        private val appSettingsProviderController: SettingsContentProvider by inject()

    }

    protected fun buildUri(context: Context, key: String): Uri {
        return Uri.parse(
            "content://" + context.getString(
                R.string.shortcuts_provider_authority_settings
            )
        ).buildUpon().appendPath(key).build()
    }

    fun toInt(value: Boolean) = if (value) {
        1
    } else {
        0
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {

        val context = InitApplication.getInstance()
        // A null key is ignored, and a key with no mapping sends no notification.
        s?.let {
            val mapping = ShortcutRegistry.findByPreference(s)
            if (mapping != null) {
                val uri = buildUri(context, mapping.getUriPrefix())
                Logger.log(getTag(), "Notifying content observers for $uri")
                context.contentResolver.notifyChange(uri, null)
            }
        }
    }
}
