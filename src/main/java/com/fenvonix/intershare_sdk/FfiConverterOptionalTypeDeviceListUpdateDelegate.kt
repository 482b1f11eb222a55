package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 1-byte flag, 0 for null, followed by the value when there is one.
 */
object FfiConverterOptionalTypeDeviceListUpdateDelegate : FfiConverterRustBuffer<DeviceListUpdateDelegate?> {
    override fun read(buf: ByteBuffer): DeviceListUpdateDelegate? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDeviceListUpdateDelegate.read(buf)
    }

    override fun allocationSize(value: DeviceListUpdateDelegate?) = if (value == null) 1 else 1 + FfiConverterTypeDeviceListUpdateDelegate.allocationSize(value)

    override fun write(value: DeviceListUpdateDelegate?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeDeviceListUpdateDelegate.write(value, buf)
        }
    }
}
