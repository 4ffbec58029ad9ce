package app.torvalix

import android.app.Service
import app.util.AppConfig

abstract class ServiceBase : Service() {
    companion object {
        /**
         * Runs once, when this class is first initialized and before any subclass instance exists.
         */
        init {
            AppConfig.load()
        }
    }
}
