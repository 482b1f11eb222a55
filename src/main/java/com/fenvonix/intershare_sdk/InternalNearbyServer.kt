/*
 * Wraps a native server object that sits behind a JNA pointer and forwards each Kotlin call across
 * the foreign-function boundary. Its lifetime is managed by a reference count. callCounter starts
 * at 1 for the object's own reference, and each call through callWithPointer raises it for the
 * duration of that call. destroy or close drops the initial reference, and the native free runs
 * through cleanable once the count reaches zero. Synchronous methods lower their arguments with
 * FfiConverter objects, call through uniffiRustCall with a status, and lift the result. Suspend
 * methods get a native future handle and hand the matching poll, complete and free functions to
 * uniffiRustCallAsync.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class InternalNearbyServer : Disposable, AutoCloseable, InternalNearbyServerInterface {

    constructor(pointer: Pointer) {
        this.pointer = pointer
        // The cleanup action captures only the pointer, not this object, and frees the native side
        // when cleanable.clean() is called from destroy or callWithPointer.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object.
     * Any attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        // With a null pointer the cleanup action does nothing, and any method call fails at the
        // pointer!! in uniffiClonePointer.
        this.pointer = null
        // Here pointer is the property just set to null, so the registered action holds null.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * Lowers each argument into its native form, with the nullable delegate and tmpDir passed as
     * optional values, then hands the pointer returned by the native constructor to the pointer
     * constructor.
     */
    constructor(`myDevice`: Device, `fileStorage`: String, `delegate`: NearbyConnectionDelegate?, `tmpDir`: String?) :
        this(
            uniffiRustCall { status ->
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_constructor_internalnearbyserver_new(
                    FfiConverterTypeDevice.lower(`myDevice`),
                    FfiConverterString.lower(`fileStorage`),
                    FfiConverterOptionalTypeNearbyConnectionDelegate.lower(`delegate`),
                    FfiConverterOptionalString.lower(`tmpDir`),
                    status,
                )
            },
        )

    /**
     * Null only for objects built with NoPointer.
     */
    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    /**
     * Ensures the initial reference is given up at most once, however many times destroy or close
     * is called.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference; zero means the native object has been freed and
     * no further calls are allowed.
     */
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If a call is in flight, the counter is 2 before destroy, so destroy leaves 1 and
                // the call's finally block does the free instead.
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Same effect as destroy, which lets the object be used with Kotlin's use blocks.
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero is reached only after clean() has run, so the pointer must not be used.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses the increment rather than letting the counter wrap to a negative value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives a fresh clone from the native side, not the stored pointer
            // itself.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Frees here only when destroy has already dropped the initial reference while
                // this call was running.
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Skips the native free when the pointer is null, which is the NoPointer case.
         */
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_free_internalnearbyserver(ptr, status)
                }
            }
        }
    }

    /**
     * Throws NullPointerException on an object built with NoPointer.
     */
    fun uniffiClonePointer(): Pointer = uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_clone_internalnearbyserver(pointer!!, status)
    }

    /**
     * Each synchronous method follows the same pattern: pin the object with callWithPointer, lower
     * the arguments, and let uniffiRustCall check the returned status.
     */
    override fun `addBleImplementation`(`bleImplementation`: BleServerImplementationDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_add_ble_implementation(
                it,
                FfiConverterTypeBleServerImplementationDelegate.lower(`bleImplementation`),
                status,
            )
        }
    }

    override fun `addL2CapClient`(`delegate`: L2CapDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_add_l2_cap_client(
                it,
                FfiConverterTypeL2CapDelegate.lower(`delegate`),
                status,
            )
        }
    }

    override fun `changeDevice`(`newDevice`: Device) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_change_device(
                it,
                FfiConverterTypeDevice.lower(`newDevice`),
                status,
            )
        }
    }

    /**
     * callWithPointer covers only the creation of the future, so the counter drops back before the
     * result is awaited. The rust_buffer variants of poll, complete and free match a buffer
     * result, which is lifted into a ByteArray.
     */
    override suspend fun `getAdvertisementData`(): ByteArray {
        return uniffiRustCallAsync(
            callWithPointer {
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_advertisement_data(
                    it,
                )
            },
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_poll_rust_buffer(future, callback, continuation)
            },
            { future, continuation -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterByteArray.lift(it) },
            // Error FFi converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * The returned buffer is lifted after callWithPointer returns, so the conversion runs outside
     * the pinned section.
     */
    override fun `getCurrentIp`(): String? = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_current_ip(
                it,
                status,
            )
        }
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * Same as getCurrentIp; a missing name comes back as null.
     */
    override fun `getDeviceName`(): String? = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_get_device_name(
                it,
                status,
            )
        }
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * The connection id string is lowered together with the native stream delegate for this BLE
     * link.
     */
    override fun `handleIncomingBleConnection`(`connectionId`: String, `nativeStream`: NativeStreamDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_handle_incoming_ble_connection(
                it,
                FfiConverterString.lower(`connectionId`),
                FfiConverterTypeNativeStreamDelegate.lower(`nativeStream`),
                status,
            )
        }
    }

    /**
     * Unlike the BLE variant, no connection id is passed.
     */
    override fun `handleIncomingConnection`(`nativeStreamHandle`: NativeStreamDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_handle_incoming_connection(
                it,
                FfiConverterTypeNativeStreamDelegate.lower(`nativeStreamHandle`),
                status,
            )
        }
    }

    /**
     * Uses the void variants of the future functions, and the lift ignores the result and returns
     * Unit.
     */
    override suspend fun `restartServer`() {
        return uniffiRustCallAsync(
            callWithPointer {
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_restart_server(
                    it,
                )
            },
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_poll_void(future, callback, continuation)
            },
            { future, continuation -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFi converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    @Throws(ConnectErrors::class)
    override suspend fun `sendFiles`(`receiver`: Device, `filePaths`: List<String>, `progressDelegate`: SendProgressDelegate?) {
        return uniffiRustCallAsync(
            callWithPointer {
                // Unlike the synchronous calls, no status is passed here; errors are reported when
                // the future completes.
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_send_files(
                    it,
                    FfiConverterTypeDevice.lower(`receiver`),
                    FfiConverterSequenceString.lower(`filePaths`),
                    FfiConverterOptionalTypeSendProgressDelegate.lower(`progressDelegate`),
                )
            },
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_poll_void(future, callback, continuation)
            },
            { future, continuation -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFi converter
            ConnectErrors.ErrorHandler,
        )
    }

    /**
     * Passes the BLE connection details to the native server in a single synchronous call.
     */
    override fun `setBleConnectionDetails`(`bleDetails`: BluetoothLeConnectionInfo) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_set_ble_connection_details(
                it,
                FfiConverterTypeBluetoothLeConnectionInfo.lower(`bleDetails`),
                status,
            )
        }
    }

    /**
     * Same pattern as setBleConnectionDetails, but for TCP details.
     */
    override fun `setTcpDetails`(`tcpDetails`: TcpConnectionInfo) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_set_tcp_details(
                it,
                FfiConverterTypeTcpConnectionInfo.lower(`tcpDetails`),
                status,
            )
        }
    }

    /**
     * Suspends until the native start future completes, with no typed error mapping.
     */
    override suspend fun `start`() {
        return uniffiRustCallAsync(
            callWithPointer {
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_start(
                    it,
                )
            },
            { future, callback, continuation ->
                UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_poll_void(future, callback, continuation)
            },
            { future, continuation -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFi converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * Unlike start and restartServer, this call is synchronous and returns once the native call
     * does.
     */
    override fun `stop`() = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internalnearbyserver_stop(
                it,
                status,
            )
        }
    }

    /**
     * Empty; it declares no members.
     */
    public companion object {

    }
}
