package app.di2

import definitions.DefinitionModule
import logging.Logger
import logging.SilentLogger
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.registry.InstanceRegistry

/**
 * Holds the definitions in a Koin application, so that once it is started globally every
 * inject() in the app resolves from it.
 */
class DefinitionContainer {
    val koinApplication: KoinApplication = KoinApplication.init()
    private var logger: Logger = SilentLogger()

    fun getLogger(): Logger = logger

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    @OptIn(KoinInternalApi::class)
    fun getRegistry(): InstanceRegistry = koinApplication.koin.instanceRegistry

    fun loadModules(modules: List<DefinitionModule>, allowOverride: Boolean) {
        koinApplication.koin.loadModules(modules, allowOverride)
    }
}
