/*
 * Starts Koin with the app's modules when the process's Application is created, and keeps that
 * Application in a static field so code without a Context can reach it.
 */
package com.motorola.motoedgeassistant

import android.app.Application
import app.modules.AppModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class InitApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Replaces a Koin left from an earlier start in the same process.
        stopKoin()
        startKoin {
            androidLogger()
            androidContext(this@InitApplication)
            modules(AppModules.getModules())
        }
    }

    companion object {
        /**
         * Set in onCreate; calling getInstance before that throws.
         */
        private lateinit var instance: InitApplication

        fun getInstance(): InitApplication = instance
    }
}
