package app.di

import app.di2.DefinitionContainer
import app.parameter.ParametersHolder
import app.scope.Scope

/**
 * Class to manage context of instance creation
 */
class InstanceContext(
    val koin: DefinitionContainer,
    val scope: Scope,
    val parameters: ParametersHolder? = null,
)
