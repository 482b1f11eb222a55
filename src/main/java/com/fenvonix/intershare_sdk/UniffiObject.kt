/*
 * Holds a native object pointer together with a call counter that starts at 1 for the owner. Each
 * callWithPointer raises the counter for the length of the call, and destroy drops the owner's
 * count once. Whichever step brings the counter to 0 runs the cleanable, which frees the native
 * object. The cleaner also runs it if the Kotlin object becomes unreachable first.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The counted native pointer behind ConnectionRequest and InternalDiscovery, kept as
 * InternalNearbyServer keeps its own: the native object is freed once destroy() has run and no
 * call is still using the pointer.
 */
abstract class UniffiObject internal constructor(
    pointer: Pointer,
    private val clone: (Pointer, UniffiRustCallStatus) -> Pointer,
    free: (Pointer, UniffiRustCallStatus) -> Unit,
) : Disposable, AutoCloseable {
    protected val pointer: Pointer = pointer

    // The action holds only the pointer and the free function, so it does not keep this alive.
    protected val cleanable: UniffiCleaner.Cleanable =
        UniffiLib.CLEANER.register(this, Runnable { uniffiRustCall { status -> free(pointer, status) } })

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Example: if destroy runs during a call, the counter goes from 2 to 1, and the call's finally
     * block then takes it to 0 and frees the object.
     */
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // compareAndSet makes any later destroy or close a no-op, so the owner's count is dropped
        // only once.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // The loop retries when another thread changed the counter between get and compareAndSet.
        // At 0 the object is gone, and adding to Long.MAX_VALUE would wrap to a negative value.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        try {
            // The block receives a fresh native clone of the pointer, not the stored one.
            return block(this.uniffiClonePointer())
        } finally {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    fun uniffiClonePointer(): Pointer = uniffiRustCall { status -> clone(pointer, status) }
}
