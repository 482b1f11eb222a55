/*
 * Delivers device list changes from Rust to a Kotlin DeviceListUpdateDelegate. Rust calls an entry
 * of the registered vtable with the delegate's handle and a RustBuffer argument. The entry fetches
 * the delegate from the converter's handle map, lifts the buffer into a Kotlin value and calls the
 * delegate inside uniffiTraitInterfaceCall, so the outcome lands in the call status. register must
 * run before any callback can arrive, and uniffiFree releases the handle at the end.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceDeviceListUpdateDelegate {
    internal object deviceAdded : UniffiCallbackInterfaceDeviceListUpdateDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `value`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeDeviceListUpdateDelegate.handleMap.get(
                    `uniffiHandle`
                )
            // Decoding the buffer into a Device happens inside makeCall, so it runs under
            // uniffiTraitInterfaceCall together with the delegate call.
            fun makeCall() =
                uniffiObj.deviceAdded(
                    FfiConverterTypeDevice.lift(`value`),
                )

            val writeReturn = { _: Unit -> Unit }

            uniffiTraitInterfaceCall(uniffiCallStatus, ::makeCall, writeReturn)
        }
    }
    internal object deviceRemoved : UniffiCallbackInterfaceDeviceListUpdateDelegateMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `deviceId`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeDeviceListUpdateDelegate.handleMap.get(
                    `uniffiHandle`
                )
            // The removed device is identified only by its id, lifted from the buffer as a String.
            fun makeCall() =
                uniffiObj.deviceRemoved(
                    FfiConverterString.lift(`deviceId`),
                )

            // deviceRemoved returns Unit, so nothing goes to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }

            uniffiTraitInterfaceCall(uniffiCallStatus, ::makeCall, writeReturn)
        }
    }
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // After removal the map no longer holds this delegate under the handle.
            FfiConverterTypeDeviceListUpdateDelegate.handleMap.remove(handle)
        }
    }

    /**
     * Entries are passed by position, so deviceAdded, deviceRemoved, uniffiFree must stay in the
     * vtable constructor's order.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceDeviceListUpdateDelegate(
            deviceAdded,
            deviceRemoved,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_intershare_sdk_ffi_fn_init_callback_vtable_devicelistupdatedelegate(vtable)
    }
}
