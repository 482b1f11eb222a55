package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Kotlin handle to a native discovery, which keeps the list of nearby devices. Counted like
 * InternalNearbyServer.
 */
open class InternalDiscovery : Disposable, AutoCloseable {
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    @Throws(DiscoverySetupException::class)
    constructor(`delegate`: DeviceListUpdateDelegate?) :
        this(
            uniffiRustCallWithError(DiscoverySetupException) { status ->
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_constructor_internaldiscovery_new(
                    FfiConverterOptionalTypeDeviceListUpdateDelegate.lower(`delegate`),
                    status,
                )
            },
        )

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
                    UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_free_internaldiscovery(ptr, status)
                }
            }
        }
    }

    fun uniffiClonePointer(): Pointer = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_clone_internaldiscovery(pointer!!, status)
    }

    fun `addBleImplementation`(`implementation`: BleDiscoveryImplementationDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_add_ble_implementation(
                it,
                FfiConverterTypeBleDiscoveryImplementationDelegate.lower(`implementation`),
                status,
            )
        }
    }

    fun `getDevices`(): List<Device> = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_get_devices(it, status)
        }
    }.let { FfiConverterSequenceTypeDevice.lift(it) }

    /**
     * Adds the device that a discovery message read over BLE describes; bleUuid names the
     * peripheral it was read from.
     */
    fun `parseDiscoveryMessage`(`data`: ByteArray, `bleUuid`: String?) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_parse_discovery_message(
                it,
                FfiConverterByteArray.lower(`data`),
                FfiConverterOptionalString.lower(`bleUuid`),
                status,
            )
        }
    }

    fun `start`() = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_start(it, status)
        }
    }

    fun `stop`() = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_stop(it, status)
        }
    }
}
