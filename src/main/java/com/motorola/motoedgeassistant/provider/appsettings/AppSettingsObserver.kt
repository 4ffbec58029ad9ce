package com.motorola.motoedgeassistant.provider.appsettings

import android.content.Context
import androidx.preference.PreferenceManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.provider2.SettingsContentProvider

/**
 * Listens to the app's preferences while the service runs, so that a changed setting notifies the
 * observers of its shortcut settings URI.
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
