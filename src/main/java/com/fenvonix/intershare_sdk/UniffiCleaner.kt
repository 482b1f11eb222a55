/*
 * Abstracts clean-up registration so that the objects depend only on register and Cleanable.
 * create returns an implementation that registers with JNA's Cleaner and wraps the handle it
 * returns.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.internal.Cleaner

/**
 * Runs a clean-up task once its object is unreachable, or earlier through Cleanable.clean().
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable

    companion object {
        internal fun create(): UniffiCleaner = object : UniffiCleaner {
            private val cleaner = Cleaner.getCleaner()

            override fun register(value: Any, cleanUpTask: Runnable): Cleanable {
                val cleanable = cleaner.register(value, cleanUpTask)
                return object : Cleanable {
                    override fun clean() = cleanable.clean()
                }
            }
        }
    }
}
