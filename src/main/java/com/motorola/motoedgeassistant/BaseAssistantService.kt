package com.motorola.motoedgeassistant

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.torvalix.ServiceBase

/**
 * Base of the bound assistant service: hands back a binder, so that the subclass runs its setup
 * on bind.
 */
abstract class BaseAssistantService : ServiceBase() {
    private val binder = Binder()

    override fun onBind(intent: Intent): IBinder? = binder
}
