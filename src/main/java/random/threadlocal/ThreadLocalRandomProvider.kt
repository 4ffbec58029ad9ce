/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread gets its own generator without
 * locking.
 */
package random.threadlocal

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider() : RandomProvider() {
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
