/*
 * Lets native code call a Kotlin L2CapDelegate. The callback looks up the object stored under a
 * handle in FfiConverterTypeL2CapDelegate.handleMap, lifts the Rust string buffers and the Int PSM
 * to Kotlin types, and runs the call through uniffiTraitInterfaceCall with the status record. The
 * vtable bundles this callback with the free callback, and register passes it to the native
 * library.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceL2CapDelegate {
    internal object openL2capConnection: UniffiCallbackInterfaceL2CapDelegateMethod0 {
        override fun callback(
            uniffiHandle: Long,
            connectionId: RustBuffer.ByValue,
            peripheralUuid: RustBuffer.ByValue,
            psm: Int,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeL2CapDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.openL2capConnection(
                    FfiConverterString.lift(connectionId),
                    FfiConverterString.lift(peripheralUuid),
                    FfiConverterUInt.lift(psm),
                )
            }
            // openL2capConnection returns Unit, so nothing is written to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeL2CapDelegate.handleMap.remove(handle)
        }
    }

    /**
     * The arguments are positional, so their order decides which vtable slot each callback fills.
     */
    internal var vtable = UniffiVTableCallbackInterfaceL2CapDelegate(
        openL2capConnection,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_l2capdelegate(vtable)
    }
}
