package qualifier

/**
 * Creates a [Qualifier] for the given name.
 *
 */
fun of(name : String) : Qualifier{
    // No caching here, so each call builds a new Qualifier, even for the same name.
    return Qualifier(name)
}
