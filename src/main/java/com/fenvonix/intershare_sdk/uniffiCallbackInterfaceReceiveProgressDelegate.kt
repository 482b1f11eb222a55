/*
 * Forwards receive-progress updates from the native library to a Kotlin delegate. register passes
 * the vtable of two callbacks. progressChanged finds the delegate in the shared handle map,
 * converts the RustBuffer into a ReceiveProgressState and calls it. uniffiFree removes the handle
 * from that same map. Exceptions from the call are reported through the call status.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceReceiveProgressDelegate {
    internal var vtable: UniffiVTableCallbackInterfaceReceiveProgressDelegate =
        UniffiVTableCallbackInterfaceReceiveProgressDelegate(
            progressChanged,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_receiveprogressdelegate(vtable)
    }

    internal object `progressChanged` : UniffiCallbackInterfaceReceiveProgressDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `progress`: RustBuffer.ByValue,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeReceiveProgressDelegate.handleMap.get(uniffiHandle)
            // Conversion runs inside the lambda, so a failure while decoding the buffer is caught
            // by the same try as a failure in the delegate.
            val makeCall = { ->
                uniffiObj.progressChanged(
                    FfiConverterTypeReceiveProgressState.lift(progress)
                )
            }
            fun writeReturn(value: kotlin.Unit) {
            }

            try {
                writeReturn(makeCall())
            } catch (e: kotlin.Exception) {
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                // error_buf holds e.toString(), which carries the exception class name and its
                // message.
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeReceiveProgressDelegate.handleMap.remove(handle)
        }
    }
}
