package app.modules

import app.contacts.ContactsRepository
import app.contacts.EdgeShortcutStore
import app.contacts.ShortcutCache
import app.contacts.ToolsRegistry
import definitions.DefinitionModule
import org.koin.dsl.module

/**
 * The classes the app injects, one definition each.
 */
object AppModules {
    fun getModules(): List<DefinitionModule> = listOf(module {
        single { ShortcutCache() }
        single { ContactsRepository() }
        single { ToolsRegistry() }
        single { EdgeShortcutStore() }
    })
}
