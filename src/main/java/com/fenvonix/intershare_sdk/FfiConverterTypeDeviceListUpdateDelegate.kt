package com.fenvonix.intershare_sdk

// Placeholder object for converting callback interfaces
internal object FfiConverterTypeDeviceListUpdateDelegate: FfiConverterCallbackInterface<DeviceListUpdateDelegate>()
