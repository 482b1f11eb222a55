package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 1-byte flag, 0 for null, followed by the value when there is one.
 */
object FfiConverterOptionalTypeFileTransferIntent : FfiConverterRustBuffer<FileTransferIntent?> {
    override fun read(buf: ByteBuffer): FileTransferIntent? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFileTransferIntent.read(buf)
    }

    override fun allocationSize(value: FileTransferIntent?) = if (value == null) 1 else 1 + FfiConverterTypeFileTransferIntent.allocationSize(value)

    override fun write(value: FileTransferIntent?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFileTransferIntent.write(value, buf)
        }
    }
}
