package com.fenvonix.intershare_sdk

/**
 * The BLE service that devices advertise.
 */
fun `getBleServiceUuid`(): String = FfiConverterString.lift(
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_func_get_ble_service_uuid(status)
    },
)

/**
 * The characteristic holding a device's discovery message.
 */
fun `getBleDiscoveryCharacteristicUuid`(): String = FfiConverterString.lift(
    uniffiRustCall { status ->
        UniffiLib.INSTANCE.uniffi_intershare_sdk_ffi_fn_func_get_ble_discovery_characteristic_uuid(status)
    },
)
