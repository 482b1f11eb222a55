/*
 * Wraps a native discovery object behind the counted pointer of UniffiObject. The secondary
 * constructor creates it natively, and each method borrows the pointer through callWithPointer for
 * one native call, which uniffiRustCall checks. getDevices decodes the returned buffer into Device
 * values. A BLE implementation such as BLECentralManager feeds what it reads back in through
 * parseDiscoveryMessage.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer

/**
 * Kotlin handle to a native discovery, which keeps the list of nearby devices.
 */
open class InternalDiscovery(pointer: Pointer) : UniffiObject(
    pointer,
    { ptr, status -> UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_clone_internaldiscovery(ptr, status) },
    { ptr, status -> UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_free_internaldiscovery(ptr, status) },
) {
    // A failed native setup is thrown as DiscoverySetupException. On success, the returned pointer
    // goes to the primary constructor, and a null delegate is sent as an absent optional.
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

    // The implementation is stored under a new handle in the converter's handle map, and only that
    // handle crosses to the native side.
    fun `addBleImplementation`(`implementation`: BleDiscoveryImplementationDelegate) = callWithPointer {
        uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_method_internaldiscovery_add_ble_implementation(
                it,
                FfiConverterTypeBleDiscoveryImplementationDelegate.lower(`implementation`),
                status,
            )
        }
    }

    // The returned RustBuffer holds a count followed by each Device. lift decodes it and releases
    // the buffer.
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
