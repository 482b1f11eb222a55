/*
 * Forwards send-progress updates from the native library to a Kotlin SendProgressDelegate.
 * register passes a vtable of two entries: progressChanged and uniffiFree. progressChanged looks
 * up the delegate by handle, converts the RustBuffer into a SendProgressState and calls it.
 * uniffiFree deletes the handle from the shared map. Errors thrown during the call are turned into
 * an unexpected-error code and a message in the call status.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceSendProgressDelegate {
    internal var vtable: UniffiVTableCallbackInterfaceSendProgressDelegate =
        UniffiVTableCallbackInterfaceSendProgressDelegate(
            progressChanged,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_sendprogressdelegate(vtable)
    }

    internal object `progressChanged` : UniffiCallbackInterfaceSendProgressDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `progress`: RustBuffer.ByValue,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle must come from the SendProgressDelegate map.
            val uniffiObj = FfiConverterTypeSendProgressDelegate.handleMap.get(uniffiHandle)
            // The buffer is converted inside the lambda, so an exception while decoding it is
            // caught below like one from the delegate.
            val makeCall = { ->
                uniffiObj.progressChanged(
                    FfiConverterTypeSendProgressState.lift(progress)
                )
            }
            // No value is returned to the native side, because progressChanged yields Unit.
            fun writeReturn(value: kotlin.Unit) {
            }

            try {
                writeReturn(makeCall())
            } catch (e: kotlin.Exception) {
                // Only kotlin.Exception is caught. An Error escapes without any status being set.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeSendProgressDelegate.handleMap.remove(handle)
        }
    }
}
