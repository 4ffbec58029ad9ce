package definitions

/**
 * A module of definitions is a Koin module, so what ModuleLoader loads is what inject() resolves.
 */
typealias DefinitionModule = org.koin.core.module.Module
