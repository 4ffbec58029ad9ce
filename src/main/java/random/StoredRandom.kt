/*
 * Supplies whichever Random its own ImplStorage instance returns from get().
 */
package random

import java.util.Random

class StoredRandom(): RandomProvider() {
    private val implStorage = ImplStorage()
    override fun getRandom(): Random{
        return implStorage.get()
    }
}
