package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

// The callback handlers for an instance of BleDiscoveryImplementationDelegate.
public object uniffiCallbackInterfaceBleDiscoveryImplementationDelegate {

    internal object `startScanning`: UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup sits outside the try, so only failures of the delegate method are
            // reported through the call status.
            val uniffiObj = FfiConverterTypeBleDiscoveryImplementationDelegate.handleMap.get(uniffiHandle)
            try {
                // On success nothing is written to uniffiOutReturn or the call status.
                uniffiObj.`startScanning`()
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object `stopScanning`: UniffiCallbackInterfaceBleDiscoveryImplementationDelegateMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeBleDiscoveryImplementationDelegate.handleMap.get(uniffiHandle)
            try {
                uniffiObj.`stopScanning`()
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        // Releases the handle once the Rust side no longer needs it.
        override fun callback(handle: Long) {
            FfiConverterTypeBleDiscoveryImplementationDelegate.handleMap.remove(handle)
        }
    }

    /**
     * The entries follow the vtable field order, and keeping the structure in this object leaves
     * it referenced while native code may call it.
     */
    internal var vtable: UniffiVTableCallbackInterfaceBleDiscoveryImplementationDelegate = UniffiVTableCallbackInterfaceBleDiscoveryImplementationDelegate(
        `startScanning`,
        `stopScanning`,
        uniffiFree,
    )

    // Registers the foreign callbacks with the Rust side.
    internal fun register(lib: UniffiLib) {
        // Registration hands over the vtable above, so its entries must already be set.
        lib.`uniffi_intershare_sdk_ffi_fn_init_callback_vtable_blediscoveryimplementationdelegate`(vtable)
    }
}
