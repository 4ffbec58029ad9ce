package app.modules

import app.contacts.ContactsRepository
import app.contacts.EdgeShortcutStore
import app.contacts.ShortcutCache
import app.contacts.ToolsRegistry
import com.motorola.motoedgeassistant.executor.TutorialManager
import definitions.DefinitionModule
import org.koin.dsl.module
import settings.provider2.SettingsContentProvider

/**
 * The classes the app injects, one definition each.
 */
object AppModules {
    fun getModules(): List<DefinitionModule> = listOf(module {
        single { ShortcutCache() }
        single { ContactsRepository() }
        single { ToolsRegistry() }
        single { EdgeShortcutStore() }
        single { SettingsContentProvider() }
        single { TutorialManager() }
    })
}
