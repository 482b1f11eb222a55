/*
 * Serializes FileTransferIntent as an optional file name followed by two unsigned longs, one for
 * file size and one for file count.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeFileTransferIntent: FfiConverterRustBuffer<FileTransferIntent> {
    override fun read(buf: ByteBuffer): FileTransferIntent {
        return FileTransferIntent(
            fileName =  FfiConverterOptionalString.read(buf),
            fileSize =  FfiConverterULong.read(buf),
            fileCount =  FfiConverterULong.read(buf),
        )
    }

    /**
     * Sums the three field sizes so the buffer matches what write emits, field by field.
     */
    override fun allocationSize(value: FileTransferIntent) = (
            FfiConverterOptionalString.allocationSize(value.fileName) +
            FfiConverterULong.allocationSize(value.fileSize) +
            FfiConverterULong.allocationSize(value.fileCount)
    )

    /**
     * The order must match read: name, then size, then count.
     */
    override fun write(value: FileTransferIntent, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.fileName, buf)
        FfiConverterULong.write(value.fileSize, buf)
        FfiConverterULong.write(value.fileCount, buf)
    }
}
