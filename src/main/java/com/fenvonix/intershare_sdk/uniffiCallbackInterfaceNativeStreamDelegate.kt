/*
 * Lets native code drive a Kotlin NativeStreamDelegate through write, read, flush and disconnect
 * callbacks plus a free callback, all gathered into one vtable that register passes to the native
 * library. Each callback finds the delegate stored under its handle in
 * FfiConverterTypeNativeStreamDelegate.handleMap and lifts the native arguments to Kotlin types.
 * It then hands the call and a result writer to uniffiTraitInterfaceCall together with the status
 * record. Results go back through the out parameter: a byte count for write, a byte buffer for
 * read, and nothing for flush and disconnect.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference

internal object uniffiCallbackInterfaceNativeStreamDelegate {
    internal object write: UniffiCallbackInterfaceNativeStreamDelegateMethod0 {
        override fun callback(
            uniffiHandle: Long,
            data: RustBuffer.ByValue,
            uniffiOutReturn: LongByReference,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeNativeStreamDelegate.handleMap.get(uniffiHandle)
            val makeCall = { -> uniffiObj.write(
                    FfiConverterByteArray.lift(data),
                )
            }
            // The ULong count of written bytes is lowered to a Long so it fits the LongByReference
            // slot; for example, 5uL is stored as 5L.
            val writeReturn = { value: ULong -> uniffiOutReturn.setValue(FfiConverterULong.lower(value)) }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object read: UniffiCallbackInterfaceNativeStreamDelegateMethod1 {
        override fun callback(
            uniffiHandle: Long,
            bufferLength: Long,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeNativeStreamDelegate.handleMap.get(uniffiHandle)
            val makeCall = { -> uniffiObj.read(
                    FfiConverterULong.lift(bufferLength),
                )
            }
            // The returned bytes are lowered into a RustBuffer and stored into the caller's out
            // buffer with setValue.
            val writeReturn = { value: ByteArray -> uniffiOutReturn.setValue(FfiConverterByteArray.lower(value)) }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object flush: UniffiCallbackInterfaceNativeStreamDelegateMethod2 {
        override fun callback(
            uniffiHandle: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeNativeStreamDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.flush()
            }
            val writeReturn = { _: Unit -> Unit }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object disconnect: UniffiCallbackInterfaceNativeStreamDelegateMethod3 {
        override fun callback(
            uniffiHandle: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeNativeStreamDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.disconnect()
            }
            val writeReturn = { _: Unit -> Unit }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Once the entry is removed, the handle no longer reaches this delegate.
            FfiConverterTypeNativeStreamDelegate.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceNativeStreamDelegate(
        write,
        read,
        flush,
        disconnect,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_nativestreamdelegate(vtable)
    }
}
