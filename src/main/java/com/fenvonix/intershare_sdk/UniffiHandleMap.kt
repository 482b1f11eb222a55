/*
 * Stores objects under handles taken from an atomic counter that starts at 1, so 0 is never issued
 * and no handle is reused. The concurrent map and counter let any thread insert or look up.
 */
package com.fenvonix.intershare_sdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Kotlin objects that the native side refers to by a Long handle.
 */
internal class UniffiHandleMap<T : Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(1)

    fun insert(obj: T): Long {
        val handle = counter.getAndAdd(1)
        map[handle] = obj
        return handle
    }

    /**
     * get keeps the entry, and remove deletes it. Both throw InternalException for an unknown or
     * already removed handle.
     */
    fun get(handle: Long): T = map[handle] ?: throw InternalException("UniffiHandleMap.get: Invalid handle")

    fun remove(handle: Long): T = map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
}
