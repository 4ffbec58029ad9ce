/*
 * Holds a private, string-keyed map of objects created through MapFactory.
 */
package koin.registry

import app.di2.DefinitionContainer
import util.MapFactory

/**
 * Instances holder
 *
 */
class InstanceRegistry(_koin: DefinitionContainer) {
    private val instances: MutableMap<String, Any> = MapFactory.newMap()
}
