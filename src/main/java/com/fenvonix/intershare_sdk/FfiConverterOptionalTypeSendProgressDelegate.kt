package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 1-byte flag, 0 for null, followed by the value when there is one.
 */
object FfiConverterOptionalTypeSendProgressDelegate : FfiConverterRustBuffer<SendProgressDelegate?> {
    override fun read(buf: ByteBuffer): SendProgressDelegate? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSendProgressDelegate.read(buf)
    }

    override fun allocationSize(value: SendProgressDelegate?) = if (value == null) 1 else 1 + FfiConverterTypeSendProgressDelegate.allocationSize(value)

    override fun write(value: SendProgressDelegate?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSendProgressDelegate.write(value, buf)
        }
    }
}
