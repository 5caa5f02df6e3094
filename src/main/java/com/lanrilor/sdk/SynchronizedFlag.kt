package com.lanrilor.sdk

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * This class contains a flag guarded by a read/write lock shared by all instances.
 */
class SynchronizedFlag {

    /**
     * Any value other than 1 reads as inactive.
     */
    private var value: Int = 0

    fun setValue(value: Int) {
        lock.write {
            this.value = value
        }
    }

    // a value of 1 marks the flag as active
    fun isActive() : Boolean = lock.read { value == 1 }

    companion object {
        /**
         * One lock shared by every instance, so writes on any flag block reads on all flags.
         */
        private val lock = ReentrantReadWriteLock()
    }
}
