/*
 * Tracks the scope qualifiers known to the container and maps scope ids to Scope objects, seeding
 * both with a root scope during construction. loadModules adds every module's scope qualifiers to
 * the set, and repeats collapse because the set is a HashSet. Only init writes to scopeMap.
 */
package koin.registry

import app.di2.DefinitionContainer
import module.Module
import qualifier.Qualifier
import qualifier.TypeQualifier
import qualifier.of
import scope.Scope
import util.MapFactory

/**
 * Scope Registry
 *
 */

class ScopeRegistry(_koin: DefinitionContainer) {

    companion object {
        val rootQualifier : Qualifier = of("_")
    }

    /**
     * Root Scope
     */
    val rootScope : Scope

    private val koin : DefinitionContainer = _koin
    private val scopes : HashSet<TypeQualifier> = hashSetOf()
    private val scopeMap : MutableMap<String, Scope> = MapFactory.newMap()

    init {
        // The root scope uses the shared "_" qualifier and "_" as its id, and scopeMap is keyed by
        // that id.
        rootScope = Scope(rootQualifier, "_",true, _koin)
        scopes.add(rootScope.qualifier)
        scopeMap[rootScope.scopeId] = rootScope
    }

    private fun loadModule(module: Module) {
        this.scopes += module.scopeQualifiers
    }

    fun loadModules(modules: List<Module>) {
        modules.forEach {
            loadModule(it)
        }
    }
}
