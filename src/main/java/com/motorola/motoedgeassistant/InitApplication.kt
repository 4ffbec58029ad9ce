package com.motorola.motoedgeassistant

import android.app.Application
import app.android.AndroidBootstrap
import app.modules.AppModules
import app.start.AppKoin

class InitApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        AppKoin.start {
            AndroidBootstrap.androidLogger(this)
            AndroidBootstrap.androidContext(this, this@InitApplication)
            val list = AppModules.getModules()
            load(list)
        }
    }

    companion object {
        private lateinit var instance: InitApplication

        fun getInstance(): InitApplication = instance
    }
}
