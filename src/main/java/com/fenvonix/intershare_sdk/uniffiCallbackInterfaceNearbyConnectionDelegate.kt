/*
 * Connects a Kotlin NearbyConnectionDelegate to the native library through a table of two
 * callbacks. register passes that table to the library. The request callback finds the delegate in
 * the shared handle map, turns the pointer into a ConnectionRequest and calls the delegate.
 * uniffiFree removes the handle from the same map. Exceptions from the call are reported through
 * the call status and do not propagate.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceNearbyConnectionDelegate {
    internal var vtable: UniffiVTableCallbackInterfaceNearbyConnectionDelegate =
        UniffiVTableCallbackInterfaceNearbyConnectionDelegate(
            receivedConnectionRequest,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_nearbyconnectiondelegate(vtable)
    }

    internal object `receivedConnectionRequest` : UniffiCallbackInterfaceNearbyConnectionDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `request`: Pointer,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle keys the map of registered delegates.
            val uniffiObj = FfiConverterTypeNearbyConnectionDelegate.handleMap.get(uniffiHandle)
            // The pointer is converted inside the lambda, so an exception while reading the
            // request is caught below along with one thrown by the delegate.
            val makeCall = { ->
                uniffiObj.receivedConnectionRequest(
                    FfiConverterTypeConnectionRequest.lift(request)
                )
            }
            // The delegate returns Unit, so nothing is written to uniffiOutReturn.
            fun writeReturn(value: kotlin.Unit) {
            }

            try {
                writeReturn(makeCall())
            } catch (e: kotlin.Exception) {
                // Only kotlin.Exception subclasses are caught. An Error thrown by the delegate
                // leaves without setting the status.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeNearbyConnectionDelegate.handleMap.remove(handle)
        }
    }
}
