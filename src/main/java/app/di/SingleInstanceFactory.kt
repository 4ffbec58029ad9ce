/*
 * Keeps one instance per definition: resolve builds it through get the first time, under a lock on
 * this factory, stores it, and returns the stored value from then on. get only builds through the
 * base factory while nothing is stored and never stores, so a lasting singleton comes only from
 * calling resolve.
 */
package app.di

import app.core.BeanDefinition
import app.platform.LockHelper

/**
 * Instance Factory - Singleton
 */
class SingleInstanceFactory<T>(beanDefinition: BeanDefinition<T>) :
    BaseInstanceFactory<T>(beanDefinition) {
    private var instance: T? = null

    private fun requireInstance(): T =
        instance
            ?: throw java.lang.IllegalStateException("Single instance created couldn't return value")

    /**
     * Get instance value
     */
    override fun get(context: InstanceContext): T {
        return if (this.instance == null) {
            super.get(context)
        } else {
            requireInstance()
        }
    }

    /**
     * Check if instance is created
     */
    override fun isCreated(context: InstanceContext?): Boolean {
        return this.instance != null
    }

    /**
     * Create an instance of definition
     */
    override fun resolve(context: InstanceContext): T {
        // Checking and storing inside one lock stops two threads from each storing a fresh
        // instance; if the built value is null, requireInstance throws after the lock.
        LockHelper.synchronizedWith(this) {
            if (!isCreated(context)) {
                storeInstance(get(context))
            }
        }
        return requireInstance()
    }

    private fun storeInstance(t: T?) {
        this.instance = t
    }
}
