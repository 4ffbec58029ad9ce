package app.modules

import definitions.DefinitionModule
import org.koin.dsl.module

/**
 * The classes the app injects, one definition each.
 */
object AppModules {
    fun getModules(): List<DefinitionModule> = listOf(module {
    })
}
