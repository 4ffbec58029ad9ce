package settings.provider2

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.motorola.motoedgeassistant.InitApplication
import com.motorola.motofpstouch.R
import common.AppConfig
import common.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.mp.KoinPlatformTools

open class BaseSettingsProvider : SharedPreferences.OnSharedPreferenceChangeListener {

    private val tag = AppConfig.getLogTag()

    open fun getTag(): String = tag

    // Resolves the provider from the component's own scope, or from the root scope otherwise
    class SettingsProviderInitializer(
        private val koin: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
    ): () -> SettingsContentProvider {

        override fun invoke(): SettingsContentProvider {
            val scope = if (koin is KoinScopeComponent) {
                koin.scope
            } else {
                koin.getKoin().scopeRegistry.rootScope
            }
            return scope.get(SettingsContentProvider::class, qualifier, parameters)
        }

    }

    companion object: KoinComponent {

        /**
         * The provider is resolved through Koin on first access, using Koin's default lazy mode,
         * and reused afterwards.
         */
        private val appSettingsProviderController: SettingsContentProvider by lazy(
            KoinPlatformTools.defaultLazyMode()) {
            SettingsProviderInitializer(this, null, null).invoke()
        }

    }

    protected fun buildUri(context: Context, key: String): Uri {
        return Uri.parse(
            "content://" + context.getString(
                R.string.shortcuts_provider_authority_settings
            )
        ).buildUpon().appendPath(key).build()
    }

    /**
     * Maps a Boolean to the 1/0 form the provider rows use, e.g. true becomes 1.
     */
    fun toInt(value: Boolean) = if (value) {
        1
    } else {
        0
    }

    /**
     * Null keys, and keys with no registry mapping, send no notification. The notified URI is
     * built from the mapping's URI prefix, not from the preference name.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {

        // The listener supplies no Context, so the application instance is used.
        val context = InitApplication.getInstance()
        s?.let {
            val mapping = ShortcutRegistry.findByPreference(s)
            if (mapping != null) {
                val uri = buildUri(context, mapping.getUriPrefix())
                Logger.log(getTag(), "Notifying content observers for $uri")
                // A null observer means no registered observer is skipped when the change is
                // delivered.
                context.contentResolver.notifyChange(uri, null)
            }
        }
    }
}
