/*
 * Wraps a native connection request held by pointer; the native clone and free functions are
 * passed to the UniffiObject base. Every property and method runs the matching native function on
 * that pointer and lifts the result into Kotlin. MainActivity uses them in this order: the dialog
 * reads sender and fileTransferIntent, then setProgressDelegate is called before a blocking accept
 * on an IO thread, or decline is called instead.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

/**
 * An incoming transfer waiting for the user's answer.
 */
open class ConnectionRequest(pointer: Pointer) : UniffiObject(
    pointer,
    { ptr, status -> UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_clone_connectionrequest(ptr, status) },
    { ptr, status -> UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_free_connectionrequest(ptr, status) },
) {
    // Each read calls into native code and lifts a new Device, which is why
    // ConnectionRequestDialog remembers the value.
    val sender: Device
        get() = callWithPointer {
            uniffiRustCall { status ->
                UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_connectionrequest_get_sender(it, status)
            }
        }.let { FfiConverterTypeDevice.lift(it) }

    // Null when the request carries no file transfer intent.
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

    // The delegate is lowered into a native handle so the native side can call progressChanged on
    // it from its own threads.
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
