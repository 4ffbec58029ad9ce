package app.android

import android.content.Context
import android.util.Log
import app.di2.ModuleLoader
import logging.LogLevel
import logging.Logger
import org.koin.android.ext.koin.androidContext

/**
 * The Android parts of the loader: its logger writes to Logcat, and its container knows the app's
 * Context.
 */
object AndroidBootstrap {
    private const val TAG = "[Koin]"

    private class AndroidLogger(level: LogLevel) : Logger(level) {
        override fun print(lvl: LogLevel, msg: String) {
            when (lvl) {
                LogLevel.DEBUG -> Log.d(TAG, msg)
                LogLevel.INFO -> Log.i(TAG, msg)
                LogLevel.WARNING -> Log.w(TAG, msg)
                LogLevel.ERROR -> Log.e(TAG, msg)
                LogLevel.NONE -> {}
            }
        }
    }

    fun androidLogger(loader: ModuleLoader, level: LogLevel = LogLevel.INFO) {
        loader.getContainer().setLogger(AndroidLogger(level))
    }

    fun androidContext(loader: ModuleLoader, context: Context) {
        loader.getContainer().koinApplication.androidContext(context)
    }
}
