/*
 * Wraps a DefinitionContainer behind a factory and loads module lists into it, timing and logging
 * the load only when the container's logger accepts INFO. Each load passes replaceExisting, which
 * stays true, and returns the same loader so calls can be chained.
 */
package app.di2

import definitions.DefinitionModule
import logging.LogLevel
import timing.measureDuration

class ModuleLoader private constructor() {

    private val container = DefinitionContainer()
    private var replaceExisting = true

    companion object {
        fun create() = ModuleLoader()
    }

    fun getContainer(): DefinitionContainer {
        return container
    }

    private fun register(modules: List<DefinitionModule>) {
        this.container.loadModules(modules, this.replaceExisting)
    }

    fun load(modules: List<DefinitionModule>): ModuleLoader {
        if (this.container.getLogger().isEnabled(LogLevel.INFO)) {
            val elapsed = measureDuration {
                this.register(modules)
            }
            // The count is the registry's total size after loading, so it includes definitions
            // from earlier load calls as well as this batch.
            val count = this.container.getRegistry().size()
            this.container.getLogger().info("loaded " + count + " definitions - " + elapsed + " ms")
        } else {
            this.register(modules)
        }
        return this
    }

}
