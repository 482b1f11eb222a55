package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * An incoming transfer waiting for the user's answer. Counted like InternalNearbyServer: the
 * native object is freed once destroy() has run and no call is using the pointer.
 */
open class ConnectionRequest : Disposable, AutoCloseable {
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    override fun destroy() {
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
            return block(this.uniffiClonePointer())
        } finally {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_free_connectionrequest(ptr, status)
                }
            }
        }
    }

    fun uniffiClonePointer(): Pointer = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_clone_connectionrequest(pointer!!, status)
    }

    val sender: Device
        get() = callWithPointer {
            uniffiRustCall { status ->
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_sender(it, status)
            }
        }.let { FfiConverterTypeDevice.lift(it) }

    val fileTransferIntent: FileTransferIntent?
        get() = callWithPointer {
            uniffiRustCall { status ->
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_file_transfer_intent(it, status)
            }
        }.let { FfiConverterOptionalTypeFileTransferIntent.lift(it) }

    /**
     * Receives the files into the server's file storage and returns their paths. Blocks until the
     * transfer ends; a cancelled transfer returns no paths.
     */
    fun accept(): List<String> = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_accept(it, status)
        }
    }.let { FfiConverterSequenceString.lift(it) }

    fun cancel() = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_cancel(it, status)
        }
    }

    fun decline() = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_decline(it, status)
        }
    }

    fun setProgressDelegate(`delegate`: ReceiveProgressDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_set_progress_delegate(
                it,
                FfiConverterTypeReceiveProgressDelegate.lower(`delegate`),
                status,
            )
        }
    }
}
