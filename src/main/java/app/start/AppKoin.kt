package app.start

import app.di2.ModuleLoader
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Builds the loader, lets the block configure it, then starts its container as the app's global
 * Koin (replacing one left from an earlier start in the same process).
 */
object AppKoin {
    fun start(block: ModuleLoader.() -> Unit): ModuleLoader {
        val loader = ModuleLoader.create()
        loader.block()
        stopKoin()
        startKoin(loader.getContainer().koinApplication)
        return loader
    }
}
