package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 1-byte flag, 0 for null, followed by the value when there is one.
 */
object FfiConverterOptionalTypeNearbyConnectionDelegate : FfiConverterRustBuffer<NearbyConnectionDelegate?> {
    override fun read(buf: ByteBuffer): NearbyConnectionDelegate? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeNearbyConnectionDelegate.read(buf)
    }

    override fun allocationSize(value: NearbyConnectionDelegate?) = if (value == null) 1 else 1 + FfiConverterTypeNearbyConnectionDelegate.allocationSize(value)

    override fun write(value: NearbyConnectionDelegate?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeNearbyConnectionDelegate.write(value, buf)
        }
    }
}
