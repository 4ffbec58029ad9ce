package app.modules

import app.contacts.ContactsRepository
import app.contacts.EdgeShortcutStore
import app.contacts.ShortcutCache
import app.contacts.ToolsRegistry
import com.motorola.motoedgeassistant.executor.TutorialManager
import org.koin.core.module.Module
import org.koin.dsl.module
import settings.provider2.SettingsContentProvider

/**
 * The classes the app injects, one definition each. Each user of ShortcutCache gets its own, so
 * that each picker lists the apps installed when it opens.
 */
object AppModules {
    fun getModules(): List<Module> = listOf(module {
        factory { ShortcutCache() }
        single { ContactsRepository() }
        single { ToolsRegistry() }
        single { EdgeShortcutStore() }
        single { SettingsContentProvider() }
        single { TutorialManager() }
    })
}
