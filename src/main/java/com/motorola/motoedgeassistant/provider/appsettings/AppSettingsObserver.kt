package com.motorola.motoedgeassistant.provider.appsettings

import android.content.Context
import androidx.preference.PreferenceManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.provider2.SettingsContentProvider

/**
 * Registers the settings provider's preference listener, which notifies the provider URIs of
 * each changed setting.
 */
object AppSettingsObserver : KoinComponent {
    private val settings: SettingsContentProvider by inject()

    fun register(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(settings)
    }

    fun unregister(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(settings)
    }
}
